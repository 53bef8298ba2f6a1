/*
 * Holds an immutable summary of a numeric column: counts, frequent items, optional min, max,
 * median, sum, mean and variance, a distribution of probability intervals, a sample of unique
 * items, and optional lengths. Instances come only from the nested Builder, which Jackson also
 * uses for deserialization. Builder setters collect values with null checks, and build() hands
 * them to the private constructor. The constructor validates all fourteen fields at once, then
 * takes unmodifiable copies of the list and set fields so later builder changes never reach a
 * built object. Equality and hashing cover every field, and the hash is cached after its first
 * computation.
 */
package com.palantir.foundry.stats.service.api;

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

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/** Metadata for a column with numeric type. */
@JsonDeserialize(builder = NumericColumnStats.Builder.class)
@SuppressWarnings({"ClassWithTooManyFields", "ClassWithTooManyMethods"})
public final class NumericColumnStats {
    private final ColumnType type;

    private final Value nullCount;

    private final Value uniqueCount;

    // Holds an unmodifiable copy in insertion order; the getter returns it directly, and any
    // attempt to modify it throws UnsupportedOperationException.
    private final List<ValueFrequency> frequentItems;

    private final Optional<Value> min;

    private final Optional<Value> max;

    private final Optional<Value> median;

    private final Optional<Value> sum;

    private final Optional<Value> mean;

    private final Optional<Value> variance;

    // Holds an unmodifiable copy in insertion order, like frequentItems.
    private final List<ProbabilityInterval> distribution;

    // Backed by a LinkedHashSet copy, so duplicate strings collapse into one entry and iteration
    // follows first-insertion order.
    private final Set<String> sampleUniqueItems;

    private final Optional<Value> totalLength;

    private final Optional<Value> maxLength;

    // Cache for hashCode(), where 0 means not yet computed, so a field set whose hash really is 0
    // is recomputed on every call.
    private int memoizedHashCode;

    private NumericColumnStats(ColumnType type, Value nullCount, Value uniqueCount, List<ValueFrequency>
            frequentItems, Optional<Value> min, Optional<Value> max, Optional<Value> median, Optional<Value> sum,
            Optional<Value> mean, Optional<Value> variance, List<ProbabilityInterval> distribution, Set<String>
            sampleUniqueItems, Optional<Value> totalLength, Optional<Value> maxLength) {
        // Validation must come before the copies below, because copying a null collection would
        // fail with a bare NullPointerException instead of the exception that lists every missing
        // field.
        validateFields(type, nullCount, uniqueCount, frequentItems, min, max, median, sum, mean, variance, distribution
                , sampleUniqueItems, totalLength, maxLength);

        this.type = type;
        this.nullCount = nullCount;
        this.uniqueCount = uniqueCount;
        // Copying and then wrapping detaches the stored list from the builder's list, which stays
        // mutable and may be reused for another build().
        this.frequentItems = Collections.unmodifiableList(new ArrayList<>(frequentItems));
        this.min = min;
        this.max = max;
        this.median = median;
        this.sum = sum;
        this.mean = mean;
        this.variance = variance;
        this.distribution = Collections.unmodifiableList(new ArrayList<>(distribution));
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

    // NON_ABSENT leaves the key out of the JSON when the Optional is empty. The same holds for the
    // other Optional getters below.
    @JsonProperty("min")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<Value> getMin() {
        return min;
    }

    @JsonProperty("max")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<Value> getMax() {
        return max;
    }

    @JsonProperty("median")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<Value> getMedian() {
        return median;
    }

    @JsonProperty("sum")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<Value> getSum() {
        return sum;
    }

    @JsonProperty("mean")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<Value> getMean() {
        return mean;
    }

    @JsonProperty("variance")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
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
                || (other instanceof NumericColumnStats && equalTo((NumericColumnStats) other));
    }

