/*
 * Immutable value describing a session: its id, protocol version, start time, optional close time
 * and configuration. Instances are made through the nested Builder, by hand or by Jackson. Builder
 * setters reject null at once. build() hands every field to the private constructor, whose
 * validation reports all fields still unset in a single exception. Equality and hashing compare
 * the start time by instant, and the hash is cached after first use.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = Session.Builder.class)
public final class Session {
    private final SessionId sessionId;

    private final ProtocolVersion protocolVersion;

    private final OffsetDateTime startTime;

    private final Optional<OffsetDateTime> closeTime;

    private final SessionConfiguration configuration;

    /**
     * Cache for hashCode(); zero means not yet computed, so a hash that really is zero is
     * recomputed on every call.
     */
    private int memoizedHashCode;

    private Session(
            SessionId sessionId,
            ProtocolVersion protocolVersion,
            OffsetDateTime startTime,
            Optional<OffsetDateTime> closeTime,
            SessionConfiguration configuration) {
        super();
        // Validation runs before any field is assigned, so a Session with a null field is never
        // constructed; the constructor throws instead.
        validateFields(sessionId, protocolVersion, startTime, closeTime, configuration);
        this.sessionId = sessionId;
        this.protocolVersion = protocolVersion;
        this.startTime = startTime;
        this.closeTime = closeTime;
        this.configuration = configuration;
    }

    @JsonProperty("sessionId")
    public SessionId getSessionId() {
        return this.sessionId;
    }

    @Deprecated
    @JsonProperty("protocolVersion")
    public ProtocolVersion getProtocolVersion() {
        return this.protocolVersion;
    }

    @JsonProperty("startTime")
    public OffsetDateTime getStartTime() {
        return this.startTime;
    }

    @JsonProperty("closeTime")
    public Optional<OffsetDateTime> getCloseTime() {
        return this.closeTime;
    }

    @JsonProperty("configuration")
    public SessionConfiguration getConfiguration() {
        return this.configuration;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof Session && equalTo((Session) other));
    }

    private boolean equalTo(Session other) {
        // startTime is compared with isEqual, which compares instants, so 10:00+01:00 and 09:00Z
        // count as equal. closeTime goes through Optional.equals, which compares the wrapped
        // OffsetDateTime with equals, so there the offset must match as well.
        return sessionId.equals(other.sessionId)
                && protocolVersion.equals(other.protocolVersion)
                && startTime.isEqual(other.startTime)
                && closeTime.equals(other.closeTime)
                && configuration.equals(other.configuration);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Hashing startTime.toInstant() rather than startTime keeps hashCode consistent with
            // equalTo: the two start times in the isEqual example hash alike.
            result = Objects.hash(sessionId, protocolVersion, startTime.toInstant(), closeTime, configuration);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "Session{"
                + "sessionId: " + sessionId
                + ", protocolVersion: " + protocolVersion
                + ", startTime: " + startTime
                + ", closeTime: " + closeTime
                + ", configuration: " + configuration
                + '}';
    }

    private static void validateFields(
            SessionId sessionId,
            ProtocolVersion protocolVersion,
            OffsetDateTime startTime,
            Optional<OffsetDateTime> closeTime,
            SessionConfiguration configuration) {
        // The list stays null until the first missing field, so the all-present case allocates
        // nothing. A builder given only sessionId yields [protocolVersion, startTime,
        // configuration], in that order.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, sessionId, "sessionId");
        missingFields = addFieldIfMissing(missingFields, protocolVersion, "protocolVersion");
        missingFields = addFieldIfMissing(missingFields, startTime, "startTime");
        missingFields = addFieldIfMissing(missingFields, closeTime, "closeTime");
        missingFields = addFieldIfMissing(missingFields, configuration, "configuration");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged for a non-null value; otherwise appends fieldName, creating the list
     * on first use with room for all five fields.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(5);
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

        private ProtocolVersion protocolVersion;

        private OffsetDateTime startTime;

        /**
         * Defaults to empty, so build() never reports closeTime as missing.
         */
        private Optional<OffsetDateTime> closeTime = Optional.empty();

        private SessionConfiguration configuration;

        private Builder() {}

        /**
         * Copies every field through the public setters, so the null checks apply; the builder can
         * still be changed before build().
         */
        public Builder from(Session other) {
            sessionId(other.getSessionId());
            protocolVersion(other.getProtocolVersion());
            startTime(other.getStartTime());
            closeTime(other.getCloseTime());
            configuration(other.getConfiguration());
            return this;
        }

        @JsonSetter("sessionId")
        public Builder sessionId(@Nonnull SessionId sessionId) {
            this.sessionId = Preconditions.checkNotNull(sessionId, "sessionId cannot be null");
            return this;
        }

        @Deprecated
        @JsonSetter("protocolVersion")
        public Builder protocolVersion(@Nonnull ProtocolVersion protocolVersion) {
            this.protocolVersion = Preconditions.checkNotNull(protocolVersion, "protocolVersion cannot be null");
            return this;
        }

        @JsonSetter("startTime")
        public Builder startTime(@Nonnull OffsetDateTime startTime) {
            this.startTime = Preconditions.checkNotNull(startTime, "startTime cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson ignore an explicit JSON null, leaving the empty default instead
         * of failing the null check.
         */
        @JsonSetter(value = "closeTime", nulls = Nulls.SKIP)
        public Builder closeTime(@Nonnull Optional<OffsetDateTime> closeTime) {
            this.closeTime = Preconditions.checkNotNull(closeTime, "closeTime cannot be null");
            return this;
        }

        public Builder closeTime(@Nonnull OffsetDateTime closeTime) {
            this.closeTime = Optional.of(Preconditions.checkNotNull(closeTime, "closeTime cannot be null"));
            return this;
        }

        @JsonSetter("configuration")
        public Builder configuration(@Nonnull SessionConfiguration configuration) {
            this.configuration = Preconditions.checkNotNull(configuration, "configuration cannot be null");
            return this;
        }

        /**
         * Each call builds a new Session from the builder's current values, or throws
         * SafeIllegalArgumentException naming every required field not yet set.
         */
        public Session build() {
            return new Session(sessionId, protocolVersion, startTime, closeTime, configuration);
        }
    }
}
