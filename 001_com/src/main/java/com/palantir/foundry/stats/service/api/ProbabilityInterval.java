/*
 * Holds an immutable pair of string bounds with a probability, and maps it to and from JSON
 * through Jackson. Instances come only from the nested Builder, used directly, through of, or by
 * Jackson. The class annotation points Jackson at that builder. build first checks that
 * probability was set, then calls the private constructor, which rejects null bounds, so missing
 * fields are reported in two stages. equals, hashCode and toString cover all three fields, and the
 * hash is cached after first use.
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

@JsonDeserialize(builder = ProbabilityInterval.Builder.class)
@SuppressWarnings({"all", "deprecation"})
public final class ProbabilityInterval {
    private final String leftBound;
    private final String rightBound;
    private final double probability;

    private ProbabilityInterval(String leftBound, String rightBound, double probability) {
        // Validation runs before any field is assigned, so a null bound throws
        // SafeIllegalArgumentException and no instance is created. If both bounds are null, both
        // names appear in the one exception.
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

    @java.lang.Override
    public boolean equals(java.lang.Object other) {
        return this == other
                || (other instanceof ProbabilityInterval && equalTo((ProbabilityInterval) other));  }

    private boolean equalTo(ProbabilityInterval other) {
        // Doubles are compared by their bit patterns, so two NaN probabilities count as equal
        // while 0.0 and -0.0 do not. This agrees with the hash, which Objects.hash takes from
        // Double.hashCode over the same bits.
        return leftBound.equals(other.leftBound)
                && rightBound.equals(other.rightBound)
                        && Double.doubleToLongBits(probability) == Double.doubleToLongBits(other.probability);
    }

    // Caches the hash, with 0 meaning not yet computed, so a field set whose hash really is 0 is
    // recomputed on each call. All hashed fields are final, so a racing thread can at most compute
    // the same value again.
    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(leftBound, rightBound, probability);
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public java.lang.String toString() {
        return "ProbabilityInterval{leftBound: " + leftBound + ", rightBound: " + rightBound + ", probability: " + probability + '}';
    }

    // Shortcut through the full builder path, so a null bound fails in the builder setter's null
    // check before validateFields is reached.
    public static ProbabilityInterval of(String leftBound, String rightBound, double probability) {
        return builder()
                    .leftBound(leftBound)
                    .rightBound(rightBound)
                    .probability(probability)
                    .build();
    }
    private static void validateFields(String leftBound, String rightBound) {
        // The list stays null while nothing is missing, so the valid case allocates nothing.
        // addFieldIfMissing creates it at the first null field and appends any later ones.
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, leftBound, "leftBound");
        missingFields = addFieldIfMissing(missingFields, rightBound, "rightBound");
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
        private String leftBound;
        private String rightBound;
        private double probability;
        // A primitive double defaults to 0.0, which is itself a usable probability, so this flag
        // is what tells an explicit 0.0 apart from a value never set.
        private boolean _probabilityInitialized = false;

        private Builder() {}

        // Copies every field of an existing instance, including setting the probability flag, so
        // the copy can be changed and rebuilt without setting anything again.
        public Builder from(ProbabilityInterval other) {
            leftBound(other.getLeftBound());
            rightBound(other.getRightBound());
            probability(other.getProbability());
            return this;
        }
        @JsonSetter(
                value = "leftBound")
        public Builder leftBound(@Nonnull String leftBound) {
            this.leftBound = Preconditions.checkNotNull(leftBound, "leftBound cannot be null");
            return this;
        }

        @JsonSetter(
                value = "rightBound")
        public Builder rightBound(@Nonnull String rightBound) {
            this.rightBound = Preconditions.checkNotNull(rightBound, "rightBound cannot be null");
            return this;
        }

        @JsonSetter(
                value = "probability")
        public Builder probability(double probability) {
            this.probability = probability;
            this._probabilityInitialized = true;
            return this;
        }

        // Checks only the primitive field and leaves the string bounds to the constructor's
        // validateFields. For example, an empty builder fails here naming only probability. After
        // probability(0.5) it fails again, this time naming leftBound and rightBound.
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            java.util.List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _probabilityInitialized, "probability");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        // Overload for flags rather than values: a false flag counts as missing. Calls made inside
        // Builder resolve to this boolean version.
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

        public ProbabilityInterval build() {
            validatePrimitiveFieldsHaveBeenInitialized();
            return new ProbabilityInterval(leftBound, rightBound, probability);
        }
    }

}
