/*
 * Wraps one required Duration in an immutable value, built either by of() or by Jackson through
 * the nested Builder. The builder null-checks the setter argument, and build() checks that a
 * duration was supplied, after which the builder rejects every call. Equality and hash come
 * straight from the Duration, with no caching.
 */
package com.palantir.foundry.build2.policy.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = FrequencyBuildPolicy.Builder.class)
public final class FrequencyBuildPolicy {
    private final java.time.Duration duration;

    private FrequencyBuildPolicy(java.time.Duration duration) {
        // A builder that never received a duration reaches here with null and throws with
        // missingFields [duration].
        FrequencyBuildPolicy.validateFields(duration);
        this.duration = duration;
    }

    @JsonProperty("duration")
    public java.time.Duration getDuration() {
        return duration;
    }

    @java.lang.Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other || (other instanceof FrequencyBuildPolicy && equalTo((FrequencyBuildPolicy) other));
    }

    private boolean equalTo(FrequencyBuildPolicy other) {
        // Duration compares total seconds and nanos, so a policy built with Duration.ofMinutes(1)
        // equals one built with Duration.ofSeconds(60).
        return duration.equals(other.duration);
    }

    @java.lang.Override
    public int hashCode() {
        // Delegating to the Duration keeps hashCode consistent with equalTo above.
        return duration.hashCode();
    }

    @java.lang.Override
    public String toString() {
        return "FrequencyBuildPolicy" + "{" + "duration: " + duration + "}";
    }

    public static FrequencyBuildPolicy of(java.time.Duration duration) {
        return builder()
                .duration(duration)
                .build();
    }

    private static void validateFields(java.time.Duration duration) {
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, duration, "duration");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException("Some required fields have not been set", com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    private static java.util.List<String> addFieldIfMissing(java.util.List<String> prev, Object fieldValue, String fieldName) {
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
        private java.time.Duration duration;

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies the duration through the checked setter; a built instance never holds null, so
         * this cannot fail the check.
         */
        public Builder from(FrequencyBuildPolicy other) {
            checkNotBuilt();
            duration(other.getDuration());
            return this;
        }

        @JsonSetter("duration")
        public Builder duration(@javax.annotation.Nonnull java.time.Duration duration) {
            checkNotBuilt();
            // An explicit JSON null reaches here and fails. A missing property instead surfaces
            // later, in validateFields.
            this.duration = com.palantir.logsafe.Preconditions.checkNotNull(duration, "duration cannot be null");
            return this;
        }

        @com.google.errorprone.annotations.CheckReturnValue
        public FrequencyBuildPolicy build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so a build that fails validation still
            // locks the builder, and a fresh builder is needed to retry.
            _buildInvoked = true;
            return new FrequencyBuildPolicy(duration);
        }

        private void checkNotBuilt() {
            com.palantir.logsafe.Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
