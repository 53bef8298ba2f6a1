/*
 * Pairs a day of the week with a local time in an immutable value that Jackson builds through the
 * nested Builder. The builder setters reject null at once. build() then runs validateFields, which
 * reports by name any field that was never set. Equality checks both fields, and the combined hash
 * is cached after first use.
 */
package com.palantir.foundry.build2.policy.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = DayTime.Builder.class)
public final class DayTime {
    private final java.time.DayOfWeek day;

    private final java.time.LocalTime time;

    private DayTime(java.time.DayOfWeek day, java.time.LocalTime time) {
        // Both fields are required. A builder given only day fails here with missingFields [time],
        // and one given neither field reports [day, time].
        DayTime.validateFields(day, time);
        this.day = day;
        this.time = time;
    }

    @JsonProperty("day")
    public java.time.DayOfWeek getDay() {
        return day;
    }

    @JsonProperty("time")
    public java.time.LocalTime getTime() {
        return time;
    }

    @java.lang.Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other || (other instanceof DayTime && equalTo((DayTime) other));
    }

    private boolean equalTo(DayTime other) {
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return day.equals(other.day)
                && time.equals(other.time);
    }

    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        // Starting from h = 1, the result is 961 + 31 * day.hashCode() + time.hashCode() in int
        // arithmetic, which may wrap. A result of 0 is recomputed on each call, since 0 marks an
        // empty cache.
        if (result == 0) {
            int h = 1;
            h = h * 31 + day.hashCode();
            h = h * 31 + time.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public String toString() {
        return "DayTime" + "{"
                + "day: " + day
                + ", time: " + time
                + "}";
    }

    public static DayTime of(java.time.DayOfWeek day, java.time.LocalTime time) {
        return builder()
                .day(day)
                .time(time)
                .build();
    }

    private static void validateFields(java.time.DayOfWeek day, java.time.LocalTime time) {
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, day, "day");
        missingFields = addFieldIfMissing(missingFields, time, "time");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException("Some required fields have not been set", com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    private static java.util.List<String> addFieldIfMissing(java.util.List<String> prev, Object fieldValue, String fieldName) {
        java.util.List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 fits the two fields validateFields can report.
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
            ignoreUnknown = true
    )
    public static final class Builder {
        private java.time.DayOfWeek day;

        private java.time.LocalTime time;

        boolean _buildInvoked;

        private Builder() {}

        /**
         * from() goes through the null-checking setters, which cannot fail here because a built
         * DayTime always has both fields.
         */
        public Builder from(DayTime other) {
            checkNotBuilt();
            day(other.getDay());
            time(other.getTime());
            return this;
        }

        /**
         * With no nulls setting, an explicit JSON null reaches this setter and fails the null
         * check. An absent property just leaves the field unset until build() reports it.
         */
        @JsonSetter("day")
        public Builder day(@javax.annotation.Nonnull java.time.DayOfWeek day) {
            checkNotBuilt();
            this.day = com.palantir.logsafe.Preconditions.checkNotNull(day, "day cannot be null");
            return this;
        }

        @JsonSetter("time")
        public Builder time(@javax.annotation.Nonnull java.time.LocalTime time) {
            checkNotBuilt();
            this.time = com.palantir.logsafe.Preconditions.checkNotNull(time, "time cannot be null");
            return this;
        }

        @com.google.errorprone.annotations.CheckReturnValue
        public DayTime build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so even if validation throws, this
            // builder can no longer be used.
            _buildInvoked = true;
            return new DayTime(day, time);
        }

        private void checkNotBuilt() {
            com.palantir.logsafe.Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
