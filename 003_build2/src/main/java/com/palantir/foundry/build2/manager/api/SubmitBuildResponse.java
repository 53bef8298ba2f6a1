/*
 * Holds an immutable response about a submitted build: an optional new-submission flag, the build
 * and build-group identifiers, and two identifier-to-identifier maps, one for created jobs and one
 * for jobs in other builds. Jackson deserializes it through the nested Builder. The Builder's
 * setters reject null and default the flag to empty and both maps to empty insertion-ordered maps,
 * and its map setters either replace the contents or merge into them. build passes the builder's
 * own maps to the private constructor, which rejects null fields and wraps the maps read-only. A
 * builder yields at most one instance, and equality and the cached hash cover all five fields.
 */
package com.palantir.foundry.build2.manager.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = SubmitBuildResponse.Builder.class)
public final class SubmitBuildResponse {
    private final Optional<@Safe Boolean> isNewSubmission;

    private final @Safe ResourceIdentifier buildRid;

    private final @Safe ResourceIdentifier buildGroupRid;

    /**
     * Both keys and values are ResourceIdentifier; map equality ignores entry order even though
     * the builder keeps insertion order.
     */
    private final Map<ResourceIdentifier, ResourceIdentifier> jobsCreated;

    private final Map<ResourceIdentifier, ResourceIdentifier> jobsInOtherBuilds;

    /**
     * 0 means not yet computed, so a response whose fields really hash to 0 is rehashed on every
     * call.
     */
    private int memoizedHashCode;

    private SubmitBuildResponse(
            Optional<@Safe Boolean> isNewSubmission,
            @Safe ResourceIdentifier buildRid,
            @Safe ResourceIdentifier buildGroupRid,
            Map<ResourceIdentifier, ResourceIdentifier> jobsCreated,
            Map<ResourceIdentifier, ResourceIdentifier> jobsInOtherBuilds) {
        validateFields(isNewSubmission, buildRid, buildGroupRid, jobsCreated, jobsInOtherBuilds);
        this.isNewSubmission = isNewSubmission;
        this.buildRid = buildRid;
        this.buildGroupRid = buildGroupRid;
        // Wraps the builder's own map as a read-only view and does not copy it; since the spent
        // builder refuses any further change, the map is not altered through the builder, and
        // callers of the getters cannot mutate it.
        this.jobsCreated = Collections.unmodifiableMap(jobsCreated);
        this.jobsInOtherBuilds = Collections.unmodifiableMap(jobsInOtherBuilds);
    }

    /**
     * Whether this is a new submission.
     */
    @JsonProperty("isNewSubmission")
    public Optional<@Safe Boolean> getIsNewSubmission() {
        return isNewSubmission;
    }

    @JsonProperty("buildRid")
    public @Safe ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @JsonProperty("buildGroupRid")
    public @Safe ResourceIdentifier getBuildGroupRid() {
        return buildGroupRid;
    }

    /**
     * The jobs created for this build.
     */
    @JsonProperty("jobsCreated")
    public Map<ResourceIdentifier, ResourceIdentifier> getJobsCreated() {
        return jobsCreated;
    }

