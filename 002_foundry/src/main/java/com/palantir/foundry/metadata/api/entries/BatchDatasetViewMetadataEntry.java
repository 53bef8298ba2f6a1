/*
 * Immutable JSON value that pairs a NamespacedDatasetViewMetadataRequest key with an optional map
 * of metadata values. Instances are created only through the nested Builder, which Jackson also
 * uses for deserialization. build() passes the collected fields to the private constructor, where
 * validateFields rejects nulls with a single exception that names every missing field. equals
 * compares both fields after a quick check of cached hash codes, and hashCode is computed lazily
 * and stored in a non-final field. A builder yields one instance only, because every Builder
 * method fails once build() has run.
 */
package com.palantir.foundry.metadata.api.entries;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.metadata.api.NamespacedDatasetViewMetadataRequest;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
        builder = BatchDatasetViewMetadataEntry.Builder.class)
@Unsafe
@SuppressWarnings({"all", "deprecation"})
public final class BatchDatasetViewMetadataEntry {
    private final NamespacedDatasetViewMetadataRequest key;

    // Absence is expressed as Optional.empty() rather than null, and the builder starts with that
    // default, so omitting value is allowed while omitting key is not.
    private final Optional<Map<String, Object>> value;

    // Zero means "not yet computed". If the real hash is 0, it is recomputed on each call with the
    // same result. Concurrent first calls may each compute it, but they store the same value.
    private int memoizedHashCode;

    private BatchDatasetViewMetadataEntry(
            NamespacedDatasetViewMetadataRequest key,
            Optional<Map<String, Object>> value) {
        // Validation runs before assignment, so a half-populated instance is never observable.
        validateFields(key, value);
        this.key = key;
        this.value = value;
    }

    @JsonProperty(value = "key")
    public NamespacedDatasetViewMetadataRequest getKey() {
        return this.key;
    }

    @JsonProperty(value = "value")
    public Optional<Map<String, Object>> getValue() {
        return this.value;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof BatchDatasetViewMetadataEntry && equalTo((BatchDatasetViewMetadataEntry) other));
    }

    private boolean equalTo(BatchDatasetViewMetadataEntry other) {
        // Differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Both fields are non-null by construction, so these calls cannot throw
        // NullPointerException.
        return key.equals(other.key) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With key hash k and value hash v this yields (31 + k) * 31 + v = 961 + 31k + v,
            // wrapping on int overflow.
            int h = 1;
            h *= 31;
            h = h + key.hashCode();
            h *= 31;
            h = h + value.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints the key and the full map contents, which is why the method carries the logsafe
        // @Unsafe marker.
        return "BatchDatasetViewMetadataEntry{" +"key: " + key + ", "
                + "value: " + value + "}";
    }

    public static BatchDatasetViewMetadataEntry of(NamespacedDatasetViewMetadataRequest key,
            Map<String, Object> value) {
        // A null map fails inside Optional.of with NullPointerException before the builder's own
        // null check is reached.
        return builder().key(key).value(Optional.of(value)).build();
    }

    private static void validateFields(NamespacedDatasetViewMetadataRequest key,
            Optional<Map<String, Object>> value) {
        // Stays null unless a field is missing, so the normal path allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, key, "key");
        missingFields = addFieldIfMissing(missingFields, value, "value");
        if (missingFields != null) {
            // For example, if both key and value are null, missingFields is ["key", "value"] in
            // declaration order.
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 matches the number of validated fields.
                missingFields = new ArrayList<String>(2);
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
        private NamespacedDatasetViewMetadataRequest key;

        private Optional<Map<String, Object>> value = Optional.empty();

        /**
         * Set by build() and checked by every mutator to make the builder single-use.
         */
        boolean _buildInvoked;

        private Builder() {

        }

        /**
         * Routes through the public setters, so their null and state checks apply to the copied
         * values too.
         */
        public Builder from(BatchDatasetViewMetadataEntry other) {
            checkNotBuilt();
            key(other.getKey());
            value(other.getValue());
            return this;
        }

        @JsonSetter(value = "key")
        public Builder key(@Nonnull NamespacedDatasetViewMetadataRequest key) {
            checkNotBuilt();
            this.key = Preconditions.checkNotNull(key, "key cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes an explicit JSON null leave the current field untouched (empty by
         * default) instead of calling this setter with null.
         */
        @JsonSetter(
                value = "value",
                nulls = Nulls.SKIP)
        public Builder value(@Nonnull Optional<? extends Map<String, Object>> value) {
            checkNotBuilt();
            // Mapping through identity turns Optional<? extends Map> into Optional<Map> without an
            // unchecked cast.
            this.value = Preconditions.checkNotNull(value, "value cannot be null").map(Function.<Map<String, Object>>identity());
            return this;
        }

        public Builder value(@Nonnull Map<String, Object> value) {
            checkNotBuilt();
            this.value = Optional.of(Preconditions.checkNotNull(value, "value cannot be null"));
            return this;
        }

        @CheckReturnValue
        public BatchDatasetViewMetadataEntry build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so if validation throws for a missing
            // key, this builder cannot be reused for a retry.
            _buildInvoked = true;
            return new BatchDatasetViewMetadataEntry(key, value);
        }

        private void checkNotBuilt() {
            // Throws logsafe's illegal-state exception on any builder call after build().
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
