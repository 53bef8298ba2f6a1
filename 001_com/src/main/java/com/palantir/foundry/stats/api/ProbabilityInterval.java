/*
 * Holds an interval with two required string bounds and a double probability as an immutable
 * value, read from and written to JSON through the nested Builder. A primitive double cannot be
 * null, so the Builder records in a flag whether probability was set. build checks that flag
 * first, then the private constructor checks the two bounds for null.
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

@JsonDeserialize(builder = ProbabilityInterval.Builder.class)
public final class ProbabilityInterval {
    private final String leftBound;

    private final String rightBound;

    /**
     * Primitive, so an unset value would read as 0.0; only the builder's flag tells unset apart
     * from an explicit 0.0.
     */
    private final double probability;

    private volatile int memoizedHashCode;

    private ProbabilityInterval(
            String leftBound,
            String rightBound,
            double probability) {
        // Only the bounds are checked here, because build already verified that probability was
        // set.
        validateFields(leftBound, rightBound);
        this.leftBound = leftBound;
        this.rightBound = rightBound;
        this.probability = probability;
    }

    @JsonProperty("leftBound")
    public String getLeftBound() {
        return leftBound;
    }

    @JsonProperty("rightBound")
    public String getRightBound() {
        return rightBound;
    }

    @JsonProperty("probability")
    public double getProbability() {
        return probability;
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof ProbabilityInterval && equalTo((ProbabilityInterval) other));
    }

    private boolean equalTo(ProbabilityInterval other) {
        // doubleToLongBits compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ,
        // agreeing with the Double hash used below.
        return leftBound.equals(other.leftBound)
                && rightBound.equals(other.rightBound)
                && Double.doubleToLongBits(probability) == Double.doubleToLongBits(other.probability);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Autoboxes probability to Double, whose hash comes from the same bits that equalTo
            // compares.
            result = Objects.hash(leftBound, rightBound, probability);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "ProbabilityInterval{"
                + "leftBound: " + leftBound
                + ", rightBound: " + rightBound
                + ", probability: " + probability
                + '}';
    }

    /**
     * A null bound fails at its setter before build, and a supplied probability always sets the
     * flag.
     */
    public static ProbabilityInterval of(
            String leftBound,
            String rightBound,
            double probability) {
        return builder()
                .leftBound(leftBound)
                .rightBound(rightBound)
                .probability(probability)
                .build();
    }

    private static void validateFields(
            String leftBound,
            String rightBound) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, leftBound, "leftBound");
        missingFields = addFieldIfMissing(missingFields, rightBound, "rightBound");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                "Some required fields have not been set",
                SafeArg.of("missingFields", missingFields));
        }
    }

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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private String leftBound;

        private String rightBound;

        private double probability;

        /**
         * Records whether probability was set, since 0.0 cannot stand for missing.
         */
        private boolean _probabilityInitialized = false;

        private Builder() {}

        public Builder from(ProbabilityInterval other) {
            leftBound(other.getLeftBound());
            rightBound(other.getRightBound());
            // Also sets the flag, so a builder copied from an instance passes build's check.
            probability(other.getProbability());
            return this;
        }

        @JsonSetter(value = "leftBound")
        public Builder leftBound(String leftBound) {
            this.leftBound = Preconditions.checkNotNull(leftBound, "leftBound cannot be null");
            return this;
        }

        @JsonSetter(value = "rightBound")
        public Builder rightBound(String rightBound) {
            this.rightBound = Preconditions.checkNotNull(rightBound, "rightBound cannot be null");
            return this;
        }

        /**
         * Any double is stored, including NaN and values outside 0 to 1, with no range check.
         */
        @JsonSetter(value = "probability")
        public Builder probability(double probability) {
            this.probability = probability;
            this._probabilityInitialized = true;
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _probabilityInitialized, "probability");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Treats a field as missing when its flag is false; capacity 1 since only probability is
         * checked.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        public ProbabilityInterval build() {
            // Runs before the constructor, so with probability and leftBound both unset the error
            // lists only [probability]; once probability is set, the next build reports
            // [leftBound].
            validatePrimitiveFieldsHaveBeenInitialized();
            return new ProbabilityInterval(
                    this.leftBound,
                    this.rightBound,
                    this.probability);
        }
    }
}
