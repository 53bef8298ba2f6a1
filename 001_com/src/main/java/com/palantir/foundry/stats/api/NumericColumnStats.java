/*
 * Holds a column's statistics as an immutable value of fourteen fields: type, nullCount and
 * uniqueCount are required, two lists and a set default to empty, and eight Optional values
 * default to empty. Jackson serializes it through the annotated getters and deserializes it
 * through the nested Builder, which accumulates values in mutable collections. build hands them to
 * the private constructor, which rejects any null and stores unmodifiable copies. Because every
 * instance passes through that constructor, equals, hashCode and toString use each field without
 * null checks.
 */
package com.palantir.foundry.stats.api;

import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = NumericColumnStats.Builder.class)
public final class NumericColumnStats {
    private final ColumnType type;

    private final Value nullCount;

    private final Value uniqueCount;

    /**
     * Order matters here: equals compares this list element by element in sequence.
     */
    private final List<ValueFrequency> frequentItems;

    /**
     * Absence is Optional.empty() rather than null, and the constructor rejects a null Optional.
     */
    private final Optional<Value> min;

    private final Optional<Value> max;

    private final Optional<Value> median;

    private final Optional<Value> sum;

    private final Optional<Value> mean;

    private final Optional<Value> variance;

    private final List<ProbabilityInterval> distribution;

    /**
     * Stored as a LinkedHashSet copy, so duplicates are gone and iteration follows first
     * insertion, yet equals ignores order.
     */
    private final Set<String> sampleUniqueItems;

    private final Optional<Value> totalLength;

    private final Optional<Value> maxLength;

    /**
     * Volatile so a hash computed on one thread is visible to others; a race only recomputes the
     * same value. As 0 marks not computed, a hash of exactly 0 is recomputed on each call.
     */
    private volatile int memoizedHashCode;

    private NumericColumnStats(
            ColumnType type,
            Value nullCount,
            Value uniqueCount,
            List<ValueFrequency> frequentItems,
            Optional<Value> min,
            Optional<Value> max,
            Optional<Value> median,
            Optional<Value> sum,
            Optional<Value> mean,
            Optional<Value> variance,
            List<ProbabilityInterval> distribution,
            Set<String> sampleUniqueItems,
            Optional<Value> totalLength,
            Optional<Value> maxLength) {
        // Checks every field before any is stored, so the copies below never receive a null
        // collection.
        validateFields(type, nullCount, uniqueCount, frequentItems, min, max, median, sum, mean, variance, distribution
                , sampleUniqueItems, totalLength, maxLength);
        this.type = type;
        this.nullCount = nullCount;
        this.uniqueCount = uniqueCount;
        // Copying detaches the list from the builder, so later builder calls cannot change this
        // instance, and the unmodifiable wrapper makes mutation through the getter throw
        // UnsupportedOperationException.
        this.frequentItems = Collections.unmodifiableList(new ArrayList<>(frequentItems));
        this.min = min;
        this.max = max;
        this.median = median;
        this.sum = sum;
        this.mean = mean;
        this.variance = variance;
        this.distribution = Collections.unmodifiableList(new ArrayList<>(distribution));
        // Copying into a new LinkedHashSet keeps the builder's insertion order in the stored set
        // and hence in toString.
        this.sampleUniqueItems = Collections.unmodifiableSet(new LinkedHashSet<>(sampleUniqueItems));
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

    @JsonProperty("uniqueCount")
    public Value getUniqueCount() {
        return uniqueCount;
    }

    @JsonProperty("frequentItems")
    public List<ValueFrequency> getFrequentItems() {
        return frequentItems;
    }

    @JsonProperty("min")
    public Optional<Value> getMin() {
        return min;
    }

    @JsonProperty("max")
    public Optional<Value> getMax() {
        return max;
    }

    @JsonProperty("median")
    public Optional<Value> getMedian() {
        return median;
    }

    @JsonProperty("sum")
    public Optional<Value> getSum() {
        return sum;
    }

    @JsonProperty("mean")
    public Optional<Value> getMean() {
        return mean;
    }

    @JsonProperty("variance")
    public Optional<Value> getVariance() {
        return variance;
    }

    @JsonProperty("distribution")
    public List<ProbabilityInterval> getDistribution() {
        return distribution;
    }

    @JsonProperty("sampleUniqueItems")
    public Set<String> getSampleUniqueItems() {
        return sampleUniqueItems;
    }

    @JsonProperty("totalLength")
    public Optional<Value> getTotalLength() {
        return totalLength;
    }

    @JsonProperty("maxLength")
    public Optional<Value> getMaxLength() {
        return maxLength;
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof NumericColumnStats && equalTo((NumericColumnStats) other));
    }

