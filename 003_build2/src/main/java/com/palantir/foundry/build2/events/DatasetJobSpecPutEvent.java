/*
 * Immutable value holding an output dataset identifier, a job spec identifier and a branch, read
 * and written as JSON through Jackson. Instances come only from the nested Builder: directly,
 * through of(), or from Jackson, which uses the builder named in @JsonDeserialize, calls its
 * @JsonSetter methods and then build(). Setters reject null at once, and the private constructor
 * checks all three fields again, so an instance never holds a null. That lets equals, hashCode and
 * toString use every field without null checks, and the hash is computed lazily and cached.
 */
package com.palantir.foundry.build2.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = DatasetJobSpecPutEvent.Builder.class)
public final class DatasetJobSpecPutEvent {
    private final ResourceIdentifier outputDatasetRid;
    private final ResourceIdentifier jobSpecRid;
    private final Branch branch;

    /**
     * Cached hash, where zero means not yet computed; a field set whose real hash is 0 is simply
     * recomputed on each call, with the same result.
     */
    private int memoizedHashCode;

    /**
     * Private, so instances are made only through the builder; validation runs before any
     * assignment, so a failed check yields no object.
     */
    private DatasetJobSpecPutEvent(ResourceIdentifier outputDatasetRid, ResourceIdentifier jobSpecRid, Branch branch) {
        validateFields(outputDatasetRid, jobSpecRid, branch);
        this.outputDatasetRid = outputDatasetRid;
        this.jobSpecRid = jobSpecRid;
        this.branch = branch;
    }

    @JsonProperty("outputDatasetRid")
    @Safe
    public ResourceIdentifier getOutputDatasetRid() {
        return outputDatasetRid;
    }

    @JsonProperty("jobSpecRid")
    @Safe
    public ResourceIdentifier getJobSpecRid() {
        return jobSpecRid;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof DatasetJobSpecPutEvent && equalTo((DatasetJobSpecPutEvent) other));
    }

    /**
     * The cached hashes can only rule equality out: two non-zero caches that differ prove the
     * fields differ, while unset or equal caches fall through to the full field comparison.
     */
    private boolean equalTo(DatasetJobSpecPutEvent other) {
        // memoizedHashCode does not need to be checked (but is a quick negative check if both are filled)
        if ((this.memoizedHashCode != 0) && (other.memoizedHashCode != 0) && (this.memoizedHashCode != other.memoizedHashCode)) {
            return false;
        }
        return outputDatasetRid.equals(other.outputDatasetRid)
                && jobSpecRid.equals(other.jobSpecRid)
                && branch.equals(other.branch);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // A fold on 31 seeded with 1 (int overflow just wraps); with field hashes 1, 2 and 3
            // it gives 31+1=32, then 32*31+2=994, then 994*31+3=30817.
            result = 1;
            result = 31 * result + outputDatasetRid.hashCode();
            result = 31 * result + jobSpecRid.hashCode();
            result = 31 * result + branch.hashCode();
            // Written without synchronization, but every caller derives the same value from final
            // fields, so a repeated computation does no harm.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DatasetJobSpecPutEvent{"
                + "outputDatasetRid: " + outputDatasetRid
                + ", jobSpecRid: " + jobSpecRid
                + ", branch: " + branch
                + "}";
    }

    /**
     * Goes through the builder's setters, so a null argument fails there with a message naming
     * that field, before validateFields is reached.
     */
    public static DatasetJobSpecPutEvent of(
            @Safe ResourceIdentifier outputDatasetRid, @Safe ResourceIdentifier jobSpecRid, Branch branch) {
        return DatasetJobSpecPutEvent.builder()
                .outputDatasetRid(outputDatasetRid)
                .jobSpecRid(jobSpecRid)
                .branch(branch)
                .build();
    }

    private static void validateFields(
            ResourceIdentifier outputDatasetRid, ResourceIdentifier jobSpecRid, Branch branch) {
        // Gathers every null field before throwing, so one exception names them all; with
        // jobSpecRid and branch unset the argument is [jobSpecRid, branch].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, outputDatasetRid, "outputDatasetRid");
        missingFields = addFieldIfMissing(missingFields, jobSpecRid, "jobSpecRid");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is passed along and created only at the first missing field, with room for the
     * three fields, so the all-present path allocates nothing.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Creates a builder for {@link DatasetJobSpecPutEvent DatasetJobSpecPutEvent}.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are skipped instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier outputDatasetRid;
        @Safe
        private ResourceIdentifier jobSpecRid;
        private Branch branch;

        /**
         * One-shot flag: after build() is called, every setter, from() and build() fail the state
         * check. It is set before the constructor validates, so a build() that throws for missing
         * fields still leaves this builder unusable.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Overwrites any values already set; the source's getters never return null, so each
         * setter's null check passes.
         */
        public Builder from(DatasetJobSpecPutEvent other) {
            checkNotBuilt();
            outputDatasetRid(other.getOutputDatasetRid());
            jobSpecRid(other.getJobSpecRid());
            branch(other.getBranch());
            return this;
        }

        /**
         * Initializes the value for the {@link DatasetJobSpecPutEvent#getOutputDatasetRid() outputDatasetRid} attribute.
         * 
         * @param outputDatasetRid the value for outputDatasetRid. Cannot be null
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(
                value = "outputDatasetRid")
        public Builder outputDatasetRid(@Nonnull @Safe ResourceIdentifier outputDatasetRid) {
            checkNotBuilt();
            this.outputDatasetRid = Preconditions.checkNotNull(outputDatasetRid, "outputDatasetRid cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link DatasetJobSpecPutEvent#getJobSpecRid() jobSpecRid} attribute.
         * 
         * @param jobSpecRid the value for jobSpecRid. Cannot be null
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(
                value = "jobSpecRid")
        public Builder jobSpecRid(@Nonnull @Safe ResourceIdentifier jobSpecRid) {
            checkNotBuilt();
            this.jobSpecRid = Preconditions.checkNotNull(jobSpecRid, "jobSpecRid cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link DatasetJobSpecPutEvent#getBranch() branch} attribute.
         * 
         * @param branch the value for branch. Cannot be null
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(
                value = "branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        /**
         * Builds a new {@link DatasetJobSpecPutEvent DatasetJobSpecPutEvent}.
         * 
         * @return a new DatasetJobSpecPutEvent
         * @throws IllegalArgumentException
         *         if any required attributes are missing
         */
        @CheckReturnValue
        public DatasetJobSpecPutEvent build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new DatasetJobSpecPutEvent(outputDatasetRid, jobSpecRid, branch);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
