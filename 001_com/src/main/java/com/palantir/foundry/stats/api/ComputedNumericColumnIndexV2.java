/*
 * Holds the computed statistics for one numeric column as an immutable value, which Jackson reads
 * through Builder and writes through the annotated getters. Builder starts every optional field as
 * empty and rejects null in each setter. build() passes Builder's fields to the private
 * constructor, which runs validateFields before assigning anything. nullCount is the only field
 * Builder leaves null by default, so build() without it is how the constructor usually ends up
 * throwing. On output, empty optional fields are left out of the JSON, while nullCount is always
 * written.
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

/**
 * Jackson creates instances only through Builder, so JSON input gets the same null checks and the
 * same constructor validation as code that calls builder().
 */
@JsonDeserialize(builder = ComputedNumericColumnIndexV2.Builder.class)
public final class ComputedNumericColumnIndexV2 {
    /**
     * Required and held as text rather than a number; a built instance never has it null, because
     * validateFields rejects null.
     */
    private final String nullCount;

    private final Optional<String> min;

    private final Optional<String> max;

    private final Optional<String> sum;

    private final Optional<Bytes> uniqueCount;

    private final Optional<Bytes> distribution;

    private final Optional<EquiHeightHistogram> equiHeightHistogram;

    private final Optional<String> cellLength;

    /**
     * Cache for hashCode, where 0 means not yet computed; a hash that really is 0 is therefore
     * recomputed on every call.
     */
    private int memoizedHashCode;

    private ComputedNumericColumnIndexV2(
            String nullCount,
            Optional<String> min,
            Optional<String> max,
            Optional<String> sum,
            Optional<Bytes> uniqueCount,
            Optional<Bytes> distribution,
            Optional<EquiHeightHistogram> equiHeightHistogram,
            Optional<String> cellLength) {
        // Validation runs before any field is assigned, so a failing call never yields an object.
        // Since Builder defaults each optional to empty, through Builder only nullCount can be
        // reported here.
        validateFields(nullCount, min, max, sum, uniqueCount, distribution, equiHeightHistogram, cellLength);
        this.nullCount = nullCount;
        this.min = min;
        this.max = max;
        this.sum = sum;
        this.uniqueCount = uniqueCount;
        this.distribution = distribution;
        this.equiHeightHistogram = equiHeightHistogram;
        this.cellLength = cellLength;
    }

    @JsonProperty("nullCount")
    public String getNullCount() {
        return nullCount;
    }

    /**
     * NON_ABSENT makes Jackson omit the property when the Optional is empty, so the JSON has no
     * min key rather than a null one. Each optional getter below works the same way.
     */
    @JsonProperty("min")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<String> getMin() {
        return min;
    }

    @JsonProperty("max")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<String> getMax() {
        return max;
    }

    @JsonProperty("sum")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<String> getSum() {
        return sum;
    }

    @JsonProperty("uniqueCount")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<Bytes> getUniqueCount() {
        return uniqueCount;
    }

    @JsonProperty("distribution")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<Bytes> getDistribution() {
        return distribution;
    }

    @JsonProperty("equiHeightHistogram")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<EquiHeightHistogram> getEquiHeightHistogram() {
        return equiHeightHistogram;
    }

    @JsonProperty("cellLength")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<String> getCellLength() {
        return cellLength;
    }

    @Override
    public boolean equals(Object other) {
        // The identity check is a shortcut. instanceof also returns false for null, and because
        // the class is final, no subclass can make equality asymmetric.
        return this == other || (other instanceof ComputedNumericColumnIndexV2 && equalTo((ComputedNumericColumnIndexV2) other));
    }

    private boolean equalTo(ComputedNumericColumnIndexV2 other) {
        // Compares every field with its own equals; Optional.equals is true when both are empty or
        // both hold equal values.
        return nullCount.equals(other.nullCount)
                && min.equals(other.min)
                && max.equals(other.max)
                && sum.equals(other.sum)
                && uniqueCount.equals(other.uniqueCount)
                && distribution.equals(other.distribution)
                && equiHeightHistogram.equals(other.equiHeightHistogram)
                && cellLength.equals(other.cellLength);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(nullCount, min, max, sum, uniqueCount, distribution, equiHeightHistogram, cellLength);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // Optional fields print in Optional's own form, for example "min: Optional[5]" or "min:
        // Optional.empty".
        return "ComputedNumericColumnIndexV2{" + "nullCount: " + nullCount + ", min: " + min + ", max: " + max + ", sum: " + sum + ", uniqueCount: " + uniqueCount + ", distribution: " + distribution + ", equiHeightHistogram: " + equiHeightHistogram + ", cellLength: " + cellLength + '}';
    }

