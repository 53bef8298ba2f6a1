/*
 * Holds three sets of dataset resource identifiers, upstream, downstream and to-ignore, as one
 * immutable selection built through the nested Builder. Each set can be replaced, bulk-extended or
 * extended one element at a time on the Builder. build() then checks all three for null and wraps
 * each in an unmodifiable view of the Builder's own set. Because the views share those sets, the
 * Builder refuses every call after build(). Equality compares all three sets in order, and hashing
 * combines them with the usual 31-multiplier scheme, cached after the first computation.
 */
package com.palantir.foundry.build2.manager.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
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
 * Selections used when updating/regenerating the job spec graph. The upstream and downstream sets hold dataset rids
 * whose connected job specs should be determined. Datasets included in the ignore set are ignored when determining
 * downstream dependencies that need to be walked.
 */
@Safe
@JsonDeserialize(builder = ConnectingJobSpecSelection.Builder.class)
public final class ConnectingJobSpecSelection {
    /**
     * Each of the three sets is non-null after construction; an empty set means nothing was
     * selected for that role.
     */
    private final Set<ResourceIdentifier> upstreamDatasetRids;

    private final Set<ResourceIdentifier> downstreamDatasetRids;

    private final Set<ResourceIdentifier> datasetRidsToIgnore;

    private ConnectingJobSpecSelection(
            Set<ResourceIdentifier> upstreamDatasetRids,
            Set<ResourceIdentifier> downstreamDatasetRids,
            Set<ResourceIdentifier> datasetRidsToIgnore) {
        // Validation runs before any field is assigned, so a failure leaves no partly built
        // object.
        validateFields(upstreamDatasetRids, downstreamDatasetRids, datasetRidsToIgnore);
        // Each wrap is a view over the Builder's set, not a copy; the Builder's one-shot guard
        // keeps these sets from changing afterward.
        this.upstreamDatasetRids = Collections.unmodifiableSet(upstreamDatasetRids);
        this.downstreamDatasetRids = Collections.unmodifiableSet(downstreamDatasetRids);
        this.datasetRidsToIgnore = Collections.unmodifiableSet(datasetRidsToIgnore);
    }

    /** set of the update/new dataset rids that we should determine the upstream job specs. */
    @JsonProperty("upstreamDatasetRids")
    @Safe
    public Set<ResourceIdentifier> getUpstreamDatasetRids() {
        return upstreamDatasetRids;
    }

    /** set of the update/new dataset rids that we should determine the downstream job specs. */
    @JsonProperty("downstreamDatasetRids")
    @Safe
    public Set<ResourceIdentifier> getDownstreamDatasetRids() {
        return downstreamDatasetRids;
    }

