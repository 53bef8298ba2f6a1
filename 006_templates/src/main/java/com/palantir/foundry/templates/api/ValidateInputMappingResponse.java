/*
 * Holds the result of checking an input mapping: a required flag saying whether the mapping is
 * valid, and a map from each dependent resource's ArtifactRid to an optional set of mapping
 * errors. Instances are created only through a staged builder, which Jackson also uses to
 * deserialize. The flag must be set first. After that the map may be replaced, merged or added to,
 * and build() creates the immutable value. The instance wraps the builder's own LinkedHashMap as a
 * read-only view, so each builder may produce only one instance. Equality and hashing cover both
 * fields, and the hash is cached after its first use.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = ValidateInputMappingResponse.DefaultBuilder.class)
public final class ValidateInputMappingResponse {
    private final boolean mappingIsValid;

    /**
     * Read-only view that keeps the builder's insertion order. It is never null after
     * construction, because validateFields rejects null.
     */
    private final Map<ArtifactRid, Optional<MappingErrors>> mappingErrorsPerDependentResource;

    /**
     * Cached hash, where 0 means not yet computed. A value whose real hash is 0 is therefore
     * recomputed on every call.
     */
    private int memoizedHashCode;

    /**
     * Rejects a null map with SafeIllegalArgumentException before any field is assigned.
     */
    private ValidateInputMappingResponse(boolean mappingIsValid, Map<ArtifactRid, Optional<MappingErrors>> mappingErrorsPerDependentResource) {
        validateFields(mappingErrorsPerDependentResource);
        this.mappingIsValid = mappingIsValid;
        // No copy is made here, so the view wraps the builder's own map. The builder's build-once
        // guard is what stops later builder calls from changing this instance.
        this.mappingErrorsPerDependentResource = Collections.unmodifiableMap(mappingErrorsPerDependentResource);
    }

    @JsonProperty("mappingIsValid")
    @Safe
    public boolean getMappingIsValid() {
        return mappingIsValid;
    }

    @JsonProperty("mappingErrorsPerDependentResource")
    public Map<ArtifactRid, Optional<MappingErrors>> getMappingErrorsPerDependentResource() {
        return mappingErrorsPerDependentResource;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ValidateInputMappingResponse && equalTo((ValidateInputMappingResponse) other));
    }

    /**
     * Unequal cached hashes prove inequality, since equal values always hash equally. When either
     * hash is still 0 the shortcut is skipped and the fields are compared directly.
     */
    private boolean equalTo(ValidateInputMappingResponse other) {
        // Avoid slow equality checks
        if (this.memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Map.equals ignores entry order, and the Optional values compare by content.
        return mappingIsValid == other.mappingIsValid
                && mappingErrorsPerDependentResource.equals(other.mappingErrorsPerDependentResource);
    }

    @Override
    public int hashCode() {
        // Example: mappingIsValid true (Boolean.hashCode gives 1231) and an empty map (hash 0)
        // give 31 * (31 * 1 + 1231) + 0 = 39122, which is then cached.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + Boolean.hashCode(mappingIsValid);
            hash = 31 * hash + mappingErrorsPerDependentResource.hashCode();
            result = hash;
            // The field is not volatile, but every thread computes the same number from final
            // fields, so concurrent first calls agree.
            memoizedHashCode = hash;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // The map is printed through its own toString, so the output contains every artifact key
        // and its errors.
        return "ValidateInputMappingResponse{"
                + "mappingIsValid: " + mappingIsValid
                + ", mappingErrorsPerDependentResource: " + mappingErrorsPerDependentResource + "}";
    }

    /**
     * Shortcut for the full staged chain. A null map fails inside the builder's setter before
     * build runs.
     */
    public static ValidateInputMappingResponse of(
            @Safe boolean mappingIsValid,
            Map<ArtifactRid, Optional<MappingErrors>> mappingErrorsPerDependentResource) {
        return builder()
                .mappingIsValid(mappingIsValid)
                .mappingErrorsPerDependentResource(mappingErrorsPerDependentResource)
                .build();
    }

    /**
     * Collects every missing required name before throwing, so one exception reports them all.
     * Only the map is checked, because the primitive flag cannot be null.
     */
    private static void validateFields(Map<ArtifactRid, Optional<MappingErrors>> mappingErrorsPerDependentResource) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, mappingErrorsPerDependentResource, "mappingErrorsPerDependentResource");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present. The list is created on the first missing
     * field, so a null result means nothing is missing and the normal path allocates nothing.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * The returned type exposes only the first stage. Callers must set mappingIsValid, or copy
     * with from, before the map setters and build() become reachable.
     */
    public static MappingIsValidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage. from() returns the full Builder directly, because it sets every field.
     */
    public interface MappingIsValidStageBuilder {
        Completed_StageBuilder mappingIsValid(@Nonnull @Safe boolean mappingIsValid);
        Builder from(ValidateInputMappingResponse other);
    }

    /**
     * Final stage: the map is optional and defaults to empty, so build() may be called right away.
     */
    public interface Completed_StageBuilder {
        /**
         * Sets {@link ValidateInputMappingResponse#getMappingErrorsPerDependentResource() mappingErrorsPerDependentResource} to {@code mappingErrorsPerDependentResource}, initializing empty map.
         *
         * @return {@code this} for method chaining
         * @see ValidateInputMappingResponse#getMappingErrorsPerDependentResource() mappingErrorsPerDependentResource
         */
        Completed_StageBuilder mappingErrorsPerDependentResource(@Nonnull Map<ArtifactRid, Optional<MappingErrors>> mappingErrorsPerDependentResource);

        /**
         * Puts all of {@link Map<ArtifactRid, Optional<MappingErrors>>} entries to {@link ValidateInputMappingResponse#getMappingErrorsPerDependentResource() mappingErrorsPerDependentResource} map.
         *
         * @return {@code this} for method chaining
         * @see ValidateInputMappingResponse#getMappingErrorsPerDependentResource() mappingErrorsPerDependentResource
         */
        Completed_StageBuilder putAllMappingErrorsPerDependentResource(@Nonnull Map<ArtifactRid, Optional<MappingErrors>> mappingErrorsPerDependentResource);

        /**
         * Put a single entry to {@link ValidateInputMappingResponse#getMappingErrorsPerDependentResource() mappingErrorsPerDependentResource} map.
         *
         * @return {@code this} for method chaining
         * @see ValidateInputMappingResponse#getMappingErrorsPerDependentResource() mappingErrorsPerDependentResource
         */
        Completed_StageBuilder mappingErrorsPerDependentResource(ArtifactRid key, Optional<MappingErrors> value);
        @CheckReturnValue
        ValidateInputMappingResponse build();
    }

    /**
     * Merges all stages and narrows every return type to Builder. DefaultBuilder can then return
     * itself from each call, whatever stage the caller's static type is in.
     */
    public interface Builder extends MappingIsValidStageBuilder, Completed_StageBuilder {
        @Override
        Builder mappingIsValid(@Nonnull @Safe boolean mappingIsValid);
        @Override
        Builder from(ValidateInputMappingResponse other);
        @Override
        Builder mappingErrorsPerDependentResource(@Nonnull Map<ArtifactRid, Optional<MappingErrors>> mappingErrorsPerDependentResource);
        @Override
        Builder putAllMappingErrorsPerDependentResource(@Nonnull Map<ArtifactRid, Optional<MappingErrors>> mappingErrorsPerDependentResource);
        @Override
        Builder mappingErrorsPerDependentResource(ArtifactRid key, Optional<MappingErrors> value);
        @Override
        @CheckReturnValue
        ValidateInputMappingResponse build();
    }

    /**
     * Mutable, single-use builder that is also Jackson's deserialization target. JSON properties
     * it does not know are ignored instead of causing a failure.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements MappingIsValidStageBuilder, Builder {
        @Safe
        private boolean mappingIsValid;
        /**
         * Records whether the flag was set, since its default false cannot be told apart from an
         * explicit false.
         */
        private boolean _mappingIsValidInitialized = false;

        /**
         * Starts empty, so JSON without a mappingErrorsPerDependentResource property still builds.
         */
        private Map<ArtifactRid, Optional<MappingErrors>> mappingErrorsPerDependentResource =
                new LinkedHashMap<ArtifactRid, Optional<MappingErrors>>();

        /**
         * Set by the first build(). Every mutator and build() itself check it through
         * Preconditions.checkState, so a second build or any later change fails.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(ValidateInputMappingResponse other) {
            checkNotBuilt();
            mappingIsValid(other.getMappingIsValid());
            mappingErrorsPerDependentResource(other.getMappingErrorsPerDependentResource());
            return this;
        }

        @Override
        @JsonSetter("mappingIsValid")
        public Builder mappingIsValid(@Safe boolean mappingIsValid) {
            checkNotBuilt();
            this.mappingIsValid = mappingIsValid;
            _mappingIsValidInitialized = true;
            return this;
        }

        /**
         * Sets {@link ValidateInputMappingResponse#getMappingErrorsPerDependentResource() mappingErrorsPerDependentResource} to {@code mappingErrorsPerDependentResource}, initializing empty map.
         *
         * @return {@code this} for method chaining
         * @see ValidateInputMappingResponse#getMappingErrorsPerDependentResource() mappingErrorsPerDependentResource
         */
        @Override
        @JsonSetter(value = "mappingErrorsPerDependentResource", nulls = Nulls.SKIP, contentNulls = Nulls.AS_EMPTY)
        public Builder mappingErrorsPerDependentResource(@Nonnull Map<ArtifactRid, Optional<MappingErrors>> mappingErrorsPerDependentResource) {
            // For JSON, Nulls.SKIP keeps the current map when the property is null, and
            // Nulls.AS_EMPTY turns a null map value into an empty Optional. Copying the argument
            // keeps later changes to the caller's map out of this builder.
            checkNotBuilt();
            this.mappingErrorsPerDependentResource = new LinkedHashMap<ArtifactRid, Optional<MappingErrors>>(Preconditions.checkNotNull(mappingErrorsPerDependentResource, "mappingErrorsPerDependentResource cannot be null"));
            return this;
        }

        /**
         * Puts all of {@link Map<ArtifactRid, Optional<MappingErrors>>} entries to {@link ValidateInputMappingResponse#getMappingErrorsPerDependentResource() mappingErrorsPerDependentResource} map.
         *
         * @return {@code this} for method chaining
         * @see ValidateInputMappingResponse#getMappingErrorsPerDependentResource() mappingErrorsPerDependentResource
         */
        @Override
        public Builder putAllMappingErrorsPerDependentResource(@Nonnull Map<ArtifactRid, Optional<MappingErrors>> mappingErrorsPerDependentResource) {
            // Adds to the current map instead of replacing it. A key already present takes the
            // incoming value.
            checkNotBuilt();
            this.mappingErrorsPerDependentResource.putAll(Preconditions.checkNotNull(mappingErrorsPerDependentResource, "mappingErrorsPerDependentResource cannot be null"));
            return this;
        }

        /**
         * Put a single entry to {@link ValidateInputMappingResponse#getMappingErrorsPerDependentResource() mappingErrorsPerDependentResource} map.
         *
         * @return {@code this} for method chaining
         * @see ValidateInputMappingResponse#getMappingErrorsPerDependentResource() mappingErrorsPerDependentResource
         */
        @Override
        public Builder mappingErrorsPerDependentResource(ArtifactRid key, Optional<MappingErrors> value) {
            // A key already present keeps its position in the LinkedHashMap's order but takes the
            // new value.
            checkNotBuilt();
            this.mappingErrorsPerDependentResource.put(key, value);
            return this;
        }

        /**
         * Unlike the outer validateFields, this checks the initialized flag rather than null,
         * because the field is a primitive.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _mappingIsValidInitialized, "mappingIsValid");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Same lazy-list pattern as the outer helper. Declared inside this class, it hides the
         * outer method of the same name, so the call above resolves here.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @Override
        @CheckReturnValue
        public ValidateInputMappingResponse build() {
            // The flag is set before validation, so a build that throws still leaves this builder
            // unusable. For example, JSON without mappingIsValid reaches this point and fails with
            // missingFields [mappingIsValid].
            checkNotBuilt();
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new ValidateInputMappingResponse(mappingIsValid, mappingErrorsPerDependentResource);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
