/*
 * Holds an immutable pair of a string value and its frequency, and maps it to and from JSON
 * through Jackson using a builder. Instances come from of or from the Builder, whose setters
 * reject null at once. build then passes both fields to the private constructor, which throws if
 * either was never set. Equality and the cached hash use both fields.
 */
package com.palantir.foundry.stats.service.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.Objects;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = ValueFrequency.Builder.class)
@SuppressWarnings({"all", "deprecation"})
public final class ValueFrequency {
    private final String value;
    private final Value frequency;

    private ValueFrequency(String value, Value frequency) {
        // If both fields are missing, one exception names both. For example, build on an empty
        // builder reports value and frequency together.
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

    @java.lang.Override
    public boolean equals(java.lang.Object other) {
        return this == other
                || (other instanceof ValueFrequency && equalTo((ValueFrequency) other));  }

    private boolean equalTo(ValueFrequency other) {
        // Both fields must be equal, with value compared by string content.
        return value.equals(other.value)
                && frequency.equals(other.frequency);
    }

    // 0 marks the hash as not yet computed, so the first hashCode call fills it and later calls
    // reuse it.
    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(value, frequency);
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "ValueFrequency{value: " + value + ", frequency: " + frequency + '}';
    }

    // Runs the builder path, so a null argument fails in the matching setter's null check before
    // build is reached.
    public static ValueFrequency of(String value, Value frequency) {
        return builder()
                    .value(value)
                    .frequency(frequency)
                    .build();
    }
    private static void validateFields(String value, Value frequency) {
        // The list stays null unless a field is missing, so a valid pair allocates nothing.
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, value, "value");
        missingFields = addFieldIfMissing(missingFields, frequency, "frequency");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }
    private static java.util.List<String> addFieldIfMissing(java.util.List<String> prev, Object fieldValue, String fieldName) {
        java.util.List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new java.util.ArrayList<>(2);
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
        private String value;
        private Value frequency;

        private Builder() {}

        // Copies both fields, so the result can be edited and rebuilt without setting either
        // again.
        public Builder from(ValueFrequency other) {
            value(other.getValue());
            frequency(other.getFrequency());
            return this;
        }
        @JsonSetter(
                value = "value")
        public Builder value(@Nonnull String value) {
            this.value = Preconditions.checkNotNull(value, "value cannot be null");
            return this;
        }

        @JsonSetter(
                value = "frequency")
        public Builder frequency(@Nonnull Value frequency) {
            this.frequency = Preconditions.checkNotNull(frequency, "frequency cannot be null");
            return this;
        }

        // Passes the builder's current fields to the constructor, which does the null check. The
        // builder keeps no reference to the result, so it can be changed and built again.
        public ValueFrequency build() {
            return new ValueFrequency(value, frequency);
        }
    }

}
