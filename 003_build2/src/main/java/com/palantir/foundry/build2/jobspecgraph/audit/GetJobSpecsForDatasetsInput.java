/*
 * Packs a set of dataset resource identifiers with a branch and its fallbacks into one immutable
 * value, created through a single-use Builder that Jackson also deserializes with. The set
 * defaults to empty, but branch and branchFallbacks have no default, so build() throws unless both
 * were set. The private constructor checks all three for null, wraps the set read-only and stores
 * the other two as given. equals and hashCode combine all three fields, and the hash is cached
 * once computed.
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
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

@Unsafe
@JsonDeserialize(builder = GetJobSpecsForDatasetsInput.Builder.class)
public final class GetJobSpecsForDatasetsInput {
    private final Set<ResourceIdentifier> datasetRids;

    private final Branch branch;

    private final BranchFallbacks branchFallbacks;

    private GetJobSpecsForDatasetsInput(
            Set<ResourceIdentifier> datasetRids, Branch branch, BranchFallbacks branchFallbacks) {
        validateFields(datasetRids, branch, branchFallbacks);
        // The wrapper shares the Builder's set, which build() has already locked against further
        // changes.
        this.datasetRids = Collections.unmodifiableSet(datasetRids);
        this.branch = branch;
        this.branchFallbacks = branchFallbacks;
    }

    @Safe
    @JsonProperty("datasetRids")
    public Set<ResourceIdentifier> getDatasetRids() {
        return this.datasetRids;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return this.branch;
    }

    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return this.branchFallbacks;
    }

    @java.lang.Override
    public boolean equals(@javax.annotation.Nullable java.lang.Object other) {
        return this == other
                || (other instanceof GetJobSpecsForDatasetsInput
                        && equalTo((GetJobSpecsForDatasetsInput) other));
    }

    private boolean equalTo(GetJobSpecsForDatasetsInput other) {
        // Differing cached hashes settle inequality at once; otherwise the fields are compared in
        // order, stopping at the first mismatch.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRids.equals(other.datasetRids)
                && branch.equals(other.branch)
                && branchFallbacks.equals(other.branchFallbacks);
    }

    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds the three field hashes with multiplier 31 in int arithmetic, wrapping on
            // overflow: for field hashes 2, 3 and 5 the steps give 31*1+2=33, 31*33+3=1026,
            // 31*1026+5=31811.
            result = 1;
            result = 31 * result + datasetRids.hashCode();
            result = 31 * result + branch.hashCode();
            result = 31 * result + branchFallbacks.hashCode();
            // A combined hash of exactly zero looks uncached and is recomputed on every call.
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "GetJobSpecsForDatasetsInput{" + "datasetRids: " + datasetRids + ", " + "branch: "
                + branch + ", " + "branchFallbacks: " + branchFallbacks + "}";
    }

    /**
     * Each argument passes through its Builder setter, so a null argument fails there with a
     * "cannot be null" message before validateFields runs.
     */
    public static GetJobSpecsForDatasetsInput of(
            @Safe Set<ResourceIdentifier> datasetRids, Branch branch, BranchFallbacks branchFallbacks) {
        return builder()
                .datasetRids(datasetRids)
                .branch(branch)
                .branchFallbacks(branchFallbacks)
                .build();
    }

    private static void validateFields(
            Set<ResourceIdentifier> datasetRids, Branch branch, BranchFallbacks branchFallbacks) {
        // Collects the names of every null field before throwing, so one exception lists them all
        // in field order; a Builder given only datasetRids fails with ["branch",
        // "branchFallbacks"].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRids, "datasetRids");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String name) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for the worst case of all three fields missing.
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(name);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @SuppressWarnings("all")
        boolean _buildInvoked;

        private Set<@Safe ResourceIdentifier> datasetRids = ConjureCollections.newSet();
        /**
         * Left null until set; build() relies on validateFields to report it if never assigned.
         */
        private Branch branch;
        private BranchFallbacks branchFallbacks;

        private Builder() {}

        public Builder from(GetJobSpecsForDatasetsInput other) {
            checkNotBuilt();
            // Each copy goes through the public setter, so the null checks run again; other's
            // values are non-null because its constructor validated them.
            datasetRids(other.getDatasetRids());
            branch(other.getBranch());
            branchFallbacks(other.getBranchFallbacks());
            return this;
        }

        /**
         * A JSON null for datasetRids is skipped and the set stays as is.
         */
        @JsonSetter(
                value = "datasetRids",
                nulls = Nulls.SKIP)
        public Builder datasetRids(@javax.annotation.Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            this.datasetRids = ConjureCollections.newSet(Preconditions.checkNotNull(
                    datasetRids, "datasetRids cannot be null"));
            return this;
        }

        /**
         * Adds to the current set rather than replacing it; duplicate identifiers collapse.
         */
        public Builder addAllDatasetRids(@javax.annotation.Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.datasetRids, Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        public Builder datasetRids(@Safe ResourceIdentifier datasetRids) {
            checkNotBuilt();
            this.datasetRids.add(datasetRids);
            return this;
        }

        /**
         * Unlike datasetRids, this setter has no null-skip, so an explicit JSON null reaches the
         * check below and fails deserialization.
         */
        @JsonSetter("branch")
        public Builder branch(@javax.annotation.Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@javax.annotation.Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            // Same null handling as branch: an explicit null is rejected here, and an absent value
            // is caught by validateFields at build().
            this.branchFallbacks =
                    Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        @com.google.errorprone.annotations.CheckReturnValue
        public GetJobSpecsForDatasetsInput build() {
            checkNotBuilt();
            // Locks the Builder before the constructor validates, so a build that throws cannot be
            // retried on this Builder.
            _buildInvoked = true;
            return new GetJobSpecsForDatasetsInput(datasetRids, branch, branchFallbacks);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
