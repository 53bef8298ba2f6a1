/*
 * Holds one progress variant, either discrete or queued, or else a variant of an unrecognized
 * type, in a single private Base field that callers reach only through accept and a Visitor.
 * Callers build values with the two static factories. Jackson builds them by handing the whole
 * JSON object to Base, which picks a wrapper class from the "type" property and falls back to
 * UnknownWrapper for any other name. Writing reverses this: @JsonValue returns the wrapper, and
 * the wrapper emits "type" first and then its payload under a key equal to the type name. Equality
 * and hashing pass straight through to the wrapper.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Union written as {"type": "discrete", "discrete": {...}}. A type this version does not know is kept
 * with all its properties: it is written back as read, and accept() hands it to visitUnknown.
 */
public final class RunProgress {
    private final Base value;

    /**
     * DELEGATING mode passes the entire JSON object to the Base deserializer, so the type lookup
     * and the payload checks happen in the wrappers and not here.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private RunProgress(@Nonnull Base value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    /**
     * This getter is private and used only by Jackson; it makes the wrapper's properties the JSON
     * of this object, with no extra level of nesting.
     */
    @JsonValue
    private Base getValue() {
        return value;
    }

    public static RunProgress discrete(DiscreteRunProgress value) {
        return new RunProgress(new DiscreteWrapper(value));
    }

    public static RunProgress queued(QueuedRunProgress value) {
        return new RunProgress(new QueuedWrapper(value));
    }

    /**
     * Double dispatch: the stored wrapper calls the one Visitor method for its kind and returns
     * that result unchanged.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Compares the wrappers, so equal payloads held under different kinds are unequal because
        // the wrapper classes differ.
        return this == other || (other instanceof RunProgress && value.equals(((RunProgress) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "RunProgress{value: " + value + "}";
    }

    public interface Visitor<T> {
        T visitDiscrete(DiscreteRunProgress value);

        T visitQueued(QueuedRunProgress value);

        /**
         * Receives only the type name; the other properties that UnknownWrapper keeps are not
         * passed on.
         */
        T visitUnknown(@Safe String unknownType);
    }

    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            property = "type",
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        @JsonSubTypes.Type(DiscreteWrapper.class),
        @JsonSubTypes.Type(QueuedWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    /**
     * Chosen on read when "type" is "discrete"; the property order writes
     * {"type":"discrete","discrete":{...}} with the type first.
     */
    @JsonTypeName("discrete")
    @JsonPropertyOrder({"type", "discrete"})
    private static final class DiscreteWrapper implements Base {
        private final DiscreteRunProgress value;

        // The payload is bound from the "discrete" key; if that key is absent or null, the
        // argument reaches the check as null and the constructor throws.
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private DiscreteWrapper(@JsonProperty("discrete") @Nonnull DiscreteRunProgress value) {
            this.value = Preconditions.checkNotNull(value, "discrete cannot be null");
        }

        // A constant type id that must equal @JsonTypeName, so that a written value reads back
        // into this same class.
        @JsonProperty("type")
        private String getType() {
            return "discrete";
        }

        @JsonProperty("discrete")
        private DiscreteRunProgress getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitDiscrete(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Equal only to another DiscreteWrapper whose payload is equal by the payload's own
            // equals; the hash below uses the same payload to stay consistent.
            return this == other || (other instanceof DiscreteWrapper && value.equals(((DiscreteWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "DiscreteWrapper{value: " + value + "}";
        }
    }

    /**
     * Trace: {"type":"queued","queued":{...}} selects this class by its type name, binds the inner
     * object as the payload, and accept then calls visitQueued with it.
     */
    @JsonTypeName("queued")
    @JsonPropertyOrder({"type", "queued"})
    private static final class QueuedWrapper implements Base {
        private final QueuedRunProgress value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private QueuedWrapper(@JsonProperty("queued") @Nonnull QueuedRunProgress value) {
            this.value = Preconditions.checkNotNull(value, "queued cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "queued";
        }

        @JsonProperty("queued")
        private QueuedRunProgress getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitQueued(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof QueuedWrapper && value.equals(((QueuedWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "QueuedWrapper{value: " + value + "}";
        }
    }

    /**
     * Holds a variant of a type this version does not know: its type and its other properties, as read.
     */
    @JsonPropertyOrder({"type"})
    private static final class UnknownWrapper implements Base {
        private final String type;

        private final Map<String, Object> value;

        // The creator takes only "type"; every other property of the object arrives through the
        // any-setter below and is stored in the map.
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnknownWrapper(@JsonProperty("type") @Nonnull String type) {
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            // LinkedHashMap keeps properties in the order they were read, so the object is written
            // back with the same key order.
            this.value = new LinkedHashMap<>();
        }

        @JsonProperty("type")
        private String getType() {
            return type;
        }

        // The any-getter writes each map entry as a flat property beside "type", which rebuilds
        // the object as it was read.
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
            return visitor.visitUnknown(type);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Equal only when the type name and every retained property match, for example two
            // reads of the same unrecognized JSON object.
            return this == other || (other instanceof UnknownWrapper
                    && type.equals(((UnknownWrapper) other).type) && value.equals(((UnknownWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + "}";
        }
    }
}
