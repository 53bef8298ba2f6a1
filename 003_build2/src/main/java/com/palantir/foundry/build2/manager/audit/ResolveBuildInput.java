/*
 * Holds an immutable group of three values: job spec selections, a branch and branch fallbacks.
 * Values are built only through its Builder, which Jackson also uses to read JSON. Setters gather
 * values into the builder, and build() runs once and passes them to the private constructor. The
 * constructor rejects any null field and names every missing one in a single exception. equals and
 * hashCode compare all three fields, and the hash is cached after its first computation and reused
 * to reject unequal pairs early.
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
import com.palantir.foundry.build2.manager.api.JobSpecSelection;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Marked Unsafe as a whole since none of its fields, unlike the rid fields in sibling types, carry
 * a Safe marker.
 */
@Unsafe
@JsonDeserialize(builder = ResolveBuildInput.Builder.class)
public final class ResolveBuildInput {

    private final Set<JobSpecSelection> jobSpecSelections;

    private final Branch branch;

    private final BranchFallbacks branchFallbacks;

    /**
     * Zero means not yet computed, so an instance whose real hash is zero recomputes it on every
     * call; the field is neither final nor volatile, so racing threads may each compute it, but
     * they store the same value.
     */
    private int memoizedHashCode;

    private ResolveBuildInput(Set<JobSpecSelection> jobSpecSelections, Branch branch, BranchFallbacks branchFallbacks) {
        validateFields(jobSpecSelections, branch, branchFallbacks);
        // The wrap shares the builder's set rather than copying it; the builder cannot change it
        // afterwards because build() marks it used and every mutator then fails its state check.
        this.jobSpecSelections = Collections.unmodifiableSet(jobSpecSelections);
        this.branch = branch;
        this.branchFallbacks = branchFallbacks;
    }

    @JsonProperty("jobSpecSelections")
    public Set<JobSpecSelection> getJobSpecSelections() {
        return jobSpecSelections;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ResolveBuildInput && equalTo((ResolveBuildInput) other));
    }

    private boolean equalTo(ResolveBuildInput other) {
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field comparisons are skipped; a zero on either side means not cached and the full
        // comparison runs.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return jobSpecSelections.equals(other.jobSpecSelections)
                && branch.equals(other.branch)
                && branchFallbacks.equals(other.branchFallbacks);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Fields fold in order as 31*(31*(31 + s) + b) + f; for example, field hashes 1, 2 and
            // 3 give 32, then 994, then 30817.
            hash = 31 * hash + jobSpecSelections.hashCode();
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + branchFallbacks.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ResolveBuildInput{jobSpecSelections: " + jobSpecSelections
                + ", branch: " + branch + ", branchFallbacks: " + branchFallbacks + "}";
    }

    /**
     * Goes through the builder so the same checks apply; a null argument fails at its setter
     * before build() is reached.
     */
    public static ResolveBuildInput of(Set<JobSpecSelection> jobSpecSelections, Branch branch, BranchFallbacks branchFallbacks) {
        return builder()
                .jobSpecSelections(jobSpecSelections)
                .branch(branch)
                .branchFallbacks(branchFallbacks)
                .build();
    }

    private static void validateFields(Set<JobSpecSelection> jobSpecSelections,
            Branch branch,
            BranchFallbacks branchFallbacks) {
        // The list stays null until a field is missing, so the normal case allocates nothing; with
        // only jobSpecSelections set it ends as [branch, branchFallbacks] and the exception lists
        // both.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobSpecSelections, "jobSpecSelections");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity three fits every field this type validates.
                missingFields = new ArrayList<>(3);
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
         * Starts empty rather than null, so a value built without selections holds an empty set,
         * and JSON that omits the property or sends null also leaves it empty.
         */
        private Set<JobSpecSelection> jobSpecSelections = ConjureCollections.newSet();

        private Branch branch;

        private BranchFallbacks branchFallbacks;

        /**
         * Set by build(); once true, every setter and a second build() fail the state check, so
         * one builder yields at most one value.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Each field goes through its setter, so selections are replaced rather than merged and a
         * null field in other fails that setter's check.
         */
        public Builder from(ResolveBuildInput other) {
            checkNotBuilt();
            jobSpecSelections(other.getJobSpecSelections());
            branch(other.getBranch());
            branchFallbacks(other.getBranchFallbacks());
            return this;
        }

        @JsonSetter(
                value = "jobSpecSelections",
                nulls = Nulls.SKIP)
        public Builder jobSpecSelections(@Nonnull Iterable<JobSpecSelection> jobSpecSelections) {
            checkNotBuilt();
            // Replaces the gathered selections, while addAllJobSpecSelections appends to them;
            // equal selections are held once because the target is a set.
            this.jobSpecSelections = ConjureCollections.newSet(Preconditions.checkNotNull(jobSpecSelections, "jobSpecSelections cannot be null"));
            return this;
        }

        public Builder addAllJobSpecSelections(@Nonnull Iterable<JobSpecSelection> jobSpecSelections) {
            checkNotBuilt();
            ConjureCollections.addAll(this.jobSpecSelections, Preconditions.checkNotNull(jobSpecSelections, "jobSpecSelections cannot be null"));
            return this;
        }

        /**
         * Adds a single selection on top of those already gathered.
         */
        public Builder jobSpecSelections(JobSpecSelection jobSpecSelections) {
            checkNotBuilt();
            this.jobSpecSelections.add(jobSpecSelections);
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks = Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        @CheckReturnValue
        public ResolveBuildInput build() {
            checkNotBuilt();
            // Marked before the constructor validates, so a build() missing branch or
            // branchFallbacks throws and still leaves the builder spent.
            _buildInvoked = true;
            return new ResolveBuildInput(jobSpecSelections, branch, branchFallbacks);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

}
