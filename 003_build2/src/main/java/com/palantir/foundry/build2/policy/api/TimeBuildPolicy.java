/*
 * Holds a ZoneId together with a set of TimeInterval values as an immutable object, built by of()
 * or by Jackson through the nested Builder. The builder checks each setter argument for null and
 * accumulates the interval set. build() verifies both fields before passing that same set to the
 * constructor, which stores a read-only view. The builder then locks itself, so the view cannot
 * change. Equality compares the zone and the intervals, and the combined hash is cached.
 */
package com.palantir.foundry.build2.policy.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Set;

@JsonDeserialize(builder = TimeBuildPolicy.Builder.class)
public final class TimeBuildPolicy {
    private final java.time.ZoneId timeZone;

    private final Set<TimeInterval> timeIntervals;

    private TimeBuildPolicy(java.time.ZoneId timeZone, Set<TimeInterval> timeIntervals) {
        // In practice only timeZone can be missing, since the interval set starts empty. A builder
        // given intervals but no zone throws with missingFields [timeZone].
        TimeBuildPolicy.validateFields(timeZone, timeIntervals);
        this.timeZone = timeZone;
        this.timeIntervals = java.util.Collections.unmodifiableSet(timeIntervals);
    }

    @JsonProperty("timeZone")
    public java.time.ZoneId getTimeZone() {
        return timeZone;
    }

    @JsonProperty("timeIntervals")
    public Set<TimeInterval> getTimeIntervals() {
        return timeIntervals;
    }

    @java.lang.Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other || (other instanceof TimeBuildPolicy && equalTo((TimeBuildPolicy) other));
    }

    private boolean equalTo(TimeBuildPolicy other) {
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // ZoneId equality is by type and id, so ZoneId.of("UTC") and ZoneOffset.UTC count as
        // different zones here even though their rules match.
        return timeZone.equals(other.timeZone)
                && timeIntervals.equals(other.timeIntervals);
    }

    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int h = 1;
            // The result is h = 31 * (31 + timeZone.hashCode()) + timeIntervals.hashCode(),
            // wrapping on overflow. A zero result is not kept as a cache and is recomputed on the
            // next call.
            h = h * 31 + timeZone.hashCode();
            h = h * 31 + timeIntervals.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public String toString() {
        return "TimeBuildPolicy" + "{"
                + "timeZone: " + timeZone
                + ", timeIntervals: " + timeIntervals
                + "}";
    }

    public static TimeBuildPolicy of(java.time.ZoneId timeZone, Set<TimeInterval> timeIntervals) {
        return builder()
                .timeZone(timeZone)
                .timeIntervals(timeIntervals)
                .build();
    }

    private static void validateFields(java.time.ZoneId timeZone, Set<TimeInterval> timeIntervals) {
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, timeZone, "timeZone");
        missingFields = addFieldIfMissing(missingFields, timeIntervals, "timeIntervals");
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
        private java.time.ZoneId timeZone;

        private Set<TimeInterval> timeIntervals = com.palantir.conjure.java.lib.internal.ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies the zone and replaces the interval set, so intervals added earlier are discarded;
         * call from() first and add intervals after it.
         */
        public Builder from(TimeBuildPolicy other) {
            checkNotBuilt();
            timeZone(other.getTimeZone());
            timeIntervals(other.getTimeIntervals());
            return this;
        }

        @JsonSetter("timeZone")
        public Builder timeZone(@javax.annotation.Nonnull java.time.ZoneId timeZone) {
            checkNotBuilt();
            this.timeZone = com.palantir.logsafe.Preconditions.checkNotNull(timeZone, "timeZone cannot be null");
            return this;
        }

        /**
         * A JSON null for timeIntervals is skipped and keeps the empty default. A JSON null for
         * timeZone, by contrast, reaches its setter and fails the null check.
         */
        @JsonSetter(
                value = "timeIntervals",
                nulls = com.fasterxml.jackson.annotation.Nulls.SKIP
        )
        public Builder timeIntervals(@javax.annotation.Nonnull Iterable<TimeInterval> timeIntervals) {
            checkNotBuilt();
            this.timeIntervals = com.palantir.conjure.java.lib.internal.ConjureCollections.newSet(com.palantir.logsafe.Preconditions.checkNotNull(timeIntervals, "timeIntervals cannot be null"));
            return this;
        }

        /**
         * Adds to the current set rather than replacing it; two calls with distinct intervals
         * leave both in the set.
         */
        public Builder addAllTimeIntervals(@javax.annotation.Nonnull Iterable<TimeInterval> timeIntervals) {
            checkNotBuilt();
            com.palantir.conjure.java.lib.internal.ConjureCollections.addAll(this.timeIntervals, com.palantir.logsafe.Preconditions.checkNotNull(timeIntervals, "timeIntervals cannot be null"));
            return this;
        }

        public Builder timeIntervals(TimeInterval timeIntervals) {
            checkNotBuilt();
            this.timeIntervals.add(timeIntervals);
            return this;
        }

        @com.google.errorprone.annotations.CheckReturnValue
        public TimeBuildPolicy build() {
            checkNotBuilt();
            // The flag is raised before the constructor runs, so the set handed over can no longer
            // be changed through this builder, even if validation then throws.
            _buildInvoked = true;
            return new TimeBuildPolicy(timeZone, timeIntervals);
        }

        private void checkNotBuilt() {
            com.palantir.logsafe.Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
