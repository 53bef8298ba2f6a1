/*
 * Carries the dataset RID and an optional branch that name which build policy to remove, and is
 * read from JSON through its builder. The builder starts with no RID and an empty branch. build()
 * locks the builder, and the constructor then rejects a missing RID with an exception naming the
 * field. Equality and hashing cover both fields, with the hash cached after first use and used to
 * reject unequal pairs early.
 */
package com.palantir.foundry.build2.manager.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = RemoveBuildPolicyRequest.Builder.class)
public final class RemoveBuildPolicyRequest {
    private final ResourceIdentifier datasetRid;

    private final Optional<Branch> branch;

    /**
     * Zero means "not yet computed"; see hashCode.
     */
    private int memoizedHashCode;

    private RemoveBuildPolicyRequest(ResourceIdentifier datasetRid, Optional<Branch> branch) {
        // The RID has no default in the builder, so forgetting to set it fails here. The branch is
        // never null on builder paths because its setters reject null.
        validateFields(datasetRid, branch);
        this.datasetRid = datasetRid;
        this.branch = branch;
    }

    @JsonProperty("datasetRid")
    @Safe
    public ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    @JsonProperty("branch")
    public Optional<Branch> getBranch() {
        return branch;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || other instanceof RemoveBuildPolicyRequest && equalTo(((RemoveBuildPolicyRequest) other));
    }

    private boolean equalTo(RemoveBuildPolicyRequest other) {
        // Cached hashes that differ, both non-zero, prove the requests are unequal without
        // comparing fields.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && branch.equals(other.branch);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Example: with an empty branch, Optional.empty().hashCode() is 0, so hash = 31 * (31
            // + ridHash) + 0.
            hash = 31 * hash + datasetRid.hashCode();
            hash = 31 * hash + branch.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "RemoveBuildPolicyRequest{"
                + "datasetRid: " + datasetRid
                + ", branch: " + branch
                + "}";
    }

    /**
     * Always produces a present branch; Optional.of throws NullPointerException if branch is null.
     */
    public static RemoveBuildPolicyRequest of(@Safe ResourceIdentifier datasetRid, Branch branch) {
        return builder()
                .datasetRid(datasetRid)
                .branch(Optional.of(branch))
                .build();
    }

    /**
     * Example: builder().build() with nothing set gives missingFields = ["datasetRid"] and throws.
     */
    private static void validateFields(ResourceIdentifier datasetRid, Optional<Branch> branch) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 covers the case where both checked fields are missing.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier datasetRid;

        /**
         * Defaults to empty, so JSON without a "branch" key builds a request with no branch.
         */
        private Optional<Branch> branch = Optional.empty();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(RemoveBuildPolicyRequest other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branch(other.getBranch());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes a JSON null keep the empty default instead of failing the null check.
         */
        @JsonSetter(value = "branch", nulls = Nulls.SKIP)
        public Builder branch(@Nonnull Optional<Branch> branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a plain branch in Optional.
         */
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Optional.of(Preconditions.checkNotNull(branch, "branch cannot be null"));
            return this;
        }

        @CheckReturnValue
        public RemoveBuildPolicyRequest build() {
            checkNotBuilt();
            // Setting the flag before construction means a failed validation still uses up this
            // builder.
            _buildInvoked = true;
            return new RemoveBuildPolicyRequest(datasetRid, branch);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
