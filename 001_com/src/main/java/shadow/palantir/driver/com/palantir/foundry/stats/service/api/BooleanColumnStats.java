/*
 * Holds immutable statistics for a boolean column: a column type, three required counts and two
 * optional lengths. Instances are created only through the nested Builder, which Jackson also uses
 * when deserializing. Builder setters reject nulls, and build() may be called only once per
 * builder. The constructor then checks that all six fields are non-null and reports every missing
 * name in one exception. equals and hashCode cover the same six fields, and the hash is cached
 * after its first computation.
 */
package shadow.palantir.driver.com.palantir.foundry.stats.service.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stats specific to boolean columns.
 */
@JsonDeserialize(
        builder = BooleanColumnStats.Builder.class)
public final  class BooleanColumnStats {
    private final ColumnType type;

    private final Value nullCount;

    private final Value trueCount;

    private final Value falseCount;

    /**
     * Set to Optional.empty() when no value is given, so this field is not null once construction
     * succeeds; the same holds for maxLength.
     */
    private final Optional<Value> totalLength;

    private final Optional<Value> maxLength;

    /**
     * Zero means the hash has not been computed yet. A real hash of 0 is simply recomputed on each
     * call, which is harmless because every field is final and the result does not change.
     */
    private int memoizedHashCode;

    private BooleanColumnStats(
            ColumnType type,
            Value nullCount,
            Value trueCount,
            Value falseCount,
            Optional<Value> totalLength,
            Optional<Value> maxLength) {
        // Validation runs before any assignment, so an instance with a null field is never
        // created. Because the setters reject null, this check can fail only when build() is
        // called before a required field has been set.
        validateFields(type, nullCount, trueCount, falseCount, totalLength, maxLength);
        this.type = type;
        this.nullCount = nullCount;
        this.trueCount = trueCount;
        this.falseCount = falseCount;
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

    @JsonProperty("trueCount")
    public Value getTrueCount() {
        return trueCount;
    }

    @JsonProperty("falseCount")
    public Value getFalseCount() {
        return falseCount;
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
        return this == other|| (other instanceof BooleanColumnStats && equalTo((BooleanColumnStats) other));
    }

    private boolean equalTo(BooleanColumnStats other) {
        // This is a fast path for inequality. It applies only when both hashes are already cached
        // and they differ. If either hash is still 0, the full field comparison below decides the
        // result.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return type.equals(other.type)
                && nullCount.equals(other.nullCount)
                && trueCount.equals(other.trueCount)
                && falseCount.equals(other.falseCount)
                && totalLength.equals(other.totalLength)
                && maxLength.equals(other.maxLength);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // The fields are folded with the multiplier 31 in the same order that equalTo compares
            // them. Adding a field means updating equalTo, hashCode, toString and validateFields
            // together.
            int hash = 1;
            hash = 31 * hash + type.hashCode();
            hash = 31 * hash + nullCount.hashCode();
            hash = 31 * hash + trueCount.hashCode();
            hash = 31 * hash + falseCount.hashCode();
            hash = 31 * hash + totalLength.hashCode();
            hash = 31 * hash + maxLength.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "BooleanColumnStats{type: " + type
                + ", nullCount: " + nullCount
                + ", trueCount: " + trueCount
                + ", falseCount: " + falseCount
                + ", totalLength: " + totalLength
                + ", maxLength: " + maxLength
                + "}";
    }

    private static void validateFields(
            ColumnType type,
            Value nullCount,
            Value trueCount,
            Value falseCount,
            Optional<Value> totalLength,
            Optional<Value> maxLength) {
        // The list stays null, so nothing is allocated on the usual path where every field is
        // present.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, nullCount, "nullCount");
        missingFields = addFieldIfMissing(missingFields, trueCount, "trueCount");
        missingFields = addFieldIfMissing(missingFields, falseCount, "falseCount");
        missingFields = addFieldIfMissing(missingFields, totalLength, "totalLength");
        missingFields = addFieldIfMissing(missingFields, maxLength, "maxLength");
        if (missingFields != null) {
            // For example, a builder given only type and trueCount produces the list [nullCount,
            // falseCount], and both names are reported in this single exception.
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                            SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity of 6 equals the number of fields validateFields checks, so the list
                // never has to grow.
                missingFields = new ArrayList<>(6);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * JSON properties with no matching setter are dropped instead of causing a failure, so
     * payloads that carry extra fields still deserialize.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final  class Builder {
        private ColumnType type;

        private Value nullCount;

        private Value trueCount;

        private Value falseCount;

        /**
         * Defaults to empty, so an omitted JSON key or a field that was never set still passes the
         * non-null validation.
         */
        private Optional<Value> totalLength = Optional.empty();

        private Optional<Value> maxLength = Optional.empty();

        /**
         * Once this flag is set, every setter, from() and build() fail the state check in
         * checkNotBuilt.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies all six fields through the public setters, so each copied value goes through the
         * same null and already-built checks. Setters called afterwards override the copied
         * values.
         */
        public Builder from(BooleanColumnStats other) {
            checkNotBuilt();
            type(other.getType());
            nullCount(other.getNullCount());
            trueCount(other.getTrueCount());
            falseCount(other.getFalseCount());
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

        @JsonSetter("trueCount")
        public Builder trueCount(@Nonnull Value trueCount) {
            checkNotBuilt();
            this.trueCount = Preconditions.checkNotNull(trueCount, "trueCount cannot be null");
            return this;
        }

        @JsonSetter("falseCount")
        public Builder falseCount(@Nonnull Value falseCount) {
            checkNotBuilt();
            this.falseCount = Preconditions.checkNotNull(falseCount, "falseCount cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP means an explicit JSON null does not call this setter, so the field keeps
         * Optional.empty(). Passing that null to the setter would instead fail checkNotNull.
         */
        @JsonSetter(
                value = "totalLength",
                nulls = Nulls.SKIP)
        public Builder totalLength(@Nonnull Optional<Value> totalLength) {
            checkNotBuilt();
            this.totalLength = Preconditions.checkNotNull(totalLength, "totalLength cannot be null");
            return this;
        }

        /**
         * This overload wraps a present value in an Optional for callers. It has no JsonSetter
         * annotation, so Jackson uses the Optional overload above.
         */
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

        public BooleanColumnStats build() {
            checkNotBuilt();
            // The flag is set before the constructor validates the fields. If validation throws,
            // the builder is still marked as built and cannot be fixed and reused.
            _buildInvoked = true;
            return new BooleanColumnStats(
                type,
                nullCount,
                trueCount,
                falseCount,
                totalLength,
                maxLength);
        }

        private void checkNotBuilt() {
            // Every mutating method calls this check first, which makes the builder single-use.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
