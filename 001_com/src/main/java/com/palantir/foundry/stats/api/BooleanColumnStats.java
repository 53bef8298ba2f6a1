/*
 * Holds the statistics reported for a boolean column: its type, null, true and false counts, and
 * an optional total and maximum length. Instances are made only through the nested Builder, which
 * Jackson also uses for deserialization. build passes every field to the constructor, where
 * validateFields rejects any that is still null, so a constructed object never holds a null field.
 * Optional fields default to empty in the builder, so only the four required fields can be
 * reported as missing. The hash code is computed lazily and cached.
 */
package com.palantir.foundry.stats.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Stats of a column with the {@code BOOLEAN} type.
 */
@JsonDeserialize(builder = BooleanColumnStats.Builder.class)
public final class BooleanColumnStats {
    private final com.palantir.foundry.stats.api.ColumnType type;

    private final com.palantir.foundry.stats.api.Value nullCount;

    private final com.palantir.foundry.stats.api.Value trueCount;

    private final com.palantir.foundry.stats.api.Value falseCount;

    private final Optional<com.palantir.foundry.stats.api.Value> totalLength;

    private final Optional<com.palantir.foundry.stats.api.Value> maxLength;

    /**
     * Caches hashCode, with 0 meaning not yet computed, so a hash that really equals 0 is
     * recomputed on every call; it is volatile so that a value written by one thread is visible to
     * others.
     */
    private volatile int memoizedHashCode;

    private BooleanColumnStats(
            com.palantir.foundry.stats.api.ColumnType type,
            com.palantir.foundry.stats.api.Value nullCount,
            com.palantir.foundry.stats.api.Value trueCount,
            com.palantir.foundry.stats.api.Value falseCount,
            Optional<com.palantir.foundry.stats.api.Value> totalLength,
            Optional<com.palantir.foundry.stats.api.Value> maxLength) {
        validateFields(type, nullCount, trueCount, falseCount, totalLength, maxLength);
        this.type = type;
        this.nullCount = nullCount;
        this.trueCount = trueCount;
        this.falseCount = falseCount;
        this.totalLength = totalLength;
        this.maxLength = maxLength;
    }

    @JsonProperty("type")
    public com.palantir.foundry.stats.api.ColumnType getType() {
        return type;
    }

    @JsonProperty("nullCount")
    public com.palantir.foundry.stats.api.Value getNullCount() {
        return nullCount;
    }

    @JsonProperty("trueCount")
    public com.palantir.foundry.stats.api.Value getTrueCount() {
        return trueCount;
    }

    @JsonProperty("falseCount")
    public com.palantir.foundry.stats.api.Value getFalseCount() {
        return falseCount;
    }

    @JsonProperty("totalLength")
    public Optional<com.palantir.foundry.stats.api.Value> getTotalLength() {
        return totalLength;
    }

