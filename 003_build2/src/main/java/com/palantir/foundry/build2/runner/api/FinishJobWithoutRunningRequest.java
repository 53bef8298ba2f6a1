/*
 * Carries an optional free-text details string for finishing a job without running it, and maps it
 * to and from JSON. The nested Builder starts with empty details and accepts either an Optional or
 * a plain string. build passes the value to the private constructor, and each Builder yields at
 * most one object. equals and hashCode delegate straight to the single Optional, with no cached
 * hash.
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

@JsonDeserialize(builder = FinishJobWithoutRunningRequest.Builder.class)
@Unsafe
public final class FinishJobWithoutRunningRequest {
    private final Optional<String> finishJobWithoutRunningDetails;

    private FinishJobWithoutRunningRequest(Optional<String> finishJobWithoutRunningDetails) {
        // The builder field starts empty and its setters reject null, so through the builder this
        // check never finds the value missing.
        validateFields(finishJobWithoutRunningDetails);
        this.finishJobWithoutRunningDetails = finishJobWithoutRunningDetails;
    }

    @JsonProperty("finishJobWithoutRunningDetails")
    @Unsafe
    public Optional<String> getFinishJobWithoutRunningDetails() {
        return finishJobWithoutRunningDetails;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof FinishJobWithoutRunningRequest
                && equalTo((FinishJobWithoutRunningRequest) other));
    }

    private boolean equalTo(FinishJobWithoutRunningRequest other) {
        // Equality is exactly Optional equality, so two requests with empty details are equal.
        return finishJobWithoutRunningDetails.equals(other.finishJobWithoutRunningDetails);
    }

    @Override
    public int hashCode() {
        // Optional's hash is 0 when empty and the string's own hash when present, so no caching is
        // needed.
        return finishJobWithoutRunningDetails.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        // With details "skipped" this yields
        // FinishJobWithoutRunningRequest{finishJobWithoutRunningDetails: Optional[skipped]}.
        return "FinishJobWithoutRunningRequest{"
                + "finishJobWithoutRunningDetails: " + finishJobWithoutRunningDetails
                + "}";
    }

    /**
     * Optional.of throws NullPointerException on a null string before the builder is reached.
     */
    public static FinishJobWithoutRunningRequest of(@Unsafe String finishJobWithoutRunningDetails) {
        return builder()
                .finishJobWithoutRunningDetails(Optional.of(finishJobWithoutRunningDetails))
                .build();
    }

    private static void validateFields(Optional<String> finishJobWithoutRunningDetails) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(
                missingFields,
                finishJobWithoutRunningDetails,
                "finishJobWithoutRunningDetails");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 1 is enough because only one field can be missing.
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;

        /**
         * Defaults to empty, so builder().build() succeeds and yields a request without details.
         */
        private Optional<@Unsafe String> finishJobWithoutRunningDetails = Optional.empty();

        private Builder() {}

        public Builder from(FinishJobWithoutRunningRequest other) {
            checkNotBuilt();
            finishJobWithoutRunningDetails(other.getFinishJobWithoutRunningDetails());
            return this;
        }

        /**
         * Nulls.SKIP makes a JSON null keep the empty default instead of reaching the null check.
         */
        @JsonSetter(value = "finishJobWithoutRunningDetails", nulls = Nulls.SKIP)
        public Builder finishJobWithoutRunningDetails(@Nonnull Optional<@Unsafe String> finishJobWithoutRunningDetails) {
            checkNotBuilt();
            this.finishJobWithoutRunningDetails = Preconditions.checkNotNull(
                    finishJobWithoutRunningDetails,
                    "finishJobWithoutRunningDetails cannot be null");
            return this;
        }

        /**
         * Overload that wraps a plain string, which must not be null, in an Optional.
         */
        public Builder finishJobWithoutRunningDetails(@Nonnull @Unsafe String finishJobWithoutRunningDetails) {
            checkNotBuilt();
            this.finishJobWithoutRunningDetails = Optional.of(Preconditions.checkNotNull(
                    finishJobWithoutRunningDetails,
                    "finishJobWithoutRunningDetails cannot be null"));
            return this;
        }

        @CheckReturnValue
        public FinishJobWithoutRunningRequest build() {
            checkNotBuilt();
            // The flag is set before construction, so any later setter or build call on this
            // builder throws "Build has already been called".
            _buildInvoked = true;
            return new FinishJobWithoutRunningRequest(finishJobWithoutRunningDetails);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
