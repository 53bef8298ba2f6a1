/*
 * Holds an immutable request naming a set of dataset identifiers, branch fallbacks, identifiers to
 * ignore and an optional depth, mapped to and from JSON by Jackson through the nested Builder. The
 * builder collects values; build() hands them to the private constructor, which fails on any null
 * field and wraps both sets in read-only views, and the builder then refuses further use. Equality
 * and a cached hash cover all four fields.
 */
package com.palantir.foundry.build2.jobspecgraph.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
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
import java.util.OptionalInt;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = GetDownstreamJobSpecsRequest.Builder.class)
public final class GetDownstreamJobSpecsRequest {
    private final Set<ResourceIdentifier> datasetRids;

    private final BranchFallbacks branchFallbacks;

    private final Set<ResourceIdentifier> datasetRidsToIgnore;

    /**
     * Empty when no depth is given; the builder starts from OptionalInt.empty(), so an absent
     * depth never counts as a missing field.
     */
    private final OptionalInt depth;

    /**
     * Cached hashCode() result where 0 means not yet computed, so a true hash of 0 is recomputed
     * on each call.
     */
    private int memoizedHashCode;

    private GetDownstreamJobSpecsRequest(
            Set<ResourceIdentifier> datasetRids,
            BranchFallbacks branchFallbacks,
            Set<ResourceIdentifier> datasetRidsToIgnore,
            OptionalInt depth) {
        // Validation precedes wrapping so a null set is reported by name instead of failing inside
        // Collections.unmodifiableSet.
        validateFields(datasetRids, branchFallbacks, datasetRidsToIgnore, depth);
        this.datasetRids = Collections.unmodifiableSet(datasetRids);
        this.branchFallbacks = branchFallbacks;
        this.datasetRidsToIgnore = Collections.unmodifiableSet(datasetRidsToIgnore);
        this.depth = depth;
    }

    @JsonProperty("datasetRids")
    @Safe
    public Set<ResourceIdentifier> getDatasetRids() {
        return datasetRids;
    }

    @JsonProperty("branchFallbacks")
    public BranchFallbacks getBranchFallbacks() {
        return branchFallbacks;
    }

    @JsonProperty("datasetRidsToIgnore")
    @Safe
    public Set<ResourceIdentifier> getDatasetRidsToIgnore() {
        return datasetRidsToIgnore;
    }

