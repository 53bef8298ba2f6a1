/*
 * Describes one job's status change as an immutable event with five required values: the job and
 * build identifiers, the new status, free-text details and an attribution. Values are set one by
 * one on the nested Builder, which Jackson also fills from JSON. build() passes them to the
 * private constructor, which reports every unset field in a single exception. Equality compares
 * all five values, and the combined hash is cached after its first computation. The details text
 * is marked unsafe, so toString and the class as a whole carry that marking.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.Attribution;
import com.palantir.foundry.build2.api.JobStatus;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.Unsafe;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A message describing a job status change.
 */
@JsonDeserialize(builder = JobStatusChangedEvent.Builder.class)
@Unsafe
@SuppressWarnings("checkstyle:all")
public final class JobStatusChangedEvent {
    private final com.palantir.ri.ResourceIdentifier jobRid;

    private final com.palantir.ri.ResourceIdentifier buildRid;

    private final JobStatus jobStatus;

    private final String jobStatusDetails;

    private final Attribution attribution;

    /**
     * Cached 31-based hash; 0 means not yet computed.
     */
    private int memoizedHashCode;

    private JobStatusChangedEvent(
            com.palantir.ri.ResourceIdentifier jobRid,
            com.palantir.ri.ResourceIdentifier buildRid,
            JobStatus jobStatus,
            String jobStatusDetails,
            Attribution attribution) {
        // Checks all five values before assigning any, so a constructed event never holds a null
        // field; equalTo and hashCode rely on this when they dereference each one.
        validateFields(jobRid, buildRid, jobStatus, jobStatusDetails, attribution);

        this.jobRid = jobRid;
        this.buildRid = buildRid;
        this.jobStatus = jobStatus;
        this.jobStatusDetails = jobStatusDetails;
        this.attribution = attribution;
    }

    @JsonProperty("jobRid")
    @Safe
    public com.palantir.ri.ResourceIdentifier getJobRid() {
        return jobRid;
    }

    @JsonProperty("buildRid")
    @Safe
    public com.palantir.ri.ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @JsonProperty("jobStatus")
    public JobStatus getJobStatus() {
        return jobStatus;
    }

    @JsonProperty("jobStatusDetails")
    @Unsafe
    public String getJobStatusDetails() {
        return jobStatusDetails;
    }

    @JsonProperty("attribution")
    public Attribution getAttribution() {
        return attribution;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other) || ((other instanceof JobStatusChangedEvent) && equalTo((JobStatusChangedEvent) other));
    }

    private boolean equalTo(JobStatusChangedEvent other) {
        // Two events whose cached hashes differ cannot be equal, so the field comparisons are
        // skipped; a cached 0 means unknown.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Compares fields in declaration order and stops at the first mismatch. No null checks are
        // needed because the constructor guarantees every field is set.
        return jobRid.equals(other.jobRid)
                && buildRid.equals(other.buildRid)
                && jobStatus.equals(other.jobStatus)
                && jobStatusDetails.equals(other.jobStatusDetails)
                && attribution.equals(other.attribution);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines the fields with multiplier 31 in field order. For example, field hashes 1,
            // 2, 3, 4, 5 give 32, 994, 30817, 955331 and finally 29615266.
            int hash = 1;
            hash = 31 * hash + jobRid.hashCode();
            hash = 31 * hash + buildRid.hashCode();
            hash = 31 * hash + jobStatus.hashCode();
            hash = 31 * hash + jobStatusDetails.hashCode();
            hash = 31 * hash + attribution.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Includes jobStatusDetails, which is why this method carries the @Unsafe marking.
        return "JobStatusChangedEvent{" + "jobRid: "
                + jobRid + ", buildRid: "
                + buildRid + ", jobStatus: "
                + jobStatus + ", jobStatusDetails: "
                + jobStatusDetails + ", attribution: "
                + attribution + "}";
    }

    private static void validateFields(
            com.palantir.ri.ResourceIdentifier jobRid,
            com.palantir.ri.ResourceIdentifier buildRid,
            JobStatus jobStatus,
            String jobStatusDetails,
            Attribution attribution) {
        // Checks every field before throwing, so one exception names all the missing ones. For
        // example, a builder given only jobRid and attribution fails with buildRid, jobStatus and
        // jobStatusDetails listed.
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, jobStatus, "jobStatus");
        missingFields = addFieldIfMissing(missingFields, jobStatusDetails, "jobStatusDetails");
        missingFields = addFieldIfMissing(missingFields, attribution, "attribution");

        if (missingFields != null) {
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
                // Capacity 5 fits the worst case, where every field is null.
                missingFields = new java.util.ArrayList<>(5);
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
     * JobStatusChangedEvent Builder
     * </pre>
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Builder fields start null; any left unset, including a property absent from the JSON, is
         * reported by validateFields when build() is called.
         */
        @Safe
        private com.palantir.ri.ResourceIdentifier jobRid;

        @Safe
        private com.palantir.ri.ResourceIdentifier buildRid;

        private JobStatus jobStatus;

        @Unsafe
        private String jobStatusDetails;

        private Attribution attribution;

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies through the checked setters. Values from a built event are never null, so this
         * fails only if the builder was already used.
         */
        public Builder from(JobStatusChangedEvent other) {
            checkNotBuilt();
            jobRid(other.getJobRid());
            buildRid(other.getBuildRid());
            jobStatus(other.getJobStatus());
            jobStatusDetails(other.getJobStatusDetails());
            attribution(other.getAttribution());
            return this;
        }

        /**
         * No Nulls.SKIP here, so a JSON null is passed to this setter and rejected by its null
         * check instead of being ignored.
         */
        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe com.palantir.ri.ResourceIdentifier jobRid) {
            checkNotBuilt();
            this.jobRid = Preconditions.checkNotNull(
                    jobRid,
                    "jobRid cannot be null");
            return this;
        }

        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe com.palantir.ri.ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(
                    buildRid,
                    "buildRid cannot be null");
            return this;
        }

        @JsonSetter("jobStatus")
        public Builder jobStatus(@Nonnull JobStatus jobStatus) {
            checkNotBuilt();
            this.jobStatus = Preconditions.checkNotNull(
                    jobStatus,
                    "jobStatus cannot be null");
            return this;
        }

        @JsonSetter("jobStatusDetails")
        public Builder jobStatusDetails(@Nonnull @Unsafe String jobStatusDetails) {
            checkNotBuilt();
            this.jobStatusDetails = Preconditions.checkNotNull(
                    jobStatusDetails,
                    "jobStatusDetails cannot be null");
            return this;
        }

        @JsonSetter("attribution")
        public Builder attribution(@Nonnull Attribution attribution) {
            checkNotBuilt();
            this.attribution = Preconditions.checkNotNull(
                    attribution,
                    "attribution cannot be null");
            return this;
        }

        @CheckReturnValue
        public JobStatusChangedEvent build() {
            checkNotBuilt();
            // Set before construction, so the builder is used up even when validation throws.
            _buildInvoked = true;
            return new JobStatusChangedEvent(jobRid, buildRid, jobStatus, jobStatusDetails, attribution);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
