/*
 * Immutable request value holding a branch, its fallbacks, a set of dataset identifiers and a set
 * of dataset identifiers to ignore. It is created only through the nested single-use Builder,
 * either by caller code or by Jackson during deserialization. Builder setters reject null
 * arguments and accumulate state, and build() marks the builder spent before handing its fields to
 * the private constructor. That constructor throws if branch or branchFallbacks were never set,
 * then wraps both sets read-only. Equality compares all four fields, and the hash is computed
 * once, cached in a non-final field, and also used by equality to reject mismatches early.
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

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
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Jackson deserializes through Builder, so JSON input passes the same null checks and
 * required-field validation as code that uses the builder directly.
 */
@com.palantir.logsafe.Unsafe
@JsonDeserialize(
        builder = GetDownstreamJobSpecsInput.Builder.class)
public final class GetDownstreamJobSpecsInput {
    private final Branch branch;

    private final Set<@Safe ResourceIdentifier> datasetRids;

    private final BranchFallbacks branchFallbacks;

    private final Set<@Safe ResourceIdentifier> datasetRidsToIgnore;

    // Cached hash code; 0 means not yet computed.
    private int memoizedHashCode;

    private GetDownstreamJobSpecsInput(
            Branch branch,
            Set<ResourceIdentifier> datasetRids,
            BranchFallbacks branchFallbacks,
            Set<ResourceIdentifier> datasetRidsToIgnore) {
        // Validation runs before any field is assigned. For example, builder().build() with
        // nothing set throws with missingFields [branch, branchFallbacks], because both sets
        // default to empty.
        validateFields(branch, datasetRids, branchFallbacks, datasetRidsToIgnore);
        this.branch = branch;
        // The read-only wrapper stops getter callers from changing the set, and the builder that
        // still references it refuses every call after build.
        this.datasetRids = Collections.unmodifiableSet(datasetRids);
        this.branchFallbacks = branchFallbacks;
        this.datasetRidsToIgnore = Collections.unmodifiableSet(datasetRidsToIgnore);
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("datasetRids")
    public Set<@Safe ResourceIdentifier> getDatasetRids() {
        return datasetRids;
    }

    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    @JsonProperty("datasetRidsToIgnore")
    public Set<@Safe ResourceIdentifier> getDatasetRidsToIgnore() {
        return datasetRidsToIgnore;
    }

    @java.lang.Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || (other instanceof GetDownstreamJobSpecsInput
                        && equalTo((GetDownstreamJobSpecsInput) other));
    }

    private boolean equalTo(GetDownstreamJobSpecsInput other) {
        // Equal objects have equal hashes, so two cached hashes that differ prove inequality
        // without the four field comparisons. If either hash is still 0, the full comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode
                != other.memoizedHashCode)
        {
            return false;
        }
        return branch.equals(other.branch)
            && datasetRids.equals(other.datasetRids)
            && branchFallbacks.equals(other.branchFallbacks)
            && datasetRidsToIgnore.equals(other.datasetRidsToIgnore);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        // A hash that really evaluates to 0 looks the same as one not yet computed, so it is
        // recomputed on each call, giving the same value each time.
        if (result == 0) {
            // Folds the field hashes in field order with multiplier 31, letting int overflow wrap.
            // With field hashes 1, 2, 3 and 4 the steps give 32, 994, 30817 and finally 955331.
            int hash = 1;
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + datasetRids.hashCode();
            hash = 31 * hash + branchFallbacks.hashCode();
            hash = 31 * hash + datasetRidsToIgnore.hashCode();
            result = hash;
            // The write is unsynchronized, but any thread computing it from these final fields
            // stores the same value.
            memoizedHashCode = result;
        }
        return result;
    }

    @com.palantir.logsafe.Unsafe
    @java.lang.Override
    public String toString() {
        return "GetDownstreamJobSpecsInput{"
                + "branch: " + branch
                + ", datasetRids: " + datasetRids
                + ", branchFallbacks: " + branchFallbacks
                + ", datasetRidsToIgnore: " + datasetRidsToIgnore
                + "}";
    }

    /**
     * Unknown JSON properties are ignored rather than failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private Branch branch;

        private Set<@Safe ResourceIdentifier> datasetRids = ConjureCollections.newSet();

        private BranchFallbacks branchFallbacks;

        private Set<@Safe ResourceIdentifier> datasetRidsToIgnore = ConjureCollections.newSet();

        /**
         * Set by build(). Every mutator and build itself check it, so one builder yields at most
         * one object.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies through the public setters, so their null checks apply and both sets are replaced
         * rather than merged with earlier additions.
         */
        public Builder from(GetDownstreamJobSpecsInput other) {
            checkNotBuilt();
            branch(other.getBranch());
            datasetRids(other.getDatasetRids());
            branchFallbacks(other.getBranchFallbacks());
            datasetRidsToIgnore(other.getDatasetRidsToIgnore());
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null leaves the current set, empty by default, in place instead
         * of reaching the null check.
         */
        @JsonSetter(
                value = "datasetRids",
                nulls = Nulls.SKIP)
        public Builder datasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Assigning a new set discards anything accumulated earlier, including elements added
            // through the one-argument overload.
            this.datasetRids = ConjureCollections.newSet(Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        /**
         * Adds all the given datasetRids to <code>datasetRids</code>.
         */
        public Builder addAllDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Unlike the Iterable setter, this keeps existing elements and adds to them.
            ConjureCollections.addAll(this.datasetRids, Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        public Builder datasetRids(@Safe ResourceIdentifier datasetRids) {
            checkNotBuilt();
            // Adds one element to the current set; an identifier already present leaves the set
            // unchanged.
            this.datasetRids.add(datasetRids);
            return this;
        }

        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks = Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        /**
         * A JSON null keeps the empty default, as with datasetRids.
         */
        @JsonSetter(
                value = "datasetRidsToIgnore",
                nulls = Nulls.SKIP)
        public Builder datasetRidsToIgnore(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            checkNotBuilt();
            this.datasetRidsToIgnore = ConjureCollections.newSet(Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null"));
            return this;
        }

        /**
         * Adds all the given datasetRidsToIgnore to <code>datasetRidsToIgnore</code>.
         */
        public Builder addAllDatasetRidsToIgnore(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            checkNotBuilt();
            ConjureCollections.addAll(this.datasetRidsToIgnore, Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null"));
            return this;
        }

        public Builder datasetRidsToIgnore(@Safe ResourceIdentifier datasetRidsToIgnore) {
            checkNotBuilt();
            this.datasetRidsToIgnore.add(datasetRidsToIgnore);
            return this;
        }

        @CheckReturnValue
        public GetDownstreamJobSpecsInput build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so even when validation throws, this
            // builder cannot be reused.
            _buildInvoked = true;
            return new GetDownstreamJobSpecsInput(branch, datasetRids, branchFallbacks, datasetRidsToIgnore);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

    /**
     * Collects the name of each null argument in parameter order and throws once, so a single
     * error reports every missing field.
     */
    private static void validateFields(Branch branch, Set<ResourceIdentifier> datasetRids, BranchFallbacks branchFallbacks, Set<ResourceIdentifier> datasetRidsToIgnore) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, datasetRids, "datasetRids");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        missingFields = addFieldIfMissing(missingFields, datasetRidsToIgnore, "datasetRidsToIgnore");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is allocated only on the first null value and stays null when nothing is missing,
     * which validateFields reads as success. Capacity 4 matches the field count.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }
}
