/*
 * Holds the session id and session auth token returned when a session opens, and maps them to and
 * from JSON. Jackson reads the object through the Builder's annotated setters and writes it
 * through the annotated getters. Every instance is made by build(), since the constructor is
 * private and of() also goes through the Builder. The setters reject null as soon as they are
 * called, and the constructor then checks that each field was set at all, so both fields are
 * non-null in any built object.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = OpenSessionResponse.Builder.class)
public final class OpenSessionResponse {
    private final SessionId sessionId;
    private final SessionAuthToken sessionAuthToken;

    /**
     * Caches the hash after the first call, with zero meaning not yet computed; a hash that really
     * is 0 is recomputed on each call and gives the same value each time.
     */
    private int memoizedHashCode;

    private OpenSessionResponse(SessionId sessionId, SessionAuthToken sessionAuthToken) {
        // Runs before any field is assigned, so no object exists with a missing field; calling
        // build() on a fresh Builder throws here with both fields still null.
        validateFields(sessionId, sessionAuthToken);
        this.sessionId = sessionId;
        this.sessionAuthToken = sessionAuthToken;

    }

    @JsonProperty("sessionId")
    public SessionId getSessionId() {
        return sessionId;
    }

    @JsonProperty("sessionAuthToken")
    public SessionAuthToken getSessionAuthToken() {
        return sessionAuthToken;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof OpenSessionResponse && equalTo((OpenSessionResponse) other));
    }

    private boolean equalTo(OpenSessionResponse other) {
        // Both fields are non-null after construction, so their equals methods can be called
        // without null checks.
        return this.sessionId.equals(other.sessionId)
                && this.sessionAuthToken.equals(other.sessionAuthToken);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(sessionId, sessionAuthToken);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "OpenSessionResponse{sessionId: " + sessionId + ", sessionAuthToken: " + sessionAuthToken + '}';
    }

    /**
     * Alternative constructor to the builder. All parameters are considered to be required,
     * and null values are disallowed.
     */
    public static OpenSessionResponse of(SessionId sessionId, SessionAuthToken sessionAuthToken) {
        // Each setter throws on a null argument before build() runs, so a null passed here fails
        // in the setter with that field's own message, not in validateFields.
        return builder()
                .sessionId(sessionId)
                .sessionAuthToken(sessionAuthToken)
                .build();
    }

    private static void validateFields(SessionId sessionId, SessionAuthToken sessionAuthToken) {
        // Starts as null and is created only when the first missing field is found, so the usual
        // case where every field is present allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, sessionId, "sessionId");
        missingFields = addFieldIfMissing(missingFields, sessionAuthToken, "sessionAuthToken");
        // Example: build() with neither setter called throws once, with missingFields
        // ["sessionId", "sessionAuthToken"] in the order they are checked above.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName only when fieldValue is null, creating the list on first use, and returns
     * it; the caller must reassign its variable from the result because prev may be null.
     */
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
        private SessionId sessionId;
        private SessionAuthToken sessionAuthToken;

        private Builder() {}

        /**
         * Copies both values from an existing response, so one of them can be replaced before
         * build() creates a new object.
         */
        public Builder from(OpenSessionResponse other) {
            sessionId(other.getSessionId());
            sessionAuthToken(other.getSessionAuthToken());
            return this;
        }

        @JsonSetter("sessionId")
        public Builder sessionId(@Nonnull SessionId sessionId) {
            // Rejects null at once, so a JSON null for this key fails during deserialization
            // rather than later in build().
            this.sessionId = Preconditions.checkNotNull(sessionId, "sessionId cannot be null");
            return this;
        }

        @JsonSetter("sessionAuthToken")
        public Builder sessionAuthToken(@Nonnull SessionAuthToken sessionAuthToken) {
            this.sessionAuthToken = Preconditions.checkNotNull(sessionAuthToken, "sessionAuthToken cannot be null");
            return this;
        }

        public OpenSessionResponse build() {
            return new OpenSessionResponse(sessionId, sessionAuthToken);
        }
    }
}
