/*
 * Holds the computed statistics for one string column as an immutable value: a required nullCount
 * plus optional uniqueCount, avgLength and maxLength. Jackson deserializes it through Builder,
 * whose setters reject null and whose optional fields start empty. The private constructor
 * validates every field before assigning it. Serialization always writes nullCount and omits each
 * empty optional field.
 */
package com.palantir.foundry.stats.api;

import com.palantir.conjure.java.lib.Bytes;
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

@JsonDeserialize(builder = ComputedStringColumnIndexV2.Builder.class)
public final class ComputedStringColumnIndexV2 {
    /**
     * Required; a built instance never has it null, because validateFields rejects null.
     */
    private final String nullCount;

    private final Optional<Bytes> uniqueCount;

    private final Optional<String> avgLength;

    private final Optional<String> maxLength;

    /**
     * Cache for hashCode, where 0 means not yet computed, so a hash that really is 0 is recomputed
     * on each call.
     */
    private int memoizedHashCode;

    private ComputedStringColumnIndexV2(
            String nullCount,
            Optional<Bytes> uniqueCount,
            Optional<String> avgLength,
            Optional<String> maxLength) {
        // Runs before any assignment, so invalid input throws and no object is produced; through
        // Builder only nullCount can be missing.
        validateFields(nullCount, uniqueCount, avgLength, maxLength);
        this.nullCount = nullCount;
        this.uniqueCount = uniqueCount;
        this.avgLength = avgLength;
        this.maxLength = maxLength;
    }

    @JsonProperty("nullCount")
    public String getNullCount() {
        return nullCount;
    }

    /**
     * NON_ABSENT drops the key from JSON when the Optional is empty; avgLength and maxLength
     * behave the same.
     */
    @JsonProperty("uniqueCount")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<Bytes> getUniqueCount() {
        return uniqueCount;
    }

    @JsonProperty("avgLength")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<String> getAvgLength() {
        return avgLength;
    }

    @JsonProperty("maxLength")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<String> getMaxLength() {
        return maxLength;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof ComputedStringColumnIndexV2 && equalTo((ComputedStringColumnIndexV2) other));
    }

    private boolean equalTo(ComputedStringColumnIndexV2 other) {
        // Optional.equals treats two empties as equal and otherwise compares the held values.
        return nullCount.equals(other.nullCount)
                && uniqueCount.equals(other.uniqueCount)
                && avgLength.equals(other.avgLength)
                && maxLength.equals(other.maxLength);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(nullCount, uniqueCount, avgLength, maxLength);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "ComputedStringColumnIndexV2{" + "nullCount: " + nullCount + ", uniqueCount: " + uniqueCount + ", avgLength: " + avgLength + ", maxLength: " + maxLength + '}';
    }

    private static void validateFields(
            String nullCount,
            Optional<Bytes> uniqueCount,
            Optional<String> avgLength,
            Optional<String> maxLength) {
        // Stays null while every field is present, and the null result means valid. Example:
        // build() with no nullCount gives [nullCount] as the missingFields argument.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, nullCount, "nullCount");
        missingFields = addFieldIfMissing(missingFields, uniqueCount, "uniqueCount");
        missingFields = addFieldIfMissing(missingFields, avgLength, "avgLength");
        missingFields = addFieldIfMissing(missingFields, maxLength, "maxLength");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 4 matches the number of fields, so the list never grows.
                missingFields = new ArrayList<>(4);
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
         * No default, so build() fails unless nullCount() or from() sets it.
         */
        private String nullCount;

        private Optional<Bytes> uniqueCount = Optional.empty();

        private Optional<String> avgLength = Optional.empty();

        private Optional<String> maxLength = Optional.empty();

        private Builder() {
        }

        /**
         * Copies all four fields from other, overwriting this builder's current values.
         */
        public Builder from(ComputedStringColumnIndexV2 other) {
            nullCount(other.getNullCount());
            uniqueCount(other.getUniqueCount());
            avgLength(other.getAvgLength());
            maxLength(other.getMaxLength());
            return this;
        }

        /**
         * Without Nulls.SKIP, a JSON null here reaches the setter and fails the null check.
         */
        @JsonSetter("nullCount")
        public Builder nullCount(@Nonnull String nullCount) {
            this.nullCount = Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP means a JSON null leaves uniqueCount empty instead of throwing.
         */
        @JsonSetter(value = "uniqueCount", nulls = Nulls.SKIP)
        public Builder uniqueCount(@Nonnull Optional<Bytes> uniqueCount) {
            this.uniqueCount = Preconditions.checkNotNull(uniqueCount, "uniqueCount cannot be null");
            return this;
        }

        /**
         * Wraps a present value; a null argument throws rather than giving an empty Optional.
         */
        public Builder uniqueCount(@Nonnull Bytes uniqueCount) {
            this.uniqueCount = Optional.of(Preconditions.checkNotNull(uniqueCount, "uniqueCount cannot be null"));
            return this;
        }

        @JsonSetter(value = "avgLength", nulls = Nulls.SKIP)
        public Builder avgLength(@Nonnull Optional<String> avgLength) {
            this.avgLength = Preconditions.checkNotNull(avgLength, "avgLength cannot be null");
            return this;
        }

        public Builder avgLength(@Nonnull String avgLength) {
            this.avgLength = Optional.of(Preconditions.checkNotNull(avgLength, "avgLength cannot be null"));
            return this;
        }

        @JsonSetter(value = "maxLength", nulls = Nulls.SKIP)
        public Builder maxLength(@Nonnull Optional<String> maxLength) {
            this.maxLength = Preconditions.checkNotNull(maxLength, "maxLength cannot be null");
            return this;
        }

        public Builder maxLength(@Nonnull String maxLength) {
            this.maxLength = Optional.of(Preconditions.checkNotNull(maxLength, "maxLength cannot be null"));
            return this;
        }

        /**
         * Builds a new instance from the current fields on every call, so the builder can be
         * reused.
         */
        public ComputedStringColumnIndexV2 build() {
            return new ComputedStringColumnIndexV2(nullCount, uniqueCount, avgLength, maxLength);
        }
    }
}
