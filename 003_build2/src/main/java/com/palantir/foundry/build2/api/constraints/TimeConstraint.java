/*
 * Pairs a TimeConstraintIdentifier with a TimeConstraintSpec as an immutable value, mapped to the
 * JSON properties "timeConstraintIdentifier" and "constraint". Both fields are required. Callers
 * or Jackson fill a Builder through setters that reject null arguments, and build() passes both
 * values to the private constructor, which reports every field still unset in one exception. A
 * Builder builds only once, since each of its methods checks the build flag first. Equality
 * compares both fields, and the hash combines them in declaration order and is cached.
 */
package com.palantir.foundry.build2.api.constraints;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = TimeConstraint.Builder.class)
public final class TimeConstraint {
    private final TimeConstraintIdentifier timeConstraintIdentifier;

    private final TimeConstraintSpec constraint;

    /**
     * Lazily cached hash, where zero means not computed yet.
     */
    private int memoizedHashCode;

    private TimeConstraint(TimeConstraintIdentifier timeConstraintIdentifier,
            TimeConstraintSpec constraint) {
        validateFields(timeConstraintIdentifier, constraint);
        this.timeConstraintIdentifier = timeConstraintIdentifier;
        this.constraint = constraint;
    }

    @JsonProperty("timeConstraintIdentifier")
    public TimeConstraintIdentifier getTimeConstraintIdentifier() {
        return timeConstraintIdentifier;
    }

    @JsonProperty("constraint")
    public TimeConstraintSpec getConstraint() {
        return constraint;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof TimeConstraint && equalTo((TimeConstraint) other));
    }

    private boolean equalTo(TimeConstraint other) {
        // Skips the field comparison only when both sides have a cached hash and the hashes
        // differ.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return timeConstraintIdentifier.equals(other.timeConstraintIdentifier)
                && constraint.equals(other.constraint);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines the field hashes with multiplier 31. For example, field hashes 2 and 3 give
            // 31 * (31 * 1 + 2) + 3 = 1026, and swapping the fields gives a different result.
            int hash = 1;
            hash = 31 * hash + timeConstraintIdentifier.hashCode();
            hash = 31 * hash + constraint.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "TimeConstraint{"
                + "timeConstraintIdentifier: " + timeConstraintIdentifier
                + ", constraint: " + constraint
                + "}";
    }

    /**
     * Goes through the Builder, so a null argument fails in the matching setter before build()
     * runs.
     */
    public static TimeConstraint of(
            TimeConstraintIdentifier timeConstraintIdentifier,
            TimeConstraintSpec constraint) {
        return builder()
                .timeConstraintIdentifier(timeConstraintIdentifier)
                .constraint(constraint)
                .build();
    }

    private static void validateFields(
            TimeConstraintIdentifier timeConstraintIdentifier,
            TimeConstraintSpec constraint) {
        List<String> missingFields = null;
        // Checks both fields before throwing. If neither was set, the error lists
        // ["timeConstraintIdentifier", "constraint"] in that order.
        missingFields = addFieldIfMissing(missingFields, timeConstraintIdentifier, "timeConstraintIdentifier");
        missingFields = addFieldIfMissing(missingFields, constraint, "constraint");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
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

    /**
     * Unknown JSON properties are ignored rather than rejected.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Both fields stay null until set and have no default. JSON that omits either property
         * therefore fails in build().
         */
        private TimeConstraintIdentifier timeConstraintIdentifier;

        private TimeConstraintSpec constraint;

        boolean _buildInvoked;

        private Builder() {
        }

        public Builder from(TimeConstraint other) {
            checkNotBuilt();
            // Goes through the setters, so the null and build checks run for the copied values as
            // well.
            timeConstraintIdentifier(other.getTimeConstraintIdentifier());
            constraint(other.getConstraint());
            return this;
        }

        @JsonSetter("timeConstraintIdentifier")
        public Builder timeConstraintIdentifier(
                @Nonnull TimeConstraintIdentifier timeConstraintIdentifier) {
            checkNotBuilt();
            this.timeConstraintIdentifier = Preconditions.checkNotNull(timeConstraintIdentifier, "timeConstraintIdentifier cannot be null");
            return this;
        }

        @JsonSetter("constraint")
        public Builder constraint(@Nonnull TimeConstraintSpec constraint) {
            checkNotBuilt();
            this.constraint = Preconditions.checkNotNull(constraint, "constraint cannot be null");
            return this;
        }

        @CheckReturnValue
        public TimeConstraint build() {
            checkNotBuilt();
            // Set before construction, so even after a failed validation this Builder refuses a
            // second build().
            _buildInvoked = true;
            return new TimeConstraint(timeConstraintIdentifier, constraint);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
