/*
 * Holds one immutable progress report for a run: a required status plus optional details text,
 * progress and readiness. Values are made only through the nested Builder, either by chained
 * setter calls or by Jackson, which reads JSON into the builder and then calls build. build hands
 * the fields to the private constructor, which checks that none is null before storing them.
 * Equality and hashing compare all four fields, with the hash computed on first use and cached.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Marked unsafe for logging because the details text, and so toString, may carry unsafe content.
 */
@Unsafe
@JsonDeserialize(builder = RunProgressUpdate.Builder.class)
public final class RunProgressUpdate {
    private final RunStatus status;
    private final Optional<String> details;
    private final Optional<RunProgress> progress;
    private final Optional<JobReadiness> readiness;

    /**
     * Caches hashCode; zero means not yet computed, so an object whose real hash is zero
     * recomputes it on every call.
     */
    private int memoizedHashCode;

    private RunProgressUpdate(
            RunStatus status,
            Optional<String> details,
            Optional<RunProgress> progress,
            Optional<JobReadiness> readiness) {
        // Runs before any assignment, so no half-filled object is created; it throws once, naming
        // every null argument together.
        validateFields(status, details, progress, readiness);
        this.status = status;
        this.details = details;
        this.progress = progress;
        this.readiness = readiness;
    }

    @JsonProperty(value = "status")
    public RunStatus getStatus() {
        return status;
    }

    @JsonProperty(value = "details")
    @Unsafe
    public Optional<String> getDetails() {
        return details;
    }

    @JsonProperty(value = "progress")
    public Optional<RunProgress> getProgress() {
        return progress;
    }

    @JsonProperty(value = "readiness")
    public Optional<JobReadiness> getReadiness() {
        return readiness;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof RunProgressUpdate && equalTo((RunProgressUpdate) other));
    }

    private boolean equalTo(RunProgressUpdate other) {
        // Shortcut: when both hashes are already cached and differ, the objects cannot be equal,
        // so the field comparison is skipped; a zero on either side means unknown and falls
        // through.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return status.equals(other.status)
                && details.equals(other.details)
                && progress.equals(other.progress)
                && readiness.equals(other.readiness);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds the four field hashes with multiplier 31 in declaration order; with field
            // hashes a, b, c, d the result is 923521 + 29791a + 961b + 31c + d, wrapping on int
            // overflow, so reordering these lines changes every hash.
            result = 1;
            result = 31 * result + status.hashCode();
            result = 31 * result + details.hashCode();
            result = 31 * result + progress.hashCode();
            result = 31 * result + readiness.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "RunProgressUpdate{"
                + "status: " + status
                + ", details: " + details
                + ", progress: " + progress
                + ", readiness: " + readiness
                + "}";
    }

    private static void validateFields(
            RunStatus status,
            Optional<String> details,
            Optional<RunProgress> progress,
            Optional<JobReadiness> readiness) {
        // Stays null until the first missing field, so the common all-present path allocates
        // nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, status, "status");
        missingFields = addFieldIfMissing(missingFields, details, "details");
        missingFields = addFieldIfMissing(missingFields, progress, "progress");
        missingFields = addFieldIfMissing(missingFields, readiness, "readiness");
        if (missingFields != null) {
            // For a builder whose status was never set this throws with missingFields = [status];
            // the three Optional fields start empty in the Builder and their setters reject null,
            // so through the builder only status can be missing.
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for the four fields that could be reported.
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are ignored instead of failing deserialization; each setter returns
     * the same builder for chaining and refuses to run once build has been called.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @SuppressWarnings("HiddenField")
    public static final class Builder {
        @SuppressWarnings("HiddenField")
        private RunStatus status;

        @SuppressWarnings("HiddenField")
        private Optional<@Unsafe String> details = Optional.empty();

        @SuppressWarnings("HiddenField")
        private Optional<RunProgress> progress = Optional.empty();

        @SuppressWarnings("HiddenField")
        private Optional<JobReadiness> readiness = Optional.empty();

        /**
         * Set by build; after that every setter, from and a second build fail the state check, so
         * one builder yields at most one object.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies each field of another update through the public setters, so the same null checks
         * apply; must be called before build.
         */
        public Builder from(RunProgressUpdate other) {
            checkNotBuilt();
            status(other.getStatus());
            details(other.getDetails());
            progress(other.getProgress());
            readiness(other.getReadiness());
            return this;
        }

        @SuppressWarnings("unchecked")
        @JsonSetter(value = "status")
        public Builder status(@Nonnull RunStatus status) {
            checkNotBuilt();
            this.status = Preconditions.checkNotNull(status, "status cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes a JSON null leave the field at its empty default instead of passing
         * null here, where the null check would throw.
         */
        @JsonSetter(value = "details", nulls = Nulls.SKIP)
        public Builder details(@Nonnull Optional<@Unsafe String> details) {
            checkNotBuilt();
            this.details = Preconditions.checkNotNull(details, "details cannot be null");
            return this;
        }

        /**
         * Overload that wraps a present value; a null argument throws rather than becoming empty.
         */
        public Builder details(@Nonnull @Unsafe String details) {
            checkNotBuilt();
            this.details = Optional.of(Preconditions.checkNotNull(details, "details cannot be null"));
            return this;
        }

        @JsonSetter(value = "progress", nulls = Nulls.SKIP)
        public Builder progress(@Nonnull Optional<RunProgress> progress) {
            checkNotBuilt();
            this.progress = Preconditions.checkNotNull(progress, "progress cannot be null");
            return this;
        }

        public Builder progress(@Nonnull RunProgress progress) {
            checkNotBuilt();
            this.progress = Optional.of(Preconditions.checkNotNull(progress, "progress cannot be null"));
            return this;
        }

        @JsonSetter(value = "readiness", nulls = Nulls.SKIP)
        public Builder readiness(@Nonnull Optional<JobReadiness> readiness) {
            checkNotBuilt();
            this.readiness = Preconditions.checkNotNull(readiness, "readiness cannot be null");
            return this;
        }

        public Builder readiness(@Nonnull JobReadiness readiness) {
            checkNotBuilt();
            this.readiness = Optional.of(Preconditions.checkNotNull(readiness, "readiness cannot be null"));
            return this;
        }

        @CheckReturnValue
        public RunProgressUpdate build() {
            checkNotBuilt();
            // Flagged before construction, so even if validation throws, this builder stays
            // closed.
            _buildInvoked = true;
            return new RunProgressUpdate(status, details, progress, readiness);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
