/*
 * Immutable failure status: a required failure reason plus an optional error message. The Builder
 * defaults the message to Optional.empty() and requires the reason, and build() passes both to the
 * constructor, which throws with the names of any null fields. Equality compares both fields, and
 * the hash is computed on first use and cached.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(
        builder = FailedStatementStatus.Builder.class
)
public final class FailedStatementStatus {
    /**
     * Holds Optional.empty() when no message was given, never null, because the constructor
     * rejects a null Optional.
     */
    private final Optional<String> errorMessage;

    private final FailureReason failureReason;

    private FailedStatementStatus(Optional<String> errorMessage, FailureReason failureReason) {
        // Runs before assignment, so equalTo and hashCode can call methods on both fields without
        // null checks.
        validateFields(errorMessage, failureReason);
        this.errorMessage = errorMessage;
        this.failureReason = failureReason;
    }

    @JsonProperty("errorMessage")
    public Optional<String> getErrorMessage() {
        return errorMessage;
    }

    @JsonProperty("failureReason")
    public FailureReason getFailureReason() {
        return failureReason;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof FailedStatementStatus && equalTo((FailedStatementStatus) other));
    }

    private boolean equalTo(FailedStatementStatus other) {
        // Two statuses with the same reason differ if one has a message and the other has
        // Optional.empty().
        return this.errorMessage.equals(other.errorMessage)
                && this.failureReason.equals(other.failureReason);
    }

    /**
     * Zero means "not computed"; a real hash of 0 is recomputed on each call, and racing callers
     * store the same value.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(errorMessage, failureReason);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "FailedStatementStatus{"
                + "errorMessage: " + errorMessage
                + ", failureReason: " + failureReason
                + '}';
    }

    public static FailedStatementStatus of(String errorMessage, FailureReason failureReason) {
        // Wraps the message with Optional.of, so this factory needs a non-null message even though
        // the field itself is optional; to omit it, use the builder without calling errorMessage.
        return builder().errorMessage(Optional.of(errorMessage)).failureReason(failureReason).build();
    }

    private static void validateFields(Optional<String> errorMessage, FailureReason failureReason) {
        List<String> missingFields = null;
        // Only trips on a null Optional, not on an empty one; through the builder the default and
        // the setter checks keep it non-null, so in practice just failureReason can be reported.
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
                // Capacity 2 covers both fields being null.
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
        /**
         * Defaults to empty, so builder().failureReason(r).build() succeeds with no message, while
         * builder().errorMessage("x").build() throws naming failureReason.
         */
        private Optional<String> errorMessage = Optional.empty();

        private FailureReason failureReason;

        private Builder() {
        }

        public Builder from(FailedStatementStatus other) {
            errorMessage(other.getErrorMessage());
            failureReason(other.getFailureReason());
            return this;
        }

        /**
         * A JSON null for errorMessage is skipped, leaving the empty default rather than storing
         * null.
         */
        @JsonSetter(
                value = "errorMessage",
                nulls = Nulls.SKIP
        )
        public Builder errorMessage(@Nonnull Optional<String> errorMessage) {
            this.errorMessage = Preconditions.checkNotNull(errorMessage, "errorMessage cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a plain string; passing null throws instead of producing
         * an empty Optional.
         */
        public Builder errorMessage(@Nonnull String errorMessage) {
            this.errorMessage = Optional.of(Preconditions.checkNotNull(errorMessage, "errorMessage cannot be null"));
            return this;
        }

        /**
         * failureReason has no default; build() throws unless this has been called with a non-null
         * value.
         */
        @JsonSetter("failureReason")
        public Builder failureReason(@Nonnull FailureReason failureReason) {
            this.failureReason = Preconditions.checkNotNull(failureReason, "failureReason cannot be null");
            return this;
        }

        /**
         * Both values go to the constructor, whose validateFields makes the final required-field
         * check.
         */
        public FailedStatementStatus build() {
            return new FailedStatementStatus(errorMessage, failureReason);
        }
    }
}
