/*
 * Holds an immutable set of column statistics made up of a required column type and null count,
 * plus an optional total length and an optional maximum length. Instances are created only through
 * the nested Builder, either by hand or by Jackson, which uses that Builder to deserialize.
 * Setters reject nulls as they are called, and build() passes every field to the private
 * constructor. There validateFields rejects any field that is still null. Each Builder is single
 * use: once build() has run, every further call on it fails its state check.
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
 * Jackson turns JSON into this class by creating a Builder, calling its annotated setters for each
 * property present, and then calling build(), so the same null checks apply to parsed input.
 */
@JsonDeserialize(
        builder = EmptyColumnStats.Builder.class)
public final class EmptyColumnStats {
    private final ColumnType type;

    private final Value nullCount;

    /**
     * Absence is represented as Optional.empty(), never as null, because the builder starts both
     * optional fields as empty and its setters refuse null.
     */
    private final Optional<Value> totalLength;

    private final Optional<Value> maxLength;

    /**
     * A value of zero means the hash has not been computed yet; a hash that really comes out as
     * zero is simply recomputed on each call.
     */
    private int memoizedHashCode;

    private EmptyColumnStats(ColumnType type, Value nullCount, Optional<Value> totalLength,
            Optional<Value> maxLength) {
        // Runs before any assignment, so an object with a null field is never constructed.
        validateFields(type, nullCount, totalLength, maxLength);
        this.type = type;
        this.nullCount = nullCount;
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
                || (other instanceof EmptyColumnStats && equalTo((EmptyColumnStats) other));
    }

    private boolean equalTo(EmptyColumnStats other) {
        // A quick rejection that is valid because equal objects always produce equal hashes; it is
        // used only when both sides have already cached a nonzero hash.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return type.equals(other.type)
                && nullCount.equals(other.nullCount)
                && totalLength.equals(other.totalLength)
                && maxLength.equals(other.maxLength);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines the fields in declaration order as 31^4 + 31^3*h(type) + 31^2*h(nullCount)
            // + 31*h(totalLength) + h(maxLength), with int overflow wrapping silently.
            int hash = 1;
            hash = 31 * hash + this.type.hashCode();
            hash = 31 * hash + this.nullCount.hashCode();
            hash = 31 * hash + this.totalLength.hashCode();
            hash = 31 * hash + this.maxLength.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "EmptyColumnStats{"
                + "type: " + type
                + ", nullCount: " + nullCount
                + ", totalLength: " + totalLength
                + ", maxLength: " + maxLength
                + "}";
    }

    private static void validateFields(ColumnType type, Value nullCount, Optional<Value> totalLength,
            Optional<Value> maxLength) {
        // The list stays null until the first missing field is found, so a fully set object
        // allocates nothing here.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, nullCount, "nullCount");
        missingFields = addFieldIfMissing(missingFields, totalLength, "totalLength");
        missingFields = addFieldIfMissing(missingFields, maxLength, "maxLength");
        if (missingFields != null) {
            // If the builder never received type or nullCount, the message lists ["type",
            // "nullCount"] together, rather than failing on the first one.
            throw new SafeIllegalArgumentException(
                "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 4 matches the number of fields that are checked, so the list never
                // has to grow.
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are dropped rather than causing a failure, so input with extra
     * fields still parses.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private ColumnType type;

        private Value nullCount;

        /**
         * Both optional fields default to empty, so a builder that only sets type and nullCount
         * still passes validation.
         */
        private Optional<Value> totalLength = Optional.empty();

        private Optional<Value> maxLength = Optional.empty();

        /**
         * Becomes true when build() starts, and is never reset.
         */
        boolean _buildInvoked;

        private Builder() {

        }

        /**
         * Each value goes through the normal setters, so their null checks and the not-built check
         * both apply while copying.
         */
        public Builder from(EmptyColumnStats other) {
            checkNotBuilt();
            type(other.getType());
            nullCount(other.getNullCount());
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
         * With Nulls.SKIP, an explicit JSON null leaves the default Optional.empty() in place
         * instead of passing null to this setter.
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
         * A convenience overload that wraps a value which must be present.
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

        public EmptyColumnStats build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so even if validation throws, this
            // builder cannot be reused or retried.
            _buildInvoked = true;
            return new EmptyColumnStats(type, nullCount, totalLength, maxLength);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
