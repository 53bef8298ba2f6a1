/*
 * An immutable pair of a mean, held as a string, and a standard deviation, held as a double, bound
 * to the JSON properties "mean" and "stddev". The private constructor is reached only from
 * Builder.build(), which both of() and Jackson deserialization go through, and the builder ignores
 * unknown JSON properties. Required fields are checked in two steps: build() rejects an unset
 * stddev, then the constructor rejects a null mean. Each step throws SafeIllegalArgumentException
 * naming what is missing. Equality and the cached hash both work on the bit pattern of stddev.
 */
package com.palantir.foundry.stats.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(
    builder = ApproximateGaussianValue.Builder.class
)
public final class ApproximateGaussianValue {
    private final String mean;

    private final double stddev;

    /**
     * Zero means the hash is not yet computed; if the real hash is 0, it is simply recomputed on
     * each call and gives the same value.
     */
    private int memoizedHashCode;

    private ApproximateGaussianValue(
            String mean,
            double stddev) {
        // The builder's mean setter rejects null, but a builder whose mean was never set still
        // passes null here, so an absent mean is caught at this point.
        this.validateFields(mean);

        this.mean = mean;
        this.stddev = stddev;
    }

    @JsonProperty("mean")
    public String getMean() {
        return this.mean;
    }

    @JsonProperty("stddev")
    public double getStddev() {
        return this.stddev;
    }

    @java.lang.Override
    public boolean equals(java.lang.Object other) {
        return this == other || (other instanceof ApproximateGaussianValue && this.equalTo((ApproximateGaussianValue) other));
    }

    private boolean equalTo(ApproximateGaussianValue other) {
        // Comparing bits makes NaN equal to NaN and 0.0 unequal to -0.0, which matches the Double
        // hash that hashCode uses below.
        return this.mean.equals(other.mean) && Double.doubleToLongBits(this.stddev) == Double.doubleToLongBits(other.stddev);
    }

    @java.lang.Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            result = java.util.Objects.hash(this.mean, this.stddev);
            this.memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public String toString() {
        return "ApproximateGaussianValue{mean: " + this.mean + ", stddev: " + this.stddev + '}';
    }

    /**
     * A null mean throws in the mean setter before build runs, while a non-null mean with any
     * stddev passes both checks.
     */
    public static ApproximateGaussianValue of(String mean, double stddev) {
        return builder()
                .mean(mean)
                .stddev(stddev)
                .build();
    }

    private static void validateFields(String mean) {
        // The list stays null until a field is found missing, so the usual valid case allocates
        // nothing.
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, mean, "mean");

        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    private static java.util.List<String> addFieldIfMissing(java.util.List<String> prev, java.lang.Object fieldValue, String fieldName) {
        java.util.List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new java.util.ArrayList<>(1);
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
        private String mean;

        private double stddev;

        /**
         * A primitive double defaults to 0.0, so only this flag can tell an explicit stddev of 0.0
         * from one that was never set.
         */
        private boolean _stddevInitialized = false;

        private Builder() {
        }

        public Builder from(ApproximateGaussianValue other) {
            mean(other.getMean());
            stddev(other.getStddev());
            return this;
        }

        @JsonSetter("mean")
        public Builder mean(@javax.annotation.Nonnull String mean) {
            this.mean = com.palantir.logsafe.Preconditions.checkNotNull(mean, "mean cannot be null");
            return this;
        }

        @JsonSetter("stddev")
        public Builder stddev(double stddev) {
            this.stddev = stddev;
            this._stddevInitialized = true;
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            java.util.List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, this._stddevInitialized, "stddev");

            if (missingFields != null) {
                throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                        "Some required fields have not been set",
                        com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
            }
        }

        private static java.util.List<String> addFieldIfMissing(java.util.List<String> prev, boolean initialized, String fieldName) {
            java.util.List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new java.util.ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        /**
         * The order decides the error: builder().build() fails here with missingFields [stddev]
         * and never reaches the constructor's mean check, so a missing mean is reported only once
         * stddev is set.
         */
        public ApproximateGaussianValue build() {
            this.validatePrimitiveFieldsHaveBeenInitialized();
            return new ApproximateGaussianValue(mean, stddev);
        }
    }
}
