/*
 * Pairs a non-null string with a non-null Value as an immutable object, built by hand, through
 * of(), or by Jackson through the nested Builder. Setters reject null at once, and the constructor
 * checks again, so a build with a field never set fails listing every missing name. Equality,
 * hashing and toString use both fields, with the hash cached after first use.
 */
package com.palantir.foundry.stats.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = ValueFrequency.Builder.class)
public final class ValueFrequency {
    private final String value;

    private final Value frequency;

    /**
     * Zero marks the hash as not computed yet; a real hash of zero is recomputed on every call.
     */
    private volatile int memoizedHashCode;

    private ValueFrequency(String value, Value frequency) {
        validateFields(value, frequency);
        this.value = value;
        this.frequency = frequency;
    }

    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    @JsonProperty("frequency")
    public Value getFrequency() {
        return frequency;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof ValueFrequency && equalTo((ValueFrequency) other));
    }

    private boolean equalTo(ValueFrequency other) {
        // Both fields are known non-null here because the constructor rejects nulls.
        return value.equals(other.value) && frequency.equals(other.frequency);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(value, frequency);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "ValueFrequency{" + "value: " + value + ", frequency: " + frequency + '}';
    }

    /**
     * Goes through the builder, so a null argument fails in the setter's null check before build()
     * runs.
     */
    public static ValueFrequency of(String value, Value frequency) {
        return builder()
                .value(value)
                .frequency(frequency)
                .build();
    }

    /**
     * For a builder where neither field was set, the exception lists [value, frequency].
     */
    private static void validateFields(String value, Value frequency) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, value, "value");
        missingFields = addFieldIfMissing(missingFields, frequency, "frequency");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only on the first missing field, so a valid object allocates nothing.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        private String value;

        private Value frequency;

        private Builder() {
        }

        /**
         * Uses the setters, so their null checks also run for the copied values.
         */
        public Builder from(ValueFrequency other) {
            value(other.getValue());
            frequency(other.getFrequency());
            return this;
        }

        @JsonSetter("value")
        public Builder value(String value) {
            this.value = Preconditions.checkNotNull(value, "value cannot be null");
            return this;
        }

        @JsonSetter("frequency")
        public Builder frequency(Value frequency) {
            this.frequency = Preconditions.checkNotNull(frequency, "frequency cannot be null");
            return this;
        }

        /**
         * Fails if value or frequency was never set, since their fields start null.
         */
        public ValueFrequency build() {
            return new ValueFrequency(
                    value, 
                    frequency);
        }
    }
}
