/*
 * Immutable holder of one required string. It is created through a single-use Builder, which
 * Jackson also uses when reading JSON; unknown properties are ignored there.
 */
package com.palantir.foundry.stats.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.List;

/**
 * An estimated value with no error bound, written as a string.
 */
@JsonDeserialize(builder = ApproximateGenericValue.Builder.class)
public final class ApproximateGenericValue {
    private final String value;

    /**
     * The builder's setter already rejects null, so this check fires only when build() runs
     * without value ever being set; builder().build() fails listing "value" as missing.
     */
    private ApproximateGenericValue(String value) {
        validateFields(value);
        this.value = value;
    }

    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    /**
     * Dereferences value without a null check, relying on the constructor having rejected null;
     * hashCode does the same.
     */
    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof ApproximateGenericValue && value.equals(((ApproximateGenericValue) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "ApproximateGenericValue{value: " + value + '}';
    }

    /**
     * Goes through the builder, so a null argument fails in value() with "value cannot be null"
     * before construction.
     */
    public static ApproximateGenericValue of(String value) {
        return builder().value(value).build();
    }

    private static void validateFields(String value) {
        if (value == null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", List.of("value")));
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private String value;

        /**
         * Set by the first build(). After that, from, value and build all fail the state check, so
         * one builder yields at most one instance.
         */
        private boolean _buildInvoked;

        private Builder() {}

        public Builder from(ApproximateGenericValue other) {
            checkNotBuilt();
            value(other.getValue());
            return this;
        }

        @JsonSetter("value")
        public Builder value(String value) {
            checkNotBuilt();
            this.value = Preconditions.checkNotNull(value, "value cannot be null");
            return this;
        }

        /**
         * The flag is set before the constructor validates, so a build that fails for a missing
         * value still leaves the builder spent.
         */
        public ApproximateGenericValue build() {
            checkNotBuilt();
            this._buildInvoked = true;
            return new ApproximateGenericValue(value);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
