/*
 * Immutable JSON wrapper around a set of BatchDatasetViewMetadataEntry values, created only
 * through its Builder, which Jackson also uses for deserialization. The builder accumulates
 * entries into a mutable set obtained from ConjureCollections. build() hands that set to the
 * constructor, which checks it for null and exposes it through an unmodifiable view. Equality and
 * hashing delegate to the set, and therefore to each entry's own equals and hashCode. The set's
 * hash is cached after its first computation.
 */
package com.palantir.foundry.metadata.api.entries;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
        builder = BatchDatasetViewMetadataResponse.Builder.class)
@Unsafe
@SuppressWarnings({"all", "deprecation"})
public final class BatchDatasetViewMetadataResponse {
    // An unmodifiable view backed by the builder's set. That set cannot change afterwards, because
    // the builder rejects every call after build().
    private final Set<BatchDatasetViewMetadataEntry> entries;

    // Zero marks "not yet computed"; see hashCode.
    private int memoizedHashCode;

    private BatchDatasetViewMetadataResponse(Set<BatchDatasetViewMetadataEntry> entries) {
        validateFields(entries);
        // Wrapping happens after validation, so a null set is reported as a missing field rather
        // than failing inside Collections.
        this.entries = Collections.unmodifiableSet(entries);
    }

    @JsonProperty(value = "entries")
    public Set<BatchDatasetViewMetadataEntry> getEntries() {
        return this.entries;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof BatchDatasetViewMetadataResponse && equalTo((BatchDatasetViewMetadataResponse) other));
    }

    private boolean equalTo(BatchDatasetViewMetadataResponse other) {
        // Differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Set equality ignores insertion order, so two responses holding the same entries are
        // equal whatever order they were added in.
        return entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // By the Set contract this is the sum of the entry hashes; each entry caches its own
            // hash, so repeated calls stay cheap.
            result = entries.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "BatchDatasetViewMetadataResponse{" +"entries: " + entries + "}";
    }

    public static BatchDatasetViewMetadataResponse of(Set<BatchDatasetViewMetadataEntry> entries) {
        // Goes through the builder, so the given set is passed to entries(Iterable) rather than
        // stored directly.
        return builder().entries(entries).build();
    }

    private static void validateFields(Set<BatchDatasetViewMetadataEntry> entries) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, entries, "entries");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 1 matches the single validated field.
                missingFields = new ArrayList<String>(1);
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
         * Starts as an empty set, so a response built without entries, or from JSON that omits the
         * property, holds an empty set.
         */
        private Set<BatchDatasetViewMetadataEntry> entries = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {

        }

        public Builder from(BatchDatasetViewMetadataResponse other) {
            checkNotBuilt();
            entries(other.getEntries());
            return this;
        }

        /**
         * With Nulls.SKIP, "entries": null in JSON keeps the current set instead of failing the
         * null check.
         */
        @JsonSetter(
                value = "entries",
                nulls = Nulls.SKIP)
        public Builder entries(@Nonnull Iterable<BatchDatasetViewMetadataEntry> entries) {
            checkNotBuilt();
            // Replaces everything accumulated so far; use addAllEntries to append instead.
            this.entries = ConjureCollections.newSet(Preconditions.checkNotNull(entries, "entries cannot be null"));
            return this;
        }

        public Builder addAllEntries(@Nonnull Iterable<BatchDatasetViewMetadataEntry> entries) {
            checkNotBuilt();
            // Appends to the existing set, keeping entries added by earlier calls.
            ConjureCollections.addAll(this.entries, Preconditions.checkNotNull(entries, "entries cannot be null"));
            return this;
        }

        public Builder entries(BatchDatasetViewMetadataEntry entries) {
            checkNotBuilt();
            // Adds one entry to the accumulated set, after anything already added by the other
            // entries methods or addAllEntries.
            this.entries.add(entries);
            return this;
        }

        @CheckReturnValue
        public BatchDatasetViewMetadataResponse build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so a failing build still leaves the
            // builder unusable.
            _buildInvoked = true;
            return new BatchDatasetViewMetadataResponse(entries);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
