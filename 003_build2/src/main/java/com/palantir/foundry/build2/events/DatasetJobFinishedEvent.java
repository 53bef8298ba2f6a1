package com.palantir.foundry.build2.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.foundry.build2.api.JobStatus;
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
@JsonDeserialize(builder = DatasetJobFinishedEvent.Builder.class)
public final class DatasetJobFinishedEvent {
    private final ResourceIdentifier outputDatasetRid;
    private final Branch branch;
    private final ResourceIdentifier jobRid;
    private final ResourceIdentifier buildRid;
    private final JobStatus jobStatus;

    /**
     * Cache for hashCode, where 0 means not yet computed. A hash that really is 0 is simply
     * recomputed on each call. Unsynchronized writes do no harm because every thread stores the
     * same value.
     */
    private int memoizedHashCode;

    private DatasetJobFinishedEvent(
            ResourceIdentifier outputDatasetRid,
            Branch branch,
            ResourceIdentifier jobRid,
            ResourceIdentifier buildRid,
            JobStatus jobStatus) {
        // Runs before any assignment, so a missing field makes construction fail and no
        // half-filled instance can exist.
        validateFields(outputDatasetRid, branch, jobRid, buildRid, jobStatus);
        this.outputDatasetRid = outputDatasetRid;
        this.branch = branch;
        this.jobRid = jobRid;
        this.buildRid = buildRid;
        this.jobStatus = jobStatus;
    }

    @JsonProperty("outputDatasetRid")
    @Safe
    public ResourceIdentifier getOutputDatasetRid() {
        return outputDatasetRid;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("jobRid")
    @Safe
    public ResourceIdentifier getJobRid() {
        return jobRid;
    }

    @JsonProperty("buildRid")
    @Safe
    public ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @JsonProperty("jobStatus")
    public JobStatus getJobStatus() {
        return jobStatus;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof DatasetJobFinishedEvent && equalTo((DatasetJobFinishedEvent) other));
    }

    private boolean equalTo(DatasetJobFinishedEvent other) {
        // memoizedHashCode does not need to be checked (but is a quick negative check if both are filled)
        if ((this.memoizedHashCode != 0) && (other.memoizedHashCode != 0) && (this.memoizedHashCode != other.memoizedHashCode)) {
            // Differing cached hashes prove the events are unequal. Equal hashes, or a 0 on either
            // side (not cached yet), fall through to the field comparison.
            return false;
        }
        // Fields are never null after construction, so equals is called on them directly.
        return outputDatasetRid.equals(other.outputDatasetRid)
                && branch.equals(other.branch)
                && jobRid.equals(other.jobRid)
                && buildRid.equals(other.buildRid)
                && jobStatus.equals(other.jobStatus);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = 1;
            // Starts at 1 and folds in each field with multiplier 31, wrapping on int overflow.
            // Example: if every field hashed to 0 the result would be 31^5 = 28629151. Reordering
            // these lines changes every hash.
            result = 31 * result + outputDatasetRid.hashCode();
            result = 31 * result + branch.hashCode();
            result = 31 * result + jobRid.hashCode();
            result = 31 * result + buildRid.hashCode();
            result = 31 * result + jobStatus.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DatasetJobFinishedEvent{"
                + "outputDatasetRid: " + outputDatasetRid
                + ", branch: " + branch
                + ", jobRid: " + jobRid
                + ", buildRid: " + buildRid
                + ", jobStatus: " + jobStatus
                + "}";
    }

    /**
     * Checks all fields before throwing, so one exception names every missing one in declaration
     * order. For example, the list is [branch, jobStatus] when only those two were left unset.
     */
    private static void validateFields(
            ResourceIdentifier outputDatasetRid,
            Branch branch,
            ResourceIdentifier jobRid,
            ResourceIdentifier buildRid,
            JobStatus jobStatus) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, outputDatasetRid, "outputDatasetRid");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, jobStatus, "jobStatus");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only when the first missing field is found, so the all-present path
     * creates nothing. Callers must keep the returned list, because it may be a new one.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 5 matches the number of required fields.
                missingFields = new ArrayList<String>(5);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Creates a builder for {@link DatasetJobFinishedEvent DatasetJobFinishedEvent}.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are skipped instead of failing deserialization, so payloads with
     * extra fields still read.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier outputDatasetRid;
        private Branch branch;
        @Safe
        private ResourceIdentifier jobRid;
        @Safe
        private ResourceIdentifier buildRid;
        private JobStatus jobStatus;

        /**
         * Set once by build(). After that, every setter, from() and build() itself throw, which
         * makes each builder single-use.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies all five fields and overwrites any already set. The source's fields are never
         * null, so the setters' null checks pass.
         */
        public Builder from(DatasetJobFinishedEvent other) {
            checkNotBuilt();
            outputDatasetRid(other.getOutputDatasetRid());
            branch(other.getBranch());
            jobRid(other.getJobRid());
            buildRid(other.getBuildRid());
            jobStatus(other.getJobStatus());
            return this;
        }

        /**
         * Initializes the value for the {@link DatasetJobFinishedEvent#getOutputDatasetRid() outputDatasetRid} attribute.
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
         * Initializes the value for the {@link DatasetJobFinishedEvent#getBranch() branch} attribute.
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
         * Initializes the value for the {@link DatasetJobFinishedEvent#getJobRid() jobRid} attribute.
         * 
         * @param jobRid the value for jobRid. Cannot be null
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(
                value = "jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link DatasetJobFinishedEvent#getBuildRid() buildRid} attribute.
         * 
         * @param buildRid the value for buildRid. Cannot be null
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(
                value = "buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link DatasetJobFinishedEvent#getJobStatus() jobStatus} attribute.
         * 
         * @param jobStatus the value for jobStatus. Cannot be null
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(
                value = "jobStatus")
        public Builder jobStatus(@Nonnull JobStatus jobStatus) {
            checkNotBuilt();
            this.jobStatus = Preconditions.checkNotNull(jobStatus, "jobStatus cannot be null");
            return this;
        }

        /**
         * Builds a new {@link DatasetJobFinishedEvent DatasetJobFinishedEvent}.
         * 
         * @return a new DatasetJobFinishedEvent
         * @throws IllegalArgumentException
         *         if any required attributes are missing
         */
        @CheckReturnValue
        public DatasetJobFinishedEvent build() {
            checkNotBuilt();
            // Set before the constructor runs, so a build that fails on missing fields still
            // spends this builder. A retry needs a fresh builder.
            _buildInvoked = true;
            return new DatasetJobFinishedEvent(outputDatasetRid, branch, jobRid, buildRid, jobStatus);
        }

        private void checkNotBuilt() {
            // Throws instead of returning, so reuse fails at the exact call that attempts it.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
