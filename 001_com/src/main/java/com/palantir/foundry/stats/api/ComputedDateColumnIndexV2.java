/*
 * Holds one immutable set of statistics for a date column: a required null count plus optional
 * min, max, cell length, histogram, and two byte-valued entries for unique count and distribution.
 * Instances come only from Builder.build(), which Jackson also uses when reading JSON, so
 * deserialized and hand-built objects pass the same null checks in the constructor. Getters feed
 * Jackson on write, and empty optionals are left out of the output. Equality, hashing and toString
 * all cover the same seven fields in the same order.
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

@JsonDeserialize(builder = ComputedDateColumnIndexV2.Builder.class)
public
final class ComputedDateColumnIndexV2 {
    /**
     * Required field: the builder gives it no default, so forgetting to set it makes build() fail.
     */
    private final String nullCount;

    private final Optional<String> min;

    private final Optional<String> max;

    private final Optional<Bytes> uniqueCount;

    private final Optional<Bytes> distribution;

    private final Optional<EquiHeightHistogram> equiHeightHistogram;

    private final Optional<String> cellLength;

    /**
     * Cache for hashCode(), where 0 means not yet computed; it is not final because it is filled
     * in lazily after construction.
     */
    private int memoizedHashCode;

    private ComputedDateColumnIndexV2(
            String nullCount,
            Optional<String> min,
            Optional<String> max,
            Optional<Bytes> uniqueCount,
            Optional<Bytes> distribution,
            Optional<EquiHeightHistogram> equiHeightHistogram,
            Optional<String> cellLength) {
        // Validation runs before any assignment, so a half-built object is never created. With the
        // builder's empty defaults and null-rejecting setters, nullCount is the only field that
        // can actually be reported missing here.
        validateFields(nullCount, min, max, uniqueCount, distribution, equiHeightHistogram, cellLength);
        this.nullCount = nullCount;
        this.min = min;
        this.max = max;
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
     * NON_ABSENT drops the key entirely when the Optional is empty, rather than writing null.
     */
    @JsonProperty("min")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getMin() {
        return min;
    }

    @JsonProperty("max")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getMax() {
        return max;
    }

    @JsonProperty("uniqueCount")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<Bytes> getUniqueCount() {
        return uniqueCount;
    }

    @JsonProperty("distribution")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<Bytes> getDistribution() {
        return distribution;
    }

    @JsonProperty("equiHeightHistogram")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<EquiHeightHistogram> getEquiHeightHistogram() {
        return equiHeightHistogram;
    }

    @JsonProperty("cellLength")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<String> getCellLength() {
        return cellLength;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof ComputedDateColumnIndexV2 && equalTo((ComputedDateColumnIndexV2) other));
    }

    private boolean equalTo(ComputedDateColumnIndexV2 other) {
        // Compares field by field. Optional.equals treats two empty values as equal and otherwise
        // compares their contents, so two instances built from the same inputs are equal.
        return nullCount.equals(other.nullCount) && min.equals(other.min) && max.equals(other.max) && uniqueCount.equals(other.uniqueCount) && distribution.equals(other.distribution) && equiHeightHistogram.equals(other.equiHeightHistogram) && cellLength.equals(other.cellLength);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local. If the computed hash happens to be 0, it is
        // recomputed on each call, since 0 is the not-yet-computed marker. Recomputing from
        // immutable fields always yields the same value, so concurrent first calls store the same
        // result.
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(nullCount, min, max, uniqueCount, distribution, equiHeightHistogram, cellLength);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "ComputedDateColumnIndexV2{nullCount: " + nullCount + ", min: " + min + ", max: " + max + ", uniqueCount: " + uniqueCount + ", distribution: " + distribution + ", equiHeightHistogram: " + equiHeightHistogram + ", cellLength: " + cellLength + '}';
    }

    private static void validateFields(String nullCount,
            Optional<String> min,
            Optional<String> max,
            Optional<Bytes> uniqueCount,
            Optional<Bytes> distribution,
            Optional<EquiHeightHistogram> equiHeightHistogram,
            Optional<String> cellLength) {
        // The list stays null until something is missing, so the all-present path allocates
        // nothing. For example, a builder with only min set yields missingFields = ["nullCount"].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, nullCount, "nullCount");
        missingFields = addFieldIfMissing(missingFields, min, "min");
        missingFields = addFieldIfMissing(missingFields, max, "max");
        missingFields = addFieldIfMissing(missingFields, uniqueCount, "uniqueCount");
        missingFields = addFieldIfMissing(missingFields, distribution, "distribution");
        missingFields = addFieldIfMissing(missingFields, equiHeightHistogram, "equiHeightHistogram");
        missingFields = addFieldIfMissing(missingFields, cellLength, "cellLength");
        if (missingFields != null) {
            // Reports every missing name in one exception rather than stopping at the first,
            // attaching the list as a named argument.
            throw new SafeIllegalArgumentException(
                "Some required fields have not been set",
                SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName when fieldValue is null, creating the list on first use with room for all
     * seven fields. Otherwise it returns prev unchanged, so callers must reassign the result as
     * validateFields does.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(7);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are ignored, so payloads carrying extra keys still deserialize.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Starts null, unlike the Optional fields, which start empty; this is what lets build()
         * detect a missing nullCount.
         */
        private String nullCount;

        private Optional<String> min = Optional.empty();

        private Optional<String> max = Optional.empty();

        private Optional<Bytes> uniqueCount = Optional.empty();

        private Optional<Bytes> distribution = Optional.empty();

        private Optional<EquiHeightHistogram> equiHeightHistogram = Optional.empty();

        private Optional<String> cellLength = Optional.empty();

        private Builder() {}

        /**
         * Copies all seven fields from other through the setters, overwriting whatever this
         * builder already holds. Other must be non-null. This is the way to make an altered copy
         * of an existing instance.
         */
        public Builder from(ComputedDateColumnIndexV2 other) {
            nullCount(other.getNullCount());
            min(other.getMin());
            max(other.getMax());
            uniqueCount(other.getUniqueCount());
            distribution(other.getDistribution());
            equiHeightHistogram(other.getEquiHeightHistogram());
            cellLength(other.getCellLength());
            return this;
        }

        /**
         * There is no Nulls.SKIP here, so an explicit JSON null reaches checkNotNull and fails
         * instead of leaving the field unset.
         */
        @JsonSetter("nullCount")
        public Builder nullCount(@Nonnull String nullCount) {
            this.nullCount = Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson ignore an explicit JSON null, leaving min at its current value,
         * which is empty by default. A Java null passed directly still throws.
         */
        @JsonSetter(value = "min", nulls = Nulls.SKIP)
        public Builder min(@Nonnull Optional<String> min) {
            this.min = Preconditions.checkNotNull(min, "min cannot be null");
            return this;
        }

        /**
         * Wraps a non-null value in Optional.of. This overload cannot clear min; for that, pass
         * Optional.empty() to the Optional form.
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
         * Each call creates a new instance from the current builder state, so one builder can
         * produce several objects. It fails with the list of missing fields if nullCount was never
         * set.
         */
        public ComputedDateColumnIndexV2 build() {
            return new ComputedDateColumnIndexV2(nullCount, min, max, uniqueCount, distribution, equiHeightHistogram, cellLength);
        }
    }
}
