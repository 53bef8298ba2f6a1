/*
 * Immutable response value holding four required resource identifiers, named build, build group,
 * job and job spec, read from and written to JSON by Jackson. The single-use Builder collects them
 * through null-checked setters, and build() passes them to the private constructor, where
 * validateFields reports every unset one in a single SafeIllegalArgumentException. All four fields
 * are marked Safe for logging, and toString, which prints only them, is marked Safe as well. The
 * hash is cached lazily and equality uses the cache as a quick negative check.
 */
package com.palantir.foundry.build2.manager.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

@com.palantir.logsafe.Safe
@JsonDeserialize(builder = RerunJobWithDebugResponse.Builder.class)
public final class RerunJobWithDebugResponse {
    private final ResourceIdentifier buildRid;

    private final ResourceIdentifier buildGroupRid;

    private final ResourceIdentifier jobRid;

    private final ResourceIdentifier jobSpecRid;

    /**
     * Filled by the first hashCode() call; 0 means not yet computed.
     */
    private int memoizedHashCode;

    private RerunJobWithDebugResponse(
            ResourceIdentifier buildRid,
            ResourceIdentifier buildGroupRid,
            ResourceIdentifier jobRid,
            ResourceIdentifier jobSpecRid) {
        // Validation runs before any field is assigned, so a partially filled response is never
        // created.
        RerunJobWithDebugResponse.validateFields(buildRid, buildGroupRid, jobRid, jobSpecRid);
        this.buildRid = buildRid;
        this.buildGroupRid = buildGroupRid;
        this.jobRid = jobRid;
        this.jobSpecRid = jobSpecRid;
    }

    @JsonProperty("buildRid")
    @com.palantir.logsafe.Safe
    public ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @JsonProperty("buildGroupRid")
    @com.palantir.logsafe.Safe
    public ResourceIdentifier getBuildGroupRid() {
        return buildGroupRid;
    }

    @JsonProperty("jobRid")
    @com.palantir.logsafe.Safe
    public ResourceIdentifier getJobRid() {
        return jobRid;
    }

    @JsonProperty("jobSpecRid")
    @com.palantir.logsafe.Safe
    public ResourceIdentifier getJobSpecRid() {
        return jobSpecRid;
    }

    @Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other
                || (other instanceof RerunJobWithDebugResponse && equalTo((RerunJobWithDebugResponse) other));
    }

    private boolean equalTo(RerunJobWithDebugResponse other) {
        // Both hashes cached and different means the responses cannot be equal, so the four
        // identifier comparisons are skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Comparison stops at the first differing identifier, in declaration order.
        return buildRid.equals(other.buildRid)
                && buildGroupRid.equals(other.buildGroupRid)
                && jobRid.equals(other.jobRid)
                && jobSpecRid.equals(other.jobSpecRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // With field hashes a, b, c and d the result is 923521 + 29791*a + 961*b + 31*c + d
            // (31^4 for the seed of 1), with int wraparound.
            hash = 31 * hash + buildRid.hashCode();
            hash = 31 * hash + buildGroupRid.hashCode();
            hash = 31 * hash + jobRid.hashCode();
            hash = 31 * hash + jobSpecRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @com.palantir.logsafe.Safe
    public String toString() {
        return "RerunJobWithDebugResponse{" + "buildRid: "
                + buildRid + ", buildGroupRid: "
                + buildGroupRid + ", jobRid: "
                + jobRid + ", jobSpecRid: "
                + jobSpecRid + "}";
    }

    private static void validateFields(
            ResourceIdentifier buildRid,
            ResourceIdentifier buildGroupRid,
            ResourceIdentifier jobRid,
            ResourceIdentifier jobSpecRid) {
        // Each check appends to the same list, so a builder with only jobRid set fails with
        // missingFields=[buildRid, buildGroupRid, jobSpecRid], in field order.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        missingFields = addFieldIfMissing(missingFields, jobSpecRid, "jobSpecRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 4 is enough for every field to be reported.
                missingFields = new ArrayList<>(4);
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
         * Set by build(); afterwards every setter and a second build() fail the checkState in
         * checkNotBuilt.
         */
        boolean _buildInvoked;

        /**
         * Builder fields start null with no defaults, so each of the four must be set before
         * build() or validation rejects it.
         */
        @com.palantir.logsafe.Safe
        private ResourceIdentifier buildRid;

        @com.palantir.logsafe.Safe
        private ResourceIdentifier buildGroupRid;

        @com.palantir.logsafe.Safe
        private ResourceIdentifier jobRid;

        @com.palantir.logsafe.Safe
        private ResourceIdentifier jobSpecRid;

        private Builder() {}

        /**
         * Copies all four identifiers from a built response; later setter calls can then overwrite
         * single values before build().
         */
        public Builder from(RerunJobWithDebugResponse other) {
            checkNotBuilt();
            buildRid(other.getBuildRid());
            buildGroupRid(other.getBuildGroupRid());
            jobRid(other.getJobRid());
            jobSpecRid(other.getJobSpecRid());
            return this;
        }

        /**
         * No Nulls.SKIP is declared here, so a JSON null reaches checkNotNull and fails instead of
         * leaving the field unset.
         */
        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @com.palantir.logsafe.Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        @JsonSetter("buildGroupRid")
        public Builder buildGroupRid(@Nonnull @com.palantir.logsafe.Safe ResourceIdentifier buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null");
            return this;
        }

        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @com.palantir.logsafe.Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @JsonSetter("jobSpecRid")
        public Builder jobSpecRid(@Nonnull @com.palantir.logsafe.Safe ResourceIdentifier jobSpecRid) {
            checkNotBuilt();
            this.jobSpecRid = Preconditions.checkNotNull(jobSpecRid, "jobSpecRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public RerunJobWithDebugResponse build() {
            checkNotBuilt();
            // The flag is set before construction, so a failed validation still leaves this
            // builder locked.
            _buildInvoked = true;
            return new RerunJobWithDebugResponse(buildRid, buildGroupRid, jobRid, jobSpecRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
