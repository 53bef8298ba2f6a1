/*
 * Holds an immutable pair of identifier sets, one of datasets whose upstream job specs are
 * selected and one of datasets to leave out, and maps it to and from JSON through Jackson. Both
 * sets are built in the nested Builder, which starts them empty and offers replace, add-all and
 * add-one setters. build passes the sets to the private constructor, which checks them for null
 * and wraps them read-only. A builder yields at most one instance, and equality and the cached
 * hash cover both sets.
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
 * An upstream jobspec selection.
 */
@Safe
@JsonDeserialize(builder = UpstreamJobSpecSelection.Builder.class)
public final class UpstreamJobSpecSelection {
    /**
     * Being a set, it holds each identifier once, and adding a duplicate leaves it unchanged.
     */
    private final Set<@Safe ResourceIdentifier> datasetRids;

    private final Set<@Safe ResourceIdentifier> datasetRidsToIgnore;

    private int memoizedHashCode;

    private UpstreamJobSpecSelection(
            Set<@Safe ResourceIdentifier> datasetRids,
            Set<@Safe ResourceIdentifier> datasetRidsToIgnore) {
        validateFields(datasetRids, datasetRidsToIgnore);
        // Wraps the builder's sets as read-only views without copying them; the spent builder
        // accepts no more changes, so these views are not altered through it.
        this.datasetRids = Collections.unmodifiableSet(datasetRids);
        this.datasetRidsToIgnore = Collections.unmodifiableSet(datasetRidsToIgnore);
    }

    /**
     * The dataset rids of the upstream jobspecs to run.
     */
    @JsonProperty("datasetRids")
    @Safe
    public Set<@Safe ResourceIdentifier> getDatasetRids() {
        return datasetRids;
    }

    /**
     * The dataset rids of the upstream jobspecs to ignore.
     */
    @JsonProperty("datasetRidsToIgnore")
    @Safe
    public Set<@Safe ResourceIdentifier> getDatasetRidsToIgnore() {
        return datasetRidsToIgnore;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof UpstreamJobSpecSelection
                        && equalTo((UpstreamJobSpecSelection) other));
    }

    private boolean equalTo(UpstreamJobSpecSelection other) {
        // Cached hashes that differ prove inequality; otherwise the sets are compared, and set
        // comparison ignores element order.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRids.equals(other.datasetRids)
                && datasetRidsToIgnore.equals(other.datasetRidsToIgnore);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // A set's hash is the sum of its element hashes, so order does not matter; two empty
            // sets give 31*(31*1+0)+0 = 961.
            result = 1;
            result = 31 * result + datasetRids.hashCode();
            result = 31 * result + datasetRidsToIgnore.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Safe
    @java.lang.Override
    public java.lang.String toString() {
        // Prints both sets in full, in whatever order the backing sets iterate.
        return "UpstreamJobSpecSelection{datasetRids: " + datasetRids + ", datasetRidsToIgnore: " + datasetRidsToIgnore
                + "}";
    }

    public static UpstreamJobSpecSelection of(@Safe Set<@Safe ResourceIdentifier> datasetRids, @Safe Set<@Safe ResourceIdentifier> datasetRidsToIgnore) {
        // Both arguments go through the Iterable setters, so the builder replaces its sets with
        // ones built from these arguments.
        return builder()
                .datasetRids(datasetRids)
                .datasetRidsToIgnore(datasetRidsToIgnore)
                .build();
    }

    private static void validateFields(Set<@Safe ResourceIdentifier> datasetRids, Set<@Safe ResourceIdentifier> datasetRidsToIgnore) {
        // Through the builder, neither set can be null, because both start empty and every setter
        // rejects null; an empty builder therefore builds a selection with two empty sets.
        List<java.lang.String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRids, "datasetRids");
        missingFields = addFieldIfMissing(missingFields, datasetRidsToIgnore, "datasetRidsToIgnore");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<java.lang.String> addFieldIfMissing(List<java.lang.String> prev, Object fieldValue, String fieldName) {
        List<java.lang.String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity of 2 gives one slot per field.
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
        /**
         * Starts empty, so a field that is absent from JSON, or sent as null and skipped by
         * Nulls.SKIP, becomes an empty set rather than a validation error.
         */
        private Set<@Safe ResourceIdentifier> datasetRids = ConjureCollections.newSet();

        private Set<@Safe ResourceIdentifier> datasetRidsToIgnore = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(UpstreamJobSpecSelection other) {
            // Copies through the setters, so the builder holds fresh mutable sets instead of
            // other's read-only views, which would reject an add.
            checkNotBuilt();
            datasetRids(other.getDatasetRids());
            datasetRidsToIgnore(other.getDatasetRidsToIgnore());
            return this;
        }

        /**
         * The dataset rids of the upstream jobspecs to run.
         */
        @JsonSetter(
                value = "datasetRids",
                nulls = Nulls.SKIP)
        public Builder datasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Replaces any earlier contents with a set built from the iterable, and duplicates in
            // the input collapse to one entry.
            this.datasetRids = ConjureCollections.newSet(Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        /**
         * The dataset rids of the upstream jobspecs to run.
         */
        public Builder addAllDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Adds to the existing contents; an identifier that is already present stays a single
            // entry.
            ConjureCollections.addAll(this.datasetRids, Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        /**
         * The dataset rids of the upstream jobspecs to run.
         */
        public Builder datasetRids(@Safe ResourceIdentifier datasetRids) {
            checkNotBuilt();
            // Adds one identifier; repeating an identifier has no effect.
            this.datasetRids.add(datasetRids);
            return this;
        }

        /**
         * The dataset rids of the upstream jobspecs to ignore.
         */
        @JsonSetter(
                value = "datasetRidsToIgnore",
                nulls = Nulls.SKIP)
        public Builder datasetRidsToIgnore(
                @Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            checkNotBuilt();
            // Replaces any earlier ignore entries with a set built from the iterable.
            this.datasetRidsToIgnore = ConjureCollections.newSet(Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null"));
            return this;
        }

        /**
         * The dataset rids of the upstream jobspecs to ignore.
         */
        public Builder addAllDatasetRidsToIgnore(
                @Nonnull Iterable<@Safe ResourceIdentifier> datasetRidsToIgnore) {
            checkNotBuilt();
            // Merges into the existing ignore set instead of replacing it.
            ConjureCollections.addAll(this.datasetRidsToIgnore, Preconditions.checkNotNull(datasetRidsToIgnore, "datasetRidsToIgnore cannot be null"));
            return this;
        }

        /**
         * The dataset rids of the upstream jobspecs to ignore.
         */
        public Builder datasetRidsToIgnore(@Safe ResourceIdentifier datasetRidsToIgnore) {
            checkNotBuilt();
            // Adds one identifier to the ignore set; a repeat has no effect.
            this.datasetRidsToIgnore.add(datasetRidsToIgnore);
            return this;
        }

        @CheckReturnValue
        public UpstreamJobSpecSelection build() {
            checkNotBuilt();
            // The flag is set before construction, so even a failed build leaves the builder
            // unusable.
            _buildInvoked = true;
            return new UpstreamJobSpecSelection(datasetRids, datasetRidsToIgnore);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
