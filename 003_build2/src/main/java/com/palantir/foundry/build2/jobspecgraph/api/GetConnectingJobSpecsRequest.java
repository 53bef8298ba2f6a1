/*
 * Holds an immutable request carrying three sets of dataset resource identifiers (upstream,
 * downstream and ones to ignore) plus branch fallbacks, and maps it to and from JSON through
 * Jackson. Callers and deserialization both go through the nested Builder, which collects values
 * in mutable sets; build() passes them to the private constructor, where validateFields rejects
 * any null field and each set is wrapped in an unmodifiable view. A builder yields one instance
 * only: build() sets a flag that makes every later mutator or build() call fail. Equality and a
 * cached hash cover all four fields.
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
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = GetConnectingJobSpecsRequest.Builder.class)
public final class GetConnectingJobSpecsRequest {
    private final Set<ResourceIdentifier> upstreamDatasetRids;

    private final Set<ResourceIdentifier> downstreamDatasetRids;

    private final BranchFallbacks branchFallbacks;

    private final Set<ResourceIdentifier> datasetRidsToIgnore;

    /**
     * Cached hashCode() result where 0 means not yet computed, so a field combination whose hash
     * really is 0 is recomputed on every call.
     */
    private int memoizedHashCode;

    private GetConnectingJobSpecsRequest(
            Set<ResourceIdentifier> upstreamDatasetRids,
            Set<ResourceIdentifier> downstreamDatasetRids,
            BranchFallbacks branchFallbacks,
            Set<ResourceIdentifier> datasetRidsToIgnore) {
        // Validating first means a null set fails with a SafeIllegalArgumentException naming the
        // field, rather than a NullPointerException from Collections.unmodifiableSet.
        validateFields(upstreamDatasetRids, downstreamDatasetRids, branchFallbacks, datasetRidsToIgnore);
        // unmodifiableSet gives a read-only view of the builder's set, not a copy; the builder's
        // own setters cannot change it later because they all throw once build() has run.
        this.upstreamDatasetRids = Collections.unmodifiableSet(upstreamDatasetRids);
        this.downstreamDatasetRids = Collections.unmodifiableSet(downstreamDatasetRids);
        this.branchFallbacks = branchFallbacks;
        this.datasetRidsToIgnore = Collections.unmodifiableSet(datasetRidsToIgnore);
    }

    @JsonProperty("upstreamDatasetRids")
    @Safe
    public Set<ResourceIdentifier> getUpstreamDatasetRids() {
        return upstreamDatasetRids;
    }

    @JsonProperty("downstreamDatasetRids")
    @Safe
    public Set<ResourceIdentifier> getDownstreamDatasetRids() {
        return downstreamDatasetRids;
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

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetConnectingJobSpecsRequest
                        && equalTo((GetConnectingJobSpecsRequest) other));
    }

    /**
     * Cheap rejection first: if both objects already cached a nonzero hash and the hashes differ,
     * they cannot be equal. Otherwise fields are compared one by one, and set equality ignores
     * element order.
     */
    private boolean equalTo(GetConnectingJobSpecsRequest other) {
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return upstreamDatasetRids.equals(other.upstreamDatasetRids)
                && downstreamDatasetRids.equals(other.downstreamDatasetRids)
                && branchFallbacks.equals(other.branchFallbacks)
                && datasetRidsToIgnore.equals(other.datasetRidsToIgnore);
    }

    @Override
    public int hashCode() {
        int hashCode = memoizedHashCode;
        // 31-based combination starting from 1. Empty sets hash to 0 by the Set contract, so with
        // three empty sets and a branchFallbacks hash h the steps give 31, 961, 29791 + h, then
        // 923521 + 31h; overflow wraps silently.
        if (hashCode == 0) {
            int result = 1;
            result = 31 * result + upstreamDatasetRids.hashCode();
            result = 31 * result + downstreamDatasetRids.hashCode();
            result = 31 * result + branchFallbacks.hashCode();
            result = 31 * result + datasetRidsToIgnore.hashCode();
            hashCode = result;
            memoizedHashCode = result;
        }
        return hashCode;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every field, including branchFallbacks, which has no @Safe marking; the method is
        // @Unsafe to match.
        return "GetConnectingJobSpecsRequest{" + "upstreamDatasetRids: "
                + upstreamDatasetRids + ", downstreamDatasetRids: "
                + downstreamDatasetRids + ", branchFallbacks: "
                + branchFallbacks + ", datasetRidsToIgnore: "
                + datasetRidsToIgnore + '}';
    }

    /**
     * Validates all required fields are non-null.
     */
    private static void validateFields(
            Set<ResourceIdentifier> upstreamDatasetRids,
            Set<ResourceIdentifier> downstreamDatasetRids,
            BranchFallbacks branchFallbacks,
            Set<ResourceIdentifier> datasetRidsToIgnore) {
        // The list stays null until a field is missing, so a valid request allocates nothing;
        // every missing name is collected in declaration order and reported in one exception. Via
        // the builder only branchFallbacks can be null, since the sets start empty and their
        // setters reject null.
        List<String> missingFields = null;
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
     * Threads the list through successive calls: returns prev unchanged when the value is present
     * and creates a list sized for the four fields on the first miss.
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

    /**
     * Unknown JSON properties are skipped rather than failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Sets start empty, so an omitted JSON array, or a null one skipped via Nulls.SKIP, yields
         * an empty set instead of a missing field.
         */
        private Set<@Safe ResourceIdentifier> upstreamDatasetRids = ConjureCollections.newSet();

        private Set<@Safe ResourceIdentifier> downstreamDatasetRids = ConjureCollections.newSet();

        /**
         * No default: unless from() or branchFallbacks() is called, build() fails with
         * missingFields containing branchFallbacks.
         */
        private BranchFallbacks branchFallbacks;

        private Set<@Safe ResourceIdentifier> datasetRidsToIgnore = ConjureCollections.newSet();

        /**
         * Set by the first build(); from then on checkNotBuilt makes every mutator and build()
         * throw.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Loads all four values through the replacing setters, discarding anything added to this
         * builder earlier; later setter calls then adjust the loaded values.
         */
        public Builder from(GetConnectingJobSpecsRequest other) {
            checkNotBuilt();
            upstreamDatasetRids(other.getUpstreamDatasetRids());
            downstreamDatasetRids(other.getDownstreamDatasetRids());
            branchFallbacks(other.getBranchFallbacks());
            datasetRidsToIgnore(other.getDatasetRidsToIgnore());
            return this;
        }

        /**
         * Replaces the whole set with one built from the iterable, dropping earlier additions; a
         * null iterable is rejected, while a JSON null never arrives here because of Nulls.SKIP.
         */
        @JsonSetter(
                value = "upstreamDatasetRids",
                nulls = Nulls.SKIP)
        public Builder upstreamDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> upstreamDatasetRids) {
            checkNotBuilt();
            this.upstreamDatasetRids = ConjureCollections.newSet(
                    Preconditions.checkNotNull(upstreamDatasetRids, "upstreamDatasetRids cannot be null"));
            return this;
        }

        /**
         * Appends to the current set instead of replacing it, so repeated calls accumulate and
         * duplicates collapse.
         */
        public Builder addAllUpstreamDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> upstreamDatasetRids) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.upstreamDatasetRids,
                    Preconditions.checkNotNull(upstreamDatasetRids, "upstreamDatasetRids cannot be null"));
            return this;
        }

        public Builder upstreamDatasetRids(@Safe ResourceIdentifier upstreamDatasetRids) {
            checkNotBuilt();
            this.upstreamDatasetRids.add(upstreamDatasetRids);
            return this;
        }

        @JsonSetter(
                value = "downstreamDatasetRids",
                nulls = Nulls.SKIP)
        public Builder downstreamDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> downstreamDatasetRids) {
            checkNotBuilt();
            this.downstreamDatasetRids = ConjureCollections.newSet(
                    Preconditions.checkNotNull(downstreamDatasetRids, "downstreamDatasetRids cannot be null"));
            return this;
        }

        public Builder addAllDownstreamDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> downstreamDatasetRids) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.downstreamDatasetRids,
                    Preconditions.checkNotNull(downstreamDatasetRids, "downstreamDatasetRids cannot be null"));
            return this;
        }

        public Builder downstreamDatasetRids(@Safe ResourceIdentifier downstreamDatasetRids) {
            checkNotBuilt();
            this.downstreamDatasetRids.add(downstreamDatasetRids);
            return this;
        }

        /**
         * Without Nulls.SKIP, an explicit JSON null reaches this setter and is rejected by
         * checkNotNull.
         */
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

        @CheckReturnValue
        public GetConnectingJobSpecsRequest build() {
            checkNotBuilt();
            // The flag is set before construction, so even if validation throws, this builder
            // cannot be reused.
            _buildInvoked = true;
            return new GetConnectingJobSpecsRequest(
                    upstreamDatasetRids, downstreamDatasetRids, branchFallbacks, datasetRidsToIgnore);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
