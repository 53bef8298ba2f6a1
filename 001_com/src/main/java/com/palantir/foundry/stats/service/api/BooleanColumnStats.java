/*
 * An immutable record of boolean-column statistics: column type, null, true and false counts as
 * Value, and optional total and max lengths. Values are created only by the Builder, which Jackson
 * also uses for deserialization. The four required fields must be non-null. The two optional ones
 * start empty in the builder and are omitted from JSON output when absent. equals compares all six
 * fields, and hashCode is memoized after the first call.
 */
package com.palantir.foundry.stats.service.api;

import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Jackson builds instances through Builder, so incoming JSON is checked by the same setters and
 * the constructor.
 */
@JsonDeserialize(
    builder = BooleanColumnStats.Builder.class
)
public final class BooleanColumnStats {
    private final ColumnType type;

    private final Value nullCount;

    private final Value trueCount;

    private final Value falseCount;

    /**
     * Never null when built through the builder: it starts as Optional.empty() and its setters
     * reject null.
     */
    private final Optional<Value> totalLength;

    private final Optional<Value> maxLength;

    /**
     * Zero means not yet computed, so a real hash of 0 is recomputed each call. Concurrent callers
     * may each compute it and get the same value.
     */
    private int memoizedHashCode;

    private BooleanColumnStats(
            ColumnType type,
            Value nullCount,
            Value trueCount,
            Value falseCount,
            Optional<Value> totalLength,
            Optional<Value> maxLength) {
        // Checks all six fields. Through the builder, only the four required ones can be reported,
        // because the optional ones start empty and their setters refuse null.
        this.validateFields(type, nullCount, trueCount, falseCount, totalLength, maxLength);

        this.type = type;
        this.nullCount = nullCount;
        this.trueCount = trueCount;
        this.falseCount = falseCount;
        this.totalLength = totalLength;
        this.maxLength = maxLength;
    }

    @JsonProperty("type")
    public ColumnType getType() {
        return this.type;
    }

    @JsonProperty("nullCount")
    public Value getNullCount() {
        return this.nullCount;
    }

    @JsonProperty("trueCount")
    public Value getTrueCount() {
        return this.trueCount;
    }

    @JsonProperty("falseCount")
    public Value getFalseCount() {
        return this.falseCount;
    }

    /**
     * NON_ABSENT leaves the property out of the JSON when the Optional is empty, so readers see no
     * totalLength key rather than a null.
     */
    @JsonProperty("totalLength")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<Value> getTotalLength() {
        return this.totalLength;
    }

    @JsonProperty("maxLength")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<Value> getMaxLength() {
        return this.maxLength;
    }

    @java.lang.Override
    public boolean equals(java.lang.Object other) {
        return this == other || (other instanceof BooleanColumnStats && this.equalTo((BooleanColumnStats) other));
    }

    private boolean equalTo(BooleanColumnStats other) {
        // All six fields take part. The Optionals compare by content, so an empty and a present
        // totalLength make two values unequal.
        return this.type.equals(other.type) && this.nullCount.equals(other.nullCount) && this.trueCount.equals(other.trueCount) && this.falseCount.equals(other.falseCount) && this.totalLength.equals(other.totalLength) && this.maxLength.equals(other.maxLength);
    }

    @java.lang.Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            // Uses the same six fields as equalTo, so equal values hash alike.
            result = java.util.Objects.hash(this.type, this.nullCount, this.trueCount, this.falseCount, this.totalLength, this.maxLength);
            this.memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public String toString() {
        return "BooleanColumnStats{type: " + this.type + ", nullCount: " + this.nullCount + ", trueCount: " + this.trueCount + ", falseCount: " + this.falseCount + ", totalLength: " + this.totalLength + ", maxLength: " + this.maxLength + '}';
    }

