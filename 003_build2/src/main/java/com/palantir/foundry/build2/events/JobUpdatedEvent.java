/*
 * Immutable value recording a job's status update, holding the job identifier, the build
 * identifier and a JobStatus, all required. Instances are made through Builder, which Jackson also
 * uses for deserialization. Each setter rejects null, and build() passes the values to the
 * constructor, whose validation reports any field never set. A builder may build only once. equals
 * and hashCode compare all three fields, with hashCode cached after the first call.
 */
package com.palantir.foundry.build2.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.JobStatus;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An event describing an updated job status.
 */
@Safe
@JsonDeserialize(builder = JobUpdatedEvent.Builder.class)
public final class JobUpdatedEvent {
    private final ResourceIdentifier jobRid;

    private final ResourceIdentifier buildRid;

    private final JobStatus jobStatus;

    /**
     * Cached hashCode; 0 marks not yet computed, which also means a true hash of 0 is recomputed
     * on each call.
     */
    private int memoizedHashCode;

    private JobUpdatedEvent(ResourceIdentifier jobRid, ResourceIdentifier buildRid, JobStatus jobStatus) {
        // Setters already refuse null, so this catches fields never set on the builder; for
        // example, build() after only jobRid() reports missingFields [buildRid, jobStatus].
        validateFields(jobRid, buildRid, jobStatus);
        this.jobRid = jobRid;
        this.buildRid = buildRid;
        this.jobStatus = jobStatus;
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
        return this == other
                || (other instanceof JobUpdatedEvent
                        && equalTo((JobUpdatedEvent) other));
    }

    private boolean equalTo(JobUpdatedEvent other) {
        // Cheap rejection when both cached hashes exist and differ; if either is still 0 the
        // fields are compared directly.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobRid.equals(other.jobRid)
                && buildRid.equals(other.buildRid)
                && jobStatus.equals(other.jobStatus);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Same 31-multiplier scheme as the other events: field hashes 5, 7, 11 give
            // 31*(31*(31+5)+7)+11 = 31*1123+11 = 34824.
            hash = 31 * hash + jobRid.hashCode();
            hash = 31 * hash + buildRid.hashCode();
            hash = 31 * hash + jobStatus.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "JobUpdatedEvent{"
                + "jobRid: " + jobRid
                + ", buildRid: " + buildRid
                + ", jobStatus: " + jobStatus
                + "}";
    }

    public static JobUpdatedEvent of(
            @Safe ResourceIdentifier jobRid, @Safe ResourceIdentifier buildRid, JobStatus jobStatus) {
        // Routes through the builder so the null checks and field validation are the same as for
        // direct builder use.
        return builder().jobRid(jobRid).buildRid(buildRid).jobStatus(jobStatus).build();
    }

    private static void validateFields(ResourceIdentifier jobRid, ResourceIdentifier buildRid, JobStatus jobStatus) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, jobStatus, "jobStatus");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present; the list is allocated only for the first
     * missing field, sized for the three fields.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are ignored instead of failing deserialization, so payloads carrying
     * extra keys still read.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private @Safe ResourceIdentifier jobRid;

        private @Safe ResourceIdentifier buildRid;

        private JobStatus jobStatus;

        /**
         * True after build(); any later setter, from() or build() call fails in checkNotBuilt.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies through the setters, so this builder must not have been built yet and each value
         * is null-checked again.
         */
        public Builder from(JobUpdatedEvent other) {
            checkNotBuilt();
            jobRid(other.getJobRid());
            buildRid(other.getBuildRid());
            jobStatus(other.getJobStatus());
            return this;
        }

        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        @JsonSetter("jobStatus")
        public Builder jobStatus(@Nonnull JobStatus jobStatus) {
            checkNotBuilt();
            this.jobStatus = Preconditions.checkNotNull(jobStatus, "jobStatus cannot be null");
            return this;
        }

        @CheckReturnValue
        public JobUpdatedEvent build() {
            checkNotBuilt();
            // Marked before the constructor runs, so a builder whose validation fails cannot be
            // retried.
            _buildInvoked = true;
            return new JobUpdatedEvent(jobRid, buildRid, jobStatus);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