    // Lists compare element by element in order, while the sample set compares by membership only.
    // Two instances whose sampleUniqueItems differ only in insertion order are therefore equal.
    private boolean equalTo(NumericColumnStats other) {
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
            // Combines all fourteen fields: list hashes depend on element order and the set's hash
            // on membership only, which matches equalTo.
            result = Objects.hash(type, nullCount, uniqueCount, frequentItems, min, max, median, sum, mean, variance
                    , distribution, sampleUniqueItems, totalLength, maxLength);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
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

    private static void validateFields(ColumnType type, Value nullCount, Value uniqueCount, List<ValueFrequency>
            frequentItems, Optional<Value> min, Optional<Value> max, Optional<Value> median, Optional<Value> sum,
            Optional<Value> mean, Optional<Value> variance, List<ProbabilityInterval> distribution, Set<String>
            sampleUniqueItems, Optional<Value> totalLength, Optional<Value> maxLength) {
        // Example: builder().type(t).build() leaves nullCount and uniqueCount unset, so the
        // exception carries missingFields [nullCount, uniqueCount] in check order. The other
        // twelve fields have non-null builder defaults and pass.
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

    // The list is sized 14, one slot per checked field, so even when every field is missing it
    // never has to grow.
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(14);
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

        private Value uniqueCount;

        /**
         * Collections start empty and Optionals start empty, so only type, nullCount and
         * uniqueCount must be set before build().
         */
        private List<ValueFrequency> frequentItems = new ArrayList<>();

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
         * Copies through the replacing collection setters, so the result matches other instead of
         * being appended to earlier contents, and every null check reruns.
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

        @JsonSetter("uniqueCount")
        public Builder uniqueCount(@Nonnull Value uniqueCount) {
            this.uniqueCount = Preconditions.checkNotNull(uniqueCount, "uniqueCount cannot be null");
            return this;
        }

        /**
         * Replaces the current contents by clearing first and then copying from the Iterable.
         * Nulls.SKIP means a JSON null never calls this, so the existing list, normally empty,
         * stays.
         */
        @JsonSetter(value = "frequentItems", nulls = Nulls.SKIP)
        public Builder frequentItems(@Nonnull Iterable<ValueFrequency> frequentItems) {
            this.frequentItems.clear();
            ConjureCollections.addAll(
                    this.frequentItems, Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        /**
         * Appends to whatever is already collected, unlike frequentItems(Iterable), which replaces
         * it. Example: frequentItems([a]) followed by addAllFrequentItems([b, c]) yields [a, b,
         * c].
         */
        public Builder addAllFrequentItems(@Nonnull Iterable<ValueFrequency> frequentItems) {
            ConjureCollections.addAll(
                    this.frequentItems, Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        /**
         * Appends one element to the collected list.
         */
        public Builder frequentItems(ValueFrequency frequentItems) {
            this.frequentItems.add(frequentItems);
            return this;
        }

        @JsonSetter(value = "min", nulls = Nulls.SKIP)
        public Builder min(@Nonnull Optional<Value> min) {
            this.min = Preconditions.checkNotNull(min, "min cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a present value; only the Optional overload is bound to
         * the JSON key. The same pattern repeats for max, median, sum, mean, variance and the two
         * lengths.
         */
        public Builder min(@Nonnull Value min) {
            this.min = Optional.of(Preconditions.checkNotNull(min, "min cannot be null"));
            return this;
        }

        @JsonSetter(value = "max", nulls = Nulls.SKIP)
        public Builder max(@Nonnull Optional<Value> max) {
            this.max = Preconditions.checkNotNull(max, "max cannot be null");
            return this;
        }

        public Builder max(@Nonnull Value max) {
            this.max = Optional.of(Preconditions.checkNotNull(max, "max cannot be null"));
            return this;
        }

        @JsonSetter(value = "median", nulls = Nulls.SKIP)
        public Builder median(@Nonnull Optional<Value> median) {
            this.median = Preconditions.checkNotNull(median, "median cannot be null");
            return this;
        }

        public Builder median(@Nonnull Value median) {
            this.median = Optional.of(Preconditions.checkNotNull(median, "median cannot be null"));
            return this;
        }

        @JsonSetter(value = "sum", nulls = Nulls.SKIP)
        public Builder sum(@Nonnull Optional<Value> sum) {
            this.sum = Preconditions.checkNotNull(sum, "sum cannot be null");
            return this;
        }

        public Builder sum(@Nonnull Value sum) {
            this.sum = Optional.of(Preconditions.checkNotNull(sum, "sum cannot be null"));
            return this;
        }

        @JsonSetter(value = "mean", nulls = Nulls.SKIP)
        public Builder mean(@Nonnull Optional<Value> mean) {
            this.mean = Preconditions.checkNotNull(mean, "mean cannot be null");
            return this;
        }

        public Builder mean(@Nonnull Value mean) {
            this.mean = Optional.of(Preconditions.checkNotNull(mean, "mean cannot be null"));
            return this;
        }

        @JsonSetter(value = "variance", nulls = Nulls.SKIP)
        public Builder variance(@Nonnull Optional<Value> variance) {
            this.variance = Preconditions.checkNotNull(variance, "variance cannot be null");
            return this;
        }

        public Builder variance(@Nonnull Value variance) {
            this.variance = Optional.of(Preconditions.checkNotNull(variance, "variance cannot be null"));
            return this;
        }

        /**
         * Replaces the collected intervals in the same clear-then-copy way as
         * frequentItems(Iterable).
         */
        @JsonSetter(value = "distribution", nulls = Nulls.SKIP)
        public Builder distribution(@Nonnull Iterable<ProbabilityInterval> distribution) {
            this.distribution.clear();
            ConjureCollections.addAll(
                    this.distribution, Preconditions.checkNotNull(distribution, "distribution cannot be null"));
            return this;
        }

        /**
         * Appends intervals after any already collected, keeping their given order.
         */
        public Builder addAllDistribution(@Nonnull Iterable<ProbabilityInterval> distribution) {
            ConjureCollections.addAll(
                    this.distribution, Preconditions.checkNotNull(distribution, "distribution cannot be null"));
            return this;
        }

        public Builder distribution(ProbabilityInterval distribution) {
            this.distribution.add(distribution);
            return this;
        }

        /**
         * Replaces the set's contents, and the set keeps a repeated input string only once: [x, y,
         * x] becomes [x, y].
         */
        @JsonSetter(value = "sampleUniqueItems", nulls = Nulls.SKIP)
        public Builder sampleUniqueItems(@Nonnull Iterable<String> sampleUniqueItems) {
            this.sampleUniqueItems.clear();
            ConjureCollections.addAll(
                    this.sampleUniqueItems,
                    Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        /**
         * Adds to the existing set; strings already present leave the set unchanged.
         */
        public Builder addAllSampleUniqueItems(@Nonnull Iterable<String> sampleUniqueItems) {
            ConjureCollections.addAll(
                    this.sampleUniqueItems,
                    Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        /**
         * Adds a single string, which has no effect if it is already in the set.
         */
        public Builder sampleUniqueItems(String sampleUniqueItems) {
            this.sampleUniqueItems.add(sampleUniqueItems);
            return this;
        }

        @JsonSetter(value = "totalLength", nulls = Nulls.SKIP)
        public Builder totalLength(@Nonnull Optional<Value> totalLength) {
            this.totalLength = Preconditions.checkNotNull(totalLength, "totalLength cannot be null");
            return this;
        }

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
         * Passes the builder's mutable collections, which the constructor copies. Later setter
         * calls therefore never alter the returned instance, and build() can be called again for a
         * fresh one.
         */
        public NumericColumnStats build() {
            return new NumericColumnStats(type, nullCount, uniqueCount, frequentItems, min, max, median, sum, mean,
                    variance, distribution, sampleUniqueItems, totalLength, maxLength);
        }
    }
}
