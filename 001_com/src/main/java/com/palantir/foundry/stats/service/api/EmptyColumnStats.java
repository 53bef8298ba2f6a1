/*
 * Holds an immutable record of a column's type, null count and optional total and maximum lengths.
 * Instances come only from the nested Builder, and Jackson deserialization goes through that same
 * Builder. Builder setters reject nulls one value at a time. build() then hands the collected
 * fields to the private constructor, where validateFields reports every missing required field
 * together. Equality and hashing cover all four fields, and the hash is cached after its first
 * computation.
 */
package com.palantir.foundry.stats.service.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/** Metadata for a column with an empty type. */
@JsonDeserialize(builder = EmptyColumnStats.Builder.class)
@SuppressWarnings({"ClassWithTooManyFields", "ClassWithTooManyMethods"})
public final class EmptyColumnStats {
    private final ColumnType type;

    private final Value nullCount;

    private final Optional<Value> totalLength;

    private final Optional<Value> maxLength;

    // Cache for hashCode(), where 0 means not yet computed, so a field set whose hash really is 0
    // is recomputed on every call.
    private int memoizedHashCode;

    private EmptyColumnStats(ColumnType type, Value nullCount, Optional<Value> totalLength, Optional<Value>
            maxLength) {
        // Validation runs before any assignment, so an incomplete builder fails with one exception
        // naming all missing fields rather than yielding an instance holding nulls.
        validateFields(type, nullCount, totalLength, maxLength);

        this.type = type;
        this.nullCount = nullCount;
        this.totalLength = totalLength;
        this.maxLength = maxLength;
    }

    @JsonProperty("type")
    public ColumnType getType() {
        return type;
    }

    @JsonProperty("nullCount")
    public Value getNullCount() {
        return nullCount;
    }

    // NON_ABSENT leaves the key out of the JSON when the Optional is empty instead of writing it
    // as null.
    @JsonProperty("totalLength")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<Value> getTotalLength() {
        return totalLength;
    }

    @JsonProperty("maxLength")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<Value> getMaxLength() {
        return maxLength;
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof EmptyColumnStats && equalTo((EmptyColumnStats) other));
    }

    // Optionals compare by content, so two empty lengths are equal and an empty one never equals a
    // present one.
    private boolean equalTo(EmptyColumnStats other) {
        return type.equals(other.type)
                && nullCount.equals(other.nullCount)
                && totalLength.equals(other.totalLength)
                && maxLength.equals(other.maxLength);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Hashes exactly the fields that equalTo compares, so equal instances always produce
            // the same hash.
            result = Objects.hash(type, nullCount, totalLength, maxLength);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "EmptyColumnStats{"
                + "type: " + type
                + ", nullCount: " + nullCount
                + ", totalLength: " + totalLength
                + ", maxLength: " + maxLength
                + '}';
    }

    private static void validateFields(ColumnType type, Value nullCount, Optional<Value> totalLength,
            Optional<Value> maxLength) {
        // Starts as null so the all-present path allocates nothing, and the list is created only
        // at the first gap. Example: a builder given only type yields missingFields [nullCount],
        // because the two Optionals default to empty.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, nullCount, "nullCount");
        missingFields = addFieldIfMissing(missingFields, totalLength, "totalLength");
        missingFields = addFieldIfMissing(missingFields, maxLength, "maxLength");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    // Returns prev unchanged for a non-null value; otherwise appends fieldName, first creating a
    // list sized for all four fields if none exists yet.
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

    // Unknown JSON properties are dropped instead of failing deserialization.
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private ColumnType type;

        private Value nullCount;

        /**
         * Optional fields default to empty, so build() can only report type or nullCount as
         * missing.
         */
        private Optional<Value> totalLength = Optional.empty();

        private Optional<Value> maxLength = Optional.empty();

        private Builder() {}

        /**
         * Copies through the public setters, so their null checks rerun, and the copy can then be
         * changed field by field before build().
         */
        public Builder from(EmptyColumnStats other) {
            type(other.getType());
            nullCount(other.getNullCount());
            totalLength(other.getTotalLength());
            maxLength(other.getMaxLength());
            return this;
        }

        @JsonSetter("type")
        public Builder type(@Nonnull ColumnType type) {
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        @JsonSetter("nullCount")
        public Builder nullCount(@Nonnull Value nullCount) {
            this.nullCount = Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP means an explicit JSON null never calls this setter, so the empty default
         * stays and the null check is not reached during deserialization.
         */
        @JsonSetter(value = "totalLength", nulls = Nulls.SKIP)
        public Builder totalLength(@Nonnull Optional<Value> totalLength) {
            this.totalLength = Preconditions.checkNotNull(totalLength, "totalLength cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a present value; only the Optional overload is bound to
         * the JSON key.
         */
        public Builder totalLength(@Nonnull Value totalLength) {
            this.totalLength = Optional.of(Preconditions.checkNotNull(totalLength, "totalLength cannot be null"));
            return this;
        }

        @JsonSetter(value = "maxLength", nulls = Nulls.SKIP)
        public Builder maxLength(@Nonnull Optional<Value> maxLength) {
            this.maxLength = Preconditions.checkNotNull(maxLength, "maxLength cannot be null");
            return this;
        }

        public Builder maxLength(@Nonnull Value maxLength) {
            this.maxLength = Optional.of(Preconditions.checkNotNull(maxLength, "maxLength cannot be null"));
            return this;
        }

        /**
         * May be called repeatedly, and each call returns a new instance from the current builder
         * state; it throws if type or nullCount is still unset.
         */
        public EmptyColumnStats build() {
            return new EmptyColumnStats(type, nullCount, totalLength, maxLength);
        }
    }
}
