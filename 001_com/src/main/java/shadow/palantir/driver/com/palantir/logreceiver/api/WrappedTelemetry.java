/*
 * Wraps one telemetry payload together with the name and version of the entity that produced it,
 * as an immutable value. Instances come only from the nested Builder, which Jackson also uses to
 * deserialize, or from the static of factory that drives that builder. The constructor rejects any
 * null field and lists all missing ones in one exception. Equality compares all three fields, with
 * a lazily cached hash as a fast path for inequality.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = WrappedTelemetry.Builder.class)
public final class WrappedTelemetry {
    private final String entityName;
    private final String entityVersion;
    private final TelemetryPayload payload;

    /**
     * Zero means no hash has been cached yet. A value whose true hash is zero is recomputed on
     * each call but stays the same.
     */
    private int memoizedHashCode;

    private WrappedTelemetry(
            String entityName,
            String entityVersion,
            TelemetryPayload payload) {
        validateFields(entityName, entityVersion, payload);
        this.entityName = entityName;
        this.entityVersion = entityVersion;
        this.payload = payload;
    }

    @JsonProperty("entityName")
        @Safe public String getEntityName() {
        return entityName;
    }

    @JsonProperty("entityVersion")
        @Safe public String getEntityVersion() {
        return entityVersion;
    }

    @JsonProperty("payload")
    public TelemetryPayload getPayload() {
        return payload;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof WrappedTelemetry && equalTo((WrappedTelemetry) other));
    }

    private boolean equalTo(WrappedTelemetry other) {
        // Both hashes must already be cached for this early exit. Otherwise the method falls
        // through to comparing the fields.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // The strings are compared first because they are cheap; the payload is compared only when
        // both match.
        return entityName.equals(other.entityName)
                && entityVersion.equals(other.entityVersion)
                && payload.equals(other.payload);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = 1;
            // Starts from 1 and multiplies by 31 at each step, so swapping the name and version
            // gives a different hash. For example, ("a", "b") and ("b", "a") do not collide on
            // order.
            result = 31 * result + entityName.hashCode();
            result = 31 * result + entityVersion.hashCode();
            result = 31 * result + payload.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "WrappedTelemetry{"
                + "entityName: " + entityName
                + ", entityVersion: " + entityVersion
                + ", payload: " + payload
                + "}";
    }

    /**
     * Each argument goes through its setter, so a null fails immediately with that field's message
     * rather than in validation.
     */
    public static WrappedTelemetry of(@Safe String entityName, @Safe String entityVersion, TelemetryPayload payload) {
        return builder()
                .entityName(entityName)
                .entityVersion(entityVersion)
                .payload(payload)
                .build();
    }

    private static void validateFields(
            String entityName,
            String entityVersion,
            TelemetryPayload payload) {
        List<String> missingFields = null;
        // All three checks run before throwing, so a construction missing both version and payload
        // reports ["entityVersion", "payload"].
        missingFields = addFieldIfMissing(missingFields, entityName, "entityName");
        missingFields = addFieldIfMissing(missingFields, entityVersion, "entityVersion");
        missingFields = addFieldIfMissing(missingFields, payload, "payload");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private @Safe String entityName;
        private @Safe String entityVersion;
        private TelemetryPayload payload;

        private Builder() {}

        /**
         * Copies the fields of an existing value so that callers can change one field and rebuild.
         * Because the setters reject null, this works on any validly built source.
         */
        public Builder from(WrappedTelemetry other) {
            checkNotBuilt();
            entityName(other.getEntityName());
            entityVersion(other.getEntityVersion());
            payload(other.getPayload());
            return this;
        }

        @JsonSetter("entityName")
        public Builder entityName(@Nonnull @Safe String entityName) {
            checkNotBuilt();
            this.entityName = Preconditions.checkNotNull(entityName, "entityName cannot be null");
            return this;
        }

        @JsonSetter("entityVersion")
        public Builder entityVersion(@Nonnull @Safe String entityVersion) {
            checkNotBuilt();
            this.entityVersion = Preconditions.checkNotNull(entityVersion, "entityVersion cannot be null");
            return this;
        }

        @JsonSetter("payload")
        public Builder payload(@Nonnull TelemetryPayload payload) {
            checkNotBuilt();
            this.payload = Preconditions.checkNotNull(payload, "payload cannot be null");
            return this;
        }

        /**
         * The builder is marked as used before construction, even if construction then fails on
         * missing fields.
         */
        public WrappedTelemetry build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new WrappedTelemetry(
                    entityName,
                    entityVersion,
                    payload);
        }

        /**
         * Throws IllegalStateException from logsafe's Preconditions once build() has run, so a
         * builder produces at most one object.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
        boolean _buildInvoked;
    }

    public static Builder builder() {
        return new Builder();
    }
}
