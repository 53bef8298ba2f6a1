/*
 * Immutable value pairing a ZoneId with a set of TimeInterval entries, serialized by Jackson under
 * timeZone and timeIntervals and deserialized through the nested Builder. The builder gathers the
 * zone and intervals, and build() passes them to the private constructor. That constructor
 * requires both to be non-null and wraps the set in an unmodifiable view. The builder is
 * single-use, so after build() every call to it throws. Equality compares the zone and the
 * interval set, and the hash is computed once and cached.
 */
package com.palantir.foundry.build2.api.constraints;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = IntervalTimeConstraintSpec.Builder.class)
public final class IntervalTimeConstraintSpec {
    private final ZoneId timeZone;
    private final Set<TimeInterval> timeIntervals;
    private int memoizedHashCode;

    private IntervalTimeConstraintSpec(ZoneId timeZone, Set<TimeInterval> timeIntervals) {
        validateFields(timeZone, timeIntervals);
        this.timeZone = timeZone;
        // The view wraps the builder's own set, so the single-use builder is what keeps this set
        // from changing after construction.
        this.timeIntervals = Collections.unmodifiableSet(timeIntervals);
    }

    @JsonProperty("timeZone")
    public ZoneId getTimeZone() {
        return timeZone;
    }

    @JsonProperty("timeIntervals")
    public Set<TimeInterval> getTimeIntervals() {
        return timeIntervals;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof IntervalTimeConstraintSpec && equalTo((IntervalTimeConstraintSpec) other));
    }

    private boolean equalTo(IntervalTimeConstraintSpec other) {
        // Differing cached hashes prove inequality without comparing the sets.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
           && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return timeZone.equals(other.timeZone)
                    && timeIntervals.equals(other.timeIntervals);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Example: a zone hash of 5 and an interval-set hash of 0 give 31*1+5 = 36, then
            // 31*36+0 = 1116.
            hash = 31 * hash + timeZone.hashCode();
            hash = 31 * hash + timeIntervals.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "IntervalTimeConstraintSpec{timeZone: " + timeZone + ", timeIntervals: " + timeIntervals + "}";
    }

    public static IntervalTimeConstraintSpec of(ZoneId timeZone, Set<TimeInterval> timeIntervals) {
        return builder()
                .timeZone(timeZone)
                .timeIntervals(timeIntervals)
                .build();
    }

    private static void validateFields(ZoneId timeZone, Set<TimeInterval> timeIntervals) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, timeZone, "timeZone");
        // Both fields are checked before throwing, so a spec missing both reports [timeZone,
        // timeIntervals] in one exception, and building without a zone lists timeZone.
        missingFields = addFieldIfMissing(missingFields, timeIntervals, "timeIntervals");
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
         * Has no default, so build() fails unless a zone has been set.
         */
        private ZoneId timeZone;
        /**
         * Initialized up front so addAllTimeIntervals and the single-item setter have a set to add
         * to before any replacement.
         */
        private Set<TimeInterval> timeIntervals = ConjureCollections.newSet();
        boolean _buildInvoked;

        private Builder() {

        }

        public Builder from(IntervalTimeConstraintSpec other) {
            checkNotBuilt();
            timeZone(other.getTimeZone());
            // Uses the replacing setter, so any intervals added to this builder before from() are
            // discarded.
            timeIntervals(other.getTimeIntervals());
            return this;
        }

        /**
         * There is no Nulls.SKIP here, so a JSON null zone reaches the setter and fails the
         * not-null check.
         */
        @JsonSetter("timeZone")
        public Builder timeZone(@Nonnull ZoneId timeZone) {
            checkNotBuilt();
            this.timeZone = Preconditions.checkNotNull(timeZone, "timeZone cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP lets a JSON null for timeIntervals leave the current set alone instead of
         * failing.
         */
        @JsonSetter(
                value = "timeIntervals",
                nulls = Nulls.SKIP
        )
        public Builder timeIntervals(@Nonnull Iterable<TimeInterval> timeIntervals) {
            checkNotBuilt();
            // Replaces the whole set, whereas addAllTimeIntervals merges into it.
            this.timeIntervals = ConjureCollections.newSet(Preconditions.checkNotNull(timeIntervals, "timeIntervals cannot be null"));
            return this;
        }

        public Builder addAllTimeIntervals(@Nonnull Iterable<TimeInterval> timeIntervals) {
            checkNotBuilt();
            ConjureCollections.addAll(this.timeIntervals, Preconditions.checkNotNull(timeIntervals, "timeIntervals cannot be null"));
            return this;
        }

        public Builder timeIntervals(TimeInterval timeIntervals) {
            checkNotBuilt();
            // Adds one interval; because the field is a Set, an interval equal to one already
            // present does not add a second entry.
            this.timeIntervals.add(timeIntervals);
            return this;
        }

        @CheckReturnValue
        public IntervalTimeConstraintSpec build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new IntervalTimeConstraintSpec(timeZone, timeIntervals);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
