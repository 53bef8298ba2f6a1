/*
 * Holds an immutable set of statistics for a string column, built through the nested Builder
 * either by hand or by Jackson, which the class annotation names as the deserialization builder.
 * Builder setters reject nulls and start every list, set and Optional as empty, so only type,
 * nullCount and uniqueCount can still be unset when build() runs. build() passes the builder state
 * to the private constructor, which checks that no field is null and then takes read-only copies
 * of the list and the set. Getters feed Jackson serialization under the same property names, and
 * equality, hashing and toString cover all nine fields.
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

@JsonDeserialize(builder = StringColumnStats.Builder.class)
public final class StringColumnStats {
    private final ColumnType type;

    private final Value nullCount;

    private final Value uniqueCount;

    /**
     * Equality compares this list position by position, so the same items in a different order
     * make two objects unequal.
     */
    private final List<ValueFrequency> frequentItems;

    private final Optional<Value> min;

    private final Optional<Value> max;

    /**
     * Set equality ignores order even though iteration follows insertion order, so samples {a, b}
     * and {b, a} compare equal.
     */
    private final Set<String> sampleUniqueItems;

    private final Optional<Value> totalLength;

    private final Optional<Value> maxLength;

    /**
     * Zero means the hash has not been computed yet; a real hash of zero is simply recomputed on
     * each call, and racing threads at worst each compute and store the same value.
     */
    private volatile int memoizedHashCode;

    private StringColumnStats(
            ColumnType type,
            Value nullCount,
            Value uniqueCount,
            List<ValueFrequency> frequentItems,
            Optional<Value> min,
            Optional<Value> max,
            Set<String> sampleUniqueItems,
            Optional<Value> totalLength,
            Optional<Value> maxLength) {
        // Validation runs before any assignment, so a failing build leaves no partly filled object
        // behind.
        validateFields(type, nullCount, uniqueCount, frequentItems, min, max, sampleUniqueItems, totalLength, maxLength
);
        this.type = type;
        this.nullCount = nullCount;
        this.uniqueCount = uniqueCount;
        // Copying means later changes to the builder's list, or reuse of the builder, cannot
        // change an object that has already been built.
        this.frequentItems = Collections.unmodifiableList(new ArrayList<>(frequentItems));
        this.min = min;
        this.max = max;
        // A read-only copy of the builder's LinkedHashSet, so iteration follows insertion order.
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
        return this == other || (other instanceof StringColumnStats && equalTo((StringColumnStats) other));
    }

    private boolean equalTo(StringColumnStats other) {
        // Optional fields compare by content, so two empty Optionals are equal and Optional.of(x)
        // equals Optional.of(y) when x equals y.
        return type.equals(other.type)
                && nullCount.equals(other.nullCount)
                && uniqueCount.equals(other.uniqueCount)
                && frequentItems.equals(other.frequentItems)
                && min.equals(other.min)
                && max.equals(other.max)
                && sampleUniqueItems.equals(other.sampleUniqueItems)
                && totalLength.equals(other.totalLength)
                && maxLength.equals(other.maxLength);
    }

    @Override
    public int hashCode() {
        // The hash is safe to cache because every field is final and the collections are read-only
        // copies.
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(type, nullCount, uniqueCount, frequentItems, min, max, sampleUniqueItems, totalLength
, maxLength);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "StringColumnStats{" + "type: " + type + ", nullCount: " + nullCount + ", uniqueCount: " + uniqueCount + ", frequentItems: " + frequentItems + ", min: " + min + ", max: " + max + ", sampleUniqueItems: " + sampleUniqueItems + ", totalLength: " + totalLength + ", maxLength: " + maxLength + '}';
    }

    private static void validateFields(
            ColumnType type,
            Value nullCount,
            Value uniqueCount,
            List<ValueFrequency> frequentItems,
            Optional<Value> min,
            Optional<Value> max,
            Set<String> sampleUniqueItems,
            Optional<Value> totalLength,
            Optional<Value> maxLength) {
        // Every null field is collected before throwing, so one exception names all of them; a
        // builder with only type set fails with missingFields [nullCount, uniqueCount].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, nullCount, "nullCount");
        missingFields = addFieldIfMissing(missingFields, uniqueCount, "uniqueCount");
        missingFields = addFieldIfMissing(missingFields, frequentItems, "frequentItems");
        missingFields = addFieldIfMissing(missingFields, min, "min");
        missingFields = addFieldIfMissing(missingFields, max, "max");
        missingFields = addFieldIfMissing(missingFields, sampleUniqueItems, "sampleUniqueItems");
        missingFields = addFieldIfMissing(missingFields, totalLength, "totalLength");
        missingFields = addFieldIfMissing(missingFields, maxLength, "maxLength");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only when the first missing field is found, so a valid object allocates
     * nothing here and validateFields can test for null to decide whether to throw.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(9);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * JSON properties with no matching setter are dropped instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        private ColumnType type;

        private Value nullCount;

        private Value uniqueCount;

        /**
         * These defaults mean an absent JSON property, or one never set by hand, yields an empty
         * collection or Optional.empty() and never fails validation.
         */
        private List<ValueFrequency> frequentItems = new ArrayList<>();

        private Optional<Value> min = Optional.empty();

        private Optional<Value> max = Optional.empty();

        private Set<String> sampleUniqueItems = new LinkedHashSet<>();

        private Optional<Value> totalLength = Optional.empty();

        private Optional<Value> maxLength = Optional.empty();

        private Builder() {
        }

        /**
         * Copies go through the public setters, so their null checks run and the replacing
         * collection setters discard anything this builder already held.
         */
        public Builder from(StringColumnStats other) {
            type(other.getType());
            nullCount(other.getNullCount());
            uniqueCount(other.getUniqueCount());
            frequentItems(other.getFrequentItems());
            min(other.getMin());
            max(other.getMax());
            sampleUniqueItems(other.getSampleUniqueItems());
            totalLength(other.getTotalLength());
            maxLength(other.getMaxLength());
            return this;
        }

        @JsonSetter("type")
        public Builder type(ColumnType type) {
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        @JsonSetter("nullCount")
        public Builder nullCount(Value nullCount) {
            this.nullCount = Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
            return this;
        }

        @JsonSetter("uniqueCount")
        public Builder uniqueCount(Value uniqueCount) {
            this.uniqueCount = Preconditions.checkNotNull(uniqueCount, "uniqueCount cannot be null");
            return this;
        }

        /**
         * Replaces the current contents; with nulls = SKIP a JSON null leaves the empty default
         * instead of reaching the null check.
         */
        @JsonSetter(
                value = "frequentItems",
                nulls = Nulls.SKIP
        )
        public Builder frequentItems(Iterable<ValueFrequency> frequentItems) {
            this.frequentItems.clear();
            ConjureCollections.addAll(this.frequentItems, Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        /**
         * Appends to whatever the builder already holds, unlike frequentItems(Iterable), which
         * clears first.
         */
        public Builder addAllFrequentItems(Iterable<ValueFrequency> frequentItems) {
            ConjureCollections.addAll(this.frequentItems, Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        /**
         * Appends one item; calling it twice with the same item stores it twice, since this is a
         * list.
         */
        public Builder frequentItems(ValueFrequency frequentItems) {
            this.frequentItems.add(frequentItems);
            return this;
        }

        /**
         * A JSON null is skipped and leaves Optional.empty(), while a direct Java call with null
         * fails the check.
         */
        @JsonSetter(
                value = "min",
                nulls = Nulls.SKIP
        )
        public Builder min(Optional<Value> min) {
            this.min = Preconditions.checkNotNull(min, "min cannot be null");
            return this;
        }

        /**
         * Wraps a present value, so min(v) is the same as min(Optional.of(v)).
         */
        public Builder min(Value min) {
            this.min = Optional.of(Preconditions.checkNotNull(min, "min cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "max",
                nulls = Nulls.SKIP
        )
        public Builder max(Optional<Value> max) {
            this.max = Preconditions.checkNotNull(max, "max cannot be null");
            return this;
        }

        public Builder max(Value max) {
            this.max = Optional.of(Preconditions.checkNotNull(max, "max cannot be null"));
            return this;
        }

        /**
         * Replaces the current contents; duplicates collapse, so adding a, b, a leaves [a, b] in
         * first-seen order.
         */
        @JsonSetter(
                value = "sampleUniqueItems",
                nulls = Nulls.SKIP
        )
        public Builder sampleUniqueItems(Iterable<String> sampleUniqueItems) {
            this.sampleUniqueItems.clear();
            ConjureCollections.addAll(this.sampleUniqueItems, Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        /**
         * Appends to the existing set; values already present are not added again.
         */
        public Builder addAllSampleUniqueItems(Iterable<String> sampleUniqueItems) {
            ConjureCollections.addAll(this.sampleUniqueItems, Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        public Builder sampleUniqueItems(String sampleUniqueItems) {
            this.sampleUniqueItems.add(sampleUniqueItems);
            return this;
        }

        @JsonSetter(
                value = "totalLength",
                nulls = Nulls.SKIP
        )
        public Builder totalLength(Optional<Value> totalLength) {
            this.totalLength = Preconditions.checkNotNull(totalLength, "totalLength cannot be null");
            return this;
        }

        public Builder totalLength(Value totalLength) {
            this.totalLength = Optional.of(Preconditions.checkNotNull(totalLength, "totalLength cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "maxLength",
                nulls = Nulls.SKIP
        )
        public Builder maxLength(Optional<Value> maxLength) {
            this.maxLength = Preconditions.checkNotNull(maxLength, "maxLength cannot be null");
            return this;
        }

        public Builder maxLength(Value maxLength) {
            this.maxLength = Optional.of(Preconditions.checkNotNull(maxLength, "maxLength cannot be null"));
            return this;
        }

        /**
         * Passes the builder's own collections, and the constructor copies them, so this builder
         * can keep being changed or built again.
         */
        public StringColumnStats build() {
            return new StringColumnStats(
                    type, 
                    nullCount, 
                    uniqueCount, 
                    frequentItems, 
                    min, 
                    max, 
                    sampleUniqueItems, 
                    totalLength, 
                    maxLength);
        }
    }
}
