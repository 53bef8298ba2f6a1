/*
 * Immutable request that names a set of datasets by resource identifier, together with a branch
 * and branch fallbacks, and is read from and written to JSON through Jackson using the nested
 * Builder. The builder starts with an empty set, so datasetRids is never missing and an empty set
 * is accepted. Only branch and branchFallbacks can fail the constructor's required-field check.
 * The instance exposes the builder's own set through an unmodifiable view, and sealing in build()
 * keeps the builder from changing it afterwards. Equality and hashing cover all three fields, and
 * the hash is cached after first use.
 */
package com.palantir.foundry.build2.jobspecgraph.api;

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
@JsonDeserialize(builder = GetJobSpecsForDatasetsRequest.Builder.class)
public final class GetJobSpecsForDatasetsRequest {
    private final Set<ResourceIdentifier> datasetRids;

    private final Branch branch;

    private final BranchFallbacks branchFallbacks;

    private GetJobSpecsForDatasetsRequest(
            Set<ResourceIdentifier> datasetRids,
            Branch branch,
            BranchFallbacks branchFallbacks) {
        this.validateFields(datasetRids, branch, branchFallbacks);
        // Collections.unmodifiableSet wraps the given set rather than copying it, so this instance
        // shares the builder's set. The checkNotBuilt call in every builder mutator is what keeps
        // that set fixed after build().
        this.datasetRids = Collections.unmodifiableSet(datasetRids);
        this.branch = branch;
        this.branchFallbacks = branchFallbacks;
    }

    /**
     * The resource identifiers of the datasets whose JobSpecs should be returned.
     */
    @JsonProperty("datasetRids")
    @Safe
    public Set<ResourceIdentifier> getDatasetRids() {
        return datasetRids;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    /**
     * Holds the cached hashCode(); 0 means not yet computed, so a hash that really is 0 is
     * recomputed on every call.
     */
    private int memoizedHashCode;

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other  || (other instanceof GetJobSpecsForDatasetsRequest && equalTo((GetJobSpecsForDatasetsRequest) other));
    }

    private boolean equalTo(GetJobSpecsForDatasetsRequest other) {
        // short circuit
        if ((this.memoizedHashCode != 0 && other.memoizedHashCode != 0) && (this.memoizedHashCode != other.memoizedHashCode)) {
            return false;
        }

        // Under the Set contract, the sets compare by membership, so insertion order does not
        // matter.
        return datasetRids.equals(other.datasetRids)
                && branch.equals(other.branch)
                && branchFallbacks.equals(other.branchFallbacks);
    }

    @Override
    public int hashCode() {
        int h = memoizedHashCode;
        if (h == 0) {
            h = 1;
            // Under the Set contract, a set's hash is the sum of its element hashes, so the same
            // identifiers in any order give the same h. The 31-multiplier fold then mixes in
            // branch and branchFallbacks.
            h = h * 31 + datasetRids.hashCode();
            h = h * 31 + branch.hashCode();
            h = h * 31 + branchFallbacks.hashCode();
            memoizedHashCode = h;
        }

        return h;
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetJobSpecsForDatasetsRequest{"
                +"datasetRids: " + this.datasetRids
                +", branch: " + this.branch
                +", branchFallbacks: " + this.branchFallbacks
                +"}";
    }

    public static GetJobSpecsForDatasetsRequest of(
            @Safe Set<ResourceIdentifier> datasetRids,
            Branch branch,
            BranchFallbacks branchFallbacks) {
        // Goes through the builder, so a null set, branch or branchFallbacks fails in that
        // setter's null check before the constructor's validation runs.
        return builder()
                .datasetRids(datasetRids)
                .branch(branch)
                .branchFallbacks(branchFallbacks)
                .build();
    }

    private static void validateFields(Set<ResourceIdentifier> datasetRids,
                                       Branch branch,
                                       BranchFallbacks branchFallbacks) {
        // datasetRids cannot be null when the builder is used, because the builder initialises it.
        // In practice only branch and branchFallbacks can end up in this list.
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, datasetRids, "datasetRids");

        missingFields = addFieldIfMissing(missingFields, branch, "branch");

        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        // Allocates the list only when the first missing field is found and returns it, so the
        // caller passes it through each check. If only branch is unset, the result is [branch].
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

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Starts empty, so a request built without any dataset carries an empty set instead of
         * failing validation.
         */
        private Set<@Safe ResourceIdentifier> datasetRids = ConjureCollections.newSet();

        private Branch branch;

        private BranchFallbacks branchFallbacks;

        /**
         * Set by build(); after that, every mutator, from() and build() itself fail the state
         * check.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetJobSpecsForDatasetsRequest other) {
            checkNotBuilt();
            // datasetRids(Iterable) replaces the set, so from() discards any identifiers that were
            // added to this builder earlier.
            datasetRids(other.getDatasetRids());
            branch(other.getBranch());
            branchFallbacks(other.getBranchFallbacks());
            return this;
        }

        /**
         * The resource identifiers of the datasets whose JobSpecs should be returned.
         */
        @JsonSetter(value = "datasetRids", nulls = Nulls.SKIP)
        public Builder datasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Replaces the whole set instead of adding to it. Because the JSON setter uses
            // Nulls.SKIP, a JSON null leaves the current set, which is empty by default, in place.
            this.datasetRids = ConjureCollections.newSet(Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        /**
         * The resource identifiers of the datasets whose JobSpecs should be returned.
         */
        public Builder addAllDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Adds to the current set instead of replacing it. Duplicates collapse, so adding [a,
            // b] to {a} yields {a, b}.
            ConjureCollections.addAll(this.datasetRids, Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        /**
         * The resource identifiers of the datasets whose JobSpecs should be returned.
         */
        public Builder datasetRids(@Safe ResourceIdentifier datasetRids) {
            checkNotBuilt();
            // Adds one identifier, so repeated calls accumulate; an identifier already present
            // leaves the set unchanged.
            this.datasetRids.add(datasetRids);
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
        public GetJobSpecsForDatasetsRequest build() {
            checkNotBuilt();
            // The builder is marked as built before the constructor validates, so a failed build
            // cannot be retried on the same builder.
            _buildInvoked = true;
            return new GetJobSpecsForDatasetsRequest(datasetRids, branch, branchFallbacks);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
