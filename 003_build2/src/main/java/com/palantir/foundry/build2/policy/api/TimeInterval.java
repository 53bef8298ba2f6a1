/*
 * Holds an immutable pair of DayTime values, start and end, created through its Builder, whether
 * by of, by hand, or by Jackson, which reads JSON through the Builder's annotated setters and
 * writes it through the annotated getters. The Builder checks each value for null as it is set,
 * and build passes both to the constructor, which reports every field that was never set in one
 * exception. A Builder is single-use: after build, every further call on it fails. Equality
 * compares both fields, and the hash is computed once, then reused for later calls and for a quick
 * inequality check.
 */
package com.palantir.foundry.build2.policy.api;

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

/**
 * TimeInterval defines a time window that starts and ends at a specific time of the day.
 */
@JsonDeserialize(
        builder = TimeInterval.Builder.class
)
public final class TimeInterval {
    private final DayTime start;

    private final DayTime end;

    /**
     * Caches hashCode; 0 means not yet computed, so a value whose hash really is 0 is recomputed
     * on each call.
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
        return (this == other)
                || ((other instanceof TimeInterval) && equalTo((TimeInterval) other));
    }

    private boolean equalTo(TimeInterval other) {
        // Equal values must have equal hashes, so when both hashes are already cached and differ,
        // the fields need not be compared; this relies on DayTime keeping hashCode consistent with
        // equals.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return start.equals(other.start)
                && end.equals(other.end);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines the field hashes as 31*(31*1 + start) + end; for example, a start hash of 2
            // and an end hash of 5 give 31*33 + 5 = 1028.
            int hash = 1;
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

    private static void validateFields(DayTime start, DayTime end) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, start, "start");
        missingFields = addFieldIfMissing(missingFields, end, "end");
        // Reached with a null field only when the Builder's setter for it was never called; if
        // both were skipped, the exception lists start and end together.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Created lazily, so the usual case with nothing missing allocates no list.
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
     * Unknown JSON properties are skipped rather than failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        private DayTime start;

        private DayTime end;

        /**
         * Set by build and checked by every setter, by from and by build itself, so a Builder
         * yields at most one instance and cannot be changed after it.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        /**
         * Copies both fields through the public setters, so the same null checks and built-state
         * check apply.
         */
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
            _buildInvoked = true;
            return new TimeInterval(start, end);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
