/*
 * Holds an immutable count, mean and m2, built by hand, through of(), or by Jackson through the
 * nested Builder. The two doubles are primitives and cannot be null, so the Builder tracks with
 * flags whether each was set and checks them in build() before the constructor checks count for
 * null. Equality compares the doubles by their bit patterns, and hashing is cached after first
 * use.
 */
package com.palantir.foundry.stats.api;

import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = Variance.Builder.class)
public final class Variance {
    private final SafeLong count;

    private final double mean;

    private final double m2;

    /**
     * Unlike the other stats types, this field is not volatile; racing threads may each compute
     * the hash, but they store the same value.
     */
    private int memoizedHashCode;

    private Variance(SafeLong count, double mean, double m2) {
        validateFields(count);
        this.count = count;
        this.mean = mean;
        this.m2 = m2;
    }

    @JsonProperty("count")
    public SafeLong getCount() {
        return count;
    }

    @JsonProperty("mean")
    public double getMean() {
        return mean;
    }

    @JsonProperty("m2")
    public double getM2() {
        return m2;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof Variance && equalTo((Variance) other));
    }

    private boolean equalTo(Variance other) {
        // Bit comparison makes NaN equal to NaN, matching Double.equals and the hash, but makes
        // 0.0 and -0.0 unequal.
        return count.equals(other.count)
                && Double.doubleToLongBits(mean) == Double.doubleToLongBits(other.mean)
                && Double.doubleToLongBits(m2) == Double.doubleToLongBits(other.m2);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(count, mean, m2);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "Variance{" + "count: " + count + ", mean: " + mean + ", m2: " + m2 + '}';
    }

    public static Variance of(SafeLong count, double mean, double m2) {
        return builder()
                .count(count)
                .mean(mean)
                .m2(m2)
                .build();
    }

    /**
     * Only count is checked here because mean and m2 are primitives whose presence the Builder has
     * already enforced.
     */
    private static void validateFields(SafeLong count) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, count, "count");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(1);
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
        private SafeLong count;

        private double mean;

        private double m2;

        /**
         * Needed because a primitive double defaults to 0.0, which cannot tell an unset mean from
         * a mean set to 0.0.
         */
        private boolean _meanInitialized = false;

        private boolean _m2Initialized = false;

        private Builder() {
        }

        public Builder from(Variance other) {
            count(other.getCount());
            mean(other.getMean());
            m2(other.getM2());
            return this;
        }

        @JsonSetter("count")
        public Builder count(@Nonnull SafeLong count) {
            this.count = Preconditions.checkNotNull(count, "count cannot be null");
            return this;
        }

        @JsonSetter("mean")
        public Builder mean(double mean) {
            this.mean = mean;
            _meanInitialized = true;
            return this;
        }

        @JsonSetter("m2")
        public Builder m2(double m2) {
            this.m2 = m2;
            _m2Initialized = true;
            return this;
        }

        /**
         * Runs before the constructor, so an empty builder fails listing [mean, m2]; a missing
         * count is reported only in a second exception once both doubles are set.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _meanInitialized, "mean");
            missingFields = addFieldIfMissing(missingFields, _m2Initialized, "m2");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * An overload of the outer class's null check that takes the init flag instead of a value,
         * creating the list only on the first unset field.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(2);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        public Variance build() {
            // The primitive check must come first because the constructor cannot see whether mean
            // or m2 were ever set.
            validatePrimitiveFieldsHaveBeenInitialized();
            return new Variance(
                    count, 
                    mean, 
                    m2);
        }
    }
}
