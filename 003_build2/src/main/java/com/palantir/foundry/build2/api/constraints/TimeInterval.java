/*
 * Immutable pair of DayTime values, start and end, both required and mapped to JSON properties of
 * the same names. A Builder collects them through setters that reject null, and build() hands them
 * to the private constructor, which reports any still unset. The code does not compare start with
 * end, so any two DayTime values are accepted in either order. Equality, the cached hash and
 * toString all take start first, then end.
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

@JsonDeserialize(builder = TimeInterval.Builder.class)
public final class TimeInterval {
    private final DayTime start;

    private final DayTime end;

    /**
     * Lazily cached hash, where zero means not computed yet.
     */
    private int memoizedHashCode;

    private TimeInterval(DayTime start, DayTime end) {
        validateFields(start, end);
        this.start = start;
        this.end = end;
    }

    @JsonProperty("start")
    public DayTime getStart() {
        return start;
    }

    @JsonProperty("end")
    public DayTime getEnd() {
        return end;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof TimeInterval && equalTo((TimeInterval) other));
    }

    private boolean equalTo(TimeInterval other) {
        // Skips the field comparison only when both hashes are cached and they differ.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return start.equals(other.start)
                && end.equals(other.end);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // With a start hash of 4 and an end hash of 7 the result is 31 * (31 + 4) + 7 = 1092.
            // Swapping them gives 31 * (31 + 7) + 4 = 1182, so the order matters.
            hash = 31 * hash + start.hashCode();
            hash = 31 * hash + end.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "TimeInterval{"
                + "start: " + start
                + ", end: " + end
                + "}";
    }

    public static TimeInterval of(DayTime start, DayTime end) {
        return builder()
                .start(start)
                .end(end)
                .build();
    }

    private static void validateFields(
            DayTime start,
            DayTime end) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, start, "start");
        // Checks both fields before throwing, so an empty Builder fails with ["start", "end"].
        missingFields = addFieldIfMissing(missingFields, end, "end");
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

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Null until set and with no default, so JSON without "start" or "end" fails at build().
         */
        private DayTime start;

        private DayTime end;

        boolean _buildInvoked;

        private Builder() {
        }

        public Builder from(TimeInterval other) {
            checkNotBuilt();
            start(other.getStart());
            end(other.getEnd());
            return this;
        }

        @JsonSetter("start")
        public Builder start(@Nonnull DayTime start) {
            checkNotBuilt();
            this.start = Preconditions.checkNotNull(start, "start cannot be null");
            return this;
        }

        @JsonSetter("end")
        public Builder end(@Nonnull DayTime end) {
            checkNotBuilt();
            this.end = Preconditions.checkNotNull(end, "end cannot be null");
            return this;
        }

        @CheckReturnValue
        public TimeInterval build() {
            checkNotBuilt();
            // Set before construction, so after a failed validation this Builder still refuses a
            // second build().
            _buildInvoked = true;
            return new TimeInterval(start, end);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
