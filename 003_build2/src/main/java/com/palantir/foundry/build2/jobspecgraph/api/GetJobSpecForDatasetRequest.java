/*
 * Immutable request that names one dataset by resource identifier, together with a branch and
 * branch fallbacks, and is read from and written to JSON through Jackson. Every instance comes
 * from the nested Builder: directly, through of(), or from Jackson, which @JsonDeserialize points
 * at the builder. Builder setters reject null at once, and the private constructor then reports
 * all fields that were never set in a single exception. Once build() runs, the builder is sealed,
 * so one builder yields at most one instance. Equality and hashing cover all three fields, and the
 * hash is cached after it is first computed.
 */
package com.palantir.foundry.build2.jobspecgraph.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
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
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = GetJobSpecForDatasetRequest.Builder.class)
public final class GetJobSpecForDatasetRequest {
    private final ResourceIdentifier datasetRid;

    private final Branch branch;

    private final BranchFallbacks branchFallbacks;

    private GetJobSpecForDatasetRequest(ResourceIdentifier datasetRid, Branch branch, BranchFallbacks branchFallbacks) {
        // Validation runs before any field is assigned, so an instance with missing fields is
        // never constructed.
        this.validateFields(datasetRid, branch, branchFallbacks);
        this.datasetRid = datasetRid;
        this.branch = branch;
        this.branchFallbacks = branchFallbacks;
    }

    /**
     * The resource identifier of the dataset whose JobSpec should be returned.
     */
    @JsonProperty("datasetRid")
    @Safe
    public ResourceIdentifier getDatasetRid() {
        return datasetRid;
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
     * recomputed on every call. Concurrent callers may each compute the hash, but they all store
     * the same value.
     */
    private int memoizedHashCode;

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other  || (other instanceof GetJobSpecForDatasetRequest && equalTo((GetJobSpecForDatasetRequest) other));
    }

    private boolean equalTo(GetJobSpecForDatasetRequest other) {
        // short circuit
        if ((this.memoizedHashCode != 0 && other.memoizedHashCode != 0) && (this.memoizedHashCode != other.memoizedHashCode)) {
            return false;
        }

        return datasetRid.equals(other.datasetRid)
                && branch.equals(other.branch)
                && branchFallbacks.equals(other.branchFallbacks);
    }

    @Override
    public int hashCode() {
        int h = memoizedHashCode;
        if (h == 0) {
            // Folds the fields with a multiplier of 31, starting from 1. With field hashes 2, 3
            // and 4 the result is ((1*31+2)*31+3)*31+4 = 31810, and larger values wrap on int
            // overflow.
            h = 1;
            h = h * 31 + datasetRid.hashCode();
            h = h * 31 + branch.hashCode();
            h = h * 31 + branchFallbacks.hashCode();
            memoizedHashCode = h;
        }

        return h;
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetJobSpecForDatasetRequest{"
                +"datasetRid: " + this.datasetRid
                +", branch: " + this.branch
                +", branchFallbacks: " + this.branchFallbacks
                +"}";
    }

    public static GetJobSpecForDatasetRequest of(
            @Safe ResourceIdentifier datasetRid,
            Branch branch,
            BranchFallbacks branchFallbacks) {
        // Goes through the builder, so a null argument fails in the matching setter's null check,
        // with that field's name, before the constructor's validation runs.
        return builder()
                .datasetRid(datasetRid)
                .branch(branch)
                .branchFallbacks(branchFallbacks)
                .build();
    }

    private static void validateFields(ResourceIdentifier datasetRid,
                                       Branch branch,
                                       BranchFallbacks branchFallbacks) {
        // Collects the names of all null fields before throwing, so one exception reports every
        // missing field. A null can only arrive here when its builder setter was never called,
        // because the setters reject null.
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");

        missingFields = addFieldIfMissing(missingFields, branch, "branch");

        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        // Allocates the list only when the first missing field is found and returns it, so the
        // caller passes it through each check. If branch and branchFallbacks are both unset, the
        // result is [branch, branchFallbacks]. The capacity of 3 matches the number of fields.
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
     * Jackson ignores unknown JSON properties on deserialization instead of failing.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        @Safe private ResourceIdentifier datasetRid;

        private Branch branch;

        private BranchFallbacks branchFallbacks;

        /**
         * Set by build(); after that, every setter, from() and build() itself fail the state
         * check.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetJobSpecForDatasetRequest other) {
            // Copies all three values from an existing instance so that some of them can be
            // changed before a new request is built.
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branch(other.getBranch());
            branchFallbacks(other.getBranchFallbacks());
            return this;
        }

        /**
         * The resource identifier of the dataset whose JobSpec should be returned.
         */
        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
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
        public GetJobSpecForDatasetRequest build() {
            // The builder is marked as built before the constructor validates, so even if
            // validation throws for missing fields, this builder cannot be used again.
            checkNotBuilt();
            _buildInvoked = true;
            return new GetJobSpecForDatasetRequest(datasetRid, branch, branchFallbacks);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
