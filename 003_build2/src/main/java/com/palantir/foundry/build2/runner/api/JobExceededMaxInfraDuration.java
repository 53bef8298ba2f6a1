/*
 * Immutable value carrying one required Duration, the maximum infrastructure duration. Callers use
 * of(d) or the single-use Builder, and Jackson deserializes through the builder's @JsonSetter. The
 * setter blocks null, so the constructor's validation only catches a builder whose duration was
 * never set. Equality, hash and string form all delegate to the one Duration.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = JobExceededMaxInfraDuration.Builder.class)
public final class JobExceededMaxInfraDuration {
    private final Duration maxInfraDuration;
    private JobExceededMaxInfraDuration(Duration maxInfraDuration) {
        // An unset builder reaches this point with null and is rejected with missingFields
        // [maxInfraDuration].
        validateFields(maxInfraDuration);
        this.maxInfraDuration = maxInfraDuration;
    }

    @JsonProperty("maxInfraDuration")
    public Duration getMaxInfraDuration() {
        return maxInfraDuration;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other) || ((other instanceof JobExceededMaxInfraDuration) && equalTo((JobExceededMaxInfraDuration) other));
    }

    private boolean equalTo(JobExceededMaxInfraDuration other) {
        return maxInfraDuration.equals(other.maxInfraDuration);
    }

    @Override
    public int hashCode() {
        // The single field's hash is used directly, so no cache field is needed.
        return maxInfraDuration.hashCode();
    }

    @Override
    public String toString() {
        // Shows the Duration in ISO-8601, e.g. PT45M for 45 minutes.
        return "JobExceededMaxInfraDuration{" +"maxInfraDuration: " + maxInfraDuration + "}";
    }

    public static JobExceededMaxInfraDuration of(Duration maxInfraDuration) {
        // Chains setter and build on a fresh builder, so null input fails in the setter with its
        // own message.
        return builder().maxInfraDuration(maxInfraDuration).build();
    }

    private static void validateFields(Duration maxInfraDuration) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, maxInfraDuration, "maxInfraDuration"); 
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 1 matches the single required field.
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
        private Duration maxInfraDuration;
        /**
         * Becomes true in build() before the value is constructed, so a failed build still leaves
         * the builder unusable.
         */
        boolean _buildInvoked;
        private Builder() {
            
        }

        public Builder from(JobExceededMaxInfraDuration other) {
            checkNotBuilt();
            // Goes through the setter, so the copy gets the same null and not-yet-built checks.
            maxInfraDuration(other.getMaxInfraDuration());
            return this;
        }

        @JsonSetter("maxInfraDuration")
        public Builder maxInfraDuration(@Nonnull Duration maxInfraDuration) {
            checkNotBuilt();
            this.maxInfraDuration = Preconditions.checkNotNull(maxInfraDuration, "maxInfraDuration cannot be null");
            return this;
        }

        @CheckReturnValue
        public JobExceededMaxInfraDuration build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new JobExceededMaxInfraDuration(maxInfraDuration);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

}
