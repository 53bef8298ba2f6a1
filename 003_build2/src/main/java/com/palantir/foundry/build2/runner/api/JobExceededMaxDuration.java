/*
 * Immutable value holding one required Duration, the maximum allowed duration. It is created or
 * deserialized through a single-use Builder. of(d) is shorthand for
 * builder().maxAllowedDuration(d).build(), while Jackson fills the builder through the @JsonSetter
 * and then calls build(). The setter refuses null, so the constructor's missing-field check fires
 * only when the setter was never called.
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

@JsonDeserialize(builder = JobExceededMaxDuration.Builder.class)
public final class JobExceededMaxDuration {
    private final Duration maxAllowedDuration;
    private JobExceededMaxDuration(Duration maxAllowedDuration) {
        // Fails with missingFields [maxAllowedDuration] when the builder never received a
        // duration.
        validateFields(maxAllowedDuration);
        this.maxAllowedDuration = maxAllowedDuration;
    }

    @JsonProperty("maxAllowedDuration")
    public Duration getMaxAllowedDuration() {
        return maxAllowedDuration;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other) || ((other instanceof JobExceededMaxDuration) && equalTo((JobExceededMaxDuration) other));
    }

    private boolean equalTo(JobExceededMaxDuration other) {
        return maxAllowedDuration.equals(other.maxAllowedDuration);
    }

    @Override
    public int hashCode() {
        // With one field the hash is just the Duration's hash, so nothing is cached.
        return maxAllowedDuration.hashCode();
    }

    @Override
    public String toString() {
        // Duration prints in ISO-8601 form; a 90-minute limit shows as PT1H30M.
        return "JobExceededMaxDuration{" +"maxAllowedDuration: " + maxAllowedDuration + "}";
    }

    public static JobExceededMaxDuration of(Duration maxAllowedDuration) {
        // A null argument is rejected by the setter's null check, before build() runs.
        return builder().maxAllowedDuration(maxAllowedDuration).build();
    }

    private static void validateFields(Duration maxAllowedDuration) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, maxAllowedDuration, "maxAllowedDuration"); 
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized 1, since at most one field can be missing.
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
        private Duration maxAllowedDuration;
        /**
         * Set by build() before construction. After that, every setter call and a second build()
         * fail the checkState.
         */
        boolean _buildInvoked;
        private Builder() {
            
        }

        public Builder from(JobExceededMaxDuration other) {
            checkNotBuilt();
            // Reads the other value's duration; on an already-built builder the check throws
            // first.
            maxAllowedDuration(other.getMaxAllowedDuration());
            return this;
        }

        @JsonSetter("maxAllowedDuration")
        public Builder maxAllowedDuration(@Nonnull Duration maxAllowedDuration) {
            checkNotBuilt();
            // Null is refused here, so a builder that is set and then built never fails
            // validateFields.
            this.maxAllowedDuration = Preconditions.checkNotNull(maxAllowedDuration, "maxAllowedDuration cannot be null");
            return this;
        }

        @CheckReturnValue
        public JobExceededMaxDuration build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new JobExceededMaxDuration(maxAllowedDuration);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

}
