/*
 * Holds immutable statistics for a string column and maps them to and from JSON through Jackson.
 * The fields are a type, null and unique counts, a list of frequent items, a set of sample unique
 * items, and four optional values. All instances come from the nested Builder, which starts its
 * collections empty and its Optionals absent, so only type, nullCount and uniqueCount must be set
 * before build. The private constructor checks for nulls, then copies the collections into
 * unmodifiable views, detaching the instance from the builder. equals and hashCode cover all nine
 * fields, and the hash is cached on first use.
 */
package com.palantir.foundry.stats.service.api;

import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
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

/**
 * Deserialization fills a Builder and calls build. A JSON object that omits frequentItems,
 * sampleUniqueItems or any optional field still builds, taking the builder's empty defaults.
 */
@JsonDeserialize(builder = StringColumnStats.Builder.class)
@SuppressWarnings({"all", "deprecation"})
public final class StringColumnStats {
    private final ColumnType type;
    private final Value nullCount;
    private final Value uniqueCount;
    private final java.util.List<ValueFrequency> frequentItems;
    private final Optional<Value> min;
    private final Optional<Value> max;
    private final Set<String> sampleUniqueItems;
    private final Optional<Value> totalLength;
    private final Optional<Value> maxLength;

    private StringColumnStats(
            ColumnType type,
            Value nullCount,
            Value uniqueCount,
            java.util.List<ValueFrequency> frequentItems,
            Optional<Value> min,
            Optional<Value> max,
            Set<String> sampleUniqueItems,
            Optional<Value> totalLength,
            Optional<Value> maxLength) {
        // Checks run before any assignment, and every null field is gathered into one exception
        // rather than failing on the first.
        validateFields(type, nullCount, uniqueCount, frequentItems, min, max, sampleUniqueItems, totalLength, maxLength);
        this.type = type;
        this.nullCount = nullCount;
        this.uniqueCount = uniqueCount;
        // Copying before wrapping means later changes to the builder's list, or reuse of the
        // builder, cannot reach this instance. The getter returns this read-only view, so any
        // attempt to mutate it throws UnsupportedOperationException.
        this.frequentItems = java.util.Collections.unmodifiableList(new ArrayList<>(frequentItems));
        this.min = min;
        this.max = max;
        // A LinkedHashSet keeps insertion order and drops duplicates, so items added as a, b, a
        // are stored and serialized as a, b.
        this.sampleUniqueItems = java.util.Collections.unmodifiableSet(new LinkedHashSet<>(sampleUniqueItems));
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
    public java.util.List<ValueFrequency> getFrequentItems() {
        return frequentItems;
    }

    // NON_ABSENT leaves the key out of the JSON when the Optional is empty instead of writing
    // null. max, totalLength and maxLength behave the same way.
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

    @java.lang.Override
    public boolean equals(java.lang.Object other) {
        return this == other
                || (other instanceof StringColumnStats && equalTo((StringColumnStats) other));  }

    private boolean equalTo(StringColumnStats other) {
        // Collections compare by content: the list in order, the set regardless of order.
        // Optionals compare what they hold, and two empty ones are equal.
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

    // 0 means the hash has not been computed yet. Every hashed field is final, so recomputing
    // always yields the same value.
    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(
                    type, nullCount, uniqueCount, frequentItems, min, max, sampleUniqueItems, totalLength, maxLength);
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "StringColumnStats{type: " + type + ", nullCount: " + nullCount + ", uniqueCount: " + uniqueCount
                + ", frequentItems: " + frequentItems + ", min: " + min + ", max: " + max + ", sampleUniqueItems: "
                + sampleUniqueItems + ", totalLength: " + totalLength + ", maxLength: " + maxLength + '}';
    }

    private static void validateFields(
            ColumnType type,
            Value nullCount,
            Value uniqueCount,
            java.util.List<ValueFrequency> frequentItems,
            Optional<Value> min,
            Optional<Value> max,
            Set<String> sampleUniqueItems,
            Optional<Value> totalLength,
            Optional<Value> maxLength) {
        // Any of the nine fields can be reported here. Through the builder, though, only type,
        // nullCount and uniqueCount can still be null at this point, because the others start
        // non-null and every setter rejects null.
        java.util.List<String> missingFields = null;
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

    private static java.util.List<String> addFieldIfMissing(
            java.util.List<String> prev, Object fieldValue, String fieldName) {
        java.util.List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 9 fits every field, so the list never has to grow even if all of
                // them are missing.
                missingFields = new java.util.ArrayList<>(9);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    @SuppressWarnings({"all", "deprecation"})
    public static final class Builder {
        private ColumnType type;
        private Value nullCount;
        private Value uniqueCount;
        // Collections start empty and Optionals start absent, so these fields may be left out both
        // in JSON and in code. Only the three fields above default to null and must be set.
        private java.util.List<ValueFrequency> frequentItems = new ArrayList<>();
        private Optional<Value> min = Optional.empty();
        private Optional<Value> max = Optional.empty();
        private Set<String> sampleUniqueItems = new LinkedHashSet<>();
        private Optional<Value> totalLength = Optional.empty();
        private Optional<Value> maxLength = Optional.empty();

        private Builder() {}

        // Replaces rather than appends, because the collection setters clear first. Calling from
        // on a builder that already holds items leaves only the other instance's items.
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

        @JsonSetter(
                value = "type")
        public Builder type(@Nonnull ColumnType type) {
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        @JsonSetter(
                value = "nullCount")
        public Builder nullCount(@Nonnull Value nullCount) {
            this.nullCount = Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
            return this;
        }

        @JsonSetter(
                value = "uniqueCount")
        public Builder uniqueCount(@Nonnull Value uniqueCount) {
            this.uniqueCount = Preconditions.checkNotNull(uniqueCount, "uniqueCount cannot be null");
            return this;
        }

        // Nulls.SKIP makes Jackson skip this setter when the JSON value is null. The list then
        // keeps its current contents, empty by default, instead of failing the null check.
        @JsonSetter(
                value = "frequentItems",
                nulls = Nulls.SKIP)
        public Builder frequentItems(@Nonnull Iterable<ValueFrequency> frequentItems) {
            // Clearing first gives replace semantics, while addAllFrequentItems below appends. For
            // example, starting from [x], frequentItems([y]) leaves [y], whereas
            // addAllFrequentItems([y]) gives [x, y].
            this.frequentItems.clear();
            ConjureCollections.addAll(this.frequentItems, Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        public Builder addAllFrequentItems(@Nonnull Iterable<ValueFrequency> frequentItems) {
            ConjureCollections.addAll(this.frequentItems, Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        // Appends one entry and keeps those already added.
        public Builder frequentItems(ValueFrequency frequentItems) {
            this.frequentItems.add(frequentItems);
            return this;
        }

        @JsonSetter(
                value = "min",
                nulls = Nulls.SKIP)
        public Builder min(@Nonnull Optional<Value> min) {
            this.min = Preconditions.checkNotNull(min, "min cannot be null");
            return this;
        }

        // Convenience form that wraps a present value; a null argument throws here rather than
        // being read as empty. To clear min, use the Optional form with Optional.empty().
        public Builder min(@Nonnull Value min) {
            this.min = Optional.of(Preconditions.checkNotNull(min, "min cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "max",
                nulls = Nulls.SKIP)
        public Builder max(@Nonnull Optional<Value> max) {
            this.max = Preconditions.checkNotNull(max, "max cannot be null");
            return this;
        }

        public Builder max(@Nonnull Value max) {
            this.max = Optional.of(Preconditions.checkNotNull(max, "max cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "sampleUniqueItems",
                nulls = Nulls.SKIP)
        public Builder sampleUniqueItems(@Nonnull Iterable<String> sampleUniqueItems) {
            // Replaces the set's contents. Because the set drops duplicates, passing [a, a, b]
            // stores two items.
            this.sampleUniqueItems.clear();
            ConjureCollections.addAll(this.sampleUniqueItems, Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        public Builder addAllSampleUniqueItems(@Nonnull Iterable<String> sampleUniqueItems) {
            ConjureCollections.addAll(this.sampleUniqueItems, Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        // Adds one item; adding a value already present leaves the set unchanged.
        public Builder sampleUniqueItems(String sampleUniqueItems) {
            this.sampleUniqueItems.add(sampleUniqueItems);
            return this;
        }

        @JsonSetter(
                value = "totalLength",
                nulls = Nulls.SKIP)
        public Builder totalLength(@Nonnull Optional<Value> totalLength) {
            this.totalLength = Preconditions.checkNotNull(totalLength, "totalLength cannot be null");
            return this;
        }

        public Builder totalLength(@Nonnull Value totalLength) {
            this.totalLength = Optional.of(Preconditions.checkNotNull(totalLength, "totalLength cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "maxLength",
                nulls = Nulls.SKIP)
        public Builder maxLength(@Nonnull Optional<Value> maxLength) {
            this.maxLength = Preconditions.checkNotNull(maxLength, "maxLength cannot be null");
            return this;
        }

        public Builder maxLength(@Nonnull Value maxLength) {
            this.maxLength = Optional.of(Preconditions.checkNotNull(maxLength, "maxLength cannot be null"));
            return this;
        }

        // Every field is an object, so no separate primitive check is needed. Any missing required
        // field is reported by the constructor's validateFields.
        public StringColumnStats build() {
            return new StringColumnStats(
                    type, nullCount, uniqueCount, frequentItems, min, max, sampleUniqueItems, totalLength, maxLength);
        }
    }

}
