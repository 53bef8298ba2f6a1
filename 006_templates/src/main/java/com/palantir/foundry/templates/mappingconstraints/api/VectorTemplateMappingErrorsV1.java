/*
 * An immutable value pairing an optional version number with a set of parameter names, using the
 * missingRequiredVersion and missingParameterNames JSON properties. Callers create it only through
 * the nested Builder, whether by setters, by of, or by Jackson using the builder. The builder's
 * values go to the private constructor, which rejects nulls and exposes the names through a
 * read-only view. equals and hashCode depend on both fields, and hashCode stores its result for
 * reuse.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Only the version getter carries the safe marking; the names getter, toString and the class
 * itself are marked unsafe, so the names may reach unsafe log arguments only.
 */
@Unsafe
@JsonDeserialize(builder = VectorTemplateMappingErrorsV1.Builder.class)
public final class VectorTemplateMappingErrorsV1 {
    private final OptionalInt missingRequiredVersion;

    private final Set<String> missingParameterNames;

    /**
     * A stored 0 stands for "not computed", so the hash is computed lazily on the first call and
     * reused afterwards.
     */
    private int memoizedHashCode;

    private VectorTemplateMappingErrorsV1(OptionalInt missingRequiredVersion, Set<String> missingParameterNames) {
        validateFields(missingRequiredVersion, missingParameterNames);
        this.missingRequiredVersion = missingRequiredVersion;
        // Wraps rather than copies the builder's set. This is safe from later edits through that
        // builder only because every builder mutator rejects calls after build.
        this.missingParameterNames = Collections.unmodifiableSet(missingParameterNames);
    }

    @JsonProperty("missingRequiredVersion")
    @Safe
    public OptionalInt getMissingRequiredVersion() {
        return missingRequiredVersion;
    }

    @JsonProperty("missingParameterNames")
    @Unsafe
    public Set<String> getMissingParameterNames() {
        return missingParameterNames;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof VectorTemplateMappingErrorsV1
                        && equalTo((VectorTemplateMappingErrorsV1) other));
    }

    private boolean equalTo(VectorTemplateMappingErrorsV1 other) {
        // A mismatch between two already-computed hashes settles inequality at once. Otherwise the
        // version and the sets are compared element by element.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return missingRequiredVersion.equals(other.missingRequiredVersion)
                && missingParameterNames.equals(other.missingParameterNames);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // For version 2 and no names: 31 * 1 + 2 = 33, then 31 * 33 + 0 = 1023.
            int hash = 1;
            hash = 31 * hash + missingRequiredVersion.hashCode();
            hash = 31 * hash + missingParameterNames.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "VectorTemplateMappingErrorsV1{missingRequiredVersion: " + missingRequiredVersion
                + ", missingParameterNames: " + missingParameterNames + "}";
    }

    /**
     * Delegates to the builder, so a null OptionalInt or set is rejected there with a
     * field-specific message.
     */
    public static VectorTemplateMappingErrorsV1 of(
            @Safe OptionalInt missingRequiredVersion, @Unsafe Set<String> missingParameterNames) {
        return builder()
                .missingRequiredVersion(missingRequiredVersion)
                .missingParameterNames(missingParameterNames)
                .build();
    }

    /**
     * Runs both checks before deciding, so the error lists every null field, not only the first.
     */
    private static void validateFields(OptionalInt missingRequiredVersion, Set<String> missingParameterNames) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, missingRequiredVersion, "missingRequiredVersion");
        missingFields = addFieldIfMissing(missingFields, missingParameterNames, "missingParameterNames");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", new Arg[] {SafeArg.of("missingFields", missingFields)});
        }
    }

    /**
     * Returns prev unchanged when the value is present. The list is created with room for the two
     * fields on the first null.
     */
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
         * Starting from an empty version and an empty set lets a bare build succeed; the
         * constructor's null check is reached only if a null slips past the setters.
         */
        private @Safe OptionalInt missingRequiredVersion = OptionalInt.empty();

        private Set<@Unsafe String> missingParameterNames = ConjureCollections.newSet();

        private Builder() {}

        /**
         * Copies both values from another instance. The names setter builds a fresh builder-owned
         * set from the other's read-only view, so later adds do not touch that instance.
         */
        public Builder from(VectorTemplateMappingErrorsV1 other) {
            checkNotBuilt();
            missingRequiredVersion(other.getMissingRequiredVersion());
            missingParameterNames(other.getMissingParameterNames());
            return this;
        }

        /**
         * Jackson skips JSON nulls here, keeping the current value, and ignores unknown properties
         * because of the annotation on Builder.
         */
        @JsonSetter(value = "missingRequiredVersion", nulls = Nulls.SKIP)
        public Builder missingRequiredVersion(@Nonnull @Safe OptionalInt missingRequiredVersion) {
            checkNotBuilt();
            this.missingRequiredVersion =
                    Preconditions.checkNotNull(missingRequiredVersion, "missingRequiredVersion cannot be null");
            return this;
        }

        public Builder missingRequiredVersion(@Safe int missingRequiredVersion) {
            checkNotBuilt();
            this.missingRequiredVersion = OptionalInt.of(missingRequiredVersion);
            return this;
        }

        @JsonSetter(value = "missingParameterNames", nulls = Nulls.SKIP)
        public Builder missingParameterNames(@Nonnull Iterable<@Unsafe String> missingParameterNames) {
            checkNotBuilt();
            // Discards whatever names were gathered earlier and starts over from the given
            // iterable.
            this.missingParameterNames = ConjureCollections.newSet(
                    Preconditions.checkNotNull(missingParameterNames, "missingParameterNames cannot be null"));
            return this;
        }

        /**
         * Appends to the names already gathered, so repeated calls accumulate, and duplicates
         * collapse in the set.
         */
        public Builder addAllMissingParameterNames(@Nonnull Iterable<@Unsafe String> missingParameterNames) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.missingParameterNames,
                    Preconditions.checkNotNull(missingParameterNames, "missingParameterNames cannot be null"));
            return this;
        }

        public Builder missingParameterNames(@Unsafe String missingParameterNames) {
            checkNotBuilt();
            this.missingParameterNames.add(missingParameterNames);
            return this;
        }

        @CheckReturnValue
        public VectorTemplateMappingErrorsV1 build() {
            // The flag is set before the constructor runs. If validation throws, this builder
            // stays marked as used and must be discarded.
            checkNotBuilt();
            _buildInvoked = true;
            return new VectorTemplateMappingErrorsV1(missingRequiredVersion, missingParameterNames);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Becomes true on the first build and is never reset; checkNotBuilt reads it to reject any
         * later call.
         */
        boolean _buildInvoked;
    }
}
