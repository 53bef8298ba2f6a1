/*
 * Holds statistics for one column as an immutable value: its type, null and unique counts,
 * frequent values, optional min and max, a value distribution, a sample of distinct strings, and
 * optional length figures. Jackson reads it through the nested Builder and writes it through the
 * annotated getters. Builder.build() passes the builder's own collections to the private
 * constructor, which throws if any of the ten fields is null, naming all of them, and then wraps
 * the three collections read-only. After build() the builder refuses further changes, which keeps
 * those wrapped collections fixed. hashCode() is cached, and equals() uses the cache to reject
 * mismatches early.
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
 * Statistics for a date column in a dataset
 */
@JsonDeserialize(builder = DateColumnStats.Builder.class)
public final class DateColumnStats {
    private final ColumnType type;

    private final Value nullCount;

    private final Value uniqueCount;

    /**
     * Order matters here: list equality compares position by position, so the same items in a
     * different order make two instances unequal.
     */
    private final List<ValueFrequency> frequentItems;

    private final Optional<Value> min;

    private final Optional<Value> max;

    private final List<ProbabilityInterval> distribution;

    /**
     * Unlike the two lists, set equality and hashing ignore order, so samples {"a","b"} and
     * {"b","a"} compare equal.
     */
    private final Set<String> sampleUniqueItems;

    private final Optional<Value> totalLength;

    private final Optional<Value> maxLength;

    /**
     * Cached result of hashCode(); 0 means not yet computed, so an object whose real hash is 0 is
     * recomputed on every call.
     */
    private int memoizedHashCode;

    private DateColumnStats(
            ColumnType type,
            Value nullCount,
            Value uniqueCount,
            List<ValueFrequency> frequentItems,
            Optional<Value> min,
            Optional<Value> max,
            List<ProbabilityInterval> distribution,
            Set<String> sampleUniqueItems,
            Optional<Value> totalLength,
            Optional<Value> maxLength) {
        validateFields(
                type,
                nullCount,
                uniqueCount,
                frequentItems,
                min,
                max,
                distribution,
                sampleUniqueItems,
                totalLength,
                maxLength);
        this.type = type;
        this.nullCount = nullCount;
        this.uniqueCount = uniqueCount;
        // Wraps rather than copies the builder's list; only the builder's post-build lock stops
        // its methods from changing what this view shows.
        this.frequentItems = Collections.unmodifiableList(frequentItems);
        this.min = min;
        this.max = max;
        this.distribution = Collections.unmodifiableList(distribution);
        // Same wrapping as the lists; the builder's LinkedHashSet keeps first-insertion order,
        // which toString() and iteration expose.
        this.sampleUniqueItems = Collections.unmodifiableSet(sampleUniqueItems);
        this.totalLength = totalLength;
        this.maxLength = maxLength;
    }

    /**
     * Columns have a type that is consistent throughout a dataset. UNKNOWN may only be used if the type is
     * undetectable, for example when doing broad analyses over multiple columns or datasets.
     */
    @JsonProperty("type")
    public ColumnType getType() {
        return type;
    }

    /**
     * Number of null values in the column
     */
    @JsonProperty("nullCount")
    public Value getNullCount() {
        return nullCount;
    }

    /**
     * Number of unique values in the column (sans nulls)
     */
    @JsonProperty("uniqueCount")
    public Value getUniqueCount() {
        return uniqueCount;
    }

    /**
     * The most frequent items for this column, depending on the column’s size. For example:
     * if the column only has ten rows, this field could simply contain all distinct values.
     */
    @JsonProperty("frequentItems")
    public List<ValueFrequency> getFrequentItems() {
        return frequentItems;
    }

    /**
     * Minimum value in the column (sans nulls), if no null values
     */
    @JsonProperty("min")
    public Optional<Value> getMin() {
        return min;
    }

    /**
     * Maximum value in the column (sans nulls), if no null values
     */
    @JsonProperty("max")
    public Optional<Value> getMax() {
        return max;
    }

    /**
     * Proportion of values that fall in partial value ranges
     */
    @JsonProperty("distribution")
    public List<ProbabilityInterval> getDistribution() {
        return distribution;
    }

    /**
     * For string-typed columns, a sample of text values
     */
    @JsonProperty("sampleUniqueItems")
    public Set<String> getSampleUniqueItems() {
        return sampleUniqueItems;
    }

    /**
     * For string-typed columns, total character count
     */
    @JsonProperty("totalLength")
    public Optional<Value> getTotalLength() {
        return totalLength;
    }

