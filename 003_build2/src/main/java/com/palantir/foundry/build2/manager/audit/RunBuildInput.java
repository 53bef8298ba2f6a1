/*
 * Holds the arguments of a build run as an immutable value: a branch, a set of job spec resource
 * identifiers, branch fallbacks, an optional build group rid and three optional flags. Values are
 * gathered in a single-use Builder, which Jackson also drives from JSON. build() hands the values
 * to the private constructor, which rejects any null field and names every missing one. Set and
 * Optional fields start non-null in the builder, so through it only branch and branchFallbacks can
 * be missing. equals and hashCode compare all seven fields in declaration order and cache the hash
 * after first use.
 */
package com.palantir.foundry.build2.manager.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.foundry.build2.api.BranchFallbacks;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Marked Unsafe because branch and branchFallbacks carry no Safe marker, while the rid and flag
 * fields do.
 */
@Unsafe
@JsonDeserialize(builder = RunBuildInput.Builder.class)
public final class RunBuildInput {

    private final Branch branch;

    private final @Safe Set<ResourceIdentifier> jobSpecRids;

    private final Optional<@Safe ResourceIdentifier> buildGroupRid;

    private final BranchFallbacks branchFallbacks;

    /**
     * Optional rather than primitive, so an unset flag stays distinct from an explicit false in
     * equality, hashing and JSON.
     */
    private final Optional<@Safe Boolean> forceBuild;

    private final Optional<@Safe Boolean> ignoreBuildPolicy;

    private final Optional<@Safe Boolean> dryRun;

    /**
     * Zero means not yet computed; a real hash of zero is recomputed on each call, and racing
     * threads store the same value.
     */
    private int memoizedHashCode;

    private RunBuildInput(
            Branch branch,
            @Safe Set<ResourceIdentifier> jobSpecRids,
            Optional<@Safe ResourceIdentifier> buildGroupRid,
            BranchFallbacks branchFallbacks,
            Optional<@Safe Boolean> forceBuild,
            Optional<@Safe Boolean> ignoreBuildPolicy,
            Optional<@Safe Boolean> dryRun) {
        validateFields(branch, jobSpecRids, buildGroupRid, branchFallbacks, forceBuild, ignoreBuildPolicy, dryRun);
        this.branch = branch;
        // The wrap shares the builder's set; the builder cannot change it afterwards since its
        // mutators fail once build() has run.
        this.jobSpecRids = Collections.unmodifiableSet(jobSpecRids);
        this.buildGroupRid = buildGroupRid;
        this.branchFallbacks = branchFallbacks;
        this.forceBuild = forceBuild;
        this.ignoreBuildPolicy = ignoreBuildPolicy;
        this.dryRun = dryRun;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("jobSpecRids")
    @Safe
    public Set<ResourceIdentifier> getJobSpecRids() {
        return jobSpecRids;
    }

    @JsonProperty("buildGroupRid")
    @Safe
    public Optional<@Safe ResourceIdentifier> getBuildGroupRid() {
        return buildGroupRid;
    }

    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    @JsonProperty("forceBuild")
    @Safe
    public Optional<@Safe Boolean> getForceBuild() {
        return forceBuild;
    }

    @JsonProperty("ignoreBuildPolicy")
    @Safe
    public Optional<@Safe Boolean> getIgnoreBuildPolicy() {
        return ignoreBuildPolicy;
    }

    @JsonProperty("dryRun")
    @Safe
    public Optional<@Safe Boolean> getDryRun() {
        return dryRun;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof RunBuildInput && equalTo((RunBuildInput) other));
    }

    private boolean equalTo(RunBuildInput other) {
        // Cached hashes that differ prove inequality and skip all seven field comparisons; if
        // either side is zero, the full comparison runs.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Optional.equals treats empty and Optional.of(false) as different, so an unset flag never
        // equals an explicit false.
        return branch.equals(other.branch)
                && jobSpecRids.equals(other.jobSpecRids)
                && buildGroupRid.equals(other.buildGroupRid)
                && branchFallbacks.equals(other.branchFallbacks)
                && forceBuild.equals(other.forceBuild)
                && ignoreBuildPolicy.equals(other.ignoreBuildPolicy)
                && dryRun.equals(other.dryRun);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Each field folds in as hash = 31 * hash + field; an empty Optional hashes to 0, so
            // with all three flags empty the last three steps only multiply by 31.
            int hash = 1;
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + jobSpecRids.hashCode();
            hash = 31 * hash + buildGroupRid.hashCode();
            hash = 31 * hash + branchFallbacks.hashCode();
            hash = 31 * hash + forceBuild.hashCode();
            hash = 31 * hash + ignoreBuildPolicy.hashCode();
            hash = 31 * hash + dryRun.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Renders branch and branchFallbacks, which is why this method is also marked Unsafe.
        return "RunBuildInput{branch: " + branch + ", jobSpecRids: " + jobSpecRids
                + ", buildGroupRid: " + buildGroupRid + ", branchFallbacks: " + branchFallbacks
                + ", forceBuild: " + forceBuild + ", ignoreBuildPolicy: " + ignoreBuildPolicy
                + ", dryRun: " + dryRun + "}";
    }

