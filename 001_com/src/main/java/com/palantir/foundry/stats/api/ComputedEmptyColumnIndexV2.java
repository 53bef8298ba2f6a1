/*
 * Holds statistics for an empty column: a required null count and optional average and maximum
 * lengths, all kept as strings. A private constructor rejects a missing nullCount, and a Builder
 * serves both callers and Jackson for JSON input. Getters omit empty optionals on output, and
 * equality is value-based with a cached hash. The of() factory is a shortcut that fills all three
 * fields at once.
 */
package com.palantir.foundry.stats.api;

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

@JsonDeserialize(builder = ComputedEmptyColumnIndexV2.Builder.class)
public
final class ComputedEmptyColumnIndexV2 {
    private final String nullCount;

    private final Optional<String> avgLength;

    private final Optional<String> maxLength;

    /**
     * Lazily filled hash cache where 0 means not computed yet, so a real hash of 0 is recomputed
     * on each call.
     */
    private int memoizedHashCode;

    private ComputedEmptyColumnIndexV2(String nullCount, Optional<String> avgLength, Optional<String> maxLength) {
        // Runs before any field is assigned. Through the builder, only nullCount can be null here,
        // since the Optional fields default to empty and their setters reject null.
        validateFields(nullCount, avgLength, maxLength);
        this.nullCount = nullCount;
        this.avgLength = avgLength;
        this.maxLength = maxLength;
    }

    @JsonProperty("nullCount")
    public String getNullCount() {
        return nullCount;
    }

    @JsonProperty("avgLength")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getAvgLength() {
        return avgLength;
    }

    @JsonProperty("maxLength")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getMaxLength() {
        return maxLength;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof ComputedEmptyColumnIndexV2 && equalTo((ComputedEmptyColumnIndexV2) other));
    }

    private boolean equalTo(ComputedEmptyColumnIndexV2 other) {
        // Compares all three fields by value, so two empty avgLength values count as equal.
        return nullCount.equals(other.nullCount) && avgLength.equals(other.avgLength) && maxLength.equals(other.maxLength);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(nullCount, avgLength, maxLength);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "ComputedEmptyColumnIndexV2{nullCount: " + nullCount + ", avgLength: " + avgLength + ", maxLength: " + maxLength + '}';
    }

    /**
     * Requires all three values: Optional.of throws on a null avgLength or maxLength, and
     * nullCount(null) fails its null check. This factory therefore cannot make an instance with
     * absent lengths; use the builder for that. For example, of("0", null, "5") throws before
     * build() runs.
     */
    public static ComputedEmptyColumnIndexV2 of(String nullCount, String avgLength, String maxLength) {
        return ComputedEmptyColumnIndexV2.builder()
            .nullCount(nullCount)
            .avgLength(Optional.of(avgLength))
            .maxLength(Optional.of(maxLength))
            .build();
    }

    private static void validateFields(String nullCount, Optional<String> avgLength, Optional<String> maxLength) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, nullCount, "nullCount");
        missingFields = addFieldIfMissing(missingFields, avgLength, "avgLength");
        missingFields = addFieldIfMissing(missingFields, maxLength, "maxLength");
        // Collects the names of all missing fields into one exception rather than stopping at the
        // first.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                "Some required fields have not been set",
                SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unless fieldValue is null. The list is created on first need with capacity 3,
     * one slot per field, so callers must keep the returned reference.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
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
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Has no default, unlike the two Optional fields, so build() fails if this is never set.
         */
        private String nullCount;

        private Optional<String> avgLength = Optional.empty();

        private Optional<String> maxLength = Optional.empty();

        private Builder() {}

        /**
         * Overwrites all three fields from other, which must not be null.
         */
        public Builder from(ComputedEmptyColumnIndexV2 other) {
            nullCount(other.getNullCount());
            avgLength(other.getAvgLength());
            maxLength(other.getMaxLength());
            return this;
        }

        /**
         * A JSON null is not skipped here, so it fails the null check rather than leaving
         * nullCount unset.
         */
        @JsonSetter("nullCount")
        public Builder nullCount(@Nonnull String nullCount) {
            this.nullCount = Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP keeps the previous value, which is empty unless set, when the JSON holds an
         * explicit null.
         */
        @JsonSetter(value = "avgLength", nulls = Nulls.SKIP)
        public Builder avgLength(@Nonnull Optional<String> avgLength) {
            this.avgLength = Preconditions.checkNotNull(avgLength, "avgLength cannot be null");
            return this;
        }

        /**
         * Wraps a non-null value; to clear the field, use the Optional overload with
         * Optional.empty().
         */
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
         * Builds a new instance from the current state. The builder can be reused or changed
         * afterward without affecting the returned object, since only references to immutable
         * Optionals and Strings are handed over.
         */
        public ComputedEmptyColumnIndexV2 build() {
            return new ComputedEmptyColumnIndexV2(nullCount, avgLength, maxLength);
        }
    }
}