    /**
     * For string-typed columns, maximum item length in characters
     */
    @JsonProperty("maxLength")
    public Optional<Value> getMaxLength() {
        return maxLength;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || other instanceof DateColumnStats
                        && equalTo((DateColumnStats) other);
    }

    private boolean equalTo(DateColumnStats other) {
        // don't match if we're unequal on specified hash codes
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // The && chain stops at the first unequal field, so the collection comparisons further
        // down only run once the scalar fields already match.
        return type.equals(other.type)
                && nullCount.equals(other.nullCount)
                && uniqueCount.equals(other.uniqueCount)
                && frequentItems.equals(other.frequentItems)
                && min.equals(other.min)
                && max.equals(other.max)
                && distribution.equals(other.distribution)
                && sampleUniqueItems.equals(other.sampleUniqueItems)
                && totalLength.equals(other.totalLength)
                && maxLength.equals(other.maxLength);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds all ten field hashes with multiplier 31 in declaration order; an absent
            // Optional such as an empty min hashes to 0, so its step reduces to hash = 31*hash.
            int hash = 1;
            hash = 31 * hash + type.hashCode();
            hash = 31 * hash + nullCount.hashCode();
            hash = 31 * hash + uniqueCount.hashCode();
            hash = 31 * hash + frequentItems.hashCode();
            hash = 31 * hash + min.hashCode();
            hash = 31 * hash + max.hashCode();
            hash = 31 * hash + distribution.hashCode();
            // A set's hash is the sum of its element hashes, so reordering the sample leaves it
            // unchanged, which is consistent with the order-insensitive equality above.
            hash = 31 * hash + sampleUniqueItems.hashCode();
            hash = 31 * hash + totalLength.hashCode();
            hash = 31 * hash + maxLength.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "DateColumnStats{"
                + "type: " + type + ", "
                + "nullCount: " + nullCount + ", "
                + "uniqueCount: " + uniqueCount + ", "
                + "frequentItems: " + frequentItems + ", "
                + "min: " + min + ", "
                + "max: " + max + ", "
                + "distribution: " + distribution + ", "
                + "sampleUniqueItems: " + sampleUniqueItems + ", "
                + "totalLength: " + totalLength + ", "
                + "maxLength: " + maxLength
        + "}";
    }

