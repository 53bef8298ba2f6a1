/*
 * Carries the outcome of a failed query as an immutable value: an optional error message and a
 * required FailureReason. Instances come only from Builder, which of() and Jackson deserialization
 * both use. The message defaults to an empty Optional, so only a missing failureReason can make
 * the private constructor's field check fail. The hash code is computed lazily and cached, and
 * equals() reuses it as a quick mismatch test.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = FailedQueryStatus.Builder.class
)
public final class FailedQueryStatus {
    /**
     * Never null: an absent message is Optional.empty(), and equals, hashCode and toString treat
     * it like any other value.
     */
    private final Optional<String> errorMessage;
    private final FailureReason failureReason;
    /**
     * Zero means not computed yet; if the combined hash is itself 0, it is recomputed on each
     * call.
     */
    private int memoizedHashCode;

    private FailedQueryStatus(Optional<String> errorMessage, FailureReason failureReason) {
        validateFields(errorMessage, failureReason);
        this.errorMessage = errorMessage;
        this.failureReason = failureReason;
    }

    @JsonProperty("errorMessage")
    @Unsafe
    public Optional<String> getErrorMessage() {
        return this.errorMessage;
    }

    @JsonProperty("failureReason")
    public FailureReason getFailureReason() {
        return this.failureReason;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof FailedQueryStatus && this.equalTo((FailedQueryStatus)other);
    }

    private boolean equalTo(FailedQueryStatus other) {
        // Differing cached hashes on both sides prove inequality without comparing fields; a zero
        // on either side falls through to the field comparison.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        } else {
            return this.errorMessage.equals(other.errorMessage) && this.failureReason.equals(other.failureReason);
        }
    }

    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // For message hash e and reason hash r the result is 31 * (31 + e) + r; an empty
            // Optional hashes to 0, so with r = 5 the result is 961 + 5 = 966.
            hash = 31 * hash + this.errorMessage.hashCode();
            hash = 31 * hash + this.failureReason.hashCode();
            result = hash;
            this.memoizedHashCode = hash;
        }

        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "FailedQueryStatus{errorMessage: " + this.errorMessage + ", failureReason: " + this.failureReason + "}";
    }

    /**
     * Optional.of throws NullPointerException for a null message before the Builder is reached, so
     * this factory always sets a message; leaving the message empty needs the Builder.
     */
    public static FailedQueryStatus of(@Unsafe String errorMessage, FailureReason failureReason) {
        return builder().errorMessage(Optional.of(errorMessage)).failureReason(failureReason).build();
    }

    /**
     * This is reached only from build(), whose errorMessage is never null, so in practice only
     * failureReason can be reported missing.
     */
    private static void validateFields(Optional<String> errorMessage, FailureReason failureReason) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, errorMessage, "errorMessage");
        missingFields = addFieldIfMissing(missingFields, failureReason, "failureReason");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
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

    public static final class Builder {
        boolean _buildInvoked;
        /**
         * Defaulting to empty makes errorMessage optional, both for callers and for JSON that
         * omits it.
         */
        private Optional<@Unsafe String> errorMessage = Optional.empty();
        private FailureReason failureReason;

        private Builder() {
        }

        public Builder from(FailedQueryStatus other) {
            this.checkNotBuilt();
            this.errorMessage(other.getErrorMessage());
            this.failureReason(other.getFailureReason());
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter on a JSON null, so the field stays empty
         * instead of failing the null check.
         */
        @JsonSetter(
                value = "errorMessage",
                nulls = Nulls.SKIP
        )
        public Builder errorMessage(@Nonnull Optional<@Unsafe String> errorMessage) {
            this.checkNotBuilt();
            this.errorMessage = Preconditions.checkNotNull(errorMessage, "errorMessage cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a present message; it carries no JsonSetter, so Jackson
         * binds errorMessage through the Optional overload.
         */
        public Builder errorMessage(@Nonnull @Unsafe String errorMessage) {
            this.checkNotBuilt();
            this.errorMessage = Optional.of(Preconditions.checkNotNull(errorMessage, "errorMessage cannot be null"));
            return this;
        }

        @JsonSetter("failureReason")
        public Builder failureReason(@Nonnull FailureReason failureReason) {
            this.checkNotBuilt();
            this.failureReason = Preconditions.checkNotNull(failureReason, "failureReason cannot be null");
            return this;
        }

        public FailedQueryStatus build() {
            // The Builder is marked used before the instance is constructed, so a failed
            // validation still leaves it unusable for a retry.
            this.checkNotBuilt();
            this._buildInvoked = true;
            return new FailedQueryStatus(this.errorMessage, this.failureReason);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
