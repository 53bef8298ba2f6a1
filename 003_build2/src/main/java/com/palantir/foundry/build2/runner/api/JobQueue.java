/*
 * Wraps an ordered, immutable list of job resource identifiers, created only through the nested
 * Builder that Jackson also uses when reading JSON. Identifiers accumulate in the builder's
 * mutable list in insertion order, duplicates included. build() passes that list to the private
 * constructor, which verifies it is non-null and exposes it read-only. Because the builder rejects
 * all calls after build(), the wrapped list stays fixed. Equality and the cached hash come from
 * the list alone.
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

/**
 * A JobQueue represents a list of jobs.
 */
@JsonDeserialize(builder = JobQueue.Builder.class)
@Safe
@SuppressWarnings("checkstyle:all")
public final class JobQueue {
    private final java.util.List<com.palantir.ri.ResourceIdentifier> jobRids;

    /**
     * Lazily cached list hash; 0 stands for "not computed", so a list hashing to 0 is hashed again
     * on each call.
     */
    private int memoizedHashCode;

    private JobQueue(java.util.List<com.palantir.ri.ResourceIdentifier> jobRids) {
        validateFields(jobRids);

        this.jobRids = java.util.Collections.unmodifiableList(jobRids);
    }

    /**
     * @return A list of job resource identifiers.
     */
    @JsonProperty("jobRids")
    @Safe
    public java.util.List<com.palantir.ri.ResourceIdentifier> getJobRids() {
        return jobRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other) || ((other instanceof JobQueue) && equalTo((JobQueue) other));
    }

    private boolean equalTo(JobQueue other) {
        // Differing cached hashes prove inequality without walking both lists. The check is
        // skipped while either side is still 0.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // List equality is order-sensitive: a queue of [a, b] differs from one of [b, a].
        return jobRids.equals(other.jobRids);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // The list hash mixes elements in order, which keeps it consistent with the
            // order-sensitive equals.
            result = jobRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "JobQueue{" + "jobRids: " + jobRids + "}";
    }

    /**
     * Convenience factory over the builder; a null list is rejected by the builder's setter.
     */
    public static JobQueue of(@Safe java.util.List<com.palantir.ri.ResourceIdentifier> jobRids) {
        return builder().jobRids(jobRids).build();
    }

    private static void validateFields(java.util.List<com.palantir.ri.ResourceIdentifier> jobRids) {
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRids, "jobRids");

        if (missingFields != null) {
            // Only a null list passed straight to the constructor can trigger this. build() always
            // passes the builder's list, which starts empty, and the setters refuse null.
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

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
     * JobQueue Builder
     * </pre>
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Empty by default, so an untouched builder builds an empty queue.
         */
        private java.util.List<com.palantir.ri.@Safe ResourceIdentifier> jobRids = com.palantir.conjure.java.lib
                .internal.ConjureCollections.newList();

        boolean _buildInvoked;

        private Builder() {}

        @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
        public Builder from(JobQueue other) {
            checkNotBuilt();
            // Goes through the replacing setter, so from() discards any identifiers added before
            // it was called.
            jobRids(other.getJobRids());
            return this;
        }

        /**
         * <pre>
         * A list of job resource identifiers.
         * </pre>
         */
        @JsonSetter(value = "jobRids", nulls = Nulls.SKIP)
        public Builder jobRids(@Nonnull Iterable<com.palantir.ri.@Safe ResourceIdentifier> jobRids) {
            checkNotBuilt();
            // Replaces the current list. A JSON null is skipped by Nulls.SKIP and leaves the list
            // as it is.
            this.jobRids = com.palantir.conjure.java.lib.internal.ConjureCollections.newList(
                    Preconditions.checkNotNull(
                            jobRids,
                            "jobRids cannot be null"));
            return this;
        }

        /**
         * <pre>
         * A list of job resource identifiers.
         * </pre>
         */
        public Builder addAllJobRids(@Nonnull Iterable<com.palantir.ri.@Safe ResourceIdentifier> jobRids) {
            checkNotBuilt();
            // Appends after the existing entries, keeping their order and any duplicates.
            com.palantir.conjure.java.lib.internal.ConjureCollections.addAll(
                    this.jobRids,
                    Preconditions.checkNotNull(
                            jobRids,
                            "jobRids cannot be null"));
            return this;
        }

        /**
         * <pre>
         * A list of job resource identifiers.
         * </pre>
         */
        public Builder jobRids(@Safe com.palantir.ri.ResourceIdentifier jobRids) {
            checkNotBuilt();
            // Appends one identifier at the end, so the call order decides queue order.
            this.jobRids.add(jobRids);
            return this;
        }

        @CheckReturnValue
        public JobQueue build() {
            checkNotBuilt();
            // Marked before the constructor validates, so a failed build still uses up the
            // builder.
            _buildInvoked = true;
            return new JobQueue(jobRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
