package com.palantir.foundry.build2.api.constraints;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Immutable pairing of a day of the week with a local time. Jackson deserializes through Builder,
 * so JSON input passes the same null checks and single-use rule as code that calls the builder.
 */
@JsonDeserialize(builder = DayTime.Builder.class)
public final class DayTime {
    private final DayOfWeek day;
    private final LocalTime time;

    private DayTime(
            DayOfWeek day,
            LocalTime time) {
        // Validation runs before any field is assigned, so an instance with a null field is never
        // created. Every missing field is reported in a single exception.
        validateFields(day, time);
        this.day = day;
        this.time = time;
    }

    @JsonProperty("day")
    public DayOfWeek getDay() {
        return day;
    }

    @JsonProperty("time")
    public LocalTime getTime() {
        return time;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        return this == another
                || another instanceof DayTime
                        && equalTo((DayTime) another);
    }

    private boolean equalTo(DayTime another) {
        // A cached hash of 0 means "not yet computed". Only when both hashes are cached and they
        // differ can inequality be settled without comparing fields.
        if (memoizedHashCode != 0 && another.memoizedHashCode != 0 && memoizedHashCode != another.memoizedHashCode) {
            return false;
        }
        return day.equals(another.day)
                && time.equals(another.time);
    }

    /**
     * Zero doubles as "not computed", so a value whose real hash is 0 is recomputed on each call.
     * The field is not volatile. Racing threads may each compute it, which is harmless because the
     * result is deterministic.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int h = memoizedHashCode;
        if (h == 0) {
            h = 1;
            // Field order is part of the result: h = 31 * (31 * 1 + day.hashCode()) +
            // time.hashCode().
            h = h * 31 + day.hashCode();
            h = h * 31 + time.hashCode();
            memoizedHashCode = h;
        }
        return h;
    }

    @Override
    public String toString() {
        return "DayTime{"
                + "day: " + day
                + ", time: " + time
                + "}";
    }

    /**
     * Goes through the builder, so a null argument fails in the builder's null check rather than
     * in the constructor.
     */
    public static DayTime of(DayOfWeek day, LocalTime time) {
        return DayTime.builder()
                .day(day)
                .time(time)
                .build();
    }

    private static void validateFields(DayOfWeek day, LocalTime time) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, day, "day");
        missingFields = addFieldIfMissing(missingFields, time, "time");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns null while nothing is missing, so a valid instance allocates no list.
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
     * Builds instances of type {@link DayTime DayTime}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Once this is true, every setter and build throw IllegalStateException, so one builder
         * yields at most one instance.
         */
        boolean _buildInvoked;
        private DayOfWeek day;
        private LocalTime time;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code DayTime} instance.
         * @param instance The instance from which to copy values
         * @return A builder with attribute values copied
         */
        public Builder from(DayTime instance) {
            checkNotBuilt();
            day(instance.getDay());
            time(instance.getTime());
            return this;
        }

        /**
         * Initializes the value for the {@link DayTime#getDay() day} attribute.
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("day")
        public Builder day(@Nonnull DayOfWeek day) {
            checkNotBuilt();
            this.day = Preconditions.checkNotNull(day, "day cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link DayTime#getTime() time} attribute.
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("time")
        public Builder time(@Nonnull LocalTime time) {
            checkNotBuilt();
            this.time = Preconditions.checkNotNull(time, "time cannot be null");
            return this;
        }

        /**
         * Builds a new {@link DayTime DayTime}.
         * @return An immutable instance of DayTime
         * @throws IllegalArgumentException if some required attributes are missing
         */
        @CheckReturnValue
        public DayTime build() {
            checkNotBuilt();
            // The builder is marked used before the constructor validates. A build that throws for
            // missing fields still consumes the builder, and a new one is needed to retry.
            _buildInvoked = true;
            return new DayTime(day, time);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
