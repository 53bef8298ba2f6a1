/*
 * Holds an immutable snapshot of statistics for a numeric column: its type, its null and distinct
 * counts, its frequent values, optional summary figures (min, max, median, sum, mean, variance), a
 * histogram, a set of sample values, and optional length figures. Instances are created through
 * the nested Builder, which Jackson also uses to deserialize. The builder collects values, rejects
 * nulls in its setters, and on build() hands all fields to the private constructor. The
 * constructor validates that no field is null, then wraps each collection in a read-only view.
 * equals and hashCode compare all fourteen fields, and the hash is cached after its first
 * computation.
 */
package shadow.palantir.driver.com.palantir.foundry.stats.service.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Deserialization goes through Builder, so JSON input gets the same defaults, null checks and
 * validation as code that builds instances by hand.
 */
@JsonDeserialize(
        builder = NumericColumnStats.Builder.class)
public final class NumericColumnStats {
    private final ColumnType type;

    private final Value nullCount;

    private final Value uniqueCount;

    /**
     * frequentItems and distribution are lists, so their order is significant for equals and
     * hashCode.
     */
    private final List<ValueFrequency> frequentItems;

    private final Optional<Value> min;

    private final Optional<Value> max;

    private final Optional<Value> median;

    private final Optional<Value> sum;

    private final Optional<Value> mean;

    private final Optional<Value> variance;

    private final List<ProbabilityInterval> distribution;

    /**
     * A set, so sample values are unique, and two instances compare equal regardless of the order
     * of their entries.
     */
    private final Set<String> sampleUniqueItems;

    private final Optional<Value> totalLength;

    private final Optional<Value> maxLength;

    /**
     * Zero means the hash has not been computed yet; a true hash of zero is recomputed on each
     * call.
     */
    private int memoizedHashCode;

    private NumericColumnStats(ColumnType type, Value nullCount, Value uniqueCount,
            List<ValueFrequency> frequentItems, Optional<Value> min, Optional<Value> max,
            Optional<Value> median, Optional<Value> sum, Optional<Value> mean, Optional<Value> variance,
            List<ProbabilityInterval> distribution, Set<String> sampleUniqueItems,
            Optional<Value> totalLength, Optional<Value> maxLength) {
        // Validation comes before any assignment, so a null field throws and no instance is ever
        // produced.
        validateFields(type, nullCount, uniqueCount, frequentItems, min, max, median, sum,
                mean, variance, distribution, sampleUniqueItems, totalLength, maxLength);
        this.type = type;
        this.nullCount = nullCount;
        this.uniqueCount = uniqueCount;
        // Wraps the builder's own list rather than a copy; the builder cannot change it
        // afterwards, because every mutator fails its not-built check once build() has run.
        this.frequentItems = Collections.unmodifiableList(frequentItems);
        this.min = min;
        this.max = max;
        this.median = median;
        this.sum = sum;
        this.mean = mean;
        this.variance = variance;
        this.distribution = Collections.unmodifiableList(distribution);
        // A read-only view over the builder's LinkedHashSet, so getSampleUniqueItems iterates in
        // the order the values were first inserted.
        this.sampleUniqueItems = Collections.unmodifiableSet(sampleUniqueItems);
        this.totalLength = totalLength;
        this.maxLength = maxLength;
    }

    /**
     * The type of a column.
     */
    @JsonProperty("type")
    public ColumnType getType() {
        return type;
    }

    /**
     * The total number of null values observed in the column.
     */
    @JsonProperty("nullCount")
    public Value getNullCount() {
        return nullCount;
    }

    /**
     * The number of distinct values observed in the column.
     */
    @JsonProperty("uniqueCount")
    public Value getUniqueCount() {
        return uniqueCount;
    }

