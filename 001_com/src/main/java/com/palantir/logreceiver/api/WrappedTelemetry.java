/*
 * An immutable telemetry envelope that holds an entity name, an entity version and a
 * TelemetryPayload, created through the nested Builder, which is also Jackson's deserialization
 * path. Builder setters reject null values as they arrive, so a JSON null for any of the three
 * properties fails during deserialization. The private constructor then reports any fields that
 * were never set, all together. Equality and the lazily cached hash both cover all three fields.
 */
package com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = WrappedTelemetry.Builder.class)
public final class WrappedTelemetry {
    private final String entityName;

    private final String entityVersion;

    private final TelemetryPayload payload;

    /**
     * Zero means the hash has not been computed yet; see hashCode.
     */
    private int memoizedHashCode;

    private WrappedTelemetry(String entityName, String entityVersion, TelemetryPayload payload) {
        // Checking before assignment guarantees all three fields are non-null, which equalTo
        // relies on when it calls equals on them without null checks.
        validateFields(entityName, entityVersion, payload);
        this.entityName = entityName;
        this.entityVersion = entityVersion;
        this.payload = payload;
    }

    @JsonProperty("entityName")
    public String getEntityName() {
        return this.entityName;
    }

    @JsonProperty("entityVersion")
    public String getEntityVersion() {
        return this.entityVersion;
    }

    @JsonProperty("payload")
    public TelemetryPayload getPayload() {
        return this.payload;
    }

    /**
     * Equality check uses exact type matching and compares instance fields.
     */
    @Override
    public boolean equals(Object other) {
        return this == other 
            || (other instanceof WrappedTelemetry && this.equalTo((WrappedTelemetry) other));
    }

    private boolean equalTo(WrappedTelemetry other) {
        // The String comparisons are exact and case-sensitive, so versions such as "1.0" and
        // "1.0.0" count as different.
        return this.entityName.equals(other.entityName) && this.entityVersion.equals(other.entityVersion)
            && this.payload.equals(other.payload);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Objects.hash combines the three fields in a fixed order; this matches equalTo, so
            // equal envelopes always hash alike.
            result = Objects.hash(entityName, entityVersion, payload);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "WrappedTelemetry{"
                + "entityName: " + entityName + ", entityVersion: " + entityVersion + ", payload: " + payload + '}';
    }

    /**
     * @return A new {@code WrappedTelemetry} instance
     */
    public static WrappedTelemetry of(String entityName, String entityVersion, TelemetryPayload payload) {
        // Any null argument fails in the corresponding setter, before build is called.
        return builder().entityName(entityName).entityVersion(entityVersion).payload(payload).build();
    }

    private static void validateFields(String entityName, String entityVersion, TelemetryPayload payload) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, entityName, "entityName");
        missingFields = addFieldIfMissing(missingFields, entityVersion, "entityVersion");
        // The call order fixes the order of names in the exception; a builder given only
        // entityName reports [entityVersion, payload].
        missingFields = addFieldIfMissing(missingFields, payload, "payload");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity of three covers the worst case, in which every field is missing.
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Jackson skips properties it does not recognise rather than rejecting the whole object.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private String entityName;
        private String entityVersion;
        private TelemetryPayload payload;

        private Builder() {
        }

        /**
         * Copies all three values from an existing instance, and further setter calls then
         * override individual fields before build.
         */
        public Builder from(WrappedTelemetry other) {
            entityName(other.getEntityName());
            entityVersion(other.getEntityVersion());
            payload(other.getPayload());
            return this;
        }

        @JsonSetter("entityName")
        public Builder entityName(@Nonnull String entityName) {
            this.entityName = Preconditions.<String>checkNotNull(entityName, "entityName cannot be null");
            return this;
        }

        @JsonSetter("entityVersion")
        public Builder entityVersion(@Nonnull String entityVersion) {
            this.entityVersion = Preconditions.<String>checkNotNull(entityVersion, "entityVersion cannot be null");
            return this;
        }

        @JsonSetter("payload")
        public Builder payload(@Nonnull TelemetryPayload payload) {
            this.payload = Preconditions.<TelemetryPayload>checkNotNull(payload, "payload cannot be null");
            return this;
        }

        public WrappedTelemetry build() {
            // A builder can be reused: each build creates a new instance from the current values,
            // and later setter calls do not affect instances already built.
            return new WrappedTelemetry(this.entityName, this.entityVersion, this.payload);
        }
    }
}
