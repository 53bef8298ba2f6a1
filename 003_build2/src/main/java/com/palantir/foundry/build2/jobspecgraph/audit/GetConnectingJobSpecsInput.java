/*
 * Immutable request value that carries a branch, its branch fallbacks, and three sets of dataset
 * resource identifiers: upstream, downstream and to ignore. It is built only through the nested
 * Builder, which Jackson also uses to deserialize it. The builder collects values, then build()
 * passes them to the private constructor. The constructor rejects any null field and wraps each
 * set in a read-only view. Once build() has run, the builder refuses further calls, so the sets
 * behind those views cannot be changed through it. Equality and hashing cover all five fields, and
 * the hash is cached on first use.
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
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
@JsonDeserialize(builder = GetConnectingJobSpecsInput.Builder.class)
public final class GetConnectingJobSpecsInput {
    private final Branch branch;

    private final Set<@Safe ResourceIdentifier> upstreamDatasetRids;

    private final Set<@Safe ResourceIdentifier> downstreamDatasetRids;

    private final BranchFallbacks branchFallbacks;

    private final Set<@Safe ResourceIdentifier> datasetRidsToIgnore;

    /**
     * Cached result of hashCode(), where 0 means not yet computed. An instance whose real hash is
     * 0 therefore recomputes it on every call.
     */
    private int memoizedHashCode;

    private GetConnectingJobSpecsInput(
            Branch branch,
            Set<@Safe ResourceIdentifier> upstreamDatasetRids,
            Set<@Safe ResourceIdentifier> downstreamDatasetRids,
            BranchFallbacks branchFallbacks,
            Set<@Safe ResourceIdentifier> datasetRidsToIgnore) {
        // Validation runs before any assignment, so a bad input fails construction with every
        // missing name reported at once.
        validateFields(branch, upstreamDatasetRids, downstreamDatasetRids, branchFallbacks, datasetRidsToIgnore);
        this.branch = branch;
        // Collections.unmodifiableSet returns a read-only view, not a copy, so the builder's set
        // stays behind it; the builder's build-once flag stops that builder from changing it
        // afterwards.
        this.upstreamDatasetRids = Collections.unmodifiableSet(upstreamDatasetRids);
        this.downstreamDatasetRids = Collections.unmodifiableSet(downstreamDatasetRids);
        this.branchFallbacks = branchFallbacks;
        this.datasetRidsToIgnore = Collections.unmodifiableSet(datasetRidsToIgnore);
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("upstreamDatasetRids")
    public @Safe Set<@Safe ResourceIdentifier> getUpstreamDatasetRids() {
        return upstreamDatasetRids;
    }

    @JsonProperty("downstreamDatasetRids")
    public @Safe Set<@Safe ResourceIdentifier> getDownstreamDatasetRids() {
        return downstreamDatasetRids;
    }

    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    @JsonProperty("datasetRidsToIgnore")
    public @Safe Set<@Safe ResourceIdentifier> getDatasetRidsToIgnore() {
        return datasetRidsToIgnore;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetConnectingJobSpecsInput && equalTo((GetConnectingJobSpecsInput) other));
    }

    private boolean equalTo(GetConnectingJobSpecsInput other) {
        // If both hashes are cached and differ, the objects cannot be equal, so the field
        // comparison is skipped. A 0 on either side means not computed, and then the full
        // comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return branch.equals(other.branch)
                && upstreamDatasetRids.equals(other.upstreamDatasetRids)
                && downstreamDatasetRids.equals(other.downstreamDatasetRids)
                && branchFallbacks.equals(other.branchFallbacks)
                && datasetRidsToIgnore.equals(other.datasetRidsToIgnore);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // This is a 31-multiplier fold in field order. If every field hashed to 0, the steps
            // would give 31, 961, 29791, 923521, 28629151. Reordering these lines changes every
            // hash value.
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + upstreamDatasetRids.hashCode();
            hash = 31 * hash + downstreamDatasetRids.hashCode();
            hash = 31 * hash + branchFallbacks.hashCode();
            hash = 31 * hash + datasetRidsToIgnore.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public @Unsafe String toString() {
        // Prints every field, branch and branchFallbacks included, which matches the @Unsafe mark
        // on this method.
        return "GetConnectingJobSpecsInput{"
                + "branch: " + branch
                + ", upstreamDatasetRids: " + upstreamDatasetRids
                + ", downstreamDatasetRids: " + downstreamDatasetRids
                + ", branchFallbacks: " + branchFallbacks
                + ", datasetRidsToIgnore: " + datasetRidsToIgnore
                + "}";
    }

    private static void validateFields(
            Branch branch,
            Set<@Safe ResourceIdentifier> upstreamDatasetRids,
            Set<@Safe ResourceIdentifier> downstreamDatasetRids,
            BranchFallbacks branchFallbacks,
            Set<@Safe ResourceIdentifier> datasetRidsToIgnore) {
        // Stays null unless something is missing, so a valid input allocates no list. The builder
        // starts all three sets as empty sets, so a builder given neither branch nor
        // branchFallbacks fails here with missingFields [branch, branchFallbacks].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, upstreamDatasetRids, "upstreamDatasetRids");
        missingFields = addFieldIfMissing(missingFields, downstreamDatasetRids, "downstreamDatasetRids");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        missingFields = addFieldIfMissing(missingFields, datasetRidsToIgnore, "datasetRidsToIgnore");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName only when fieldValue is null, creating the list on first need with room
     * for all five fields. It returns the possibly new list, so each caller must reassign it as
     * validateFields does.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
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
         * Set by build(). Every mutator checks it through checkNotBuilt, so a builder is
         * single-use.
         */
        boolean _buildInvoked;

        private Branch branch;

        /**
         * The sets start empty rather than null, so omitting a set field is valid. branch and
         * branchFallbacks have no default and must be given before build().
         */
        private Set<@Safe ResourceIdentifier> upstreamDatasetRids = com.palantir.conjure.java.lib.internal
                .ConjureCollections.newSet();

        private Set<@Safe ResourceIdentifier> downstreamDatasetRids = com.palantir.conjure.java.lib.internal
                .ConjureCollections.newSet();

        private BranchFallbacks branchFallbacks;

        private Set<@Safe ResourceIdentifier> datasetRidsToIgnore = com.palantir.conjure.java.lib.internal
                .ConjureCollections.newSet();

        private Builder() {}

        /**
         * Overwrites every field from other through the public setters, so the same null checks
         * apply. Sets are replaced, not merged, and values added to this builder earlier are
         * dropped.
         */
        public Builder from(GetConnectingJobSpecsInput other) {
            checkNotBuilt();
            branch(other.getBranch());
            upstreamDatasetRids(other.getUpstreamDatasetRids());
            downstreamDatasetRids(other.getDownstreamDatasetRids());
            branchFallbacks(other.getBranchFallbacks());
            datasetRidsToIgnore(other.getDatasetRidsToIgnore());
            return this;
        }

        /**
         * Jackson calls this for the branch property. With no Nulls.SKIP here, a JSON null reaches
         * the null check and fails.
         */
        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip a JSON null, which keeps the current set (empty by
         * default) instead of passing null to the null check.
         */
        @JsonSetter(
                value = "upstreamDatasetRids",
                nulls = Nulls.SKIP)
        public Builder upstreamDatasetRids(
                @Nonnull Iterable<@Safe ResourceIdentifier> upstreamDatasetRids) {
            checkNotBuilt();
            // Replaces the whole set with one built by ConjureCollections.newSet from the
            // argument. addAllUpstreamDatasetRids instead adds into the existing set.
            this.upstreamDatasetRids = com.palantir.conjure.java.lib.internal.ConjureCollections.newSet(
                    Preconditions.checkNotNull(upstreamDatasetRids, "upstreamDatasetRids cannot be null"));
            return this;
        }

        public Builder addAllUpstreamDatasetRids(
                @Nonnull Iterable<@Safe ResourceIdentifier> upstreamDatasetRids) {
            checkNotBuilt();
            com.palantir.conjure.java.lib.internal.ConjureCollections.addAll(
                    this.upstreamDatasetRids,
                    Preconditions.checkNotNull(upstreamDatasetRids, "upstreamDatasetRids cannot be null"));
            return this;
        }

        /**
         * Adds a single element to the current set, so repeated calls accumulate and a duplicate
         * leaves the set unchanged.
         */
        public Builder upstreamDatasetRids(@Safe ResourceIdentifier upstreamDatasetRids) {
            checkNotBuilt();
            this.upstreamDatasetRids.add(upstreamDatasetRids);
            return this;
        }

        @JsonSetter(
                value = "downstreamDatasetRids",
                nulls = Nulls.SKIP)
        public Builder downstreamDatasetRids(
                @Nonnull Iterable<@Safe ResourceIdentifier> downstreamDatasetRids) {
            checkNotBuilt();
            this.downstreamDatasetRids = com.palantir.conjure.java.lib.internal.ConjureCollections.newSet(
                    Preconditions.checkNotNull(downstreamDatasetRids, "downstreamDatasetRids cannot be null"));
            return this;
        }

        public Builder addAllDownstreamDatasetRids(
                @Nonnull Iterable<@Safe ResourceIdentifier> downstreamDatasetRids) {
            checkNotBuilt();
            com.palantir.conjure.java.lib.internal.ConjureCollections.addAll(
                    this.downstreamDatasetRids,
                    Preconditions.checkNotNull(downstreamDatasetRids, "downstreamDatasetRids cannot be null"));
            return this;
        }

        public Builder downstreamDatasetRids(@Safe ResourceIdentifier downstreamDatasetRids) {
            checkNotBuilt();
            this.downstreamDatasetRids.add(downstreamDatasetRids);
            return this;
        }

        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks =
                    Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        @JsonSetter(
                value = "datasetRidsToIgnore",
                nulls = Nulls.SKIP)
        public Builder datasetRidsToIgnore(
                @Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            checkNotBuilt();
            this.datasetRidsToIgnore = com.palantir.conjure.java.lib.internal.ConjureCollections.newSet(
                    Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null"));
            return this;
        }

        public Builder addAllDatasetRidsToIgnore(
                @Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            checkNotBuilt();
            com.palantir.conjure.java.lib.internal.ConjureCollections.addAll(
                    this.datasetRidsToIgnore,
                    Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null"));
            return this;
        }

        public Builder datasetRidsToIgnore(@Safe ResourceIdentifier datasetRidsToIgnore) {
            checkNotBuilt();
            this.datasetRidsToIgnore.add(datasetRidsToIgnore);
            return this;
        }

        @CheckReturnValue
        public GetConnectingJobSpecsInput build() {
            // checkNotBuilt runs first, so a second build() fails. The flag is set before
            // construction, so even a build() that throws for missing fields leaves the builder
            // locked.
            checkNotBuilt();
            this._buildInvoked = true;
            return new GetConnectingJobSpecsInput(
                    branch,
                    upstreamDatasetRids,
                    downstreamDatasetRids,
                    branchFallbacks,
                    datasetRidsToIgnore);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
