/*
 * Immutable result value that carries three required resource identifiers, for a build, a build
 * group and a job. It is built through its nested Builder, which Jackson also uses to read JSON.
 * Each builder field starts null and is set by a setter that rejects null. build() passes all
 * three to the private constructor, which collects every field still unset and throws a single
 * error naming them. Equality compares all three identifiers after a cached-hash shortcut, and
 * each builder serves one build only.
 */
package com.palantir.foundry.build2.manager.audit;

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
@JsonDeserialize(builder = RerunJobWithDebugResult.Builder.class)
public final class RerunJobWithDebugResult {
    private final ResourceIdentifier buildRid;

    private final ResourceIdentifier buildGroupRid;

    private final ResourceIdentifier jobRid;

    /**
     * Filled in by hashCode; zero doubles as "not computed", so a true zero hash is recomputed on
     * each call.
     */
    private int memoizedHashCode;

    /**
     * Only Builder.build() calls this, and validation runs first, so no instance ever holds a null
     * identifier.
     */
    private RerunJobWithDebugResult(
            ResourceIdentifier buildRid, ResourceIdentifier buildGroupRid, ResourceIdentifier jobRid) {
        validateFields(buildRid, buildGroupRid, jobRid);
        this.buildRid = buildRid;
        this.buildGroupRid = buildGroupRid;
        this.jobRid = jobRid;
    }

    @JsonProperty("buildRid")
    @Safe
    public ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @JsonProperty("buildGroupRid")
    @Safe
    public ResourceIdentifier getBuildGroupRid() {
        return buildGroupRid;
    }

    @JsonProperty("jobRid")
    @Safe
    public ResourceIdentifier getJobRid() {
        return jobRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof RerunJobWithDebugResult && equalTo((RerunJobWithDebugResult) other));
    }

    private boolean equalTo(RerunJobWithDebugResult other) {
        // Equal objects share a hash, so two cached hashes that differ settle inequality without
        // touching the fields.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Fields are compared in declaration order, and comparison stops at the first mismatch.
        return buildRid.equals(other.buildRid)
                && buildGroupRid.equals(other.buildGroupRid)
                && jobRid.equals(other.jobRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // This expands to 29791 + 961*a + 31*b + c with int overflow wrapping; field hashes 1,
            // 1, 1 give 29791+961+31+1 = 30784.
            hash = 31 * hash + buildRid.hashCode();
            hash = 31 * hash + buildGroupRid.hashCode();
            hash = 31 * hash + jobRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Safe
    @Override
    public String toString() {
        return "RerunJobWithDebugResult{"
                + "buildRid: "
                + buildRid
                + ", buildGroupRid: "
                + buildGroupRid
                + ", jobRid: "
                + jobRid
                + "}";
    }

    public static RerunJobWithDebugResult of(
            @Safe ResourceIdentifier buildRid, @Safe ResourceIdentifier buildGroupRid, @Safe ResourceIdentifier jobRid) {
        // Each setter rejects null, so a null argument fails before build() is reached.
        return builder().buildRid(buildRid).buildGroupRid(buildGroupRid).jobRid(jobRid).build();
    }

    private static void validateFields(
            ResourceIdentifier buildRid, ResourceIdentifier buildGroupRid, ResourceIdentifier jobRid) {
        // If only jobRid was set, the calls add buildRid then buildGroupRid, and the exception's
        // missingFields argument is [buildRid, buildGroupRid].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        missingFields = addFieldIfMissing(missingFields, jobRid, "jobRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 3 equals the number of checked fields, so the list never needs to grow.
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
     * Unknown JSON properties are ignored, so extra fields in the input do not fail parsing.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * No default: any identifier not set before build() remains null and is reported by
         * validateFields.
         */
        @Safe
        private ResourceIdentifier buildRid;

        @Safe
        private ResourceIdentifier buildGroupRid;

        @Safe
        private ResourceIdentifier jobRid;

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Reads the getters of a built instance, which are never null, so copying fails only when
         * this builder has already been used.
         */
        public Builder from(RerunJobWithDebugResult other) {
            checkNotBuilt();
            buildRid(other.getBuildRid());
            buildGroupRid(other.getBuildGroupRid());
            jobRid(other.getJobRid());
            return this;
        }

        /**
         * A JSON document that omits this property never calls the setter, which leaves the field
         * null for the missing-field check.
         */
        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        @JsonSetter("buildGroupRid")
        public Builder buildGroupRid(@Nonnull @Safe ResourceIdentifier buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null");
            return this;
        }

        @JsonSetter("jobRid")
        public Builder jobRid(@Nonnull @Safe ResourceIdentifier jobRid) {
            checkNotBuilt();
            this.jobRid = Preconditions.checkNotNull(jobRid, "jobRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public RerunJobWithDebugResult build() {
            checkNotBuilt();
            // The flag is set before construction, so a build() whose validation throws still
            // leaves this builder unusable.
            _buildInvoked = true;
            return new RerunJobWithDebugResult(buildRid, buildGroupRid, jobRid);
        }

        /**
         * Called first in every setter, from() and build(), so a finished builder cannot be reused
         * or changed.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
