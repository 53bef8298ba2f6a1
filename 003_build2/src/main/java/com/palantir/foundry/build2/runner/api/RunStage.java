/*
 * Holds one immutable stage of a run: its status and start time, which are required, plus optional
 * details and two optional progress values, initial and latest. The nested Builder collects values
 * from chained calls or from Jackson while reading JSON, and build hands them to the private
 * constructor, which rejects any null. equals and hashCode cover all five fields, the hash being
 * computed on first use and cached.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = RunStage.Builder.class)
public final class RunStage {
    private final RunStatus status;
    private final Instant startTime;
    private final Optional<String> details;
    private final Optional<RunProgress> initialProgress;
    private final Optional<RunProgress> latestProgress;

    /**
     * Cached hash; zero means not computed yet, so a stage whose real hash is zero pays for
     * recomputation on each call.
     */
    private int memoizedHashCode;

    private RunStage(
            RunStatus status,
            Instant startTime,
            Optional<String> details,
            Optional<RunProgress> initialProgress,
            Optional<RunProgress> latestProgress) {
        // Checks all five arguments before assigning; through the builder only status and
        // startTime can be null, because the Optionals start empty and their setters reject null.
        validateFields(status, startTime, details, initialProgress, latestProgress);
        this.status = status;
        this.startTime = startTime;
        this.details = details;
        this.initialProgress = initialProgress;
        this.latestProgress = latestProgress;
    }

    @JsonProperty(value = "status")
    public RunStatus getStatus() {
        return status;
    }

    @JsonProperty(value = "startTime")
    public Instant getStartTime() {
        return startTime;
    }

    @JsonProperty(value = "details")
    @Unsafe
    public Optional<String> getDetails() {
        return details;
    }

    @JsonProperty(value = "initialProgress")
    public Optional<RunProgress> getInitialProgress() {
        return initialProgress;
    }

    @JsonProperty(value = "latestProgress")
    public Optional<RunProgress> getLatestProgress() {
        return latestProgress;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof RunStage && equalTo((RunStage) other));
    }

    private boolean equalTo(RunStage other) {
        // Skips the field comparison when both hashes are cached and differ; equal stages always
        // have equal hashes, so this never turns a true result false.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return status.equals(other.status)
                && startTime.equals(other.startTime)
                && details.equals(other.details)
                && initialProgress.equals(other.initialProgress)
                && latestProgress.equals(other.latestProgress);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Five fields folded with multiplier 31 in declaration order: the constant term is
            // 31^5 = 28629151 and each field's hash is weighted by 31 raised to the number of
            // fields after it, e.g. status by 923521 and latestProgress by 1, with int overflow
            // wrapping.
            result = 1;
            result = 31 * result + status.hashCode();
            result = 31 * result + startTime.hashCode();
            result = 31 * result + details.hashCode();
            result = 31 * result + initialProgress.hashCode();
            result = 31 * result + latestProgress.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Output includes the details text, which the getter marks unsafe; this method carries the
        // same marking.
        return "RunStage{"
                + "status: " + status
                + ", startTime: " + startTime
                + ", details: " + details
                + ", initialProgress: " + initialProgress
                + ", latestProgress: " + latestProgress
                + "}";
    }

    private static void validateFields(
            RunStatus status,
            Instant startTime,
            Optional<String> details,
            Optional<RunProgress> initialProgress,
            Optional<RunProgress> latestProgress) {
        // Null until a missing field is found, then collects every missing name so one exception
        // reports them all.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, status, "status");
        missingFields = addFieldIfMissing(missingFields, startTime, "startTime");
        missingFields = addFieldIfMissing(missingFields, details, "details");
        missingFields = addFieldIfMissing(missingFields, initialProgress, "initialProgress");
        missingFields = addFieldIfMissing(missingFields, latestProgress, "latestProgress");
        if (missingFields != null) {
            // E.g. build() on a fresh builder throws with missingFields = [status, startTime], in
            // field order.
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity five: one slot per field that could be missing.
                missingFields = new ArrayList<>(5);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Ignores unknown JSON properties; every setter chains and refuses to run after build.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @SuppressWarnings("HiddenField")
    public static final class Builder {
        @SuppressWarnings("HiddenField")
        private RunStatus status;

        /**
         * No default: stays null until set, so build fails if it is never given; status above
         * behaves the same way.
         */
        @SuppressWarnings("HiddenField")
        private Instant startTime;

        @SuppressWarnings("HiddenField")
        private Optional<@Unsafe String> details = Optional.empty();

        @SuppressWarnings("HiddenField")
        private Optional<RunProgress> initialProgress = Optional.empty();

        @SuppressWarnings("HiddenField")
        private Optional<RunProgress> latestProgress = Optional.empty();

        /**
         * Set by build; later calls to any setter, from or build fail the state check.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies all five fields of another stage through the setters, overwriting anything set
         * before; must be called before build.
         */
        public Builder from(RunStage other) {
            checkNotBuilt();
            status(other.getStatus());
            startTime(other.getStartTime());
            details(other.getDetails());
            initialProgress(other.getInitialProgress());
            latestProgress(other.getLatestProgress());
            return this;
        }

        @SuppressWarnings("unchecked")
        @JsonSetter(value = "status")
        public Builder status(@Nonnull RunStatus status) {
            checkNotBuilt();
            this.status = Preconditions.checkNotNull(status, "status cannot be null");
            return this;
        }

        @SuppressWarnings("unchecked")
        @JsonSetter(value = "startTime")
        public Builder startTime(@Nonnull Instant startTime) {
            checkNotBuilt();
            this.startTime = Preconditions.checkNotNull(startTime, "startTime cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP: a JSON null leaves details at its empty default instead of reaching the null
         * check.
         */
        @JsonSetter(value = "details", nulls = Nulls.SKIP)
        public Builder details(@Nonnull Optional<@Unsafe String> details) {
            checkNotBuilt();
            this.details = Preconditions.checkNotNull(details, "details cannot be null");
            return this;
        }

        public Builder details(@Nonnull @Unsafe String details) {
            checkNotBuilt();
            this.details = Optional.of(Preconditions.checkNotNull(details, "details cannot be null"));
            return this;
        }

        @JsonSetter(value = "initialProgress", nulls = Nulls.SKIP)
        public Builder initialProgress(@Nonnull Optional<RunProgress> initialProgress) {
            checkNotBuilt();
            this.initialProgress = Preconditions.checkNotNull(initialProgress, "initialProgress cannot be null");
            return this;
        }

        /**
         * Wraps a present value; passing null throws instead of clearing the field, and the
         * Optional overload with Optional.empty() is the way to clear it.
         */
        public Builder initialProgress(@Nonnull RunProgress initialProgress) {
            checkNotBuilt();
            this.initialProgress = Optional.of(Preconditions.checkNotNull(initialProgress, "initialProgress cannot be null"));
            return this;
        }

        /**
         * The Optional overloads store the value as given, so Optional.empty() clears a value set
         * earlier.
         */
        @JsonSetter(value = "latestProgress", nulls = Nulls.SKIP)
        public Builder latestProgress(@Nonnull Optional<RunProgress> latestProgress) {
            checkNotBuilt();
            this.latestProgress = Preconditions.checkNotNull(latestProgress, "latestProgress cannot be null");
            return this;
        }

        public Builder latestProgress(@Nonnull RunProgress latestProgress) {
            checkNotBuilt();
            this.latestProgress = Optional.of(Preconditions.checkNotNull(latestProgress, "latestProgress cannot be null"));
            return this;
        }

        @CheckReturnValue
        public RunStage build() {
            checkNotBuilt();
            // The flag goes up before the constructor runs, so even a failed validation leaves
            // this builder closed.
            _buildInvoked = true;
            return new RunStage(status, startTime, details, initialProgress, latestProgress);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