    private static void validateFields(
            ColumnType type,
            Value nullCount,
            Value uniqueCount,
            List<ValueFrequency> frequentItems,
            Optional<Value> min,
            Optional<Value> max,
            List<ProbabilityInterval> distribution,
            Set<String> sampleUniqueItems,
            Optional<Value> totalLength,
            Optional<Value> maxLength) {
        // The list stays null until the first null field is found, so a complete object allocates
        // nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, nullCount, "nullCount");
        missingFields = addFieldIfMissing(missingFields, uniqueCount, "uniqueCount");
        missingFields = addFieldIfMissing(missingFields, frequentItems, "frequentItems");
        // Through the builder the Optional fields start as Optional.empty() and their setters
        // reject null, so in practice the names reported here come from the fields with no
        // default.
        missingFields = addFieldIfMissing(missingFields, min, "min");
        missingFields = addFieldIfMissing(missingFields, max, "max");
        missingFields = addFieldIfMissing(missingFields, distribution, "distribution");
        missingFields = addFieldIfMissing(missingFields, sampleUniqueItems, "sampleUniqueItems");
        missingFields = addFieldIfMissing(missingFields, totalLength, "totalLength");
        missingFields = addFieldIfMissing(missingFields, maxLength, "maxLength");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 10 matches the number of fields checked, which is the most that can be
                // missing.
                missingFields = new ArrayList<>(10);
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
         * The three fields below have no default, so build() without them fails; setting only
         * type, for example, throws with missingFields [nullCount, uniqueCount].
         */
        private ColumnType type;

        private Value nullCount;

        private Value uniqueCount;

        private List<ValueFrequency> frequentItems = new ArrayList<>();

        private Optional<Value> min = Optional.empty();

        private Optional<Value> max = Optional.empty();

        private List<ProbabilityInterval> distribution = new ArrayList<>();

        /**
         * A set means a repeated string collapses while first-seen order is kept: adding "x", "y",
         * "x" leaves [x, y].
         */
        private Set<String> sampleUniqueItems = new LinkedHashSet<>();

        private Optional<Value> totalLength = Optional.empty();

        private Optional<Value> maxLength = Optional.empty();

        /**
         * Set by build(); once true, every setter and any second build() fail in checkNotBuilt().
         */
        boolean _buildInvoked;

        private Builder() { }

        /**
         * Routes each value of an existing instance through the public setters, so each one
         * re-checks the lock and the non-null rule; setters called afterwards override the values
         * taken from it.
         */
        public Builder from(DateColumnStats other) {
            checkNotBuilt();
            type(other.getType());
            nullCount(other.getNullCount());
            uniqueCount(other.getUniqueCount());
            frequentItems(other.getFrequentItems());
            min(other.getMin());
            max(other.getMax());
            distribution(other.getDistribution());
            sampleUniqueItems(other.getSampleUniqueItems());
            totalLength(other.getTotalLength());
            maxLength(other.getMaxLength());
            return this;
        }

        /**
         * Columns have a type that is consistent throughout a dataset. UNKNOWN may only be used if the type is
         * undetectable, for example when doing broad analyses over multiple columns or datasets.
         * <p>
         * '''required'''
         */
        @JsonSetter(
                value = "type"
        )
        public Builder type(@Nonnull ColumnType type) {
            checkNotBuilt();
            // This property has no Nulls.SKIP, so a JSON null for type is passed in and rejected
            // here, unlike the skipped properties.
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        /**
         * Number of null values in the column
         * <p>
         * '''required'''
         */
        @JsonSetter(
                value = "nullCount"
        )
        public Builder nullCount(@Nonnull Value nullCount) {
            checkNotBuilt();
            // Required like type: a JSON null arrives here and fails the checkNotNull, and an
            // absent property leaves the field null so build() reports it.
            this.nullCount = Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
            return this;
        }

        /**
         * Number of unique values in the column (sans nulls)
         * <p>
         * '''required'''
         */
        @JsonSetter(
                value = "uniqueCount"
        )
        public Builder uniqueCount(@Nonnull Value uniqueCount) {
            checkNotBuilt();
            this.uniqueCount = Preconditions.checkNotNull(uniqueCount, "uniqueCount cannot be null");
            return this;
        }

        /**
         * The most frequent items for this column, depending on the column’s size. For example:
         * if the column only has ten rows, this field could simply contain all distinct values.
         * <p>
         * '''required, but may be empty'''
         */
        @JsonSetter(
                value = "frequentItems",
                nulls = Nulls.SKIP
        )
        public Builder frequentItems(@Nonnull Iterable<ValueFrequency> frequentItems) {
            checkNotBuilt();
            // Replaces the current list; with Nulls.SKIP a JSON null leaves the empty default
            // rather than reaching this setter.
            this.frequentItems = ConjureCollections.newArrayList(Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        public Builder addAllFrequentItems(@Nonnull Iterable<ValueFrequency> frequentItems) {
            checkNotBuilt();
            // Appends after whatever is already in the list, keeping the incoming iteration order.
            ConjureCollections.addAll(this.frequentItems, Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        public Builder frequentItems(ValueFrequency frequentItems) {
            checkNotBuilt();
            // Appends one entry at the end, after anything set through frequentItems(Iterable) or
            // addAllFrequentItems.
            this.frequentItems.add(frequentItems);
            return this;
        }

        /**
         * Minimum value in the column (sans nulls), if no null values
         * <p>
         * '''required, but may be null'''
         */
        @JsonSetter(
                value = "min",
                nulls = Nulls.SKIP
        )
        public Builder min(@Nonnull Optional<Value> min) {
            checkNotBuilt();
            // A JSON null is skipped and min stays Optional.empty(); min and max are set
            // independently, and nothing here checks them against each other.
            this.min = Preconditions.checkNotNull(min, "min cannot be null");
            return this;
        }

        public Builder min(@Nonnull Value min) {
            checkNotBuilt();
            // Always stores a present Optional; only the Optional overload with Optional.empty()
            // clears min again.
            this.min = Optional.of(Preconditions.checkNotNull(min, "min cannot be null"));
            return this;
        }

        /**
         * Maximum value in the column (sans nulls), if no null values
         * <p>
         * '''required, but may be null'''
         */
        @JsonSetter(
                value = "max",
                nulls = Nulls.SKIP
        )
        public Builder max(@Nonnull Optional<Value> max) {
            checkNotBuilt();
            // Same rules as min: a skipped JSON null leaves Optional.empty(), and an explicit Java
            // null is rejected.
            this.max = Preconditions.checkNotNull(max, "max cannot be null");
            return this;
        }

        public Builder max(@Nonnull Value max) {
            checkNotBuilt();
            // Always stores a present Optional, independent of any min already set.
            this.max = Optional.of(Preconditions.checkNotNull(max, "max cannot be null"));
            return this;
        }

        /**
         * Proportion of values that fall in partial value ranges
         * <p>
         * '''required, but may be empty'''
         */
        @JsonSetter(
                value = "distribution",
                nulls = Nulls.SKIP
        )
        public Builder distribution(@Nonnull Iterable<ProbabilityInterval> distribution) {
            checkNotBuilt();
            // Replaces the current distribution; a JSON null is skipped, leaving the empty
            // default.
            this.distribution = ConjureCollections.newArrayList(Preconditions.checkNotNull(distribution, "distribution cannot be null"));
            return this;
        }

        public Builder addAllDistribution(@Nonnull Iterable<ProbabilityInterval> distribution) {
            checkNotBuilt();
            // Appends the given intervals after the existing ones, in their iteration order.
            ConjureCollections.addAll(this.distribution, Preconditions.checkNotNull(distribution, "distribution cannot be null"));
            return this;
        }

        public Builder distribution(ProbabilityInterval distribution) {
            checkNotBuilt();
            // Appends a single interval at the end of the list.
            this.distribution.add(distribution);
            return this;
        }

        /**
         * For string-typed columns, a sample of text values
         * <p>
         * '''required, but may be empty'''
         */
        @JsonSetter(
                value = "sampleUniqueItems",
                nulls = Nulls.SKIP
        )
        public Builder sampleUniqueItems(@Nonnull Iterable<String> sampleUniqueItems) {
            checkNotBuilt();
            // Replaces the whole sample; because the result is a Set, duplicate strings in the
            // input are kept once.
            this.sampleUniqueItems = ConjureCollections.newLinkedHashSet(Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        public Builder addAllSampleUniqueItems(@Nonnull Iterable<String> sampleUniqueItems) {
            checkNotBuilt();
            // Adds into the existing set; strings already present keep their original position,
            // and only new ones are appended.
            ConjureCollections.addAll(this.sampleUniqueItems, Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        public Builder sampleUniqueItems(String sampleUniqueItems) {
            checkNotBuilt();
            // Adding a string that is already in the set changes nothing.
            this.sampleUniqueItems.add(sampleUniqueItems);
            return this;
        }

        /**
         * For string-typed columns, total character count
         * <p>
         * '''required, but may be null'''
         */
        @JsonSetter(
                value = "totalLength",
                nulls = Nulls.SKIP
        )
        public Builder totalLength(@Nonnull Optional<Value> totalLength) {
            checkNotBuilt();
            // A JSON null is skipped and totalLength stays Optional.empty(); an explicit Java null
            // is rejected.
            this.totalLength = Preconditions.checkNotNull(totalLength, "totalLength cannot be null");
            return this;
        }

        public Builder totalLength(@Nonnull Value totalLength) {
            checkNotBuilt();
            // Always stores a present Optional; only the Optional overload can reset totalLength
            // to empty.
            this.totalLength = Optional.of(Preconditions.checkNotNull(totalLength, "totalLength cannot be null"));
            return this;
        }

        /**
         * For string-typed columns, maximum item length in characters
         * <p>
         * '''required, but may be null'''
         */
        @JsonSetter(
                value = "maxLength",
                nulls = Nulls.SKIP
        )
        public Builder maxLength(@Nonnull Optional<Value> maxLength) {
            checkNotBuilt();
            // A JSON null is skipped and maxLength stays Optional.empty(); nothing ties this value
            // to totalLength.
            this.maxLength = Preconditions.checkNotNull(maxLength, "maxLength cannot be null");
            return this;
        }

        public Builder maxLength(@Nonnull Value maxLength) {
            checkNotBuilt();
            // Always stores a present Optional; only the Optional overload can reset maxLength to
            // empty.
            this.maxLength = Optional.of(Preconditions.checkNotNull(maxLength, "maxLength cannot be null"));
            return this;
        }

        public DateColumnStats build() {
            checkNotBuilt();
            // The lock is set before the constructor validates, so a failed build still leaves
            // this builder unusable.
            _buildInvoked = true;
            return new DateColumnStats(
                    type,
                    nullCount,
                    uniqueCount,
                    frequentItems,
                    min,
                    max,
                    distribution,
                    sampleUniqueItems,
                    totalLength,
                    maxLength);
        }

        private void checkNotBuilt() {
            // Called first in every mutator and in build(), so no change can reach the collections
            // a built instance wraps.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