    /**
     * The most frequent values observed in the column, along with their frequencies.
     */
    @JsonProperty("frequentItems")
    public List<ValueFrequency> getFrequentItems() {
        // Returns the read-only view, so callers that try to modify the list get
        // UnsupportedOperationException.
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

    /**
     * A probability distribution for the column values, represented as a histogram.
     */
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
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof NumericColumnStats && equalTo((NumericColumnStats) other));
    }

    private boolean equalTo(NumericColumnStats other) {
        // A quick rejection that holds because equal objects must share a hash; it is skipped
        // unless both sides have already cached a nonzero value.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // The lists must match element by element in order, while sampleUniqueItems matches as a
        // set. For example, items inserted as [a, b] and as [b, a] compare equal.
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
            // The hash starts from 1 and folds in each field as hash = 31*hash + h(field) across
            // all fourteen fields, in declaration order. For example, after type and nullCount it
            // is 961 + 31*h(type) + h(nullCount), and overflow wraps silently.
            int hash = 1;
            hash = 31 * hash + this.type.hashCode();
            hash = 31 * hash + this.nullCount.hashCode();
            hash = 31 * hash + this.uniqueCount.hashCode();
            hash = 31 * hash + this.frequentItems.hashCode();
            hash = 31 * hash + this.min.hashCode();
            hash = 31 * hash + this.max.hashCode();
            hash = 31 * hash + this.median.hashCode();
            hash = 31 * hash + this.sum.hashCode();
            hash = 31 * hash + this.mean.hashCode();
            hash = 31 * hash + this.variance.hashCode();
            hash = 31 * hash + this.distribution.hashCode();
            // A Set's hash is the sum of its element hashes, so it does not depend on insertion
            // order, which matches set equality.
            hash = 31 * hash + this.sampleUniqueItems.hashCode();
            hash = 31 * hash + this.totalLength.hashCode();
            hash = 31 * hash + this.maxLength.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // Optional fields print in Optional's own form, such as Optional.empty or Optional[...],
        // and the collections print their elements.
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
                + "}";
    }

    private static void validateFields(ColumnType type, Value nullCount, Value uniqueCount,
            List<ValueFrequency> frequentItems, Optional<Value> min, Optional<Value> max,
            Optional<Value> median, Optional<Value> sum, Optional<Value> mean, Optional<Value> variance,
            List<ProbabilityInterval> distribution, Set<String> sampleUniqueItems,
            Optional<Value> totalLength, Optional<Value> maxLength) {
        // The list of missing names is built lazily. For example, builder().type(t).build() fails
        // with missingFields ["nullCount", "uniqueCount"], because every other field has a
        // non-null default.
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
                "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 14 covers every field that validateFields checks, so the list
                // never grows.
                missingFields = new ArrayList<>(14);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Extra JSON properties are ignored instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private ColumnType type;

        private Value nullCount;

        private Value uniqueCount;

        /**
         * Collections start empty and optional figures start as Optional.empty(), so only type,
         * nullCount and uniqueCount must be set explicitly before build().
         */
        private List<ValueFrequency> frequentItems = new ArrayList<>();

        private Optional<Value> min = Optional.empty();

        private Optional<Value> max = Optional.empty();

        private Optional<Value> median = Optional.empty();

        private Optional<Value> sum = Optional.empty();

        private Optional<Value> mean = Optional.empty();

        private Optional<Value> variance = Optional.empty();

        private List<ProbabilityInterval> distribution = new ArrayList<>();

        /**
         * A LinkedHashSet drops duplicate strings and keeps the order of first insertion. For
         * example, adding "x", "y", "x" leaves [x, y].
         */
        private Set<String> sampleUniqueItems = new LinkedHashSet<>();

        private Optional<Value> totalLength = Optional.empty();

        private Optional<Value> maxLength = Optional.empty();

        /**
         * Set when build() begins. After that, every setter, adder, from and build throws.
         */
        boolean _buildInvoked;

        private Builder() {

        }

        /**
         * Copies every field through the public setters, so the collection setters replace any
         * items this builder already held instead of adding to them.
         */
        public Builder from(NumericColumnStats other) {
            checkNotBuilt();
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

        /**
         * The type of a column.
         */
        @JsonSetter("type")
        public Builder type(@Nonnull ColumnType type) {
            checkNotBuilt();
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        /**
         * The total number of null values observed in the column.
         */
        @JsonSetter("nullCount")
        public Builder nullCount(@Nonnull Value nullCount) {
            checkNotBuilt();
            this.nullCount = Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
            return this;
        }

        /**
         * The number of distinct values observed in the column.
         */
        @JsonSetter("uniqueCount")
        public Builder uniqueCount(@Nonnull Value uniqueCount) {
            checkNotBuilt();
            this.uniqueCount = Preconditions.checkNotNull(uniqueCount, "uniqueCount cannot be null");
            return this;
        }

        /**
         * The most frequent values observed in the column, along with their frequencies.
         */
        @JsonSetter(
                value = "frequentItems",
                nulls = Nulls.SKIP)
        public Builder frequentItems(@Nonnull Iterable<ValueFrequency> frequentItems) {
            checkNotBuilt();
            // Replaces the accumulated list with a new list holding only the given items. Anything
            // added earlier through the add methods is discarded.
            this.frequentItems = ConjureCollections.newArrayList(
                Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        /**
         * The most frequent values observed in the column, along with their frequencies.
         */
        public Builder addAllFrequentItems(@Nonnull Iterable<ValueFrequency> frequentItems) {
            checkNotBuilt();
            // Appends to the current list, keeping items that were set or added earlier. For
            // example, setting [a] and then adding all of [b, c] yields [a, b, c].
            ConjureCollections.addAll(
                this.frequentItems, Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        /**
         * The most frequent values observed in the column, along with their frequencies.
         */
        public Builder frequentItems(ValueFrequency frequentItems) {
            checkNotBuilt();
            // Adds a single item to the end of the current list.
            this.frequentItems.add(frequentItems);
            return this;
        }

        @JsonSetter(
                value = "min",
                nulls = Nulls.SKIP)
        public Builder min(@Nonnull Optional<Value> min) {
            // Because of Nulls.SKIP on the JSON setter, a JSON null never reaches this setter, and
            // min stays Optional.empty(). A direct call with null fails the null check.
            checkNotBuilt();
            this.min = Preconditions.checkNotNull(min, "min cannot be null");
            return this;
        }

        /**
         * Wraps a value that must be present, for callers that do not hold an Optional.
         */
        public Builder min(@Nonnull Value min) {
            checkNotBuilt();
            this.min = Optional.of(Preconditions.checkNotNull(min, "min cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "max",
                nulls = Nulls.SKIP)
        public Builder max(@Nonnull Optional<Value> max) {
            checkNotBuilt();
            this.max = Preconditions.checkNotNull(max, "max cannot be null");
            return this;
        }

        public Builder max(@Nonnull Value max) {
            checkNotBuilt();
            this.max = Optional.of(Preconditions.checkNotNull(max, "max cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "median",
                nulls = Nulls.SKIP)
        public Builder median(@Nonnull Optional<Value> median) {
            checkNotBuilt();
            this.median = Preconditions.checkNotNull(median, "median cannot be null");
            return this;
        }

        public Builder median(@Nonnull Value median) {
            checkNotBuilt();
            this.median = Optional.of(Preconditions.checkNotNull(median, "median cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "sum",
                nulls = Nulls.SKIP)
        public Builder sum(@Nonnull Optional<Value> sum) {
            checkNotBuilt();
            this.sum = Preconditions.checkNotNull(sum, "sum cannot be null");
            return this;
        }

        public Builder sum(@Nonnull Value sum) {
            checkNotBuilt();
            this.sum = Optional.of(Preconditions.checkNotNull(sum, "sum cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "mean",
                nulls = Nulls.SKIP)
        public Builder mean(@Nonnull Optional<Value> mean) {
            checkNotBuilt();
            this.mean = Preconditions.checkNotNull(mean, "mean cannot be null");
            return this;
        }

        public Builder mean(@Nonnull Value mean) {
            checkNotBuilt();
            this.mean = Optional.of(Preconditions.checkNotNull(mean, "mean cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "variance",
                nulls = Nulls.SKIP)
        public Builder variance(@Nonnull Optional<Value> variance) {
            checkNotBuilt();
            this.variance = Preconditions.checkNotNull(variance, "variance cannot be null");
            return this;
        }

        public Builder variance(@Nonnull Value variance) {
            checkNotBuilt();
            this.variance = Optional.of(Preconditions.checkNotNull(variance, "variance cannot be null"));
            return this;
        }

        /**
         * A probability distribution for the column values, represented as a histogram.
         */
        @JsonSetter(
                value = "distribution",
                nulls = Nulls.SKIP)
        public Builder distribution(@Nonnull Iterable<ProbabilityInterval> distribution) {
            checkNotBuilt();
            // Same replace semantics as frequentItems: earlier histogram intervals are discarded.
            this.distribution = ConjureCollections.newArrayList(
                Preconditions.checkNotNull(distribution, "distribution cannot be null"));
            return this;
        }

        /**
         * A probability distribution for the column values, represented as a histogram.
         */
        public Builder addAllDistribution(@Nonnull Iterable<ProbabilityInterval> distribution) {
            checkNotBuilt();
            // Appends intervals after the existing ones, keeping histogram order as supplied.
            ConjureCollections.addAll(
                this.distribution, Preconditions.checkNotNull(distribution, "distribution cannot be null"));
            return this;
        }

        /**
         * A probability distribution for the column values, represented as a histogram.
         */
        public Builder distribution(ProbabilityInterval distribution) {
            checkNotBuilt();
            // Adds one interval to the end of the histogram list.
            this.distribution.add(distribution);
            return this;
        }

        @JsonSetter(
                value = "sampleUniqueItems",
                nulls = Nulls.SKIP)
        public Builder sampleUniqueItems(@Nonnull Iterable<String> sampleUniqueItems) {
            checkNotBuilt();
            // Replaces the set with a new linked set of the given strings, so duplicates in the
            // input collapse to one entry.
            this.sampleUniqueItems = ConjureCollections.newLinkedHashSet(
                Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        public Builder addAllSampleUniqueItems(@Nonnull Iterable<String> sampleUniqueItems) {
            checkNotBuilt();
            // Adds to the existing set; strings already present are ignored, and their original
            // position is kept.
            ConjureCollections.addAll(
                this.sampleUniqueItems,
                Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        public Builder sampleUniqueItems(String sampleUniqueItems) {
            checkNotBuilt();
            // Adds one string; a duplicate leaves the set unchanged.
            this.sampleUniqueItems.add(sampleUniqueItems);
            return this;
        }

        @JsonSetter(
                value = "totalLength",
                nulls = Nulls.SKIP)
        public Builder totalLength(@Nonnull Optional<Value> totalLength) {
            checkNotBuilt();
            // Nulls.SKIP keeps the empty default when the JSON value is null.
            this.totalLength = Preconditions.checkNotNull(totalLength, "totalLength cannot be null");
            return this;
        }

        public Builder totalLength(@Nonnull Value totalLength) {
            checkNotBuilt();
            this.totalLength = Optional.of(Preconditions.checkNotNull(totalLength, "totalLength cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "maxLength",
                nulls = Nulls.SKIP)
        public Builder maxLength(@Nonnull Optional<Value> maxLength) {
            checkNotBuilt();
            this.maxLength = Preconditions.checkNotNull(maxLength, "maxLength cannot be null");
            return this;
        }

        public Builder maxLength(@Nonnull Value maxLength) {
            checkNotBuilt();
            this.maxLength = Optional.of(Preconditions.checkNotNull(maxLength, "maxLength cannot be null"));
            return this;
        }

        public NumericColumnStats build() {
            checkNotBuilt();
            // The flag is set before construction, so a validation failure still leaves this
            // builder unusable; build a new one to retry.
            _buildInvoked = true;
            return new NumericColumnStats(type, nullCount, uniqueCount, frequentItems, min, max, median, sum, mean, variance, distribution, sampleUniqueItems, totalLength, maxLength);
        }

        private void checkNotBuilt() {
            // Guards every mutation and build(), which keeps each built instance's collection
            // views from changing underneath it.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
