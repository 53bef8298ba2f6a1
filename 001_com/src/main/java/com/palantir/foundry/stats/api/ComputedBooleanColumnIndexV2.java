/*
 * Holds the string entries of an index for a computed boolean column: a required null count and an
 * optional true count, false count and cell length. A Builder, also used by Jackson, gathers the
 * values. The constructor then rejects any that is still null, listing every missing name in one
 * exception. Absent optional values are left out of the serialized JSON, and the hash code is
 * cached after first use.
 */
package com.palantir.foundry.stats.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Index file contents of a computed stats for a BOOLEAN column.
 */
@JsonDeserialize(
        builder = ComputedBooleanColumnIndexV2.Builder.class
)
public final class ComputedBooleanColumnIndexV2 {
    /**
     * The only required value; a builder without it fails at build time.
     */
    private final String nullCount;

    private final Optional<String> trueCount;

    private final Optional<String> falseCount;

    private final Optional<String> cellLength;

    /**
     * Cached hash, with 0 meaning not yet computed, so a real hash of 0 is recomputed on each
     * call.
     */
    private int memoizedHashCode;

    private ComputedBooleanColumnIndexV2(
            String nullCount,
            Optional<String> trueCount,
            Optional<String> falseCount,
            Optional<String> cellLength) {
        validateFields(nullCount, trueCount, falseCount, cellLength);
        this.nullCount = nullCount;
        this.trueCount = trueCount;
        this.falseCount = falseCount;
        this.cellLength = cellLength;
    }

    @JsonProperty("nullCount")
    public String getNullCount() {
        return nullCount;
    }

    /**
     * NON_ABSENT drops the property from the JSON output when the Optional is empty, instead of
     * writing null.
     */
    @JsonProperty("trueCount")
    @JsonInclude(
            value = JsonInclude.Include.NON_ABSENT
    )
    public Optional<String> getTrueCount() {
        return trueCount;
    }

    @JsonProperty("falseCount")
    @JsonInclude(
            value = JsonInclude.Include.NON_ABSENT
    )
    public Optional<String> getFalseCount() {
        return falseCount;
    }

    @JsonProperty("cellLength")
    @JsonInclude(
            value = JsonInclude.Include.NON_ABSENT
    )
    public Optional<String> getCellLength() {
        return cellLength;
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof ComputedBooleanColumnIndexV2 && equalTo((ComputedBooleanColumnIndexV2) other));
    }

    /**
     * Calls equals directly since the constructor ensures every field is non-null; two absent
     * Optionals compare equal.
     */
    private boolean equalTo(ComputedBooleanColumnIndexV2 other) {
        return nullCount.equals(other.nullCount)
                && trueCount.equals(other.trueCount)
                && falseCount.equals(other.falseCount)
                && cellLength.equals(other.cellLength);
    }

    /**
     * Reads the cache once into a local so the zero check and the return agree.
     */
    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(
                    nullCount,
                    trueCount,
                    falseCount,
                    cellLength);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public java.lang.String toString() {
        return "ComputedBooleanColumnIndexV2{"
                + "nullCount: " + nullCount
                + ", trueCount: " + trueCount
                + ", falseCount: " + falseCount
                + ", cellLength: " + cellLength
                + '}';
    }

    /**
     * Checks all four fields before throwing; for example, an untouched builder fails naming only
     * nullCount, since the optional fields default to empty.
     */
    private static void validateFields(
            String nullCount,
            Optional<String> trueCount,
            Optional<String> falseCount,
            Optional<String> cellLength) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, nullCount, "nullCount");
        missingFields = addFieldIfMissing(missingFields, trueCount, "trueCount");
        missingFields = addFieldIfMissing(missingFields, falseCount, "falseCount");
        missingFields = addFieldIfMissing(missingFields, cellLength, "cellLength");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list only on the first missing field and returns null when none is missing; the
     * capacity 4 is the number of fields checked.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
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
     * Unknown JSON properties are ignored, so input carrying extra fields still deserializes.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        private String nullCount;

        private Optional<String> trueCount = Optional.empty();

        private Optional<String> falseCount = Optional.empty();

        private Optional<String> cellLength = Optional.empty();

        private Builder() {}

        /**
         * Copies every value from an existing index through the setters; later setter calls
         * replace them.
         */
        public Builder from(ComputedBooleanColumnIndexV2 other) {
            nullCount(other.getNullCount());
            trueCount(other.getTrueCount());
            falseCount(other.getFalseCount());
            cellLength(other.getCellLength());
            return this;
        }

        @JsonSetter("nullCount")
        public Builder nullCount(@Nonnull String nullCount) {
            this.nullCount = Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP a JSON null leaves trueCount empty instead of reaching this setter; a
         * null Optional passed from Java still throws.
         */
        @JsonSetter(value = "trueCount", nulls = Nulls.SKIP)
        public Builder trueCount(@Nonnull Optional<String> trueCount) {
            this.trueCount = Preconditions.checkNotNull(trueCount, "trueCount cannot be null");
            return this;
        }

        /**
         * Wraps a present string; null throws rather than clearing the value, so the Optional
         * overload with Optional.empty is the way to clear it.
         */
        public Builder trueCount(@Nonnull String trueCount) {
            this.trueCount = Optional.of(Preconditions.checkNotNull(trueCount, "trueCount cannot be null"));
            return this;
        }

        @JsonSetter(value = "falseCount", nulls = Nulls.SKIP)
        public Builder falseCount(@Nonnull Optional<String> falseCount) {
            this.falseCount = Preconditions.checkNotNull(falseCount, "falseCount cannot be null");
            return this;
        }

        public Builder falseCount(@Nonnull String falseCount) {
            this.falseCount = Optional.of(Preconditions.checkNotNull(falseCount, "falseCount cannot be null"));
            return this;
        }

        @JsonSetter(value = "cellLength", nulls = Nulls.SKIP)
        public Builder cellLength(@Nonnull Optional<String> cellLength) {
            this.cellLength = Preconditions.checkNotNull(cellLength, "cellLength cannot be null");
            return this;
        }

        public Builder cellLength(@Nonnull String cellLength) {
            this.cellLength = Optional.of(Preconditions.checkNotNull(cellLength, "cellLength cannot be null"));
            return this;
        }

        /**
         * Each call validates and builds a new instance from the current state, so the builder can
         * be reused.
         */
        public ComputedBooleanColumnIndexV2 build() {
            return new ComputedBooleanColumnIndexV2(nullCount, trueCount, falseCount, cellLength);
        }
    }
}
