/*
 * Immutable value with six fields: a branch, a set of job spec selections, branch fallbacks, and
 * three Optionals (build group rid, force flag, ignore-build-policy flag). Instances are made only
 * through the nested Builder, either by callers or by Jackson, which JsonDeserialize sends to the
 * same builder through the JsonSetter methods. Builder setters gather the values, build() hands
 * them to the private constructor, and the constructor rejects any null field before storing it.
 * equals and hashCode cover all six fields, and the hash is computed once and then cached.
 */
package com.palantir.foundry.build2.manager.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Under logsafe the whole value is marked Unsafe, while the getters for buildGroupRid, forceBuild
 * and ignoreBuildPolicy are marked Safe one by one.
 */
@Unsafe
@JsonDeserialize(builder = SubmitBuildInput.Builder.class)
public final class SubmitBuildInput {

    private final com.palantir.foundry.build2.api.Branch branch;

    private final java.util.Set<com.palantir.foundry.build2.manager.api.JobSpecSelection> jobSpecSelections;

    private final java.util.Optional<com.palantir.ri.ResourceIdentifier> buildGroupRid;

    private final com.palantir.foundry.build2.api.BranchFallbacks branchFallbacks;

    private final java.util.Optional<Boolean> forceBuild;

    private final java.util.Optional<Boolean> ignoreBuildPolicy;

    // Cached hash code; 0 means not yet computed
    private int memoizedHashCode;

    /**
     * Validation runs before any assignment, so a failed check throws before an instance with a
     * null field can exist.
     */
    private SubmitBuildInput(
            com.palantir.foundry.build2.api.Branch branch,
            java.util.Set<com.palantir.foundry.build2.manager.api.JobSpecSelection> jobSpecSelections,
            java.util.Optional<com.palantir.ri.ResourceIdentifier> buildGroupRid,
            com.palantir.foundry.build2.api.BranchFallbacks branchFallbacks,
            java.util.Optional<Boolean> forceBuild,
            java.util.Optional<Boolean> ignoreBuildPolicy) {
        this.validateFields(
                branch,
                jobSpecSelections,
                buildGroupRid,
                branchFallbacks,
                forceBuild,
                ignoreBuildPolicy);
        this.branch = branch;
        // The wrapper is a view and not a copy, and the set it wraps is still the builder's field.
        // It stays fixed only because every builder mutator calls checkNotBuilt, and build() has
        // already set the flag by this point.
        this.jobSpecSelections = java.util.Collections.unmodifiableSet(jobSpecSelections);
        this.buildGroupRid = buildGroupRid;
        this.branchFallbacks = branchFallbacks;
        this.forceBuild = forceBuild;
        this.ignoreBuildPolicy = ignoreBuildPolicy;
    }

    @JsonProperty("branch")
    public com.palantir.foundry.build2.api.Branch getBranch() {
        return branch;
    }

    @JsonProperty("jobSpecSelections")
    public java.util.Set<com.palantir.foundry.build2.manager.api.JobSpecSelection> getJobSpecSelections() {
        return jobSpecSelections;
    }

    @JsonProperty("buildGroupRid")
    @Safe
    public java.util.Optional<com.palantir.ri.ResourceIdentifier> getBuildGroupRid() {
        return buildGroupRid;
    }

    @JsonProperty("branchFallbacks")
    public com.palantir.foundry.build2.api.BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    @JsonProperty("forceBuild")
    @Safe
    public java.util.Optional<Boolean> getForceBuild() {
        return forceBuild;
    }

