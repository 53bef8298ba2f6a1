/*
 * Holds an immutable record of a job being deleted, carrying the job's and the build's resource
 * identifiers, mapped to and from JSON by Jackson. Every instance, including those made by of and
 * by deserialization, is produced by the nested builder's build. The private constructor then
 * checks both fields for null. After construction the two fields are final and non-null, and
 * hashCode caches its result for reuse by equals.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = JobDeletedEvent.Builder.class)
public final class JobDeletedEvent {
    private final ResourceIdentifier jobRid;

    private final ResourceIdentifier buildRid;

    /**
     * Cached hash, where zero means not yet computed, so a true hash of zero is recomputed on
     * every call.
     */
    private int memoizedHashCode;

    private JobDeletedEvent(ResourceIdentifier jobRid, ResourceIdentifier buildRid) {
        // Validation comes first, so an unset builder field produces an exception that lists each
        // missing field name.
        validateFields(jobRid, buildRid);
        this.jobRid = jobRid;
        this.buildRid = buildRid;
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

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof JobDeletedEvent && equalTo((JobDeletedEvent) other));
    }

    private boolean equalTo(JobDeletedEvent other) {
        // If both sides already hold cached hashes that differ, the objects cannot be equal, so
        // the identifier comparisons are skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobRid.equals(other.jobRid)
                && buildRid.equals(other.buildRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // For identifier hashes a and b the result is (1*31 + a)*31 + b, so a=1, b=2 gives
            // 994. Overflow wraps in int arithmetic.
            hash *= 31;
            hash += jobRid.hashCode();
            hash *= 31;
            hash += buildRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "JobDeletedEvent"
                + "{jobRid: " + jobRid
                + ", buildRid: " + buildRid
                + "}";
    }

    /**
     * Uses the builder, so a null argument fails in the setter's null check with that field's
     * message.
     */
    public static JobDeletedEvent of(@Safe ResourceIdentifier jobRid, @Safe ResourceIdentifier buildRid) {
        return builder()
                .jobRid(jobRid)
                .buildRid(buildRid)
                .build();
    }

    private static void validateFields(ResourceIdentifier jobRid, ResourceIdentifier buildRid) {
        // Stays null unless some field is missing, which avoids an allocation on success.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Adds fieldName only when fieldValue is null. With both fields unset, the result grows from
     * null to ["jobRid"] to ["jobRid", "buildRid"].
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

    /**
     * Builder for {@link JobDeletedEvent}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Becomes true in build. After that, each mutator and any repeated build fails the state
         * check.
         */
        boolean _buildInvoked;

        @Safe
        private ResourceIdentifier jobRid;

        @Safe
        private ResourceIdentifier buildRid;

        private Builder() {
        }

        /**
         * Delegates to the setters, so the builder must not have been built and each copied value
         * must be non-null.
         */
        public Builder from(JobDeletedEvent other) {
            checkNotBuilt();
            jobRid(other.getJobRid());
            buildRid(other.getBuildRid());
            return this;
        }

        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            // Rejects null when the setter is called. A field that is never set stays null until
            // the constructor's validation reports it.
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public JobDeletedEvent build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new JobDeletedEvent(jobRid, buildRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
