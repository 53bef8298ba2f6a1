/*
 * Holds one immutable pairing of a schema request with the versioned schema it resolved to,
 * serialized to JSON as an object with "key" and "value" properties. Instances are only created by
 * the nested Builder, which is reached directly, through of, or by Jackson, which fills the
 * Builder from JSON and then calls build. Null arguments are rejected in the setters, and fields
 * left unset are caught by the constructor's validation. Equality compares both fields, and the
 * hash is computed lazily and cached.
 */
package com.palantir.foundry.schemas.api.entries;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.schemas.api.SchemaRequest;
import com.palantir.foundry.schemas.api.VersionedFoundrySchema;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Marked with logsafe's Unsafe, so this value and its toString text count as unsafe to log.
 */
@Unsafe
@JsonDeserialize(builder = BatchSchemasEntry.Builder.class)
public final class BatchSchemasEntry {
    private final SchemaRequest key;

    private final VersionedFoundrySchema value;

    /**
     * Cached hash; zero doubles as "not computed", so an entry whose real hash is zero is
     * recomputed each time.
     */
    private int memoizedHashCode;

    private BatchSchemasEntry(SchemaRequest key, VersionedFoundrySchema value) {
        validateFields(key, value);
        this.key = key;
        this.value = value;
    }

    @JsonProperty("key")
    public SchemaRequest getKey() {
        return this.key;
    }

    @JsonProperty("value")
    public VersionedFoundrySchema getValue() {
        return this.value;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof BatchSchemasEntry && equalTo((BatchSchemasEntry) other));
    }

    /**
     * Equal objects have equal hashes, so two cached hashes that differ settle the answer before
     * key and value are compared.
     */
    private boolean equalTo(BatchSchemasEntry other) {
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return key.equals(other.key) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // For example, a key hash of 2 and a value hash of 3 give 31 * (31 + 2) + 3 = 1026.
            int hash = 1;
            hash = 31 * hash + key.hashCode();
            hash = 31 * hash + value.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "BatchSchemasEntry{" + "key: " + key + ", " + "value: " + value + "}";
    }

    public static BatchSchemasEntry of(SchemaRequest key, VersionedFoundrySchema value) {
        return builder().key(key).value(value).build();
    }

    /**
     * Gathers every null field before throwing, so a builder where only key was set fails with
     * ["value"].
     */
    private static void validateFields(SchemaRequest key, VersionedFoundrySchema value) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, key, "key");
        missingFields = addFieldIfMissing(missingFields, value, "value");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list lazily on the first null field, with room for the two fields this type has.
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
            ignoreUnknown = true
    )
    public static final class Builder {
        private SchemaRequest key;

        private VersionedFoundrySchema value;

        /**
         * Turns the builder single-use: once build runs, every later setter or build call fails
         * the state check.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Routes through the setters, so the not-built and null checks still apply.
         */
        public Builder from(BatchSchemasEntry other) {
            checkNotBuilt();
            key(other.getKey());
            value(other.getValue());
            return this;
        }

        @JsonSetter("key")
        public Builder key(@Nonnull SchemaRequest key) {
            checkNotBuilt();
            this.key = Preconditions.checkNotNull(key, "key cannot be null");
            return this;
        }

        @JsonSetter("value")
        public Builder value(@Nonnull VersionedFoundrySchema value) {
            checkNotBuilt();
            this.value = Preconditions.checkNotNull(value, "value cannot be null");
            return this;
        }

        /**
         * Because the constructor validates, calling build before both key and value are set
         * throws SafeIllegalArgumentException.
         */
        @CheckReturnValue
        public BatchSchemasEntry build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new BatchSchemasEntry(key, value);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
