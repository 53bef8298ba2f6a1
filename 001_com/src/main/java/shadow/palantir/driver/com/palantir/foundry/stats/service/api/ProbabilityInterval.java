/*
 * Holds an immutable pair of string bounds with a double probability. Instances are built only
 * through the nested Builder, which Jackson also uses to read JSON. Builder setters reject null
 * bounds and record whether probability was ever set. build() locks the builder and checks
 * probability first; then the private constructor reports any bound never set. Equality and
 * hashing cover all three fields, and the hash is cached in memoizedHashCode after first use.
 */
package shadow.palantir.driver.com.palantir.foundry.stats.service.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = ProbabilityInterval.Builder.class)
public final class ProbabilityInterval {
    private final String leftBound;

    private final String rightBound;

    private final double probability;

    /**
     * Cached hash where 0 means not yet computed, so an instance whose hash really works out to 0
     * recomputes it on every call.
     */
    private int memoizedHashCode;

    private ProbabilityInterval(String leftBound, String rightBound, double probability) {
        // Bounds reach here null only when the builder never set them, since its setters reject
        // null; probability needs no check because a double cannot be null.
        validateFields(leftBound, rightBound);
        this.leftBound = leftBound;
        this.rightBound = rightBound;
        this.probability = probability;
    }

    @JsonProperty("leftBound")
    public String getLeftBound() {
        return this.leftBound;
    }

    @JsonProperty("rightBound")
    public String getRightBound() {
        return this.rightBound;
    }

    @JsonProperty("probability")
    public double getProbability() {
        return this.probability;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof ProbabilityInterval && equalTo((ProbabilityInterval) other);
    }

    private boolean equalTo(ProbabilityInterval other) {
        // Shortcut taken only when both hashes have been cached and differ; an uncached side falls
        // through to the field comparison.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Comparing bit patterns makes NaN equal to NaN and 0.0 unequal to -0.0, which matches
        // Double.hashCode so equal objects keep equal hashes.
        return this.leftBound.equals(other.leftBound) && this.rightBound.equals(other.rightBound)
                && Double.doubleToLongBits(this.probability) == Double.doubleToLongBits(other.probability);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Example: bounds "a" (hash 97) and "b" (hash 98) with probability 0.5
            // (Double.hashCode 1071644672) give 31+97=128, then 31*128+98=4066, then
            // 31*4066+1071644672=1071770718.
            result = 1;
            result = 31 * result + leftBound.hashCode();
            result = 31 * result + rightBound.hashCode();
            result = 31 * result + Double.hashCode(probability);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "ProbabilityInterval{leftBound: " + leftBound + ", rightBound: " + rightBound + ", probability: "
                + probability + "}";
    }

    public static ProbabilityInterval of(String leftBound, String rightBound, double probability) {
        // Goes through the builder, so null bounds are rejected by its setters just as in the
        // fluent path.
        return builder().leftBound(leftBound).rightBound(rightBound).probability(probability).build();
    }

    private static void validateFields(String leftBound, String rightBound) {
        // Collects every missing name before throwing, so a builder with neither bound set fails
        // once with missingFields [leftBound, rightBound].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, leftBound, "leftBound");
        missingFields = addFieldIfMissing(missingFields, rightBound, "rightBound");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list lazily on the first missing field and returns it for the next call to
     * extend; a null result means nothing is missing.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Single-use builder: each mutator calls checkNotBuilt, so after build() (even one that threw)
     * further calls fail. Unknown JSON properties are ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;

        private String leftBound;

        private String rightBound;

        private double probability;

        /**
         * A primitive double defaults to 0.0, so this flag is what tells an explicit
         * probability(0.0) apart from a probability never set.
         */
        private boolean _probabilityInitialized = false;

        private Builder() {}

        /**
         * Copies through the ordinary setters, so the same null checks apply and the probability
         * flag gets set.
         */
        public Builder from(ProbabilityInterval other) {
            checkNotBuilt();
            leftBound(other.getLeftBound());
            rightBound(other.getRightBound());
            probability(other.getProbability());
            return this;
        }

        @JsonSetter("leftBound")
        public Builder leftBound(@Nonnull String leftBound) {
            checkNotBuilt();
            this.leftBound = Preconditions.checkNotNull(leftBound, "leftBound cannot be null");
            return this;
        }

        @JsonSetter("rightBound")
        public Builder rightBound(@Nonnull String rightBound) {
            checkNotBuilt();
            this.rightBound = Preconditions.checkNotNull(rightBound, "rightBound cannot be null");
            return this;
        }

        @JsonSetter("probability")
        public Builder probability(double probability) {
            checkNotBuilt();
            this.probability = probability;
            _probabilityInitialized = true;
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _probabilityInitialized, "probability");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Boolean overload of the outer helper: here false, not null, marks the field as missing.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<String>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        public ProbabilityInterval build() {
            checkNotBuilt();
            // The flag is set before validation, so a build that throws for a missing field still
            // leaves this builder unusable.
            _buildInvoked = true;
            // Runs before the constructor's bound checks, so if probability and leftBound are both
            // unset, only probability is reported.
            validatePrimitiveFieldsHaveBeenInitialized();
            return new ProbabilityInterval(leftBound, rightBound, probability);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
