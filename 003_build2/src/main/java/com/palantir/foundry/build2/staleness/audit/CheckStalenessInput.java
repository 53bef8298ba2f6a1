/*
 * Holds the immutable input for a staleness check: a branch, a set of job spec rids and branch
 * fallbacks, all three required. Instances come only from the nested Builder, whether used
 * directly, through of(), or by Jackson, which deserializes through the builder. build() hands the
 * collected values to the private constructor, which rejects nulls and wraps the rid set
 * read-only. Equality and hashing cover all three fields, and the hash is cached after the first
 * call so that equals can reject mismatches cheaply.
 */
package com.palantir.foundry.build2.staleness.audit;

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
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = CheckStalenessInput.Builder.class)
public final class CheckStalenessInput {
    private final Branch branch;

    private final Set<ResourceIdentifier> jobSpecRids;

    private final BranchFallbacks branchFallbacks;

    private CheckStalenessInput(
            Branch branch, Set<ResourceIdentifier> jobSpecRids, BranchFallbacks branchFallbacks) {
        // Validation runs before any field is assigned, so a failed build yields no object, and
        // every missing field is reported in one exception rather than one at a time.
        validateFields(branch, jobSpecRids, branchFallbacks);
        this.branch = branch;
        // The read-only view wraps the builder's set directly, but build() marks the builder as
        // built first, so no builder method can change this set afterwards.
        this.jobSpecRids = Collections.unmodifiableSet(jobSpecRids);
        this.branchFallbacks = branchFallbacks;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    /**
     * The job spec rids associated with this staleness check.
     */
    @Safe
    @JsonProperty("jobSpecRids")
    public Set<ResourceIdentifier> getJobSpecRids() {
        return jobSpecRids;
    }

    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof CheckStalenessInput && equalTo((CheckStalenessInput) other));
    }

    /**
     * A cached hash where 0 means not yet computed; a hash that truly comes out as 0 is simply
     * recomputed on each call.
     */
    private int memoizedHashCode;

    private boolean equalTo(CheckStalenessInput other) {
        // Only when both sides have already cached their hashes can a mismatch end the check
        // early; equal or uncached hashes still fall through to the field comparison.
        if (this.memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return branch.equals(other.branch)
                && jobSpecRids.equals(other.jobSpecRids)
                && branchFallbacks.equals(other.branchFallbacks);
    }

    @Override
    public int hashCode() {
        if (memoizedHashCode == 0) {
            int hashCode = 1;
            // Folds the fields in a fixed order with the usual multiplier of 31, so the same three
            // values always give the same hash.
            hashCode = 31 * hashCode + branch.hashCode();
            hashCode = 31 * hashCode + jobSpecRids.hashCode();
            hashCode = 31 * hashCode + branchFallbacks.hashCode();
            this.memoizedHashCode = hashCode;
        }
        return memoizedHashCode;
    }

    @Override
    @Unsafe
    public String toString() {
        return "CheckStalenessInput{"
                + "branch: "
                + branch
                + ", jobSpecRids: "
                + jobSpecRids
                + ", branchFallbacks: "
                + branchFallbacks
                + "}";
    }

    /**
     * A shortcut through the builder, so the same null checks and required-field validation apply
     * as with a hand-built instance.
     */
    public static CheckStalenessInput of(
            Branch branch, @Safe Set<ResourceIdentifier> jobSpecRids, BranchFallbacks branchFallbacks) {
        return builder()
                .branch(branch)
                .jobSpecRids(jobSpecRids)
                .branchFallbacks(branchFallbacks)
                .build();
    }

    /**
     * Gathers the names of all null fields before failing; for example, a null branch and null
     * branchFallbacks give missingFields [branch, branchFallbacks].
     */
    private static void validateFields(
            Branch branch, Set<ResourceIdentifier> jobSpecRids, BranchFallbacks branchFallbacks) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, jobSpecRids, "jobSpecRids");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is allocated only when the first missing field is found, so the usual all-present
     * case allocates nothing; its capacity of 3 matches the field count.
     */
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

    /**
     * Unknown JSON properties are ignored, so payloads that carry extra fields still deserialize.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private Branch branch;

        /**
         * Starts as an empty set rather than null, so JSON without jobSpecRids, or a builder never
         * given any, builds with an empty set instead of failing validation.
         */
        private Set<@Safe ResourceIdentifier> jobSpecRids = ConjureCollections.newSet();

        private BranchFallbacks branchFallbacks;

        /**
         * Set by build(); every setter and build() check it, so one builder yields at most one
         * instance.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies all three values through the public setters, so their null checks apply; it fails
         * if this builder has already built.
         */
        public Builder from(CheckStalenessInput other) {
            checkNotBuilt();
            branch(other.getBranch());
            jobSpecRids(other.getJobSpecRids());
            branchFallbacks(other.getBranchFallbacks());
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, an explicit JSON null for jobSpecRids leaves the current set, empty by
         * default, in place instead of failing the null check.
         */
        @JsonSetter(
                value = "jobSpecRids",
                nulls = Nulls.SKIP)
        public Builder jobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Replaces any rids added earlier rather than merging with them.
            this.jobSpecRids = ConjureCollections.newSet(
                    Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        public Builder addAllJobSpecRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobSpecRids) {
            checkNotBuilt();
            // Adds to the rids already collected; since the target is a set, a rid given twice is
            // kept once.
            ConjureCollections.addAll(
                    this.jobSpecRids, Preconditions.checkNotNull(jobSpecRids, "jobSpecRids cannot be null"));
            return this;
        }

        /**
         * Adds a single rid to the current set and keeps those already present.
         */
        public Builder jobSpecRids(@Safe ResourceIdentifier jobSpecRids) {
            checkNotBuilt();
            this.jobSpecRids.add(jobSpecRids);
            return this;
        }

        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks = Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        @CheckReturnValue
        public CheckStalenessInput build() {
            // A second call fails here, before the flag is set again or a new instance is made.
            checkNotBuilt();
            _buildInvoked = true;
            // Required-field checks run in the constructor, so a missing branch or branchFallbacks
            // surfaces here as SafeIllegalArgumentException, after this builder is already marked
            // built.
            return new CheckStalenessInput(branch, jobSpecRids, branchFallbacks);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
