/*
 * Immutable request holding a list of template specs and a map from artifact identifiers to
 * resource identifiers. It is built only through the nested Builder, which Jackson also uses when
 * deserializing. The builder's setters replace a collection and its add/put methods extend it.
 * build() passes the builder's collections to the private constructor, which rejects nulls and
 * wraps them read-only. After build() every builder method throws, so the wrapped collections are
 * not changed through the builder.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = MultiDeployRequest.Builder.class)
@Unsafe
public final class MultiDeployRequest {
    /**
     * Keeps the order in which specs were added to the builder; duplicates are allowed since this
     * is a list.
     */
    private final List<MultiDeployTemplateSpec> templateSpecs;

    /**
     * Iteration order follows insertion into the builder's LinkedHashMap; a repeated key keeps its
     * first position but takes the last value put.
     */
    private final Map<ArtifactRid, ResourceIdentifier> mappedInputs;

    private MultiDeployRequest(
            List<MultiDeployTemplateSpec> templateSpecs, Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
        validateFields(templateSpecs, mappedInputs);
        // The wrap is a read-only view over the builder's collection, not a copy, and any mutation
        // through the getters throws UnsupportedOperationException.
        this.templateSpecs = Collections.unmodifiableList(templateSpecs);
        this.mappedInputs = Collections.unmodifiableMap(mappedInputs);
    }

    @JsonProperty("templateSpecs")
    public List<MultiDeployTemplateSpec> getTemplateSpecs() {
        return templateSpecs;
    }

    @JsonProperty("mappedInputs")
    public Map<ArtifactRid, ResourceIdentifier> getMappedInputs() {
        return mappedInputs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof MultiDeployRequest && equalTo((MultiDeployRequest) other));
    }

    private boolean equalTo(MultiDeployRequest other) {
        // Differing hashes prove inequality only when both are already cached. A cached value of
        // zero means "not computed", so the full content comparison runs instead.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return templateSpecs.equals(other.templateSpecs) && mappedInputs.equals(other.mappedInputs);
    }

    @Override
    public int hashCode() {
        // Zero doubles as the "not yet computed" marker, so an instance whose real hash is 0
        // recomputes it on every call.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // With a templateSpecs hash of 2 and a mappedInputs hash of 5: 31*1+2 = 33, then
            // 31*33+5 = 1028.
            hash = 31 * hash + templateSpecs.hashCode();
            hash = 31 * hash + mappedInputs.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every spec and entry, which is why the method carries the log-safety @Unsafe
        // marker.
        return "MultiDeployRequest{" + "templateSpecs: " + templateSpecs + ", mappedInputs: " + mappedInputs + "}";
    }

    public static MultiDeployRequest of(
            List<MultiDeployTemplateSpec> templateSpecs, Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
        // Goes through the builder, so a null argument fails the builder's checkNotNull rather
        // than producing the missing-fields error.
        return builder().templateSpecs(templateSpecs).mappedInputs(mappedInputs).build();
    }

    private static void validateFields(
            List<MultiDeployTemplateSpec> templateSpecs, Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
        // The list stays null until a field is found missing, so nothing is allocated when all are
        // present. All missing names are gathered before a single throw.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateSpecs, "templateSpecs");
        missingFields = addFieldIfMissing(missingFields, mappedInputs, "mappedInputs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Both collections start empty, so a builder with nothing set still builds an instance
         * with an empty list and map.
         */
        private List<MultiDeployTemplateSpec> templateSpecs = ConjureCollections.newList();

        private Map<ArtifactRid, ResourceIdentifier> mappedInputs = new LinkedHashMap<>();

        private Builder() {}

        /**
         * Initializes this builder with the contents of another instance.
         */
        public Builder from(MultiDeployRequest other) {
            // Replaces both collections with the other instance's contents, so anything added
            // earlier is discarded and anything added afterwards is appended.
            checkNotBuilt();
            templateSpecs(other.getTemplateSpecs());
            mappedInputs(other.getMappedInputs());
            return this;
        }

        /**
         * Sets the templateSpecs field.
         */
        @JsonSetter(value = "templateSpecs", nulls = Nulls.SKIP)
        public Builder templateSpecs(@Nonnull Iterable<MultiDeployTemplateSpec> templateSpecs) {
            // Nulls.SKIP makes Jackson skip a JSON null here and keep the current list; a direct
            // Java call with null fails checkNotNull instead.
            checkNotBuilt();
            this.templateSpecs =
                    ConjureCollections.newList(Preconditions.checkNotNull(templateSpecs, "templateSpecs cannot be null"));
            return this;
        }

        /**
         * Adds all elements of the given templateSpecs to the existing templateSpecs.
         */
        public Builder addAllTemplateSpecs(@Nonnull Iterable<MultiDeployTemplateSpec> templateSpecs) {
            checkNotBuilt();
            // Appends to the current list, so templateSpecs(a) followed by addAllTemplateSpecs(b)
            // yields a's elements, then b's.
            ConjureCollections.addAll(
                    this.templateSpecs, Preconditions.checkNotNull(templateSpecs, "templateSpecs cannot be null"));
            return this;
        }

        /**
         * Adds value to templateSpecs, returning this.
         */
        public Builder templateSpecs(MultiDeployTemplateSpec templateSpecs) {
            checkNotBuilt();
            this.templateSpecs.add(templateSpecs);
            return this;
        }

        /**
         * Sets the mappedInputs field.
         */
        @JsonSetter(value = "mappedInputs", nulls = Nulls.SKIP)
        public Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            // The new LinkedHashMap keeps the argument's iteration order and is not affected by
            // later changes to the caller's map.
            this.mappedInputs =
                    new LinkedHashMap<>(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        /**
         * Puts all the values of mappedInputs into the mappedInputs map, returning this.
         */
        public Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            this.mappedInputs.putAll(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        /**
         * Puts value into the mappedInputs map upon the specified key, returning this.
         */
        public Builder mappedInputs(ArtifactRid key, ResourceIdentifier value) {
            checkNotBuilt();
            // If the key is already present, its value is overwritten in place.
            this.mappedInputs.put(key, value);
            return this;
        }

        @CheckReturnValue
        public MultiDeployRequest build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so even a build that throws leaves this
            // builder unusable.
            this._buildInvoked = true;
            return new MultiDeployRequest(templateSpecs, mappedInputs);
        }

        private void checkNotBuilt() {
            // Every mutator and build() call this first, which keeps the collections handed to the
            // instance from changing afterwards.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }

    private int memoizedHashCode;
}
