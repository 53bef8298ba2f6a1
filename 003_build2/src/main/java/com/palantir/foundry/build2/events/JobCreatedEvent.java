/*
 * Immutable value type that records a newly created job by its job and build identifiers and its
 * status, written by Jackson through the getters and read back through Builder. Both the static
 * of() factory and Jackson go through Builder. Its build() passes the values to the private
 * constructor, which rejects nulls, so all three fields are non-null. The hash is computed lazily
 * and cached, and equalTo uses the cached values to rule out unequal pairs before comparing
 * fields.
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

/** Event emitted when a Job is created */
@SuppressWarnings({"all", "PMD"})
@Safe
@JsonDeserialize(builder = JobCreatedEvent.Builder.class)
public final class JobCreatedEvent {
    private final ResourceIdentifier jobRid;

    private final ResourceIdentifier buildRid;

    private final JobStatus jobStatus;

    // Zero means not yet computed. A genuine hash of 0 is therefore recomputed on every hashCode
    // call.
    private int memoizedHashCode;

    private JobCreatedEvent(ResourceIdentifier jobRid, ResourceIdentifier buildRid, JobStatus jobStatus) {
        // Nulls are checked before any field is assigned, and every missing name is collected into
        // a single exception.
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

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other || (other instanceof JobCreatedEvent && equalTo((JobCreatedEvent) other));
    }

    private boolean equalTo(JobCreatedEvent other) {
        // Equal objects must share a hash, so two differing nonzero cached hashes already prove
        // inequality. Otherwise the fields are compared in full.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobRid.equals(other.jobRid)
                && buildRid.equals(other.buildRid)
                && jobStatus.equals(other.jobStatus);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With field hashes a, b, c the result is 29791 + 961a + 31b + c in wrapping int
            // arithmetic, so the field order matters.
            int hash = 1;
            hash = 31 * hash + jobRid.hashCode();
            hash = 31 * hash + buildRid.hashCode();
            hash = 31 * hash + jobStatus.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    @Safe
    public String toString() {
        return "JobCreatedEvent{"
                + "jobRid: " + jobRid
                + ", buildRid: " + buildRid
                + ", jobStatus: " + jobStatus
                + "}";
    }

    // Each argument passes through its builder setter, so a null fails at that setter before
    // build() is reached. The built check cannot fire here because the builder is fresh.
    public static JobCreatedEvent of(
            @Safe ResourceIdentifier jobRid, @Safe ResourceIdentifier buildRid, JobStatus jobStatus) {
        return builder().jobRid(jobRid).buildRid(buildRid).jobStatus(jobStatus).build();
    }

    private static void validateFields(ResourceIdentifier jobRid, ResourceIdentifier buildRid, JobStatus jobStatus) {
        // The list is created only when a field is missing. Example: a builder given only
        // jobStatus throws with missingFields [jobRid, buildRid].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, jobStatus, "jobStatus");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    // Appends fieldName when the value is null, creating a list sized for the three fields on
    // first use. The caller must keep the returned reference.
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

    // Jackson deserializes through these @JsonSetter methods and then build(). Unknown JSON
    // properties are ignored, and absent required ones fail in the constructor's validation.
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private @Safe ResourceIdentifier jobRid;

        private @Safe ResourceIdentifier buildRid;

        private JobStatus jobStatus;

        /**
         * Flips to true in build(). Every mutating method checks it, so the builder is single-use.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Routes the other event's values through the setters, overwriting anything already set,
         * with the same null and built checks.
         */
        public Builder from(JobCreatedEvent other) {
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

        /**
         * @return a new JobCreatedEvent built from the parameters previously set
         * @throws IllegalStateException if build has already been called on this Builder
         */
        @CheckReturnValue
        public JobCreatedEvent build() {
            checkNotBuilt();
            // The flag is set before the constructor, so the builder stays spent even if
            // validation throws.
            _buildInvoked = true;
            return new JobCreatedEvent(jobRid, buildRid, jobStatus);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
