/*
 * A tagged union of three kinds of telemetry (event log, trace log and metric update) plus an
 * unknown case for any other type name. The outer class only delegates: Jackson reads and writes
 * it as its Base value, whose "type" member picks one of the wrapper classes. Each known wrapper
 * holds its payload under a member named like the type, and the unknown wrapper holds all members
 * by name. Code builds values with the three static factories and reads them only through accept.
 * A new kind therefore needs a wrapper, a JsonSubTypes entry, a factory and a Visitor method.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The telemetry one WrappedTelemetry carries: {"type":"eventLogV2","eventLogV2":{...}} and so on.
 */
public final class TelemetryPayload {
    private final Base value;

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private TelemetryPayload(Base value) {
        this.value = value;
    }

    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * Each factory wraps its payload; a null argument throws in the wrapper constructor, so no
     * TelemetryPayload holds a missing payload.
     */
    public static TelemetryPayload eventLogV2(EventLogV2 value) {
        return new TelemetryPayload(new EventLogV2Wrapper(value));
    }

    public static TelemetryPayload traceLogV1(TraceLogV1 value) {
        return new TelemetryPayload(new TraceLogV1Wrapper(value));
    }

    public static TelemetryPayload metricUpdate(MetricUpdate value) {
        return new TelemetryPayload(new MetricUpdateWrapper(value));
    }

    /**
     * Double dispatch: the wrapper calls the Visitor method for its own kind, so a value built by
     * traceLogV1(t) calls visitTraceLogV1(t).
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Two payloads are equal only when they hold the same wrapper class with equal contents,
        // since each wrapper's equals checks its own class.
        return this == other || (other instanceof TelemetryPayload && value.equals(((TelemetryPayload) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "TelemetryPayload{value: " + value + "}";
    }

    /**
     * Implementations must handle every known kind plus visitUnknown. Adding a method here stops
     * every implementation from compiling until it handles the new kind.
     */
    public interface Visitor<T> {
        T visitEventLogV2(EventLogV2 value);

        T visitTraceLogV1(TraceLogV1 value);

        T visitMetricUpdate(MetricUpdate value);

        /** A variant this version does not know; the name comes from the "type" field. */
        T visitUnknown(String unknownType);
    }

    /**
     * The "type" member selects a subtype by each wrapper's JsonTypeName. EXISTING_PROPERTY with
     * visible=true leaves that member in place for the unknown wrapper's constructor, and
     * defaultImpl sends any other name to UnknownWrapper. ignoreUnknown lets members a known
     * wrapper does not take be skipped instead of failing the read.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            property = "type",
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        // Registers the three known wrappers; a matching type name selects one of them, and
        // anything else goes to defaultImpl.
        @JsonSubTypes.Type(EventLogV2Wrapper.class),
        @JsonSubTypes.Type(TraceLogV1Wrapper.class),
        @JsonSubTypes.Type(MetricUpdateWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    @JsonTypeName("eventLogV2")
    private static final class EventLogV2Wrapper implements Base {
        private final EventLogV2 value;

        @JsonCreator
        private EventLogV2Wrapper(@JsonSetter("eventLogV2") @Nonnull EventLogV2 value) {
            // An object of type eventLogV2 whose eventLogV2 member is missing or null fails here
            // instead of producing an empty payload.
            Preconditions.checkNotNull(value, "eventLogV2 cannot be null");
            this.value = value;
        }

        /**
         * index 0 writes "type" first, giving {"type":"eventLogV2","eventLogV2":{...}}. The fixed
         * string must match the JsonTypeName above, or written JSON would not read back as this
         * wrapper.
         */
        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "eventLogV2";
        }

        @JsonProperty("eventLogV2")
        private EventLogV2 getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitEventLogV2(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof EventLogV2Wrapper && value.equals(((EventLogV2Wrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "EventLogV2Wrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("traceLogV1")
    private static final class TraceLogV1Wrapper implements Base {
        private final TraceLogV1 value;

        @JsonCreator
        private TraceLogV1Wrapper(@JsonSetter("traceLogV1") @Nonnull TraceLogV1 value) {
            // The same rule applies to traceLogV1: the member named like the type must be present
            // and non-null.
            Preconditions.checkNotNull(value, "traceLogV1 cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "traceLogV1";
        }

        @JsonProperty("traceLogV1")
        private TraceLogV1 getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitTraceLogV1(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof TraceLogV1Wrapper && value.equals(((TraceLogV1Wrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "TraceLogV1Wrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("metricUpdate")
    private static final class MetricUpdateWrapper implements Base {
        private final MetricUpdate value;

        @JsonCreator
        private MetricUpdateWrapper(@JsonSetter("metricUpdate") @Nonnull MetricUpdate value) {
            // The same rule again for metricUpdate objects.
            Preconditions.checkNotNull(value, "metricUpdate cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            // Must stay equal to the JsonTypeName "metricUpdate" for a write and read round trip
            // to select this wrapper again.
            return "metricUpdate";
        }

        @JsonProperty("metricUpdate")
        private MetricUpdate getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitMetricUpdate(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof MetricUpdateWrapper && value.equals(((MetricUpdateWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "MetricUpdateWrapper{value: " + value + "}";
        }
    }

    /** Keeps a variant this version does not know, with all its fields, so it is sent on unchanged. */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", include = JsonTypeInfo.As.EXISTING_PROPERTY, visible = true)
    private static final class UnknownWrapper implements Base {
        private final String type;

        private final Map<String, Object> value;

        @JsonCreator
        private UnknownWrapper(@JsonProperty("type") String type) {
            // A missing "type" arrives as null and throws here, so accept, equals and hashCode
            // always have a name to use.
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            // Starts empty. Jackson then calls put for every member other than "type", including
            // the member named like the type, so {"type":"x","x":{...}} stores key x.
            this.value = new HashMap<>();
        }

        @JsonProperty
        private String getType() {
            return type;
        }

        /**
         * On write these entries are placed beside "type", giving back the members that were read,
         * in HashMap order.
         */
        @JsonAnyGetter
        private Map<String, Object> getValue() {
            return value;
        }

        @JsonAnySetter
        private void put(String key, Object val) {
            value.put(key, val);
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // Only the name reaches the visitor; the held members serve writing back, equality and
            // toString.
            return visitor.visitUnknown(type);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other
                    || (other instanceof UnknownWrapper
                            && type.equals(((UnknownWrapper) other).type)
                            && value.equals(((UnknownWrapper) other).value));
        }

        @Override
        public int hashCode() {
            // Objects.hash over type and the member map, the same fields that equals uses.
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