    private boolean equalTo(NumericColumnStats other) {
        // Optional.equals compares contents, so two empty fields are equal and two present ones
        // compare their Values. The lists compare in order while the set ignores order, which
        // matches the hash codes below.
        return type.equals(other.type)
                && nullCount.equals(other.nullCount)
                && uniqueCount.equals(other.uniqueCount)
                && frequentItems.equals(other.frequentItems)
                && min.equals(other.min)
                && max.equals(other.max)
                && median.equals(other.median)
                && sum.equals(other.sum)
                && mean.equals(other.mean)
                && variance.equals(other.variance)
                && distribution.equals(other.distribution)
                && sampleUniqueItems.equals(other.sampleUniqueItems)
                && totalLength.equals(other.totalLength)
                && maxLength.equals(other.maxLength);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Objects.hash uses each collection's own hashCode, order-dependent for the lists and
            // order-independent for the set, consistent with equalTo.
            result = Objects.hash(type, nullCount, uniqueCount, frequentItems, min, max, median, sum, mean, variance,
                    distribution, sampleUniqueItems, totalLength, maxLength);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints whole collections, so the string grows with the number of frequent items,
        // intervals and sample items.
        return "NumericColumnStats{"
                + "type: " + type
                + ", nullCount: " + nullCount
                + ", uniqueCount: " + uniqueCount
                + ", frequentItems: " + frequentItems
                + ", min: " + min
                + ", max: " + max
                + ", median: " + median
                + ", sum: " + sum
                + ", mean: " + mean
                + ", variance: " + variance
                + ", distribution: " + distribution
                + ", sampleUniqueItems: " + sampleUniqueItems
                + ", totalLength: " + totalLength
                + ", maxLength: " + maxLength
                + '}';
    }

