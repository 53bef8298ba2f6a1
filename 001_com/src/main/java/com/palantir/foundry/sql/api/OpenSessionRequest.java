/*
 * Immutable session-open request holding a session configuration and an optional protocol version
 * whose getter and setters are marked deprecated. The Builder defaults the version to
 * Optional.empty() and requires the configuration; build() hands both to the constructor, which
 * throws listing any null fields. Equality covers both fields, including the deprecated one, and
 * the hash is cached after first computation. Jackson builds instances only through the Builder.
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
        builder = OpenSessionRequest.Builder.class
)
public final class OpenSessionRequest {
    /**
     * Optional.empty() when no version was given; the constructor makes sure the Optional itself
     * is never null.
     */
    private final Optional<ProtocolVersion> protocolVersion;

    private final SessionConfiguration configuration;

    private OpenSessionRequest(Optional<ProtocolVersion> protocolVersion,
            SessionConfiguration configuration) {
        // Checked before assignment, so equalTo and hashCode can call methods on both fields
        // directly.
        validateFields(protocolVersion, configuration);
        this.protocolVersion = protocolVersion;
        this.configuration = configuration;
    }

    @JsonProperty("protocolVersion")
    @Deprecated
    public Optional<ProtocolVersion> getProtocolVersion() {
        return protocolVersion;
    }

    @JsonProperty("configuration")
    public SessionConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof OpenSessionRequest && equalTo((OpenSessionRequest) other));
    }

    private boolean equalTo(OpenSessionRequest other) {
        // The deprecated version still takes part in equality, so two requests with equal
        // configurations differ if only one names a version.
        return this.protocolVersion.equals(other.protocolVersion)
                && this.configuration.equals(other.configuration);
    }

    /**
     * Zero marks "not computed"; if Objects.hash really returns 0 it is recomputed on every call,
     * and concurrent callers store the same value.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(protocolVersion, configuration);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "OpenSessionRequest{"
                + "protocolVersion: " + protocolVersion
                + ", configuration: " + configuration
                + '}';
    }

    public static OpenSessionRequest of(ProtocolVersion protocolVersion,
            SessionConfiguration configuration) {
        // Wraps the version with Optional.of, so this factory needs a non-null version even though
        // the field is optional; to omit the version, use the builder and set only the
        // configuration.
        return builder().protocolVersion(Optional.of(protocolVersion)).configuration(configuration).build();
    }

    private static void validateFields(Optional<ProtocolVersion> protocolVersion,
            SessionConfiguration configuration) {
        List<String> missingFields = null;
        // Only a null Optional counts as missing; an empty one passes, so a request without a
        // version is valid.
        missingFields = addFieldIfMissing(missingFields, protocolVersion, "protocolVersion");
        missingFields = addFieldIfMissing(missingFields, configuration, "configuration");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 covers both fields missing at once.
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
         * Defaults to empty, so builder().configuration(c).build() succeeds without a version,
         * while builder().build() throws naming configuration.
         */
        private Optional<ProtocolVersion> protocolVersion = Optional.empty();

        /**
         * No default; build() fails until a non-null configuration is set.
         */
        private SessionConfiguration configuration;

        private Builder() {
        }

        public Builder from(OpenSessionRequest other) {
            // Copies the deprecated version too, so a copied request keeps the source's version,
            // empty or not.
            protocolVersion(other.getProtocolVersion());
            configuration(other.getConfiguration());
            return this;
        }

        @Deprecated
        @JsonSetter(
                value = "protocolVersion",
                nulls = Nulls.SKIP
        )
        public Builder protocolVersion(@Nonnull Optional<ProtocolVersion> protocolVersion) {
            // A JSON null for protocolVersion is skipped by the annotation and leaves the empty
            // default in place.
            this.protocolVersion = Preconditions.checkNotNull(protocolVersion, "protocolVersion cannot be null");
            return this;
        }

        @Deprecated
        public Builder protocolVersion(@Nonnull ProtocolVersion protocolVersion) {
            // Overload taking a bare version; null throws here rather than clearing the field to
            // empty.
            this.protocolVersion = Optional.of(Preconditions.checkNotNull(protocolVersion, "protocolVersion cannot be null"));
            return this;
        }

        @JsonSetter("configuration")
        public Builder configuration(@Nonnull SessionConfiguration configuration) {
            this.configuration = Preconditions.checkNotNull(configuration, "configuration cannot be null");
            return this;
        }

        public OpenSessionRequest build() {
            // The constructor's validateFields makes the final required-field check on the
            // collected values.
            return new OpenSessionRequest(protocolVersion, configuration);
        }
    }
}