    /**
     * The jobs that belong to other builds.
     */
    @JsonProperty("jobsInOtherBuilds")
    public Map<ResourceIdentifier, ResourceIdentifier> getJobsInOtherBuilds() {
        return jobsInOtherBuilds;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof SubmitBuildResponse && equalTo((SubmitBuildResponse) other));
    }

    private boolean equalTo(SubmitBuildResponse other) {
        // Cached hashes that differ prove the responses differ and save the map comparisons; if
        // either hash is unset, the full field check runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return isNewSubmission.equals(other.isNewSubmission)
                && buildRid.equals(other.buildRid)
                && buildGroupRid.equals(other.buildGroupRid)
                && jobsCreated.equals(other.jobsCreated)
                && jobsInOtherBuilds.equals(other.jobsInOtherBuilds);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds five fields with multiplier 31 from a start of 1. With an empty flag and two
            // empty maps, which all hash to 0, and rid hashes b and g, the result is 28629151 +
            // 29791*b + 961*g, wrapped to int.
            result = 1;
            result = 31 * result + isNewSubmission.hashCode();
            result = 31 * result + buildRid.hashCode();
            result = 31 * result + buildGroupRid.hashCode();
            result = 31 * result + jobsCreated.hashCode();
            result = 31 * result + jobsInOtherBuilds.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public java.lang.String toString() {
        // Prints both maps in full, in the insertion order of the LinkedHashMaps behind them.
        return "SubmitBuildResponse{isNewSubmission: " + isNewSubmission + ", buildRid: " + buildRid
                + ", buildGroupRid: " + buildGroupRid + ", jobsCreated: " + jobsCreated + ", jobsInOtherBuilds: "
                + jobsInOtherBuilds + "}";
    }

    private static void validateFields(
            Optional<@Safe Boolean> isNewSubmission,
            @Safe ResourceIdentifier buildRid,
            @Safe ResourceIdentifier buildGroupRid,
            Map<ResourceIdentifier, ResourceIdentifier> jobsCreated,
            Map<ResourceIdentifier, ResourceIdentifier> jobsInOtherBuilds) {
        // Gathers every null field before throwing, so one exception lists them all. Through the
        // builder, only buildRid and buildGroupRid can still be null here, because the flag and
        // the maps have non-null defaults and null-checked setters.
        List<java.lang.String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, isNewSubmission, "isNewSubmission");
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        missingFields = addFieldIfMissing(missingFields, jobsCreated, "jobsCreated");
        missingFields = addFieldIfMissing(missingFields, jobsInOtherBuilds, "jobsInOtherBuilds");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<java.lang.String> addFieldIfMissing(List<java.lang.String> prev, Object fieldValue, String fieldName) {
        List<java.lang.String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity of 5 gives one slot per field.
                missingFields = new ArrayList<>(5);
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
         * Defaults to empty, so an isNewSubmission that is missing or null in JSON leaves the flag
         * absent rather than failing validation.
         */
        private Optional<@Safe Boolean> isNewSubmission = Optional.empty();

        private @Safe ResourceIdentifier buildRid;

        private @Safe ResourceIdentifier buildGroupRid;

        /**
         * Stays mutable and insertion-ordered while building; build hands this same instance to
         * the constructor.
         */
        private Map<ResourceIdentifier, ResourceIdentifier> jobsCreated = new LinkedHashMap<>();

        private Map<ResourceIdentifier, ResourceIdentifier> jobsInOtherBuilds = new LinkedHashMap<>();

        private Builder() {}

        public Builder from(SubmitBuildResponse other) {
            // Goes through the setters, so the maps are copied into fresh LinkedHashMaps; later
            // puts then work on mutable copies rather than on other's read-only views, which would
            // reject them.
            checkNotBuilt();
            isNewSubmission(other.getIsNewSubmission());
            buildRid(other.getBuildRid());
            buildGroupRid(other.getBuildGroupRid());
            jobsCreated(other.getJobsCreated());
            jobsInOtherBuilds(other.getJobsInOtherBuilds());
            return this;
        }

        /**
         * Whether this is a new submission.
         */
        @JsonSetter(
                value = "isNewSubmission",
                nulls = Nulls.SKIP)
        public Builder isNewSubmission(@Nonnull Optional<@Safe Boolean> isNewSubmission) {
            checkNotBuilt();
            this.isNewSubmission = Preconditions.checkNotNull(isNewSubmission, "isNewSubmission cannot be null");
            return this;
        }

        /**
         * Whether this is a new submission.
         */
        public Builder isNewSubmission(@Safe boolean isNewSubmission) {
            checkNotBuilt();
            // Autoboxes the primitive, so this overload cannot store an absent or null value.
            this.isNewSubmission = Optional.of(isNewSubmission);
            return this;
        }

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

        /**
         * The jobs created for this build.
         */
        @JsonSetter(
                value = "jobsCreated",
                nulls = Nulls.SKIP)
        public Builder jobsCreated(@Nonnull Map<ResourceIdentifier, ResourceIdentifier> jobsCreated) {
            checkNotBuilt();
            // Replaces any earlier entries with a new LinkedHashMap copied from the argument, so
            // later changes to the caller's map do not reach the builder.
            this.jobsCreated = new LinkedHashMap<>(Preconditions.checkNotNull(jobsCreated, "jobsCreated cannot be null"));
            return this;
        }

        /**
         * The jobs created for this build.
         */
        public Builder putAllJobsCreated(@Nonnull Map<ResourceIdentifier, ResourceIdentifier> jobsCreated) {
            checkNotBuilt();
            // Merges into the current map, and for a key that is already present, the incoming
            // value overwrites the old one.
            this.jobsCreated.putAll(Preconditions.checkNotNull(jobsCreated, "jobsCreated cannot be null"));
            return this;
        }

        /**
         * The jobs created for this build.
         */
        public Builder jobsCreated(ResourceIdentifier key, ResourceIdentifier value) {
            checkNotBuilt();
            // Adds or overwrites one entry; two calls with the same key keep only the second
            // value.
            this.jobsCreated.put(key, value);
            return this;
        }

        /**
         * The jobs that belong to other builds.
         */
        @JsonSetter(
                value = "jobsInOtherBuilds",
                nulls = Nulls.SKIP)
        public Builder jobsInOtherBuilds(@Nonnull Map<ResourceIdentifier, ResourceIdentifier> jobsInOtherBuilds) {
            checkNotBuilt();
            // Nulls.SKIP leaves the current map in place on a JSON null; otherwise the argument is
            // copied and earlier entries are discarded.
            this.jobsInOtherBuilds = new LinkedHashMap<>(Preconditions.checkNotNull(jobsInOtherBuilds, "jobsInOtherBuilds cannot be null"));
            return this;
        }

        /**
         * The jobs that belong to other builds.
         */
        public Builder putAllJobsInOtherBuilds(@Nonnull Map<ResourceIdentifier, ResourceIdentifier> jobsInOtherBuilds) {
            checkNotBuilt();
            // Merges rather than replaces; an existing key takes the incoming value.
            this.jobsInOtherBuilds.putAll(Preconditions.checkNotNull(jobsInOtherBuilds, "jobsInOtherBuilds cannot be null"));
            return this;
        }

        /**
         * The jobs that belong to other builds.
         */
        public Builder jobsInOtherBuilds(ResourceIdentifier key, ResourceIdentifier value) {
            checkNotBuilt();
            // Adds or overwrites a single entry in the builder's map.
            this.jobsInOtherBuilds.put(key, value);
            return this;
        }

        @CheckReturnValue
        public SubmitBuildResponse build() {
            checkNotBuilt();
            // Marked before construction, so a validation failure still leaves the builder spent.
            _buildInvoked = true;
            return new SubmitBuildResponse(
                    isNewSubmission,
                    buildRid,
                    buildGroupRid,
                    jobsCreated,
                    jobsInOtherBuilds);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
