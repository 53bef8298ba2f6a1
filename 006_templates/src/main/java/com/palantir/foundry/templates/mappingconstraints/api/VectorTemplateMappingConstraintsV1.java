/*
 * An immutable value that pairs an optional expected version number with a set of expected
 * parameter names, and is read from and written to JSON under those two property names. Instances
 * are made only through the nested Builder, either directly, with of, or by Jackson. The Builder
 * gathers values in mutable fields and hands them to the private constructor. The constructor
 * rejects null fields and wraps the names in a read-only view. Equality and hashing cover both
 * fields, and the hash is cached after the first call.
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

@Unsafe
@JsonDeserialize(builder = VectorTemplateMappingConstraintsV1.Builder.class)
public final class VectorTemplateMappingConstraintsV1 {
    private final OptionalInt expectedRequiredVersion;

    private final Set<String> expectedParameterNames;

    /**
     * Zero means the hash has not been computed yet. A set whose real hash is 0 is therefore
     * recomputed on every call. Concurrent callers can each compute and store it, but they all
     * store the same value.
     */
    private int memoizedHashCode;

    private VectorTemplateMappingConstraintsV1(
            OptionalInt expectedRequiredVersion, Set<String> expectedParameterNames) {
        validateFields(expectedRequiredVersion, expectedParameterNames);
        this.expectedRequiredVersion = expectedRequiredVersion;
        // The result is a read-only view over the builder's set, not a copy. That builder can no
        // longer change the set, because each of its mutators throws once build has run.
        this.expectedParameterNames = Collections.unmodifiableSet(expectedParameterNames);
    }

    @JsonProperty("expectedRequiredVersion")
    @Safe
    public OptionalInt getExpectedRequiredVersion() {
        return expectedRequiredVersion;
    }

    @JsonProperty("expectedParameterNames")
    @Unsafe
    public Set<String> getExpectedParameterNames() {
        return expectedParameterNames;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof VectorTemplateMappingConstraintsV1
                        && equalTo((VectorTemplateMappingConstraintsV1) other));
    }

    private boolean equalTo(VectorTemplateMappingConstraintsV1 other) {
        // Two cached hashes that differ prove inequality without comparing the set. If either side
        // has not been hashed yet, the full comparison below runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return expectedRequiredVersion.equals(other.expectedRequiredVersion)
                && expectedParameterNames.equals(other.expectedParameterNames);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Worked example: an empty OptionalInt and an empty set both hash to 0, so hash = 31 *
            // (31 * 1 + 0) + 0 = 961. With version 3 and no names it is 31 * (31 + 3) + 0 = 1054.
            int hash = 1;
            hash = 31 * hash + expectedRequiredVersion.hashCode();
            hash = 31 * hash + expectedParameterNames.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "VectorTemplateMappingConstraintsV1{expectedRequiredVersion: " + expectedRequiredVersion
                + ", expectedParameterNames: " + expectedParameterNames + "}";
    }

    /**
     * Going through the builder means a null argument fails its not-null check with a named
     * message, before validateFields is reached.
     */
    public static VectorTemplateMappingConstraintsV1 of(
            @Safe OptionalInt expectedRequiredVersion, @Unsafe Set<String> expectedParameterNames) {
        return builder()
                .expectedRequiredVersion(expectedRequiredVersion)
                .expectedParameterNames(expectedParameterNames)
                .build();
    }

    /**
     * Checks every field before throwing, so a single exception names all null fields at once. For
     * example, two nulls give missingFields = [expectedRequiredVersion, expectedParameterNames].
     */
    private static void validateFields(OptionalInt expectedRequiredVersion, Set<String> expectedParameterNames) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, expectedRequiredVersion, "expectedRequiredVersion");
        missingFields = addFieldIfMissing(missingFields, expectedParameterNames, "expectedParameterNames");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", new Arg[] {SafeArg.of("missingFields", missingFields)});
        }
    }

    /**
     * The list is allocated only on the first null, so the common all-present case creates no list
     * and returns the null it was given.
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
         * Both defaults are non-null, so calling build with no setters yields an empty version and
         * an empty name set rather than a validation error.
         */
        private @Safe OptionalInt expectedRequiredVersion = OptionalInt.empty();

        private Set<@Unsafe String> expectedParameterNames = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(VectorTemplateMappingConstraintsV1 other) {
            checkNotBuilt();
            expectedRequiredVersion(other.getExpectedRequiredVersion());
            expectedParameterNames(other.getExpectedParameterNames());
            return this;
        }

        /**
         * A JSON null for this property is skipped, which leaves the empty default in place
         * instead of failing the not-null check.
         */
        @JsonSetter(value = "expectedRequiredVersion", nulls = Nulls.SKIP)
        public Builder expectedRequiredVersion(@Nonnull @Safe OptionalInt expectedRequiredVersion) {
            checkNotBuilt();
            this.expectedRequiredVersion =
                    Preconditions.checkNotNull(expectedRequiredVersion, "expectedRequiredVersion cannot be null");
            return this;
        }

        /**
         * Convenience overload that always stores a present value.
         */
        public Builder expectedRequiredVersion(@Safe int expectedRequiredVersion) {
            checkNotBuilt();
            this.expectedRequiredVersion = OptionalInt.of(expectedRequiredVersion);
            return this;
        }

        @JsonSetter(value = "expectedParameterNames", nulls = Nulls.SKIP)
        public Builder expectedParameterNames(@Nonnull Iterable<@Unsafe String> expectedParameterNames) {
            checkNotBuilt();
            this.expectedParameterNames = ConjureCollections.newSet(
                    Preconditions.checkNotNull(expectedParameterNames, "expectedParameterNames cannot be null"));
            return this;
        }

        public Builder addAllExpectedParameterNames(@Nonnull Iterable<@Unsafe String> expectedParameterNames) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.expectedParameterNames,
                    Preconditions.checkNotNull(expectedParameterNames, "expectedParameterNames cannot be null"));
            return this;
        }

        /**
         * Adds one name to the current set; a name already present is not duplicated.
         */
        public Builder expectedParameterNames(@Unsafe String expectedParameterNames) {
            checkNotBuilt();
            this.expectedParameterNames.add(expectedParameterNames);
            return this;
        }

        @CheckReturnValue
        public VectorTemplateMappingConstraintsV1 build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new VectorTemplateMappingConstraintsV1(expectedRequiredVersion, expectedParameterNames);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
