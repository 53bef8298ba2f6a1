/*
 * Pairs a UserId with a time string as an immutable JSON value, created through Builder, which
 * Jackson also uses for deserialization. Both fields are required. Builder setters throw on null,
 * and the constructor throws a SafeIllegalArgumentException that names every field left unset. The
 * hash is cached after its first computation, and equals uses it to reject mismatches early.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Tracks the user who made a change, and the time they made it.
 */
@Safe
@JsonDeserialize(
    builder = Attribution.Builder.class
)
public final class Attribution {
    private final UserId userId;

    /**
     * Stored exactly as given; no parsing or format check is done on it.
     */
    private final @Safe String time;

    private int memoizedHashCode;

    private Attribution(UserId userId, @Safe String time) {
        // For example, building with only userId set throws, with missingFields equal to ["time"].
        validateFields(userId, time);
        this.userId = userId;
        this.time = time;
    }

    /**
     * The user who made the change.
     */
    @JsonProperty("userId")
    public UserId getUserId() {
        return this.userId;
    }

    @JsonProperty("time")
    public @Safe String getTime() {
        return this.time;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof Attribution && equalTo((Attribution) other));
    }

    private boolean equalTo(Attribution other) {
        // Only two cached, differing hashes allow an early false; otherwise both fields are
        // compared.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return userId.equals(other.userId)
                && time.equals(other.time);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Starts at 1 and folds each field in with multiplier 31. A result of 0 is not cached
            // and is recomputed on each call.
            result = 1;
            result = 31 * result + userId.hashCode();
            result = 31 * result + time.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "Attribution"
                + "{userId: " + userId
                + ", time: " + time + "}";
    }

    /**
     * Shorthand that runs the builder, so a null argument fails in its setter.
     */
    public static Attribution of(UserId userId, @Safe String time) {
        return builder()
            .userId(userId)
            .time(time)
            .build();
    }

    private static void validateFields(UserId userId, @Safe String time) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, userId, "userId");
        // Both fields are checked before throwing, so a single error reports all missing names.
        missingFields = addFieldIfMissing(missingFields, time, "time");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(
            List<String> prev,
            Object fieldValue,
            String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 matches the number of required fields.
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
         * Unlike collection fields, these start null and have no default, so build fails unless
         * both are set.
         */
        private UserId userId;

        private @Safe String time;

        /**
         * Set by build. Every setter checks it, so each builder is single-use.
         */
        boolean _buildInvoked;

        private Builder() {

        }

        /**
         * Copies both fields through the setters, which reject null.
         */
        public Builder from(Attribution other) {
            checkNotBuilt();
            userId(other.getUserId());
            time(other.getTime());
            return this;
        }

        /**
         * The user who made the change.
         */
        @JsonSetter("userId")
        public Builder userId(@Nonnull UserId userId) {
            checkNotBuilt();
            this.userId = Preconditions.checkNotNull(userId, "userId cannot be null");
            return this;
        }

        @JsonSetter("time")
        public Builder time(@Nonnull @Safe String time) {
            checkNotBuilt();
            this.time = Preconditions.checkNotNull(time, "time cannot be null");
            return this;
        }

        @CheckReturnValue
        public Attribution build() {
            // Checked before the flag is set, so a second build throws IllegalStateException
            // instead of building again.
            checkNotBuilt();
            _buildInvoked = true;
            return new Attribution(
                    userId,
                    time);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