    /** set of the update/new dataset rids that we can ignore when walking downstream. */
    @JsonProperty("datasetRidsToIgnore")
    @Safe
    public Set<ResourceIdentifier> getDatasetRidsToIgnore() {
        return datasetRidsToIgnore;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof ConnectingJobSpecSelection
                && equalTo((ConnectingJobSpecSelection) other));
    }

    private boolean equalTo(ConnectingJobSpecSelection other) {
        // Cached hashes that are both nonzero and differ prove the selections unequal, so the
        // three set comparisons are skipped; a 0 on either side means not cached and falls
        // through.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Short-circuits at the first differing set, comparing upstream, then downstream, then
        // ignore.
        return upstreamDatasetRids.equals(other.upstreamDatasetRids)
                && downstreamDatasetRids.equals(other.downstreamDatasetRids)
                && datasetRidsToIgnore.equals(other.datasetRidsToIgnore);
    }

    /**
     * 0 marks "not yet computed"; because the combination below starts at 1, even three empty sets
     * hash to 29791, so the common empty case is cached.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Worked example with three empty sets, each hashing to 0: 1, then 31*1=31, then
            // 31*31=961, then 31*961=29791, which is stored.
            result = 1;
            result = 31 * result + upstreamDatasetRids.hashCode();
            result = 31 * result + downstreamDatasetRids.hashCode();
            // The multiply-and-add order makes the hash depend on which set holds an identifier,
            // so moving one rid from upstream to ignore changes the hash.
            result = 31 * result + datasetRidsToIgnore.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "ConnectingJobSpecSelection{upstreamDatasetRids: " + upstreamDatasetRids + ", downstreamDatasetRids: "
                + downstreamDatasetRids + ", datasetRidsToIgnore: " + datasetRidsToIgnore + "}";
    }

    /**
     * Replaces all three empty defaults and builds at once; a null for any set fails in that
     * setter's checkNotNull before validation.
     */
    public static ConnectingJobSpecSelection of(
            @Safe Set<ResourceIdentifier> upstreamDatasetRids,
            @Safe Set<ResourceIdentifier> downstreamDatasetRids,
            @Safe Set<ResourceIdentifier> datasetRidsToIgnore) {
        return ConnectingJobSpecSelection.builder()
                .upstreamDatasetRids(upstreamDatasetRids)
                .downstreamDatasetRids(downstreamDatasetRids)
                .datasetRidsToIgnore(datasetRidsToIgnore)
                .build();
    }

    /**
     * Checks all three sets before throwing, so the single exception names every null field at
     * once rather than only the first.
     */
    private static void validateFields(
            Set<ResourceIdentifier> upstreamDatasetRids,
            Set<ResourceIdentifier> downstreamDatasetRids,
            Set<ResourceIdentifier> datasetRidsToIgnore) {
        List<String> missingFields = null;
        // Each call passes the list along and returns it, creating it only on the first null
        // field.
        missingFields = addFieldIfMissing(missingFields, upstreamDatasetRids, "upstreamDatasetRids");
        missingFields = addFieldIfMissing(missingFields, downstreamDatasetRids, "downstreamDatasetRids");
        missingFields = addFieldIfMissing(missingFields, datasetRidsToIgnore, "datasetRidsToIgnore");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for the three fields this class can report as missing.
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
         * All three sets start empty, so a Builder with nothing set still builds a valid selection
         * of three empty sets.
         */
        private Set<@Safe ResourceIdentifier> upstreamDatasetRids = ConjureCollections.newSet();

        private Set<@Safe ResourceIdentifier> downstreamDatasetRids = ConjureCollections.newSet();

        private Set<@Safe ResourceIdentifier> datasetRidsToIgnore = ConjureCollections.newSet();

        private Builder() { }

        /**
         * Each of the three setters replaces its set, so anything added to this Builder before
         * from() is discarded for all three roles.
         */
        public Builder from(ConnectingJobSpecSelection other) {
            checkNotBuilt();
            upstreamDatasetRids(other.getUpstreamDatasetRids());
            downstreamDatasetRids(other.getDownstreamDatasetRids());
            datasetRidsToIgnore(other.getDatasetRidsToIgnore());
            return this;
        }

        /** set of the update/new dataset rids that we should determine the upstream job specs. */
        @JsonSetter(
                value = "upstreamDatasetRids",
                nulls = Nulls.SKIP)
        public Builder upstreamDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> upstreamDatasetRids) {
            // Replaces the upstream set; with Nulls.SKIP on the setter, a JSON null leaves the
            // current set instead of failing the null check.
            checkNotBuilt();
            this.upstreamDatasetRids = ConjureCollections.newSet(Preconditions.checkNotNull(upstreamDatasetRids, "upstreamDatasetRids cannot be null"));
            return this;
        }

        /**
         * Extends the upstream set, keeping existing entries; equal identifiers appear once, as in
         * any Set.
         */
        public Builder addAllUpstreamDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> upstreamDatasetRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.upstreamDatasetRids, Preconditions.checkNotNull(upstreamDatasetRids, "upstreamDatasetRids cannot be null"));
            return this;
        }

        /** set of the update/new dataset rids that we should determine the upstream job specs. */
        public Builder upstreamDatasetRids(@Safe ResourceIdentifier upstreamDatasetRids) {
            // Adds to whichever set is current, so calling the Iterable overload afterward drops
            // this element.
            checkNotBuilt();
            this.upstreamDatasetRids.add(upstreamDatasetRids);
            return this;
        }

        /** set of the update/new dataset rids that we should determine the downstream job specs. */
        @JsonSetter(
                value = "downstreamDatasetRids",
                nulls = Nulls.SKIP)
        public Builder downstreamDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> downstreamDatasetRids) {
            // Same replace semantics as the upstream setter, applied to the downstream set.
            checkNotBuilt();
            this.downstreamDatasetRids = ConjureCollections.newSet(Preconditions.checkNotNull(downstreamDatasetRids, "downstreamDatasetRids cannot be null"));
            return this;
        }

        public Builder addAllDownstreamDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> downstreamDatasetRids) {
            checkNotBuilt();
            // Appends to the downstream set without touching upstream or ignore.
            ConjureCollections.addAll(this.downstreamDatasetRids, Preconditions.checkNotNull(downstreamDatasetRids, "downstreamDatasetRids cannot be null"));
            return this;
        }

        /** set of the update/new dataset rids that we should determine the downstream job specs. */
        public Builder downstreamDatasetRids(@Safe ResourceIdentifier downstreamDatasetRids) {
            checkNotBuilt();
            // Single-element add to the current downstream set.
            this.downstreamDatasetRids.add(downstreamDatasetRids);
            return this;
        }

        /** set of the update/new dataset rids that we can ignore when walking downstream. */
        @JsonSetter(
                value = "datasetRidsToIgnore",
                nulls = Nulls.SKIP)
        public Builder datasetRidsToIgnore(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            checkNotBuilt();
            // Replaces the ignore set; it is held independently of the other two, so one rid may
            // appear in several sets.
            this.datasetRidsToIgnore = ConjureCollections.newSet(Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null"));
            return this;
        }

        public Builder addAllDatasetRidsToIgnore(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            checkNotBuilt();
            // Appends to the ignore set, keeping existing entries.
            ConjureCollections.addAll(this.datasetRidsToIgnore, Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null"));
            return this;
        }

        /** set of the update/new dataset rids that we can ignore when walking downstream. */
        public Builder datasetRidsToIgnore(@Safe ResourceIdentifier datasetRidsToIgnore) {
            checkNotBuilt();
            // Single-element add to the current ignore set.
            this.datasetRidsToIgnore.add(datasetRidsToIgnore);
            return this;
        }

        @CheckReturnValue
        public ConnectingJobSpecSelection build() {
            checkNotBuilt();
            // Marked before construction, so a failed validation still leaves this Builder
            // unusable and a new one is needed.
            _buildInvoked = true;
            return new ConnectingJobSpecSelection(upstreamDatasetRids, downstreamDatasetRids, datasetRidsToIgnore);
        }

        boolean _buildInvoked;
        private void checkNotBuilt() {
            // Every mutator and build() call this first, which is what prevents later writes to
            // the sets now shared with the built object.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