    @JsonProperty("maxLength")
    public Optional<com.palantir.foundry.stats.api.Value> getMaxLength() {
        return maxLength;
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof BooleanColumnStats && equalTo((BooleanColumnStats) other));
    }

    /**
     * Fields are compared with equals directly because the constructor guarantees none is null; an
     * absent Optional only equals another absent Optional.
     */
    private boolean equalTo(BooleanColumnStats other) {
        return type.equals(other.type)
                && nullCount.equals(other.nullCount)
                && trueCount.equals(other.trueCount)
                && falseCount.equals(other.falseCount)
                && totalLength.equals(other.totalLength)
                && maxLength.equals(other.maxLength);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local so the zero check and the return use the same value.
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(
                    type,
                    nullCount,
                    trueCount,
                    falseCount,
                    totalLength,
                    maxLength);
            memoizedHashCode = result;
        }
        return result;
    }

    /**
     * Optional fields print through Optional.toString, for example Optional.empty when absent.
     */
    @Override
    public String toString() {
        return "BooleanColumnStats{"
                + "type: " + type
                + ", nullCount: " + nullCount
                + ", trueCount: " + trueCount
                + ", falseCount: " + falseCount
                + ", totalLength: " + totalLength
                + ", maxLength: " + maxLength
                + '}';
    }

    /**
     * Checks every field before throwing, so a single exception names all missing fields at once;
     * for example, a builder given only type fails listing nullCount, trueCount and falseCount.
     */
    private static void validateFields(
            com.palantir.foundry.stats.api.ColumnType type,
            com.palantir.foundry.stats.api.Value nullCount,
            com.palantir.foundry.stats.api.Value trueCount,
            com.palantir.foundry.stats.api.Value falseCount,
            Optional<com.palantir.foundry.stats.api.Value> totalLength,
            Optional<com.palantir.foundry.stats.api.Value> maxLength) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, nullCount, "nullCount");
        missingFields = addFieldIfMissing(missingFields, trueCount, "trueCount");
        missingFields = addFieldIfMissing(missingFields, falseCount, "falseCount");
        missingFields = addFieldIfMissing(missingFields, totalLength, "totalLength");
        missingFields = addFieldIfMissing(missingFields, maxLength, "maxLength");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only when the first missing field is found and otherwise returns null, so
     * the all-present case creates nothing; the capacity 6 matches the number of fields checked.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(6);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are ignored rather than failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Required fields start null and stay so until set; build then fails in validateFields if
         * any is still unset.
         */
        private com.palantir.foundry.stats.api.ColumnType type;

        private com.palantir.foundry.stats.api.Value nullCount;

        private com.palantir.foundry.stats.api.Value trueCount;

        private com.palantir.foundry.stats.api.Value falseCount;

        /**
         * Optional fields start empty, so leaving them out is allowed.
         */
        private Optional<com.palantir.foundry.stats.api.Value> totalLength = Optional.empty();

        private Optional<com.palantir.foundry.stats.api.Value> maxLength = Optional.empty();

        private Builder() {}

        /**
         * Copies all six values from an existing instance so a caller can change one field and
         * rebuild; setters called afterwards overwrite the copied values.
         */
        public Builder from(BooleanColumnStats other) {
            type(other.getType());
            nullCount(other.getNullCount());
            trueCount(other.getTrueCount());
            falseCount(other.getFalseCount());
            totalLength(other.getTotalLength());
            maxLength(other.getMaxLength());
            return this;
        }

        /**
         * Each required setter rejects null at once, so a bad value fails at the call site rather
         * than at build time.
         */
        @JsonSetter("type")
        public Builder type(com.palantir.foundry.stats.api.ColumnType type) {
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        @JsonSetter("nullCount")
        public Builder nullCount(com.palantir.foundry.stats.api.Value nullCount) {
            this.nullCount = Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
            return this;
        }

        @JsonSetter("trueCount")
        public Builder trueCount(com.palantir.foundry.stats.api.Value trueCount) {
            this.trueCount = Preconditions.checkNotNull(trueCount, "trueCount cannot be null");
            return this;
        }

        @JsonSetter("falseCount")
        public Builder falseCount(com.palantir.foundry.stats.api.Value falseCount) {
            this.falseCount = Preconditions.checkNotNull(falseCount, "falseCount cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter on a JSON null, leaving the field empty; an
         * explicit null Optional passed from Java code still throws.
         */
        @JsonSetter(value = "totalLength", nulls = Nulls.SKIP)
        public Builder totalLength(Optional<com.palantir.foundry.stats.api.Value> totalLength) {
            this.totalLength = Preconditions.checkNotNull(totalLength, "totalLength cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a present value; passing null throws instead of
         * producing an empty Optional.
         */
        public Builder totalLength(com.palantir.foundry.stats.api.Value totalLength) {
            this.totalLength = Optional.of(Preconditions.checkNotNull(totalLength, "totalLength cannot be null"));
            return this;
        }

        @JsonSetter(value = "maxLength", nulls = Nulls.SKIP)
        public Builder maxLength(Optional<com.palantir.foundry.stats.api.Value> maxLength) {
            this.maxLength = Preconditions.checkNotNull(maxLength, "maxLength cannot be null");
            return this;
        }

        public Builder maxLength(com.palantir.foundry.stats.api.Value maxLength) {
            this.maxLength = Optional.of(Preconditions.checkNotNull(maxLength, "maxLength cannot be null"));
            return this;
        }

        /**
         * May be called more than once; each call constructs a new instance from the current
         * builder state and runs the same validation.
         */
        public BooleanColumnStats build() {
            return new BooleanColumnStats(type, nullCount, trueCount, falseCount, totalLength, maxLength);
        }
    }
}