    private static void validateFields(
            String nullCount,
            Optional<String> min,
            Optional<String> max,
            Optional<String> sum,
            Optional<Bytes> uniqueCount,
            Optional<Bytes> distribution,
            Optional<EquiHeightHistogram> equiHeightHistogram,
            Optional<String> cellLength) {
        // Stays null until a missing field is found, so when every field is present no list is
        // allocated and the null result means valid.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, nullCount, "nullCount");
        missingFields = addFieldIfMissing(missingFields, min, "min");
        missingFields = addFieldIfMissing(missingFields, max, "max");
        missingFields = addFieldIfMissing(missingFields, sum, "sum");
        missingFields = addFieldIfMissing(missingFields, uniqueCount, "uniqueCount");
        missingFields = addFieldIfMissing(missingFields, distribution, "distribution");
        missingFields = addFieldIfMissing(missingFields, equiHeightHistogram, "equiHeightHistogram");
        missingFields = addFieldIfMissing(missingFields, cellLength, "cellLength");
        // Example: build() on a fresh Builder leaves only nullCount null, so the list is
        // [nullCount] and is attached to the exception as the missingFields argument.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when fieldValue is present. Otherwise it appends fieldName, creating
     * the list on first use with room for all eight fields.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(8);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are ignored, so input carrying extra keys still deserializes.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Has no default, unlike the optional fields, so build() fails unless nullCount() or
         * from() has set it.
         */
        private String nullCount;

        private Optional<String> min = Optional.empty();

        private Optional<String> max = Optional.empty();

        private Optional<String> sum = Optional.empty();

        private Optional<Bytes> uniqueCount = Optional.empty();

        private Optional<Bytes> distribution = Optional.empty();

        private Optional<EquiHeightHistogram> equiHeightHistogram = Optional.empty();

        private Optional<String> cellLength = Optional.empty();

        private Builder() {
        }

        /**
         * Overwrites every field of this builder with other's values, so a copy can be changed
         * field by field before build(). other.getNullCount() is non-null because other passed
         * validation.
         */
        public Builder from(ComputedNumericColumnIndexV2 other) {
            nullCount(other.getNullCount());
            min(other.getMin());
            max(other.getMax());
            sum(other.getSum());
            uniqueCount(other.getUniqueCount());
            distribution(other.getDistribution());
            equiHeightHistogram(other.getEquiHeightHistogram());
            cellLength(other.getCellLength());
            return this;
        }

        /**
         * A plain JsonSetter without Nulls.SKIP, so a JSON null for nullCount reaches this setter
         * and fails the null check.
         */
        @JsonSetter("nullCount")
        public Builder nullCount(@Nonnull String nullCount) {
            this.nullCount = Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, Jackson skips this setter on a JSON null and min stays empty instead of
         * failing the null check; an absent key has the same result.
         */
        @JsonSetter(value = "min", nulls = Nulls.SKIP)
        public Builder min(@Nonnull Optional<String> min) {
            this.min = Preconditions.checkNotNull(min, "min cannot be null");
            return this;
        }

        /**
         * Overload that wraps a present value; a null argument throws rather than giving an empty
         * Optional.
         */
        public Builder min(@Nonnull String min) {
            this.min = Optional.of(Preconditions.checkNotNull(min, "min cannot be null"));
            return this;
        }

        @JsonSetter(value = "max", nulls = Nulls.SKIP)
        public Builder max(@Nonnull Optional<String> max) {
            this.max = Preconditions.checkNotNull(max, "max cannot be null");
            return this;
        }

        public Builder max(@Nonnull String max) {
            this.max = Optional.of(Preconditions.checkNotNull(max, "max cannot be null"));
            return this;
        }

        @JsonSetter(value = "sum", nulls = Nulls.SKIP)
        public Builder sum(@Nonnull Optional<String> sum) {
            this.sum = Preconditions.checkNotNull(sum, "sum cannot be null");
            return this;
        }

        public Builder sum(@Nonnull String sum) {
            this.sum = Optional.of(Preconditions.checkNotNull(sum, "sum cannot be null"));
            return this;
        }

        @JsonSetter(value = "uniqueCount", nulls = Nulls.SKIP)
        public Builder uniqueCount(@Nonnull Optional<Bytes> uniqueCount) {
            this.uniqueCount = Preconditions.checkNotNull(uniqueCount, "uniqueCount cannot be null");
            return this;
        }

        public Builder uniqueCount(@Nonnull Bytes uniqueCount) {
            this.uniqueCount = Optional.of(Preconditions.checkNotNull(uniqueCount, "uniqueCount cannot be null"));
            return this;
        }

        @JsonSetter(value = "distribution", nulls = Nulls.SKIP)
        public Builder distribution(@Nonnull Optional<Bytes> distribution) {
            this.distribution = Preconditions.checkNotNull(distribution, "distribution cannot be null");
            return this;
        }

        public Builder distribution(@Nonnull Bytes distribution) {
            this.distribution = Optional.of(Preconditions.checkNotNull(distribution, "distribution cannot be null"));
            return this;
        }

        @JsonSetter(value = "equiHeightHistogram", nulls = Nulls.SKIP)
        public Builder equiHeightHistogram(@Nonnull Optional<EquiHeightHistogram> equiHeightHistogram) {
            this.equiHeightHistogram = Preconditions.checkNotNull(equiHeightHistogram, "equiHeightHistogram cannot be null");
            return this;
        }

        public Builder equiHeightHistogram(@Nonnull EquiHeightHistogram equiHeightHistogram) {
            this.equiHeightHistogram = Optional.of(Preconditions.checkNotNull(equiHeightHistogram, "equiHeightHistogram cannot be null"));
            return this;
        }

        @JsonSetter(value = "cellLength", nulls = Nulls.SKIP)
        public Builder cellLength(@Nonnull Optional<String> cellLength) {
            this.cellLength = Preconditions.checkNotNull(cellLength, "cellLength cannot be null");
            return this;
        }

        public Builder cellLength(@Nonnull String cellLength) {
            this.cellLength = Optional.of(Preconditions.checkNotNull(cellLength, "cellLength cannot be null"));
            return this;
        }

        /**
         * Each call creates a new instance from the current fields, so the builder can be changed
         * and built again.
         */
        public ComputedNumericColumnIndexV2 build() {
            return new ComputedNumericColumnIndexV2(nullCount, min, max, sum, uniqueCount, distribution, equiHeightHistogram, cellLength);
        }
    }
}
