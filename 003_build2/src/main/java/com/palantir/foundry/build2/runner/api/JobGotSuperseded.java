/*
 * Immutable, log-safe value naming the build and job that superseded another job, as two required
 * ResourceIdentifiers. Values come from of(buildRid, jobRid) or from a single-use Builder, which
 * Jackson also uses when deserializing. The setters refuse null, and the constructor lists any
 * field that was never set. equals compares both identifiers and first uses the cached hashes,
 * when both are present, as a fast mismatch test.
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

@JsonDeserialize(builder = JobGotSuperseded.Builder.class)
@Safe
public final class JobGotSuperseded {
    private final ResourceIdentifier supersedingBuildRid;
    private final ResourceIdentifier supersedingJobRid;
    /**
     * Cached hash, where 0 means not yet computed. Concurrent callers may each compute it, but
     * they store the same value.
     */
    private int memoizedHashCode;
    private JobGotSuperseded(ResourceIdentifier supersedingBuildRid, ResourceIdentifier supersedingJobRid) {
        validateFields(supersedingBuildRid, supersedingJobRid);
        this.supersedingBuildRid = supersedingBuildRid;
        this.supersedingJobRid = supersedingJobRid;
    }

    @JsonProperty("supersedingBuildRid")
    @Safe
    public ResourceIdentifier getSupersedingBuildRid() {
        return supersedingBuildRid;
    }

    @JsonProperty("supersedingJobRid")
    @Safe
    public ResourceIdentifier getSupersedingJobRid() {
        return supersedingJobRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other) || ((other instanceof JobGotSuperseded) && equalTo((JobGotSuperseded) other));
    }

    private boolean equalTo(JobGotSuperseded other) {
        // Two cached, non-zero hashes that differ prove inequality without comparing the
        // identifiers; otherwise the full check runs.
        if ((memoizedHashCode != 0) && (other.memoizedHashCode != 0) && (memoizedHashCode != other.memoizedHashCode)) {
            return false;
        }
        // Both identifiers must match, and in the same roles: a value whose build and job
        // identifiers are swapped is not equal.
        return supersedingBuildRid.equals(other.supersedingBuildRid) && supersedingJobRid.equals(other.supersedingJobRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // A hash that really evaluates to 0 cannot be cached and is recomputed on each call.
        if (result == 0) {
            // Folds the two hashes as 961 + 31·h(build) + h(job), with int overflow wrapping. For
            // example, hashes 2 and 5 give 961 + 62 + 5 = 1028.
            int hash = 1;
            hash = 31 * hash + supersedingBuildRid.hashCode();
            hash = 31 * hash + supersedingJobRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Safe
    @Override
    public String toString() {
        return "JobGotSuperseded{" +"supersedingBuildRid: " + supersedingBuildRid + ", supersedingJobRid: " + supersedingJobRid + "}";
    }

    public static JobGotSuperseded of(@Safe ResourceIdentifier supersedingBuildRid, @Safe ResourceIdentifier supersedingJobRid) {
        // The build identifier is set first, so when both arguments are null the error names
        // supersedingBuildRid.
        return builder().supersedingBuildRid(supersedingBuildRid).supersedingJobRid(supersedingJobRid).build();
    }

    private static void validateFields(ResourceIdentifier supersedingBuildRid, ResourceIdentifier supersedingJobRid) {
        // Gathers every missing name before throwing; a builder with nothing set fails with
        // missingFields [supersedingBuildRid, supersedingJobRid].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, supersedingBuildRid, "supersedingBuildRid"); 
        missingFields = addFieldIfMissing(missingFields, supersedingJobRid, "supersedingJobRid"); 
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized 2, one slot for each required field.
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
        ignoreUnknown = true
    )
    public static final class Builder {
        private @Safe ResourceIdentifier supersedingBuildRid;
        private @Safe ResourceIdentifier supersedingJobRid;
        /**
         * Set by build(); from then on every setter and build() fail in checkNotBuilt().
         */
        boolean _buildInvoked;
        private Builder() {
            
        }

        /**
         * Copies both identifiers through the setters, so a spent builder or null values fail as
         * they would when set directly.
         */
        public Builder from(JobGotSuperseded other) {
            checkNotBuilt();
            supersedingBuildRid(other.getSupersedingBuildRid());
            supersedingJobRid(other.getSupersedingJobRid());
            return this;
        }

        @JsonSetter("supersedingBuildRid")
        public Builder supersedingBuildRid(@Safe @Nonnull ResourceIdentifier supersedingBuildRid) {
            checkNotBuilt();
            this.supersedingBuildRid = Preconditions.checkNotNull(supersedingBuildRid, "supersedingBuildRid cannot be null");
            return this;
        }

        @JsonSetter("supersedingJobRid")
        public Builder supersedingJobRid(@Safe @Nonnull ResourceIdentifier supersedingJobRid) {
            checkNotBuilt();
            this.supersedingJobRid = Preconditions.checkNotNull(supersedingJobRid, "supersedingJobRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public JobGotSuperseded build() {
            checkNotBuilt();
            // The flag is raised before construction, so a build that throws on missing fields
            // still cannot be retried on this builder.
            _buildInvoked = true;
            return new JobGotSuperseded(supersedingBuildRid, supersedingJobRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

}
