/*
 * Carries a bearer token together with how long it stays valid, as an immutable value that Jackson
 * reads through the nested Builder and writes through the annotated getters. Builder setters
 * reject null one field at a time. The constructor's validation then catches any field that was
 * never set, so every instance holds two non-null fields. A builder yields at most one instance:
 * after build() runs, every further call fails its state check. The hash code is computed on first
 * use and cached, and equality uses that cache to rule out unequal pairs early.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.DoNotLog;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.tokens.auth.BearerToken;

import java.time.Duration;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
        builder = JobTokenResponse.Builder.class)
@DoNotLog
public final class JobTokenResponse {
    private final BearerToken token;

    private final Duration expiresInDuration;

    /**
     * Cached result of hashCode(). Zero means not yet computed, so a value whose real hash is 0 is
     * recomputed on every call.
     */
    private int memoizedHashCode;

    private JobTokenResponse(BearerToken token, Duration expiresInDuration) {
        validateFields(token, expiresInDuration);
        this.token = token;
        this.expiresInDuration = expiresInDuration;
    }

    @JsonProperty("token")
    public BearerToken getToken() {
        return token;
    }

    @JsonProperty("expiresInDuration")
    public Duration getExpiresInDuration() {
        return expiresInDuration;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof JobTokenResponse && equalTo((JobTokenResponse) other));
    }

    private boolean equalTo(JobTokenResponse other) {
        // type aware checks of `other` to take advantage of memoized `hashCode()` values.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return token.equals(other.token) && expiresInDuration.equals(other.expiresInDuration);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Starting at 1 and folding in each field with 31 gives 961 + 31 * token hash +
            // duration hash, wrapping on int overflow.
            result = 1;
            result = 31 * result + token.hashCode();
            result = 31 * result + expiresInDuration.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    @DoNotLog
    public String toString() {
        return "JobTokenResponse{"
                + "token: " + token + ", expiresInDuration: " + expiresInDuration + "}";
    }

    public static JobTokenResponse of(BearerToken token, Duration expiresInDuration) {
        return builder().token(token).expiresInDuration(expiresInDuration).build();
    }

    private static void validateFields(BearerToken token, Duration expiresInDuration) {
        // Collects every missing field before throwing, so one exception names all of them. For
        // example, a builder with only token set fails with missingFields [expiresInDuration].
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, token, "token");
        missingFields = addFieldIfMissing(missingFields, expiresInDuration, "expiresInDuration");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Leaves the list null while values are present and creates it only on the first missing
     * field, so a null result means nothing is missing.
     */
    private static java.util.List<String> addFieldIfMissing(
            java.util.List<String> prev, Object fieldValue, String fieldName) {
        java.util.List<String> missingFields = prev;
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private BearerToken token;

        private Duration expiresInDuration;

        /**
         * Set by the first build(). Every later setter, from() or build() call on this builder
         * then fails checkNotBuilt.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies both fields from an instance that already passed validation, so neither setter's
         * null check can fail here.
         */
        public Builder from(JobTokenResponse other) {
            checkNotBuilt();
            token(other.getToken());
            expiresInDuration(other.getExpiresInDuration());
            return this;
        }

        @JsonSetter("token")
        public Builder token(@Nonnull BearerToken token) {
            checkNotBuilt();
            this.token = Preconditions.checkNotNull(token, "token cannot be null");
            return this;
        }

        @JsonSetter("expiresInDuration")
        public Builder expiresInDuration(@Nonnull Duration expiresInDuration) {
            checkNotBuilt();
            this.expiresInDuration = Preconditions.checkNotNull(expiresInDuration, "expiresInDuration cannot be null");
            return this;
        }

        @CheckReturnValue
        public JobTokenResponse build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new JobTokenResponse(token, expiresInDuration);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
