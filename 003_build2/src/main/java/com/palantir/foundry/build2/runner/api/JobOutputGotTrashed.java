/*
 * Holds an immutable set of resource identifiers reported as trashed, and is created only through
 * the nested Builder, which Jackson also uses to read JSON. The builder gathers identifiers into a
 * mutable set. build() hands that set to the private constructor, which checks that it is present
 * and wraps it read-only. After build() the builder refuses every further call, so the wrapped set
 * cannot change through it. Equality and hashing depend only on the set, and the hash is cached
 * after first use.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = JobOutputGotTrashed.Builder.class)
@Safe
@SuppressWarnings("checkstyle:all")
public final class JobOutputGotTrashed {
    /**
     * Read-only view over the builder's set; it is never null once constructed, because
     * validateFields rejects null.
     */
    private final java.util.Set<com.palantir.ri.ResourceIdentifier> trashedOutputs;

    /**
     * Cached hash, where 0 means not yet computed, so a set whose real hash is 0 is recomputed on
     * every call. Threads that race here compute and store the same value.
     */
    private int memoizedHashCode;

    private JobOutputGotTrashed(java.util.Set<com.palantir.ri.ResourceIdentifier> trashedOutputs) {
        validateFields(trashedOutputs);

        this.trashedOutputs = java.util.Collections.unmodifiableSet(trashedOutputs);
    }

    /**
     * @return A set of the output resource identifiers that were trashed.
     */
    @JsonProperty("trashedOutputs")
    @Safe
    public java.util.Set<com.palantir.ri.ResourceIdentifier> getTrashedOutputs() {
        return trashedOutputs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || ((other instanceof JobOutputGotTrashed) && equalTo((JobOutputGotTrashed) other));
    }

    private boolean equalTo(JobOutputGotTrashed other) {
        // When both hashes are already cached and differ, the sets cannot be equal, so the set
        // comparison is skipped; a cached 0 means unknown and never short-circuits.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Set equality ignores order, so two events holding the same identifiers compare equal
        // however they were added.
        return trashedOutputs.equals(other.trashedOutputs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = trashedOutputs.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "JobOutputGotTrashed{" + "trashedOutputs: " + trashedOutputs + "}";
    }

    /**
     * Equivalent to builder().trashedOutputs(set).build(); a null argument fails the builder's
     * null check before the constructor runs.
     */
    public static JobOutputGotTrashed of(@Safe java.util.Set<com.palantir.ri.ResourceIdentifier> trashedOutputs) {
        return builder().trashedOutputs(trashedOutputs).build();
    }

    private static void validateFields(java.util.Set<com.palantir.ri.ResourceIdentifier> trashedOutputs) {
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, trashedOutputs, "trashedOutputs");

        if (missingFields != null) {
            // Reached only if the constructor receives a null set. The builder starts with an
            // empty set, so an unset field yields an empty event instead of this error.
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends the field name when the value is null, creating the list lazily so nothing is
     * allocated when all fields are present. Otherwise it returns the incoming list unchanged,
     * which may still be null.
     */
    private static java.util.List<String> addFieldIfMissing(
            java.util.List<String> prev, Object fieldValue, String fieldName) {
        java.util.List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new java.util.ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * <pre>
     * JobOutputGotTrashed Builder
     * </pre>
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty, so build() with no setter calls produces an event with no trashed outputs.
         */
        private java.util.Set<com.palantir.ri.@Safe ResourceIdentifier> trashedOutputs = com.palantir.conjure.java.lib
                .internal.ConjureCollections.newSet();

        /**
         * Set by build(); every mutator and build itself check it, so one builder produces at most
         * one instance.
         */
        boolean _buildInvoked;

        private Builder() {}

        @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
        public Builder from(JobOutputGotTrashed other) {
            checkNotBuilt();
            trashedOutputs(other.getTrashedOutputs());
            return this;
        }

        /**
         * <pre>
         * A set of the output resource identifiers that were trashed.
         * </pre>
         */
        @JsonSetter(value = "trashedOutputs", nulls = Nulls.SKIP)
        public Builder trashedOutputs(
                @Nonnull Iterable<com.palantir.ri.@Safe ResourceIdentifier> trashedOutputs) {
            checkNotBuilt();
            // Replaces anything added earlier instead of merging with it; use addAllTrashedOutputs
            // to merge. Because of Nulls.SKIP, a JSON null never reaches this method and the
            // current contents stay.
            this.trashedOutputs = com.palantir.conjure.java.lib.internal.ConjureCollections.newSet(
                    Preconditions.checkNotNull(
                            trashedOutputs,
                            "trashedOutputs cannot be null"));
            return this;
        }

        /**
         * <pre>
         * A set of the output resource identifiers that were trashed.
         * </pre>
         */
        public Builder addAllTrashedOutputs(
                @Nonnull Iterable<com.palantir.ri.@Safe ResourceIdentifier> trashedOutputs) {
            checkNotBuilt();
            // Merges into the current set, so identifiers already present collapse under the Set
            // contract.
            com.palantir.conjure.java.lib.internal.ConjureCollections.addAll(
                    this.trashedOutputs,
                    Preconditions.checkNotNull(
                            trashedOutputs,
                            "trashedOutputs cannot be null"));
            return this;
        }

        /**
         * <pre>
         * A set of the output resource identifiers that were trashed.
         * </pre>
         */
        public Builder trashedOutputs(@Safe com.palantir.ri.ResourceIdentifier trashedOutputs) {
            checkNotBuilt();
            // Adds a single identifier on top of whatever the builder already holds.
            this.trashedOutputs.add(trashedOutputs);
            return this;
        }

        @CheckReturnValue
        public JobOutputGotTrashed build() {
            checkNotBuilt();
            // Flagged before construction, so even a build that throws during validation leaves
            // this builder unusable.
            _buildInvoked = true;
            return new JobOutputGotTrashed(trashedOutputs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