    @JsonProperty("ignoreBuildPolicy")
    @Safe
    public java.util.Optional<Boolean> getIgnoreBuildPolicy() {
        return ignoreBuildPolicy;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof SubmitBuildInput && this.equalTo((SubmitBuildInput) other));
    }

    /**
     * This is a shortcut. If both cached hashes are computed (non-zero) and differ, the objects
     * cannot be equal, so the field comparison is skipped. If either cache is still 0 the full
     * comparison runs.
     */
    private boolean equalTo(SubmitBuildInput other) {
        if (this.memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return branch.equals(other.branch)
                && jobSpecSelections.equals(other.jobSpecSelections)
                && buildGroupRid.equals(other.buildGroupRid)
                && branchFallbacks.equals(other.branchFallbacks)
                && forceBuild.equals(other.forceBuild)
                && ignoreBuildPolicy.equals(other.ignoreBuildPolicy);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // 0 marks the hash as not yet computed, so a value whose real hash is 0 is recomputed on
        // every call. Each field is folded in as 31 * hash + fieldHash in declaration order, so
        // changing that order changes every result.
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + jobSpecSelections.hashCode();
            hash = 31 * hash + buildGroupRid.hashCode();
            hash = 31 * hash + branchFallbacks.hashCode();
            hash = 31 * hash + forceBuild.hashCode();
            hash = 31 * hash + ignoreBuildPolicy.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    /**
     * Prints all six fields, including branch, jobSpecSelections and branchFallbacks, whose
     * getters carry no Safe marker. That is why the method is marked Unsafe like the class.
     */
    @Override
    @Unsafe
    public String toString() {
        return "SubmitBuildInput{branch: " + branch + ", jobSpecSelections: " + jobSpecSelections + ", buildGroupRid: " + buildGroupRid + ", branchFallbacks: " + branchFallbacks + ", forceBuild: " + forceBuild + ", ignoreBuildPolicy: " + ignoreBuildPolicy + "}";
    }

    /**
     * Checks all six fields before failing so that one exception names every missing field. For
     * example, if branch and branchFallbacks are both null, the exception argument missingFields
     * is [branch, branchFallbacks]. The builder starts the Optionals as empty and its setters
     * reject null, so values from the builder can fail here only for fields that start unset.
     */
    private static void validateFields(
            com.palantir.foundry.build2.api.Branch branch,
            java.util.Set<com.palantir.foundry.build2.manager.api.JobSpecSelection> jobSpecSelections,
            java.util.Optional<com.palantir.ri.ResourceIdentifier> buildGroupRid,
            com.palantir.foundry.build2.api.BranchFallbacks branchFallbacks,
            java.util.Optional<Boolean> forceBuild,
            java.util.Optional<Boolean> ignoreBuildPolicy) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, jobSpecSelections, "jobSpecSelections");
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        missingFields = addFieldIfMissing(missingFields, forceBuild, "forceBuild");
        missingFields = addFieldIfMissing(missingFields, ignoreBuildPolicy, "ignoreBuildPolicy");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * A null list means nothing is missing yet. The list is allocated only at the first null
     * field, with capacity 6 to match the field count, and the caller must keep the returned list.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(6);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * ignoreUnknown makes Jackson skip JSON keys that have no matching setter instead of failing.
     * The builder is mutable, and it is single use.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private com.palantir.foundry.build2.api.Branch branch;

        private java.util.Set<com.palantir.foundry.build2.manager.api.JobSpecSelection> jobSpecSelections = ConjureCollections.newSet();

        private java.util.Optional<com.palantir.ri.@Safe ResourceIdentifier> buildGroupRid = Optional.empty();

        private com.palantir.foundry.build2.api.BranchFallbacks branchFallbacks;

        private java.util.Optional<@Safe Boolean> forceBuild = Optional.empty();

        private java.util.Optional<@Safe Boolean> ignoreBuildPolicy = Optional.empty();

        /**
         * Set by build(), and read by checkNotBuilt in every mutator and in build itself.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies each field through the public setters, so the same null checks apply. The job
         * spec selections replace the current set rather than being added to it.
         */
        public Builder from(SubmitBuildInput other) {
            checkNotBuilt();
            branch(other.getBranch());
            jobSpecSelections(other.getJobSpecSelections());
            buildGroupRid(other.getBuildGroupRid());
            branchFallbacks(other.getBranchFallbacks());
            forceBuild(other.getForceBuild());
            ignoreBuildPolicy(other.getIgnoreBuildPolicy());
            return this;
        }

        /**
         * There is no Nulls.SKIP here, so a JSON null for branch reaches checkNotNull and fails at
         * once. A missing key leaves the field null, and build() then reports it as missing.
         */
        @JsonSetter("branch")
        public Builder branch(@Nonnull com.palantir.foundry.build2.api.Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null leaves the current set as it is. Any other value replaces
         * the whole set with a new one built from the iterable, so duplicates collapse.
         */
        @JsonSetter(value = "jobSpecSelections", nulls = Nulls.SKIP)
        public Builder jobSpecSelections(
                @Nonnull Iterable<com.palantir.foundry.build2.manager.api.JobSpecSelection> jobSpecSelections) {
            checkNotBuilt();
            this.jobSpecSelections = ConjureCollections.newSet(Preconditions.checkNotNull(jobSpecSelections, "jobSpecSelections cannot be null"));
            return this;
        }

        /**
         * Appends to the current set instead of replacing it. An element that is already present
         * leaves the set unchanged.
         */
        public Builder addAllJobSpecSelections(
                @Nonnull Iterable<com.palantir.foundry.build2.manager.api.JobSpecSelection> jobSpecSelections) {
            checkNotBuilt();
            ConjureCollections.addAll(this.jobSpecSelections, Preconditions.checkNotNull(jobSpecSelections, "jobSpecSelections cannot be null"));
            return this;
        }

        /**
         * Adds a single element to the existing set, following Set rules for duplicates.
         */
        public Builder jobSpecSelections(com.palantir.foundry.build2.manager.api.JobSpecSelection jobSpecSelections) {
            checkNotBuilt();
            this.jobSpecSelections.add(jobSpecSelections);
            return this;
        }

        /**
         * Passing Optional.empty() clears a value set earlier. With Nulls.SKIP, a JSON null keeps
         * the empty default.
         */
        @JsonSetter(value = "buildGroupRid", nulls = Nulls.SKIP)
        public Builder buildGroupRid(
                @Nonnull java.util.Optional<com.palantir.ri.@Safe ResourceIdentifier> buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a present identifier, so callers need not build the
         * Optional.
         */
        public Builder buildGroupRid(@Nonnull @Safe com.palantir.ri.ResourceIdentifier buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Optional.of(Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null"));
            return this;
        }

        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@Nonnull com.palantir.foundry.build2.api.BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks = Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        @JsonSetter(value = "forceBuild", nulls = Nulls.SKIP)
        public Builder forceBuild(@Nonnull java.util.Optional<@Safe Boolean> forceBuild) {
            checkNotBuilt();
            this.forceBuild = Preconditions.checkNotNull(forceBuild, "forceBuild cannot be null");
            return this;
        }

        /**
         * A primitive boolean cannot be null, so this overload needs no null check before wrapping
         * it.
         */
        public Builder forceBuild(@Safe boolean forceBuild) {
            checkNotBuilt();
            this.forceBuild = Optional.of(forceBuild);
            return this;
        }

        @JsonSetter(value = "ignoreBuildPolicy", nulls = Nulls.SKIP)
        public Builder ignoreBuildPolicy(@Nonnull java.util.Optional<@Safe Boolean> ignoreBuildPolicy) {
            checkNotBuilt();
            this.ignoreBuildPolicy = Preconditions.checkNotNull(ignoreBuildPolicy, "ignoreBuildPolicy cannot be null");
            return this;
        }

        public Builder ignoreBuildPolicy(@Safe boolean ignoreBuildPolicy) {
            checkNotBuilt();
            this.ignoreBuildPolicy = Optional.of(ignoreBuildPolicy);
            return this;
        }

        /**
         * The flag is set before the constructor runs, so the builder is spent even when
         * validation throws a missing-field exception. Any later call on it fails the state check,
         * so use a new builder to retry.
         */
        @CheckReturnValue
        public SubmitBuildInput build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new SubmitBuildInput(
                    branch,
                    jobSpecSelections,
                    buildGroupRid,
                    branchFallbacks,
                    forceBuild,
                    ignoreBuildPolicy);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
