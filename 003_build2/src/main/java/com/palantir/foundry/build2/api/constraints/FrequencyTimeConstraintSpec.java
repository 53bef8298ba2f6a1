package com.palantir.foundry.build2.api.constraints;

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

/**
 * Wraps a single required Duration. Jackson builds it through Builder, so JSON input gets the same
 * null check.
 */
@JsonDeserialize(builder = FrequencyTimeConstraintSpec.Builder.class)
public final class FrequencyTimeConstraintSpec {
    private final Duration duration;

    private FrequencyTimeConstraintSpec(Duration duration) {
        // Runs before assignment, so an instance never holds a null duration.
        validateFields(duration);
        this.duration = duration;
    }

    @JsonProperty("duration")
    public Duration getDuration() {
        return duration;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        return this == another
                || another instanceof FrequencyTimeConstraintSpec
                        && equalTo((FrequencyTimeConstraintSpec) another);
    }

    private boolean equalTo(FrequencyTimeConstraintSpec another) {
        return duration.equals(another.duration);
    }

    @Override
    public int hashCode() {
        // The hash is exactly the Duration's own hash. There is no cache because there is only one
        // field to combine.
        return duration.hashCode();
    }

    @Override
    public String toString() {
        return "FrequencyTimeConstraintSpec{"
                + "duration: " + duration
                + "}";
    }

    /**
     * Shortcut through the builder. A null duration fails in the builder's null check.
     */
    public static FrequencyTimeConstraintSpec of(Duration duration) {
        return FrequencyTimeConstraintSpec.builder()
                .duration(duration)
                .build();
    }

    private static void validateFields(Duration duration) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, duration, "duration");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns null when the field is present, so no list is allocated on the normal path.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds instances of type {@link FrequencyTimeConstraintSpec FrequencyTimeConstraintSpec}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * After build, every setter and build throw IllegalStateException.
         */
        boolean _buildInvoked;
        private Duration duration;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code FrequencyTimeConstraintSpec} instance.
         * @param instance The instance from which to copy values
         * @return A builder with attribute values copied
         */
        public Builder from(FrequencyTimeConstraintSpec instance) {
            checkNotBuilt();
            duration(instance.getDuration());
            return this;
        }

        /**
         * Initializes the value for the {@link FrequencyTimeConstraintSpec#getDuration() duration} attribute.
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("duration")
        public Builder duration(@Nonnull Duration duration) {
            checkNotBuilt();
            this.duration = Preconditions.checkNotNull(duration, "duration cannot be null");
            return this;
        }

        /**
         * Builds a new {@link FrequencyTimeConstraintSpec FrequencyTimeConstraintSpec}.
         * @return An immutable instance of FrequencyTimeConstraintSpec
         * @throws IllegalArgumentException if some required attributes are missing
         */
        @CheckReturnValue
        public FrequencyTimeConstraintSpec build() {
            checkNotBuilt();
            // Set before the constructor validates, so a failed build still leaves this builder
            // unusable.
            _buildInvoked = true;
            return new FrequencyTimeConstraintSpec(duration);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