    /**
     * Reports every missing field in one exception, in declaration order. Example: a builder with
     * only type set fails with missingFields [nullCount, trueCount, falseCount].
     */
    private static void validateFields(ColumnType type, Value nullCount, Value trueCount, Value falseCount, Optional<Value> totalLength, Optional<Value> maxLength) {
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, nullCount, "nullCount");
        missingFields = addFieldIfMissing(missingFields, trueCount, "trueCount");
        missingFields = addFieldIfMissing(missingFields, falseCount, "falseCount");
        missingFields = addFieldIfMissing(missingFields, totalLength, "totalLength");
        missingFields = addFieldIfMissing(missingFields, maxLength, "maxLength");

        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created lazily on the first missing field. A null return means every field was
     * present.
     */
    private static java.util.List<String> addFieldIfMissing(java.util.List<String> prev, java.lang.Object fieldValue, String fieldName) {
        java.util.List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity 6 matches the number of fields validateFields checks, so the list
                // never grows.
                missingFields = new java.util.ArrayList<>(6);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are skipped, so input with extra fields still deserializes.
     */
    @JsonIgnoreProperties(
        ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Required fields stay null until set. They are not checked here, so a missing one is
         * caught only by the constructor at build time.
         */
        private ColumnType type;

        private Value nullCount;

        private Value trueCount;

        private Value falseCount;

        /**
         * Defaults to empty so that an omitted JSON property or an unused setter leaves the field
         * absent rather than null.
         */
        private Optional<Value> totalLength = Optional.empty();

        private Optional<Value> maxLength = Optional.empty();

        private Builder() {
        }

        /**
         * Copies every field, including empty Optionals, so the result equals other until a setter
         * overrides something.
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
         * Null throws from checkNotNull at once, before build.
         */
        @JsonSetter("type")
        public Builder type(@javax.annotation.Nonnull ColumnType type) {
            this.type = com.palantir.logsafe.Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        @JsonSetter("nullCount")
        public Builder nullCount(@javax.annotation.Nonnull Value nullCount) {
            this.nullCount = com.palantir.logsafe.Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
            return this;
        }

        @JsonSetter("trueCount")
        public Builder trueCount(@javax.annotation.Nonnull Value trueCount) {
            this.trueCount = com.palantir.logsafe.Preconditions.checkNotNull(trueCount, "trueCount cannot be null");
            return this;
        }

        @JsonSetter("falseCount")
        public Builder falseCount(@javax.annotation.Nonnull Value falseCount) {
            this.falseCount = com.palantir.logsafe.Preconditions.checkNotNull(falseCount, "falseCount cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter for an explicit JSON null, so the field stays
         * empty instead of failing checkNotNull.
         */
        @JsonSetter(
            value = "totalLength",
            nulls = Nulls.SKIP
        )
        public Builder totalLength(@javax.annotation.Nonnull Optional<Value> totalLength) {
            this.totalLength = com.palantir.logsafe.Preconditions.checkNotNull(totalLength, "totalLength cannot be null");
            return this;
        }

        /**
         * Overload for callers holding a plain Value. It wraps the value in an Optional and
         * rejects null.
         */
        public Builder totalLength(@javax.annotation.Nonnull Value totalLength) {
            this.totalLength = Optional.of(com.palantir.logsafe.Preconditions.checkNotNull(totalLength, "totalLength cannot be null"));
            return this;
        }

        /**
         * Like totalLength, an explicit JSON null is skipped and the field keeps its empty
         * default.
         */
        @JsonSetter(
            value = "maxLength",
            nulls = Nulls.SKIP
        )
        public Builder maxLength(@javax.annotation.Nonnull Optional<Value> maxLength) {
            this.maxLength = com.palantir.logsafe.Preconditions.checkNotNull(maxLength, "maxLength cannot be null");
            return this;
        }

        /**
         * Wraps a non-null Value. To clear the field again, pass Optional.empty() to the other
         * overload.
         */
        public Builder maxLength(@javax.annotation.Nonnull Value maxLength) {
            this.maxLength = Optional.of(com.palantir.logsafe.Preconditions.checkNotNull(maxLength, "maxLength cannot be null"));
            return this;
        }

        /**
         * The builder checks nothing here. Every missing-field check happens in the constructor,
         * which throws SafeIllegalArgumentException.
         */
        public BooleanColumnStats build() {
            return new BooleanColumnStats(type, nullCount, trueCount, falseCount, totalLength, maxLength);
        }
    }
}
