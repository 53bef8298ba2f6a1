/*
 * Holds an immutable request made of a set of job spec selections, a branch, branch fallbacks and
 * an optional resolve-projects flag. Requests are built only through the nested Builder, either by
 * calling its setters directly or by Jackson deserializing JSON through those same setters. The
 * Builder keeps values in mutable fields, and build() passes them to the private constructor,
 * which rejects any null field and wraps the set read-only. After build() the Builder refuses
 * every further call, so the wrapped set cannot change under the request. Equality and hashing
 * cover all four fields, and the hash is cached after its first use.
 */
package com.palantir.foundry.build2.manager.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.foundry.build2.api.BranchFallbacks;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = ResolveBuildRequest.Builder.class
)
public final class ResolveBuildRequest {
    /**
     * Cached hash, where 0 means not yet computed, so a request whose real hash is 0 recomputes it
     * on every call.
     */
    private int memoizedHashCode;
    private final Set<JobSpecSelection> jobSpecSelections;
    private final Branch branch;
    private final BranchFallbacks branchFallbacks;
    private final Optional<@Safe Boolean> resolveProjects;

    private ResolveBuildRequest(Set<JobSpecSelection> jobSpecSelections, Branch branch, BranchFallbacks branchFallbacks, Optional<@Safe Boolean> resolveProjects) {
        validateFields(jobSpecSelections, branch, branchFallbacks, resolveProjects);
        // Wraps the builder's own set rather than copying it; checkNotBuilt on every Builder
        // mutator keeps that set from changing after build().
        this.jobSpecSelections = Collections.unmodifiableSet(jobSpecSelections);
        this.branch = branch;
        this.branchFallbacks = branchFallbacks;
        this.resolveProjects = resolveProjects;
    }

