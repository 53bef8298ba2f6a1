/*
 * Holds an immutable request naming a set of dataset resource identifiers and a branch, and is
 * read from JSON through its nested Builder. The builder collects identifiers and the branch, then
 * build() passes them to the private constructor, which rejects missing fields and wraps the set
 * read-only. Unlike the set, the branch has no default, so it must be supplied before build()
 * succeeds. Equality and hashing use both fields, the hash is cached after first use, and each
 * builder produces at most one object.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.Branch;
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

@JsonDeserialize(
        builder = GetJobQueuesRequest.Builder.class)
@Unsafe
public final class GetJobQueuesRequest {
    private final Set<ResourceIdentifier> datasetRids;

    /**
     * Required; it is null only if it was never set, and validateFields turns that into an
     * exception.
     */
    private final Branch branch;

    /**
     * Cached hash, where 0 means not yet computed; equalTo uses it to skip the field comparison
     * when both sides are cached and differ.
     */
    private int memoizedHashCode;

    private GetJobQueuesRequest(
            Set<ResourceIdentifier> datasetRids,
            Branch branch) {
        validateFields(datasetRids, branch);
        // Wrapped rather than copied, so it remains the builder's set, and the builder's
        // post-build lock keeps it from changing underneath.
        this.datasetRids = Collections.unmodifiableSet(datasetRids);
        this.branch = branch;
    }

    @JsonProperty("datasetRids")
    public @Safe Set<ResourceIdentifier> getDatasetRids() {
        return datasetRids;
    }

    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetJobQueuesRequest && equalTo((GetJobQueuesRequest) other));
    }

    private boolean equalTo(GetJobQueuesRequest other) {
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Set equality ignores order, so two requests listing the same identifiers in different
        // orders are equal.
        return datasetRids.equals(other.datasetRids)
                && branch.equals(other.branch);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // The hash is 31 * (31 + set hash) + branch hash; for example, a set hash of 10 and a
            // branch hash of 2 give 31 * 41 + 2 = 1273.
            int hash = 1;
            hash = 31 * hash + datasetRids.hashCode();
            hash = 31 * hash + branch.hashCode();
            result = hash;
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public @Unsafe String toString() {
        return "GetJobQueuesRequest{" + "datasetRids: " + datasetRids + ", branch: " + branch + '}';
    }

    /**
     * Builds through the builder, so a null branch fails in branch() with its null-check message
     * rather than in validation.
     */
    public static GetJobQueuesRequest of(@Safe Set<ResourceIdentifier> datasetRids,
            Branch branch) {
        return builder()
                .datasetRids(datasetRids)
                .branch(branch)
                .build();
    }

    /**
     * Calling builder().build() without a branch throws SafeIllegalArgumentException with
     * missingFields [branch]; the set is not reported because the builder starts with an empty
     * one.
     */
    private static void validateFields(Set<ResourceIdentifier> datasetRids, Branch branch) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRids, "datasetRids");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only on the first missing field and stays null when both fields are
     * present.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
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
        private Set<@Safe ResourceIdentifier> datasetRids = ConjureCollections.newSet();

        /**
         * No default: it stays null until branch() is called.
         */
        private Branch branch;

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetJobQueuesRequest other) {
            checkNotBuilt();
            datasetRids(other.getDatasetRids());
            branch(other.getBranch());
            return this;
        }

        /**
         * A JSON null for datasetRids is skipped and keeps the current set; a direct Java null is
         * rejected.
         */
        @JsonSetter(value = "datasetRids",
                nulls = Nulls.SKIP)
        public Builder datasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            this.datasetRids = ConjureCollections.newSet(Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        /**
         * Appends to the current identifiers instead of replacing them; duplicates collapse
         * because the target is a Set.
         */
        public Builder addAllDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.datasetRids, Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        /**
         * Adds a single identifier to those collected so far.
         */
        public Builder datasetRids(@Safe ResourceIdentifier datasetRids) {
            checkNotBuilt();
            this.datasetRids.add(datasetRids);
            return this;
        }

        /**
         * Without nulls = SKIP, a JSON null for branch is passed to this setter and rejected by
         * the null check instead of being ignored.
         */
        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @CheckReturnValue
        public GetJobQueuesRequest build() {
            // The builder is marked as spent before the constructor runs, so a failed validation
            // still leaves it unusable.
            checkNotBuilt();
            this._buildInvoked = true;
            return new GetJobQueuesRequest(datasetRids, branch);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