    private static void validateFields(Branch branch,
            Set<ResourceIdentifier> jobSpecRids,
            Optional<@Safe ResourceIdentifier> buildGroupRid,
            BranchFallbacks branchFallbacks,
            Optional<@Safe Boolean> forceBuild,
            Optional<@Safe Boolean> ignoreBuildPolicy,
            Optional<@Safe Boolean> dryRun) {
        // Through the builder only branch and branchFallbacks can be null here; a builder given
        // nothing fails with [branch, branchFallbacks].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, jobSpecRids, "jobSpecRids");
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        missingFields = addFieldIfMissing(missingFields, forceBuild, "forceBuild");
        missingFields = addFieldIfMissing(missingFields, ignoreBuildPolicy, "ignoreBuildPolicy");
        missingFields = addFieldIfMissing(missingFields, dryRun, "dryRun");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Seven slots, one per validated field, so even the worst case does not grow the
                // list.
                missingFields = new ArrayList<>(7);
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
         * No default, so branch must be set before build() can succeed.
         */
        private Branch branch;

        private Set<@Safe ResourceIdentifier> jobSpecRids = ConjureCollections.newSet();

        /**
         * The empty default lets JSON omit the property or send null, both leaving no build group.
         */
        private Optional<@Safe ResourceIdentifier> buildGroupRid = Optional.empty();

        private BranchFallbacks branchFallbacks;

        private Optional<@Safe Boolean> forceBuild = Optional.empty();

        private Optional<@Safe Boolean> ignoreBuildPolicy = Optional.empty();

        private Optional<@Safe Boolean> dryRun = Optional.empty();

        /**
         * Set by build(); once true, every setter and any further build() fail the state check.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Goes through each setter, so the rids are replaced rather than merged, and the Optional
         * fields take other's values, including empty ones, clearing anything set earlier.
         */
        public Builder from(RunBuildInput other) {
            checkNotBuilt();
            branch(other.getBranch());
            jobSpecRids(other.getJobSpecRids());
            buildGroupRid(other.getBuildGroupRid());
            branchFallbacks(other.getBranchFallbacks());
            forceBuild(other.getForceBuild());
            ignoreBuildPolicy(other.getIgnoreBuildPolicy());
            dryRun(other.getDryRun());
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @JsonSetter(
                value = "jobSpecRids",
                nulls = Nulls.SKIP)
        public Builder jobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Replaces the gathered rids, while addAllJobSpecRids appends; equal rids are held
            // once.
            this.jobSpecRids = ConjureCollections.newSet(Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder addAllJobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.jobSpecRids, Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        /**
         * Adds one rid on top of those already gathered.
         */
        public Builder jobSpecRids(@Safe ResourceIdentifier jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids.add(jobSpecRids);
            return this;
        }

        /**
         * Jackson calls this overload; a JSON null is skipped, keeping the current value, which is
         * empty unless set earlier.
         */
        @JsonSetter(
                value = "buildGroupRid",
                nulls = Nulls.SKIP)
        public Builder buildGroupRid(@Nonnull Optional<@Safe ResourceIdentifier> buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null");
            return this;
        }

        /**
         * Wraps a required rid; passing null fails here instead of producing an empty Optional.
         */
        public Builder buildGroupRid(@Nonnull @Safe ResourceIdentifier buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Optional.of(Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null"));
            return this;
        }

        /**
         * This setter lacks the null-skip, so a JSON null for branchFallbacks reaches the null
         * check and fails.
         */
        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks = Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        /**
         * Each flag has two overloads: this Optional one, used by Jackson and by callers already
         * holding an Optional, and a primitive one for a plain value.
         */
        @JsonSetter(
                value = "forceBuild",
                nulls = Nulls.SKIP)
        public Builder forceBuild(@Nonnull Optional<@Safe Boolean> forceBuild) {
            checkNotBuilt();
            this.forceBuild = Preconditions.checkNotNull(forceBuild, "forceBuild cannot be null");
            return this;
        }

        /**
         * The primitive parameter autoboxes and cannot be null, so this always stores an explicit
         * true or false.
         */
        public Builder forceBuild(@Safe boolean forceBuild) {
            checkNotBuilt();
            this.forceBuild = Optional.of(forceBuild);
            return this;
        }

        @JsonSetter(
                value = "ignoreBuildPolicy",
                nulls = Nulls.SKIP)
        public Builder ignoreBuildPolicy(@Nonnull Optional<@Safe Boolean> ignoreBuildPolicy) {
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
         * A JSON null leaves dryRun at its current value, empty by default, rather than turning it
         * into false.
         */
        @JsonSetter(
                value = "dryRun",
                nulls = Nulls.SKIP)
        public Builder dryRun(@Nonnull Optional<@Safe Boolean> dryRun) {
            checkNotBuilt();
            this.dryRun = Preconditions.checkNotNull(dryRun, "dryRun cannot be null");
            return this;
        }

        public Builder dryRun(@Safe boolean dryRun) {
            checkNotBuilt();
            this.dryRun = Optional.of(dryRun);
            return this;
        }

        @CheckReturnValue
        public RunBuildInput build() {
            checkNotBuilt();
            // Marked before the constructor runs, so a build that fails validation still leaves
            // the builder spent and a fresh builder is needed to retry.
            _buildInvoked = true;
            return new RunBuildInput(branch, jobSpecRids, buildGroupRid, branchFallbacks, forceBuild, ignoreBuildPolicy, dryRun);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

}
