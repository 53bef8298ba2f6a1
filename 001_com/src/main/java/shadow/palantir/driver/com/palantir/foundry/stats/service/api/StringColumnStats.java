/*
 * Holds an immutable set of statistics for one column: a type, null and unique counts, a list of
 * frequent items, a set of sample items and four optional values. Instances come only from the
 * nested Builder, which Jackson also uses for JSON. The builder starts the list, set and optionals
 * empty, lets the list and set be replaced or appended to, and refuses further calls after
 * build(). The private constructor checks for missing fields and wraps the collections read-only.
 * Equality and the cached hash cover all nine fields.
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

@JsonDeserialize(builder = StringColumnStats.Builder.class)
public final class StringColumnStats {
    private final ColumnType type;

    private final Value nullCount;

    private final Value uniqueCount;

    /**
     * Order-sensitive: equals and hashCode compare this list element by element, so the same items
     * in another order make unequal objects.
     */
    private final List<ValueFrequency> frequentItems;

    private final Optional<Value> min;

    private final Optional<Value> max;

    /**
     * Compared as a set, so insertion order from the builder's LinkedHashSet affects iteration and
     * toString but not equals or hashCode.
     */
    private final Set<String> sampleUniqueItems;

    private final Optional<Value> totalLength;

    private final Optional<Value> maxLength;

    /**
     * Cached hash with 0 meaning not yet computed; a true hash of 0 is recomputed on each call.
     */
    private int memoizedHashCode;

    private StringColumnStats(ColumnType type, Value nullCount, Value uniqueCount, List<ValueFrequency> frequentItems, Optional<Value> min, Optional<Value> max, Set<String> sampleUniqueItems, Optional<Value> totalLength, Optional<Value> maxLength) {
        // The builder starts the list, set and optionals non-null and its setters reject null, so
        // type, nullCount and uniqueCount are the fields a caller can actually leave missing.
        validateFields(type, nullCount, uniqueCount, frequentItems, min, max, sampleUniqueItems, totalLength, maxLength);
        this.type = type;
        this.nullCount = nullCount;
        this.uniqueCount = uniqueCount;
        // The wrapped objects are the builder's own collections; since the builder rejects every
        // call after build(), they cannot change through it afterwards.
        this.frequentItems = Collections.unmodifiableList(frequentItems);
        this.min = min;
        this.max = max;
        this.sampleUniqueItems = Collections.unmodifiableSet(sampleUniqueItems);
        this.totalLength = totalLength;
        this.maxLength = maxLength;
    }

    @JsonProperty("type")
    public ColumnType getType() {
        return this.type;
    }

    @JsonProperty("nullCount")
    public Value getNullCount() {
        return this.nullCount;
    }

    @JsonProperty("uniqueCount")
    public Value getUniqueCount() {
        return this.uniqueCount;
    }

    @JsonProperty("frequentItems")
    public List<ValueFrequency> getFrequentItems() {
        return this.frequentItems;
    }

    @JsonProperty("min")
    public Optional<Value> getMin() {
        return this.min;
    }

    @JsonProperty("max")
    public Optional<Value> getMax() {
        return this.max;
    }

    @JsonProperty("sampleUniqueItems")
    public Set<String> getSampleUniqueItems() {
        return this.sampleUniqueItems;
    }

    @JsonProperty("totalLength")
    public Optional<Value> getTotalLength() {
        return this.totalLength;
    }

    @JsonProperty("maxLength")
    public Optional<Value> getMaxLength() {
        return this.maxLength;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof StringColumnStats && equalTo((StringColumnStats) other);
    }

    private boolean equalTo(StringColumnStats other) {
        // Early exit only when both sides have cached hashes that differ; otherwise every field is
        // compared.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Optional fields compare by content, so an empty one equals another empty one, and
        // Optional.of(x) equals Optional.of(y) when x equals y.
        return this.type.equals(other.type) && this.nullCount.equals(other.nullCount) && this.uniqueCount.equals(other.uniqueCount) && this.frequentItems.equals(other.frequentItems) && this.min.equals(other.min) && this.max.equals(other.max) && this.sampleUniqueItems.equals(other.sampleUniqueItems) && this.totalLength.equals(other.totalLength) && this.maxLength.equals(other.maxLength);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = 1;
            // Fields fold in declaration order with the 31 multiplier, the same order equalTo
            // compares them in.
            result = 31 * result + type.hashCode();
            result = 31 * result + nullCount.hashCode();
            result = 31 * result + uniqueCount.hashCode();
            result = 31 * result + frequentItems.hashCode();
            result = 31 * result + min.hashCode();
            result = 31 * result + max.hashCode();
            result = 31 * result + sampleUniqueItems.hashCode();
            result = 31 * result + totalLength.hashCode();
            result = 31 * result + maxLength.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // Optional fields print in Java's Optional form, for example Optional.empty when unset.
        return "StringColumnStats{type: " + type + ", nullCount: " + nullCount + ", uniqueCount: " + uniqueCount + ", frequentItems: " + frequentItems + ", min: " + min + ", max: " + max + ", sampleUniqueItems: " + sampleUniqueItems + ", totalLength: " + totalLength + ", maxLength: " + maxLength + "}";
    }

    private static void validateFields(ColumnType type, Value nullCount, Value uniqueCount, List<ValueFrequency> frequentItems, Optional<Value> min, Optional<Value> max, Set<String> sampleUniqueItems, Optional<Value> totalLength, Optional<Value> maxLength) {
        // All nine names are checked before throwing, so a builder missing both type and
        // uniqueCount fails once with [type, uniqueCount].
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
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list on the first missing field, sized for all nine; a null return means nothing
     * was missing.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(9);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Single-use builder whose every mutator first calls checkNotBuilt. Unknown JSON properties
     * are ignored, and properties marked Nulls.SKIP keep their current value when the JSON value
     * is null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;

        private ColumnType type;

        private Value nullCount;

        private Value uniqueCount;

        private List<ValueFrequency> frequentItems;

        private Optional<Value> min;

        private Optional<Value> max;

        private Set<String> sampleUniqueItems;

        private Optional<Value> totalLength;

        private Optional<Value> maxLength;

        /**
         * The list and set start empty and the four optionals start as Optional.empty, so JSON
         * input or callers may omit any of them.
         */
        private Builder() {
            this.frequentItems = new ArrayList<ValueFrequency>();
            this.min = Optional.empty();
            this.max = Optional.empty();
            this.sampleUniqueItems = new LinkedHashSet<String>();
            this.totalLength = Optional.empty();
            this.maxLength = Optional.empty();
        }

        /**
         * Copies through the public setters, so the same null checks apply and collections are
         * replaced rather than appended, overwriting anything set earlier on this builder.
         */
        public Builder from(StringColumnStats other) {
            checkNotBuilt();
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
        public Builder type(@Nonnull ColumnType type) {
            checkNotBuilt();
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        @JsonSetter("nullCount")
        public Builder nullCount(@Nonnull Value nullCount) {
            checkNotBuilt();
            this.nullCount = Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
            return this;
        }

        @JsonSetter("uniqueCount")
        public Builder uniqueCount(@Nonnull Value uniqueCount) {
            checkNotBuilt();
            this.uniqueCount = Preconditions.checkNotNull(uniqueCount, "uniqueCount cannot be null");
            return this;
        }

        @JsonSetter(value = "frequentItems", nulls = Nulls.SKIP)
        public Builder frequentItems(@Nonnull Iterable<ValueFrequency> frequentItems) {
            checkNotBuilt();
            // Replaces the current list: after frequentItems(a) then frequentItems(b), only b's
            // items remain.
            this.frequentItems = ConjureCollections.newArrayList(Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        public Builder addAllFrequentItems(@Nonnull Iterable<ValueFrequency> frequentItems) {
            checkNotBuilt();
            // Appends to the current list, so frequentItems(a) then addAllFrequentItems(b) yields
            // a's items followed by b's.
            ConjureCollections.addAll(this.frequentItems, Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
            return this;
        }

        public Builder frequentItems(ValueFrequency frequentItems) {
            checkNotBuilt();
            // Adds one item at the end of the current list, keeping anything set before.
            this.frequentItems.add(frequentItems);
            return this;
        }

        @JsonSetter(value = "min", nulls = Nulls.SKIP)
        public Builder min(@Nonnull Optional<Value> min) {
            checkNotBuilt();
            // An empty Optional clears a min set earlier, and a null Optional is rejected; a JSON
            // null never reaches here because of Nulls.SKIP.
            this.min = Preconditions.checkNotNull(min, "min cannot be null");
            return this;
        }

        public Builder min(@Nonnull Value min) {
            checkNotBuilt();
            // Wraps a present value; a null Value is rejected rather than turned into an empty
            // Optional.
            this.min = Optional.of(Preconditions.checkNotNull(min, "min cannot be null"));
            return this;
        }

        @JsonSetter(value = "max", nulls = Nulls.SKIP)
        public Builder max(@Nonnull Optional<Value> max) {
            checkNotBuilt();
            // Same rules as min: an empty Optional clears max, and null is rejected.
            this.max = Preconditions.checkNotNull(max, "max cannot be null");
            return this;
        }

        public Builder max(@Nonnull Value max) {
            checkNotBuilt();
            this.max = Optional.of(Preconditions.checkNotNull(max, "max cannot be null"));
            return this;
        }

        @JsonSetter(value = "sampleUniqueItems", nulls = Nulls.SKIP)
        public Builder sampleUniqueItems(@Nonnull Iterable<String> sampleUniqueItems) {
            checkNotBuilt();
            // Replaces the set; duplicates in the argument collapse with first-seen order kept, so
            // ["a","b","a"] becomes ["a","b"].
            this.sampleUniqueItems = ConjureCollections.newLinkedHashSet(Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        public Builder addAllSampleUniqueItems(@Nonnull Iterable<String> sampleUniqueItems) {
            checkNotBuilt();
            ConjureCollections.addAll(this.sampleUniqueItems, Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
            return this;
        }

        public Builder sampleUniqueItems(String sampleUniqueItems) {
            checkNotBuilt();
            // Adding an item that is already present leaves the set unchanged.
            this.sampleUniqueItems.add(sampleUniqueItems);
            return this;
        }

        @JsonSetter(value = "totalLength", nulls = Nulls.SKIP)
        public Builder totalLength(@Nonnull Optional<Value> totalLength) {
            checkNotBuilt();
            // An empty Optional clears totalLength, and null is rejected; the Value overload below
            // wraps a present value instead.
            this.totalLength = Preconditions.checkNotNull(totalLength, "totalLength cannot be null");
            return this;
        }

        public Builder totalLength(@Nonnull Value totalLength) {
            checkNotBuilt();
            this.totalLength = Optional.of(Preconditions.checkNotNull(totalLength, "totalLength cannot be null"));
            return this;
        }

        @JsonSetter(value = "maxLength", nulls = Nulls.SKIP)
        public Builder maxLength(@Nonnull Optional<Value> maxLength) {
            checkNotBuilt();
            // An empty Optional clears maxLength, and null is rejected.
            this.maxLength = Preconditions.checkNotNull(maxLength, "maxLength cannot be null");
            return this;
        }

        public Builder maxLength(@Nonnull Value maxLength) {
            checkNotBuilt();
            this.maxLength = Optional.of(Preconditions.checkNotNull(maxLength, "maxLength cannot be null"));
            return this;
        }

        public StringColumnStats build() {
            checkNotBuilt();
            // Marked built before the constructor runs its checks, so a build that throws still
            // leaves this builder unusable.
            _buildInvoked = true;
            // All required-field checking happens in the constructor, since this builder has no
            // primitive fields whose unset state must be tracked.
            return new StringColumnStats(type, nullCount, uniqueCount, frequentItems, min, max, sampleUniqueItems, totalLength, maxLength);
        }

        private void checkNotBuilt() {
            // Enforces the single-use rule; the flag only goes from false to true, and only inside
            // build().
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
