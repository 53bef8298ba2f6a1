/*
 * Holds the statistics describing one column: its ColumnType, null and unique counts, the most
 * frequent items, an optional min and max, a distribution, a sample of distinct items and optional
 * length figures. It follows the same builder-only pattern as DatasetStats: setters accumulate
 * state in a mutable Builder, build passes it to the private constructor, and the constructor
 * checks for nulls and takes read-only copies of the two lists and the set. Jackson deserializes
 * through the same builder and serializes through the annotated getters.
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

@SuppressWarnings({"checkstyle:all"})
@JsonDeserialize(builder = DateColumnStats.Builder.class)
public final class DateColumnStats {
    // Stored as given; nothing in this class requires it to be DATE, so any ColumnType is
    // accepted.
    private final ColumnType type;

    private final Value nullCount;

    private final Value uniqueCount;

    private final List<ValueFrequency> frequentItems;

    private final Optional<Value> min;

    private final Optional<Value> max;

    private final List<ProbabilityInterval> distribution;

    private final Set<String> sampleUniqueItems;

    private final Optional<Value> totalLength;

    private final Optional<Value> maxLength;

    // Lazily cached hash; zero marks it as not yet computed.
    private int memoizedHashCode;

    private DateColumnStats(ColumnType type, Value nullCount, Value uniqueCount,
            List<ValueFrequency> frequentItems, Optional<Value> min, Optional<Value> max,
            List<ProbabilityInterval> distribution, Set<String> sampleUniqueItems,
            Optional<Value> totalLength, Optional<Value> maxLength) {
        validateFields(type, nullCount, uniqueCount, frequentItems, min, max, distribution, sampleUniqueItems, totalLength, maxLength);
        this.type = type;
        this.nullCount = nullCount;
        this.uniqueCount = uniqueCount;
        // Each collection is copied before wrapping, so the instance keeps its own snapshot and
        // the builder can be changed or reused after build without affecting it.
        this.frequentItems = Collections.unmodifiableList(new ArrayList<>(frequentItems));
        this.min = min;
        this.max = max;
        this.distribution = Collections.unmodifiableList(new ArrayList<>(distribution));
        // The LinkedHashSet copy keeps the builder's insertion order; duplicates have already
        // collapsed in the builder's own set.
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

    // An empty min, like each of the other Optional fields, is omitted from the JSON output.
    @JsonProperty("min")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<Value> getMin() {
        return min;
    }

    @JsonProperty("max")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<Value> getMax() {
        return max;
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
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<Value> getTotalLength() {
        return totalLength;
    }

    @JsonProperty("maxLength")
    @JsonInclude(value = JsonInclude.Include.NON_ABSENT)
    public Optional<Value> getMaxLength() {
        return maxLength;
    }

    @Override
    public boolean equals(Object other) {
        return (this == other)
                || ((other instanceof DateColumnStats)
                && equalTo((DateColumnStats) other));
    }

    // All ten fields take part, matching the fields hashCode combines, so equal instances hash
    // equally. The lists compare element by element in order, while the set comparison ignores
    // order.
    private boolean equalTo(DateColumnStats other) {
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
        int result = this.memoizedHashCode;
        if (result == 0) {
            // A combined result of exactly zero is never cached and is recomputed on each call.
            result = Objects.hash(type, nullCount, uniqueCount, frequentItems, min, max, distribution, sampleUniqueItems, totalLength, maxLength);
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "DateColumnStats{"
                + "type: " + type
                + ", nullCount: " + nullCount
                + ", uniqueCount: " + uniqueCount
                + ", frequentItems: " + frequentItems
                + ", min: " + min
                + ", max: " + max
                + ", distribution: " + distribution
                + ", sampleUniqueItems: " + sampleUniqueItems
                + ", totalLength: " + totalLength
                + ", maxLength: " + maxLength
                + '}';
    }

    // Gathers the name of every null argument before throwing once. Via the builder only type,
    // nullCount and uniqueCount can be null, since the others start as empty collections or empty
    // Optionals: builder().type(ColumnType.DATE).build() throws listing [nullCount, uniqueCount].
    private static void validateFields(ColumnType type, Value nullCount, Value uniqueCount,
            List<ValueFrequency> frequentItems, Optional<Value> min, Optional<Value> max,
            List<ProbabilityInterval> distribution, Set<String> sampleUniqueItems,
            Optional<Value> totalLength, Optional<Value> maxLength) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, nullCount, "nullCount");
        missingFields = addFieldIfMissing(missingFields, uniqueCount, "uniqueCount");
        missingFields = addFieldIfMissing(missingFields, frequentItems, "frequentItems");
        missingFields = addFieldIfMissing(missingFields, min, "min");
        missingFields = addFieldIfMissing(missingFields, max, "max");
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
                // Sized to the ten fields that can be reported, so the list never has to grow.
                missingFields = new ArrayList<>(10);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    // Unknown JSON properties are skipped, and every collection and Optional setter uses
    // Nulls.SKIP, so an explicit JSON null keeps the empty default.
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private ColumnType type;

        private Value nullCount;

        private Value uniqueCount;

        private List<ValueFrequency> frequentItems = new ArrayList<>();

        private Optional<Value> min = Optional.empty();

        private Optional<Value> max = Optional.empty();

        private List<ProbabilityInterval> distribution = new ArrayList<>();

        /**
         * A LinkedHashSet, so adding an item already present has no effect and first-seen order is
         * kept.
         */
        private Set<String> sampleUniqueItems = new LinkedHashSet<>();

        private Optional<Value> totalLength = Optional.empty();

        private Optional<Value> maxLength = Optional.empty();

        private Builder() {}

        /**
         * Copies all ten fields; the collection setters it calls clear first, so entries already
         * in this builder are replaced rather than merged.
         */
        public Builder from(DateColumnStats other) {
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
         * type and the two counts are required: their setters reject null at once, and build fails
         * if any of them was never called.
         */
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

        @JsonSetter(value = "frequentItems", nulls = Nulls.SKIP)
        public Builder frequentItems(@Nonnull Iterable<ValueFrequency> frequentItems) {
            // Clearing first gives replace semantics; the null check on the argument comes after
            // it, so a null argument throws with the list already emptied.
            this.frequentItems.clear();
            ConjureCollections.addAll(
                    this.frequentItems,
                    Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        /**
         * Appends after the existing entries instead of replacing them.
         */
        public Builder addAllFrequentItems(@Nonnull Iterable<ValueFrequency> frequentItems) {
            ConjureCollections.addAll(
                    this.frequentItems,
                    Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        /**
         * Appends one element with no null check, unlike the Iterable forms.
         */
        public Builder frequentItems(ValueFrequency frequentItems) {
            this.frequentItems.add(frequentItems);
            return this;
        }

        /**
         * Passing Optional.empty() here clears a min set earlier; the Value overload below wraps a
         * non-null value instead.
         */
        @JsonSetter(value = "min", nulls = Nulls.SKIP)
        public Builder min(@Nonnull Optional<Value> min) {
            this.min = Preconditions.checkNotNull(min, "min cannot be null");
            return this;
        }

        public Builder min(@Nonnull Value min) {
            this.min =
                    Optional.of(Preconditions.checkNotNull(min, "min cannot be null"));
            return this;
        }

        @JsonSetter(value = "max", nulls = Nulls.SKIP)
        public Builder max(@Nonnull Optional<Value> max) {
            this.max = Preconditions.checkNotNull(max, "max cannot be null");
            return this;
        }

        public Builder max(@Nonnull Value max) {
            this.max =
                    Optional.of(Preconditions.checkNotNull(max, "max cannot be null"));
            return this;
        }

        /**
         * Same split as frequentItems: this form clears, addAllDistribution keeps existing
         * intervals, and the single-element form appends one.
         */
        @JsonSetter(value = "distribution", nulls = Nulls.SKIP)
        public Builder distribution(@Nonnull Iterable<ProbabilityInterval> distribution) {
            this.distribution.clear();
            ConjureCollections.addAll(
                    this.distribution,
                    Preconditions.checkNotNull(distribution, "distribution cannot be null"));
            return this;
        }

        public Builder addAllDistribution(@Nonnull Iterable<ProbabilityInterval> distribution) {
            ConjureCollections.addAll(
                    this.distribution,
                    Preconditions.checkNotNull(distribution, "distribution cannot be null"));
            return this;
        }

        public Builder distribution(ProbabilityInterval distribution) {
            this.distribution.add(distribution);
            return this;
        }

        @JsonSetter(value = "sampleUniqueItems", nulls = Nulls.SKIP)
        public Builder sampleUniqueItems(@Nonnull Iterable<String> sampleUniqueItems) {
            // Replaces the sample set; an item repeated in the argument is kept once.
            this.sampleUniqueItems.clear();
            ConjureCollections.addAll(
                    this.sampleUniqueItems,
                    Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        public Builder addAllSampleUniqueItems(@Nonnull Iterable<String> sampleUniqueItems) {
            ConjureCollections.addAll(
                    this.sampleUniqueItems,
                    Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        /**
         * Adding a string already in the set leaves the set unchanged.
         */
        public Builder sampleUniqueItems(String sampleUniqueItems) {
            this.sampleUniqueItems.add(sampleUniqueItems);
            return this;
        }

        /**
         * Both length fields default to empty and are set only when a caller or the JSON supplies
         * them.
         */
        @JsonSetter(value = "totalLength", nulls = Nulls.SKIP)
        public Builder totalLength(@Nonnull Optional<Value> totalLength) {
            this.totalLength = Preconditions.checkNotNull(totalLength, "totalLength cannot be null");
            return this;
        }

        public Builder totalLength(@Nonnull Value totalLength) {
            this.totalLength =
                    Optional.of(Preconditions.checkNotNull(totalLength, "totalLength cannot be null"));
            return this;
        }

        @JsonSetter(value = "maxLength", nulls = Nulls.SKIP)
        public Builder maxLength(@Nonnull Optional<Value> maxLength) {
            this.maxLength = Preconditions.checkNotNull(maxLength, "maxLength cannot be null");
            return this;
        }

        public Builder maxLength(@Nonnull Value maxLength) {
            this.maxLength =
                    Optional.of(Preconditions.checkNotNull(maxLength, "maxLength cannot be null"));
            return this;
        }

        /**
         * Passes the builder's live collections; the constructor's copies keep the result
         * independent of later builder changes.
         */
        public DateColumnStats build() {
            return new DateColumnStats(type, nullCount, uniqueCount, frequentItems, min, max, distribution,
                    sampleUniqueItems, totalLength, maxLength);
        }
    }
}
