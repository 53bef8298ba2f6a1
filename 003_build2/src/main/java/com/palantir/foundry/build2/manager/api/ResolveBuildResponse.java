/*
 * Holds an immutable result that pairs a set of job specs with a set of project resource
 * identifiers. It is created through the nested Builder, the of factory, or Jackson
 * deserialization via the Builder's setters. The Builder gathers both sets in its own mutable
 * collections, and build() passes them to the private constructor, which fails on a null set and
 * wraps each one read-only. Once built, the Builder rejects further calls, so the wrapped sets
 * stay fixed. Equality and a cached hash cover both sets.
 */
package com.palantir.foundry.build2.manager.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.JobSpec;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = ResolveBuildResponse.Builder.class
)
public final class ResolveBuildResponse {
    /**
     * Cached hash, where 0 means not yet computed; a genuine hash of 0 is recomputed each time.
     */
    private int memoizedHashCode;
    private final Set<JobSpec> jobSpecs;
    private final Set<@Safe ResourceIdentifier> projectRids;

    private ResolveBuildResponse(Set<JobSpec> jobSpecs, Set<@Safe ResourceIdentifier> projectRids) {
        validateFields(jobSpecs, projectRids);
        // Both sets are the builder's own collections, wrapped rather than copied, and they stay
        // fixed only because the builder locks after build().
        this.jobSpecs = Collections.unmodifiableSet(jobSpecs);
        this.projectRids = Collections.unmodifiableSet(projectRids);
    }

    @JsonProperty("jobSpecs")
    public Set<JobSpec> getJobSpecs() {
        return this.jobSpecs;
    }

    @JsonProperty("projectRids")
    @Safe
    public Set<@Safe ResourceIdentifier> getProjectRids() {
        return this.projectRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof ResolveBuildResponse && this.equalTo((ResolveBuildResponse) other);
    }

    private boolean equalTo(ResolveBuildResponse other) {
        // Two cached hashes that are both set and differ prove inequality without touching the
        // sets; any other case compares both sets.
        return this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode ? false : this.jobSpecs.equals(other.jobSpecs) && this.projectRids.equals(other.projectRids);
    }

    @Override
    public int hashCode() {
        int h = this.memoizedHashCode;
        if (h == 0) {
            // With two empty sets, each set hash is 0, so h goes 1, 31, 961 and the response
            // hashes to 961.
            h = 1;
            h = 31 * h + this.jobSpecs.hashCode();
            h = 31 * h + this.projectRids.hashCode();
            this.memoizedHashCode = h;
        }

        return h;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ResolveBuildResponse{jobSpecs: " + this.jobSpecs + ", projectRids: " + this.projectRids + "}";
    }

    public static ResolveBuildResponse of(Set<JobSpec> jobSpecs, @Safe Set<@Safe ResourceIdentifier> projectRids) {
        // Both arguments must be non-null, or the builder's setters fail before build() runs.
        return builder().jobSpecs(jobSpecs).projectRids(projectRids).build();
    }

    private static void validateFields(Set<JobSpec> jobSpecs, Set<@Safe ResourceIdentifier> projectRids) {
        // Null until the first missing field is found, which avoids allocation when both sets are
        // present.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecs, "jobSpecs");
        missingFields = addFieldIfMissing(missingFields, projectRids, "projectRids");
        if (missingFields != null) {
            // Names every null field in order, for example [jobSpecs, projectRids] if both were
            // null.
            throw new SafeIllegalArgumentException("Some required fields have not been set", new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            // Capacity 2 covers both checked fields.
            missingFields = prev != null ? prev : new ArrayList(2);
            missingFields.add(fieldName);
        }

        return missingFields;
    }

    public static ResolveBuildResponse.Builder builder() {
        return new ResolveBuildResponse.Builder();
    }

    /**
     * Single-use builder that also serves as the Jackson target; unknown JSON properties are
     * ignored.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Both sets start empty, so omitting either one yields an empty set rather than a
         * missing-field error.
         */
        private Set<JobSpec> jobSpecs = ConjureCollections.newSet();
        private Set<@Safe ResourceIdentifier> projectRids = ConjureCollections.newSet();
        /**
         * Set by build(); after that, every mutator and build() itself fail the state check.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        /**
         * Works through the setters, so it must be called before build(), and any later setter
         * call overrides the copied value.
         */
        public ResolveBuildResponse.Builder from(ResolveBuildResponse other) {
            this.checkNotBuilt();
            this.jobSpecs(other.getJobSpecs());
            this.projectRids(other.getProjectRids());
            return this;
        }

        /**
         * A JSON null for jobSpecs is skipped, and the empty default stays.
         */
        @JsonSetter(
                value = "jobSpecs",
                nulls = Nulls.SKIP
        )
        public ResolveBuildResponse.Builder jobSpecs(@Nonnull Iterable<JobSpec> jobSpecs) {
            this.checkNotBuilt();
            // Discards anything added earlier, whether through addAllJobSpecs or single-element
            // adds.
            this.jobSpecs = ConjureCollections.newSet(Preconditions.checkNotNull(jobSpecs, "jobSpecs cannot be null"));
            return this;
        }

        public ResolveBuildResponse.Builder addAllJobSpecs(@Nonnull Iterable<JobSpec> jobSpecs) {
            this.checkNotBuilt();
            // Merges into the existing set, where equal elements collapse into one.
            ConjureCollections.addAll(this.jobSpecs, Preconditions.checkNotNull(jobSpecs, "jobSpecs cannot be null"));
            return this;
        }

        public ResolveBuildResponse.Builder jobSpecs(JobSpec jobSpecs) {
            this.checkNotBuilt();
            // Single-element add with no null check.
            this.jobSpecs.add(jobSpecs);
            return this;
        }

        @JsonSetter(
                value = "projectRids",
                nulls = Nulls.SKIP
        )
        public ResolveBuildResponse.Builder projectRids(@Nonnull Iterable<@Safe ResourceIdentifier> projectRids) {
            this.checkNotBuilt();
            // Replaces every identifier accumulated so far, unlike addAllProjectRids, which
            // appends.
            this.projectRids = ConjureCollections.newSet(Preconditions.checkNotNull(projectRids, "projectRids cannot be null"));
            return this;
        }

        public ResolveBuildResponse.Builder addAllProjectRids(@Nonnull Iterable<@Safe ResourceIdentifier> projectRids) {
            this.checkNotBuilt();
            ConjureCollections.addAll(this.projectRids, Preconditions.checkNotNull(projectRids, "projectRids cannot be null"));
            return this;
        }

        public ResolveBuildResponse.Builder projectRids(@Safe ResourceIdentifier projectRids) {
            this.checkNotBuilt();
            this.projectRids.add(projectRids);
            return this;
        }

        @CheckReturnValue
        public ResolveBuildResponse build() {
            this.checkNotBuilt();
            this._buildInvoked = true;
            // Passes the builder's live sets; the flag set just above keeps the builder from
            // mutating them afterward.
            return new ResolveBuildResponse(this.jobSpecs, this.projectRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