    @JsonProperty("depth")
    @Safe
    public OptionalInt getDepth() {
        return depth;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetDownstreamJobSpecsRequest
                        && equalTo((GetDownstreamJobSpecsRequest) other));
    }

    /**
     * Differing cached nonzero hashes prove inequality without comparing fields. For depth,
     * OptionalInt.equals treats two empties as equal and otherwise compares the int values.
     */
    private boolean equalTo(GetDownstreamJobSpecsRequest other) {
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRids.equals(other.datasetRids)
                && branchFallbacks.equals(other.branchFallbacks)
                && datasetRidsToIgnore.equals(other.datasetRidsToIgnore)
                && depth.equals(other.depth);
    }

    @Override
    public int hashCode() {
        int hashCode = memoizedHashCode;
        // Empty sets and an empty OptionalInt both hash to 0, so with only a branchFallbacks hash
        // h the steps give 31, 961 + h, 29791 + 31h, then 923521 + 961h; overflow wraps silently.
        if (hashCode == 0) {
            int result = 1;
            result = 31 * result + datasetRids.hashCode();
            result = 31 * result + branchFallbacks.hashCode();
            result = 31 * result + datasetRidsToIgnore.hashCode();
            result = 31 * result + depth.hashCode();
            hashCode = result;
            memoizedHashCode = result;
        }
        return hashCode;
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetDownstreamJobSpecsRequest{" + "datasetRids: "
                + datasetRids + ", branchFallbacks: "
                + branchFallbacks + ", datasetRidsToIgnore: "
                + datasetRidsToIgnore + ", depth: "
                + depth + '}';
    }

    /**
     * Validates all required fields are non-null.
     */
    private static void validateFields(
            Set<ResourceIdentifier> datasetRids,
            BranchFallbacks branchFallbacks,
            Set<ResourceIdentifier> datasetRidsToIgnore,
            OptionalInt depth) {
        // Collects every null field's name before throwing once. Via the builder only
        // branchFallbacks can be null, because the sets and depth have non-null defaults and their
        // setters reject null.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRids, "datasetRids");
        missingFields = addFieldIfMissing(missingFields, branchFallbacks, "branchFallbacks");
        missingFields = addFieldIfMissing(missingFields, datasetRidsToIgnore, "datasetRidsToIgnore");
        missingFields = addFieldIfMissing(missingFields, depth, "depth");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev untouched when the value is present; allocates the list only on the first
     * missing field.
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private Set<@Safe ResourceIdentifier> datasetRids = ConjureCollections.newSet();

        private BranchFallbacks branchFallbacks;

        private Set<@Safe ResourceIdentifier> datasetRidsToIgnore = ConjureCollections.newSet();

        /**
         * Default keeps depth optional: neither JSON input nor builder callers need to set it.
         */
        @Safe
        private OptionalInt depth = OptionalInt.empty();

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Loads every field through the replacing setters, so earlier additions to this builder
         * are discarded; depth goes through the OptionalInt overload, keeping an empty depth
         * empty.
         */
        public Builder from(GetDownstreamJobSpecsRequest other) {
            checkNotBuilt();
            datasetRids(other.getDatasetRids());
            branchFallbacks(other.getBranchFallbacks());
            datasetRidsToIgnore(other.getDatasetRidsToIgnore());
            depth(other.getDepth());
            return this;
        }

        /**
         * Replaces the set with one built from the iterable; JSON null is skipped by Nulls.SKIP,
         * and a direct null fails checkNotNull.
         */
        @JsonSetter(
                value = "datasetRids",
                nulls = Nulls.SKIP)
        public Builder datasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            this.datasetRids = ConjureCollections.newSet(
                    Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        /**
         * Appends instead of replacing, so repeated calls accumulate and duplicate identifiers
         * collapse.
         */
        public Builder addAllDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.datasetRids, Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        public Builder datasetRids(@Safe ResourceIdentifier datasetRids) {
            checkNotBuilt();
            this.datasetRids.add(datasetRids);
            return this;
        }

        @JsonSetter("branchFallbacks")
        public Builder branchFallbacks(@Nonnull BranchFallbacks branchFallbacks) {
            checkNotBuilt();
            this.branchFallbacks = Preconditions.checkNotNull(branchFallbacks, "branchFallbacks cannot be null");
            return this;
        }

        @JsonSetter(
                value = "datasetRidsToIgnore",
                nulls = Nulls.SKIP)
        public Builder datasetRidsToIgnore(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            checkNotBuilt();
            this.datasetRidsToIgnore = ConjureCollections.newSet(
                    Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null"));
            return this;
        }

        public Builder addAllDatasetRidsToIgnore(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.datasetRidsToIgnore,
                    Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null"));
            return this;
        }

        public Builder datasetRidsToIgnore(@Safe ResourceIdentifier datasetRidsToIgnore) {
            checkNotBuilt();
            this.datasetRidsToIgnore.add(datasetRidsToIgnore);
            return this;
        }

        /**
         * Nulls.SKIP leaves the empty default in place when JSON gives depth as null.
         */
        @JsonSetter(
                value = "depth",
                nulls = Nulls.SKIP)
        public Builder depth(@Nonnull @Safe OptionalInt depth) {
            checkNotBuilt();
            this.depth = Preconditions.checkNotNull(depth, "depth cannot be null");
            return this;
        }

        /**
         * Always stores a present value; to clear depth, pass OptionalInt.empty() to the other
         * overload.
         */
        public Builder depth(@Safe int depth) {
            checkNotBuilt();
            this.depth = OptionalInt.of(depth);
            return this;
        }

        @CheckReturnValue
        public GetDownstreamJobSpecsRequest build() {
            checkNotBuilt();
            // Flagging before construction means a failed validation still leaves this builder
            // unusable.
            _buildInvoked = true;
            return new GetDownstreamJobSpecsRequest(
                    datasetRids, branchFallbacks, datasetRidsToIgnore, depth);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
