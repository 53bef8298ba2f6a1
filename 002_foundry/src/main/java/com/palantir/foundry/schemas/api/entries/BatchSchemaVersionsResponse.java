/*
 * Wraps a set of BatchSchemaVersionsEntry values as the JSON object {"entries": [...]}, created
 * only through the nested Builder, of, or Jackson deserialization into that Builder. The builder
 * starts with an empty set and lets callers replace it, append a collection, or add one entry;
 * build then passes that same set to the constructor, which exposes it as an unmodifiable view.
 * Entries compare by key and value, so duplicates collapse into one. Equality and the cached hash
 * both delegate to the set.
 */
package com.palantir.foundry.schemas.api.entries;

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

@Unsafe
@JsonDeserialize(builder = BatchSchemaVersionsResponse.Builder.class)
public final class BatchSchemaVersionsResponse {
    /**
     * An unmodifiable view over the builder's own set; the builder's single-use flag keeps that
     * set from changing after build.
     */
    private final Set<BatchSchemaVersionsEntry> entries;

    /**
     * Zero means not yet computed, and an empty set hashes to zero, so the hash of an empty
     * response is recomputed on every call.
     */
    private int memoizedHashCode;

    private BatchSchemaVersionsResponse(Set<BatchSchemaVersionsEntry> entries) {
        validateFields(entries);
        this.entries = Collections.unmodifiableSet(entries);
    }

    @JsonProperty("entries")
    public Set<BatchSchemaVersionsEntry> getEntries() {
        return this.entries;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof BatchSchemaVersionsResponse
                && equalTo((BatchSchemaVersionsResponse) other));
    }

    /**
     * Differing cached hashes prove inequality without comparing the sets element by element.
     */
    private boolean equalTo(BatchSchemaVersionsResponse other) {
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = entries.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "BatchSchemaVersionsResponse{" + "entries: " + entries + "}";
    }

    public static BatchSchemaVersionsResponse of(Set<BatchSchemaVersionsEntry> entries) {
        return builder().entries(entries).build();
    }

    /**
     * Throws with ["entries"] if the set is null, before unmodifiableSet would wrap it.
     */
    private static void validateFields(Set<BatchSchemaVersionsEntry> entries) {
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
                missingFields = new ArrayList<>(1);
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
         * Starts empty, so a response built without ever setting entries holds an empty set
         * instead of failing validation.
         */
        private Set<BatchSchemaVersionsEntry> entries = ConjureCollections.newSet();

        /**
         * Makes the builder single-use, which also stops the set handed to the built response from
         * being mutated through the builder later.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Replaces the builder's entries with a new set built from the other response's entries.
         */
        public Builder from(BatchSchemaVersionsResponse other) {
            checkNotBuilt();
            entries(other.getEntries());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for "entries" never reaches this setter, so the empty
         * default set is kept.
         */
        @JsonSetter(
                value = "entries",
                nulls = Nulls.SKIP
        )
        public Builder entries(@Nonnull Iterable<BatchSchemaVersionsEntry> entries) {
            checkNotBuilt();
            // Discards any entries added earlier; use addAllEntries to append instead.
            this.entries = ConjureCollections.newSet(Preconditions.checkNotNull(entries, "entries cannot be null"));
            return this;
        }

        /**
         * Appends to the current set, so calling it after entries(Iterable) keeps both groups;
         * duplicates are absorbed by the set.
         */
        public Builder addAllEntries(@Nonnull Iterable<BatchSchemaVersionsEntry> entries) {
            checkNotBuilt();
            ConjureCollections.addAll(this.entries, Preconditions.checkNotNull(entries, "entries cannot be null"));
            return this;
        }

        /**
         * Adds one entry to the current set; an entry equal to one already present leaves the set
         * unchanged.
         */
        public Builder entries(BatchSchemaVersionsEntry entries) {
            checkNotBuilt();
            this.entries.add(entries);
            return this;
        }

        @CheckReturnValue
        public BatchSchemaVersionsResponse build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new BatchSchemaVersionsResponse(entries);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