    private static void validateFields(
            ColumnType type,
            Value nullCount,
            Value uniqueCount,
            List<ValueFrequency> frequentItems,
            Optional<Value> min,
            Optional<Value> max,
            Optional<Value> median,
            Optional<Value> sum,
            Optional<Value> mean,
            Optional<Value> variance,
            List<ProbabilityInterval> distribution,
            Set<String> sampleUniqueItems,
            Optional<Value> totalLength,
            Optional<Value> maxLength) {
        // Through the builder, only type, nullCount and uniqueCount can reach here as null, since
        // the rest start with non-null defaults and their setters reject null. For example, a
        // builder with only type set fails with missingFields [nullCount, uniqueCount].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, nullCount, "nullCount");
        missingFields = addFieldIfMissing(missingFields, uniqueCount, "uniqueCount");
        missingFields = addFieldIfMissing(missingFields, frequentItems, "frequentItems");
        missingFields = addFieldIfMissing(missingFields, min, "min");
        missingFields = addFieldIfMissing(missingFields, max, "max");
        missingFields = addFieldIfMissing(missingFields, median, "median");
        missingFields = addFieldIfMissing(missingFields, sum, "sum");
        missingFields = addFieldIfMissing(missingFields, mean, "mean");
        missingFields = addFieldIfMissing(missingFields, variance, "variance");
        missingFields = addFieldIfMissing(missingFields, distribution, "distribution");
        missingFields = addFieldIfMissing(missingFields, sampleUniqueItems, "sampleUniqueItems");
        missingFields = addFieldIfMissing(missingFields, totalLength, "totalLength");
        missingFields = addFieldIfMissing(missingFields, maxLength, "maxLength");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                "Some required fields have not been set",
                SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 14 equals the number of fields checked, so the list never grows.
                missingFields = new ArrayList<>(14);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * No default, so type, nullCount and uniqueCount must each be set before build or it
         * throws.
         */
        private ColumnType type;

        private Value nullCount;

        private Value uniqueCount;

        /**
         * Mutable accumulator: the Iterable setter replaces its contents, while the addAll and
         * single-element methods append.
         */
        private List<ValueFrequency> frequentItems = new ArrayList<>();

        /**
         * Optional fields start empty, so leaving them unset is valid.
         */
        private Optional<Value> min = Optional.empty();

        private Optional<Value> max = Optional.empty();

        private Optional<Value> median = Optional.empty();

        private Optional<Value> sum = Optional.empty();

        private Optional<Value> mean = Optional.empty();

        private Optional<Value> variance = Optional.empty();

        private List<ProbabilityInterval> distribution = new ArrayList<>();

        private Set<String> sampleUniqueItems = new LinkedHashSet<>();

        private Optional<Value> totalLength = Optional.empty();

        private Optional<Value> maxLength = Optional.empty();

        private Builder() {}

        /**
         * Overwrites every field, clearing and refilling the collections, so earlier builder state
         * is not kept. The source returns its own unmodifiable copies, so clearing the builder's
         * list leaves them untouched.
         */
        public Builder from(NumericColumnStats other) {
            type(other.getType());
            nullCount(other.getNullCount());
            uniqueCount(other.getUniqueCount());
            frequentItems(other.getFrequentItems());
            min(other.getMin());
            max(other.getMax());
            median(other.getMedian());
            sum(other.getSum());
            mean(other.getMean());
            variance(other.getVariance());
            distribution(other.getDistribution());
            sampleUniqueItems(other.getSampleUniqueItems());
            totalLength(other.getTotalLength());
            maxLength(other.getMaxLength());
            return this;
        }

        @JsonSetter(value = "type")
        public Builder type(ColumnType type) {
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        @JsonSetter(value = "nullCount")
        public Builder nullCount(Value nullCount) {
            this.nullCount = Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
            return this;
        }

        @JsonSetter(value = "uniqueCount")
        public Builder uniqueCount(Value uniqueCount) {
            this.uniqueCount = Preconditions.checkNotNull(uniqueCount, "uniqueCount cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null leaves the list as it is instead of passing null here.
         * Clearing first makes this a replace: frequentItems([x]) then frequentItems([y]) leaves
         * [y].
         */
        @JsonSetter(value = "frequentItems", nulls = Nulls.SKIP)
        public Builder frequentItems(Iterable<ValueFrequency> frequentItems) {
            this.frequentItems.clear();
            ConjureCollections.addAll(this.frequentItems, Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        /**
         * Appends without clearing: frequentItems([x]) then addAllFrequentItems([y]) leaves [x,
         * y].
         */
        public Builder addAllFrequentItems(Iterable<ValueFrequency> frequentItems) {
            ConjureCollections.addAll(this.frequentItems, Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        /**
         * Appends one item, so repeated calls build the list in call order.
         */
        public Builder frequentItems(ValueFrequency frequentItems) {
            this.frequentItems.add(frequentItems);
            return this;
        }

        /**
         * Takes the Optional itself, so passing Optional.empty() clears a value set earlier, while
         * null is rejected.
         */
        @JsonSetter(value = "min", nulls = Nulls.SKIP)
        public Builder min(Optional<Value> min) {
            this.min = Preconditions.checkNotNull(min, "min cannot be null");
            return this;
        }

        /**
         * Wraps a present value; to clear it again use the Optional overload.
         */
        public Builder min(Value min) {
            this.min = Optional.of(Preconditions.checkNotNull(min, "min cannot be null"));
            return this;
        }

        @JsonSetter(value = "max", nulls = Nulls.SKIP)
        public Builder max(Optional<Value> max) {
            this.max = Preconditions.checkNotNull(max, "max cannot be null");
            return this;
        }

        public Builder max(Value max) {
            this.max = Optional.of(Preconditions.checkNotNull(max, "max cannot be null"));
            return this;
        }

        @JsonSetter(value = "median", nulls = Nulls.SKIP)
        public Builder median(Optional<Value> median) {
            this.median = Preconditions.checkNotNull(median, "median cannot be null");
            return this;
        }

        public Builder median(Value median) {
            this.median = Optional.of(Preconditions.checkNotNull(median, "median cannot be null"));
            return this;
        }

        @JsonSetter(value = "sum", nulls = Nulls.SKIP)
        public Builder sum(Optional<Value> sum) {
            this.sum = Preconditions.checkNotNull(sum, "sum cannot be null");
            return this;
        }

        public Builder sum(Value sum) {
            this.sum = Optional.of(Preconditions.checkNotNull(sum, "sum cannot be null"));
            return this;
        }

        @JsonSetter(value = "mean", nulls = Nulls.SKIP)
        public Builder mean(Optional<Value> mean) {
            this.mean = Preconditions.checkNotNull(mean, "mean cannot be null");
            return this;
        }

        public Builder mean(Value mean) {
            this.mean = Optional.of(Preconditions.checkNotNull(mean, "mean cannot be null"));
            return this;
        }

        @JsonSetter(value = "variance", nulls = Nulls.SKIP)
        public Builder variance(Optional<Value> variance) {
            this.variance = Preconditions.checkNotNull(variance, "variance cannot be null");
            return this;
        }

        public Builder variance(Value variance) {
            this.variance = Optional.of(Preconditions.checkNotNull(variance, "variance cannot be null"));
            return this;
        }

        /**
         * Same replace behaviour as frequentItems: it clears, then adds in the iterable's order.
         */
        @JsonSetter(value = "distribution", nulls = Nulls.SKIP)
        public Builder distribution(Iterable<ProbabilityInterval> distribution) {
            this.distribution.clear();
            ConjureCollections.addAll(this.distribution, Preconditions.checkNotNull(distribution, "distribution cannot be null"));
            return this;
        }

        public Builder addAllDistribution(Iterable<ProbabilityInterval> distribution) {
            ConjureCollections.addAll(this.distribution, Preconditions.checkNotNull(distribution, "distribution cannot be null"));
            return this;
        }

        public Builder distribution(ProbabilityInterval distribution) {
            this.distribution.add(distribution);
            return this;
        }

        /**
         * Duplicates collapse in the LinkedHashSet, so input [a, b, a] stores [a, b].
         */
        @JsonSetter(value = "sampleUniqueItems", nulls = Nulls.SKIP)
        public Builder sampleUniqueItems(Iterable<String> sampleUniqueItems) {
            this.sampleUniqueItems.clear();
            ConjureCollections.addAll(this.sampleUniqueItems, Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        public Builder addAllSampleUniqueItems(Iterable<String> sampleUniqueItems) {
            ConjureCollections.addAll(this.sampleUniqueItems, Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        /**
         * Adding an item already present leaves both the set and its order unchanged.
         */
        public Builder sampleUniqueItems(String sampleUniqueItems) {
            this.sampleUniqueItems.add(sampleUniqueItems);
            return this;
        }

        /**
         * Like min, it accepts Optional.empty() to clear and rejects null.
         */
        @JsonSetter(value = "totalLength", nulls = Nulls.SKIP)
        public Builder totalLength(Optional<Value> totalLength) {
            this.totalLength = Preconditions.checkNotNull(totalLength, "totalLength cannot be null");
            return this;
        }

        public Builder totalLength(Value totalLength) {
            this.totalLength = Optional.of(Preconditions.checkNotNull(totalLength, "totalLength cannot be null"));
            return this;
        }

        @JsonSetter(value = "maxLength", nulls = Nulls.SKIP)
        public Builder maxLength(Optional<Value> maxLength) {
            this.maxLength = Preconditions.checkNotNull(maxLength, "maxLength cannot be null");
            return this;
        }

        public Builder maxLength(Value maxLength) {
            this.maxLength = Optional.of(Preconditions.checkNotNull(maxLength, "maxLength cannot be null"));
            return this;
        }

        /**
         * Passes the builder's live collections, which the constructor copies, so the builder can
         * be changed or reused after build without affecting the returned value.
         */
        public NumericColumnStats build() {
            return new NumericColumnStats(
                    this.type,
                    this.nullCount,
                    this.uniqueCount,
                    this.frequentItems,
                    this.min,
                    this.max,
                    this.median,
                    this.sum,
                    this.mean,
                    this.variance,
                    this.distribution,
                    this.sampleUniqueItems,
                    this.totalLength,
                    this.maxLength);
        }
    }
}