    @JsonProperty("jobSpecSelections")
    public Set<JobSpecSelection> getJobSpecSelections() {
        return this.jobSpecSelections;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return this.branch;
    }

    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return this.branchFallbacks;
    }

    @JsonProperty("resolveProjects")
    @Safe
    public Optional<@Safe Boolean> getResolveProjects() {
        return this.resolveProjects;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof ResolveBuildRequest && this.equalTo((ResolveBuildRequest) other);
    }

    private boolean equalTo(ResolveBuildRequest other) {
        // Returns false without comparing fields only when both hashes are already cached and
        // differ; in every other case, including when either side has not been hashed yet, it
        // compares all four fields.
        return this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode ? false : this.jobSpecSelections.equals(other.jobSpecSelections) && this.branch.equals(other.branch) && this.branchFallbacks.equals(other.branchFallbacks) && this.resolveProjects.equals(other.resolveProjects);
    }

    @Override
    public int hashCode() {
        int h = this.memoizedHashCode;
        if (h == 0) {
            // Folds with multiplier 31 from a start of 1: for field hashes a, b, c, d the result
            // is ((((31 + a) * 31 + b) * 31 + c) * 31 + d), wrapping silently on int overflow.
            h = 1;
            h = 31 * h + this.jobSpecSelections.hashCode();
            h = 31 * h + this.branch.hashCode();
            h = 31 * h + this.branchFallbacks.hashCode();
            h = 31 * h + this.resolveProjects.hashCode();
            this.memoizedHashCode = h;
        }

        return h;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ResolveBuildRequest{jobSpecSelections: " + this.jobSpecSelections + ", branch: " + this.branch + ", branchFallbacks: " + this.branchFallbacks + ", resolveProjects: " + this.resolveProjects + "}";
    }

    private static void validateFields(Set<JobSpecSelection> jobSpecSelections, Branch branch, BranchFallbacks branchFallbacks, Optional<@Safe Boolean> resolveProjects) {
        // Stays null until a field is found missing, so the all-present case allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecSelections, "jobSpecSelections");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        missingFields = addFieldIfMissing(missingFields, resolveProjects, "resolveProjects");
        if (missingFields != null) {
            // The exception lists every missing name in field order; for example, a builder whose
            // branch and branchFallbacks were never set fails with missingFields [branch,
            // branchFallbacks].
            throw new SafeIllegalArgumentException("Some required fields have not been set", new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            // Capacity 4 matches the number of checked fields, and the same list is reused for
            // each later missing field.
            missingFields = prev != null ? prev : new ArrayList(4);
            missingFields.add(fieldName);
        }

        return missingFields;
    }

    public static ResolveBuildRequest.Builder builder() {
        return new ResolveBuildRequest.Builder();
    }

    /**
     * Mutable, single-use collector of request fields, also used as Jackson's deserialization
     * target; unknown JSON properties are dropped instead of failing the read.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Starts empty, so a request built without selections gets an empty set rather than a
         * missing-field error.
         */
        private Set<JobSpecSelection> jobSpecSelections = ConjureCollections.newSet();
        private Branch branch;
        private BranchFallbacks branchFallbacks;
        /**
         * Defaults to empty, so this optional field passes validation even when never set.
         */
        private Optional<@Safe Boolean> resolveProjects = Optional.empty();
        /**
         * Set by build(); once true, checkNotBuilt makes every setter and any second build() fail
         * with an illegal-state error.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        /**
         * Copies each field of an existing request through the public setters, so it must run
         * before build(), and later setter calls override the copied values.
         */
        public ResolveBuildRequest.Builder from(ResolveBuildRequest other) {
            this.checkNotBuilt();
            this.jobSpecSelections(other.getJobSpecSelections());
            this.branch(other.getBranch());
            this.branchFallbacks(other.getBranchFallbacks());
            this.resolveProjects(other.getResolveProjects());
            return this;
        }

        /**
         * Nulls.SKIP makes a JSON null leave the empty default in place instead of passing null to
         * checkNotNull and failing.
         */
        @JsonSetter(
                value = "jobSpecSelections",
                nulls = Nulls.SKIP
        )
        public ResolveBuildRequest.Builder jobSpecSelections(@Nonnull Iterable<JobSpecSelection> jobSpecSelections) {
            this.checkNotBuilt();
            // Replaces everything accumulated so far, including items added one at a time before
            // this call.
            this.jobSpecSelections = ConjureCollections.newSet(Preconditions.checkNotNull(jobSpecSelections, "jobSpecSelections cannot be null"));
            return this;
        }

        public ResolveBuildRequest.Builder addAllJobSpecSelections(@Nonnull Iterable<JobSpecSelection> jobSpecSelections) {
            this.checkNotBuilt();
            // Appends to the current set instead of replacing it; elements equal to ones already
            // present are not duplicated.
            ConjureCollections.addAll(this.jobSpecSelections, Preconditions.checkNotNull(jobSpecSelections, "jobSpecSelections cannot be null"));
            return this;
        }

        public ResolveBuildRequest.Builder jobSpecSelections(JobSpecSelection jobSpecSelections) {
            this.checkNotBuilt();
            // Adds one element to the current set and does no null check of its own.
            this.jobSpecSelections.add(jobSpecSelections);
            return this;
        }

        /**
         * Unlike the set and optional setters, this one has no Nulls.SKIP, so a JSON null branch
         * reaches checkNotNull and deserialization fails.
         */
        @JsonSetter("branch")
        public ResolveBuildRequest.Builder branch(@Nonnull Branch branch) {
            this.checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @JsonSetter("branchFallbacks")
        public ResolveBuildRequest.Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            this.checkNotBuilt();
            this.branchFallbacks = Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        @JsonSetter(
                value = "resolveProjects",
                nulls = Nulls.SKIP
        )
        public ResolveBuildRequest.Builder resolveProjects(@Nonnull Optional<@Safe Boolean> resolveProjects) {
            this.checkNotBuilt();
            this.resolveProjects = Preconditions.checkNotNull(resolveProjects, "resolveProjects cannot be null");
            return this;
        }

        /**
         * Overload for a primitive, which cannot be null, so the value is always wrapped as
         * present.
         */
        public ResolveBuildRequest.Builder resolveProjects(@Safe boolean resolveProjects) {
            this.checkNotBuilt();
            this.resolveProjects = Optional.of(resolveProjects);
            return this;
        }

        @CheckReturnValue
        public ResolveBuildRequest build() {
            // The check comes before the flag is set, so a second call fails instead of producing
            // another request that shares the same set.
            this.checkNotBuilt();
            this._buildInvoked = true;
            return new ResolveBuildRequest(this.jobSpecSelections, this.branch, this.branchFallbacks, this.resolveProjects);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
