/*
 * Holds one of three execution constraints or, after reading JSON, any other type name together
 * with its properties. Its or, input and time variants carry the same payload classes as
 * ExecutionConstraint's, but there is no and variant. So an object whose "type" is "and", read as
 * this class, lands in UnknownWrapper and reaches visitUnknown. Values come from the static
 * factories and are opened only through accept, which the private wrapper turns into the Visitor
 * call for its variant. Jackson chooses the wrapper from "type" on reading and writes the
 * wrapper's properties as the whole object.
 */
package com.palantir.foundry.build2.api.constraints;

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
 * Union written as {"type": "or", "or": {...}}. A type this version does not know is kept
 * with all its properties: it is written back as read, and accept() hands it to visitUnknown. The members allowed inside an and: every execution constraint but and itself.
 */
public final class AndableExecutionConstraint {
    /**
     * Never null. Which wrapper class it holds is the only thing that decides which Visitor method
     * runs.
     */
    private final Base value;

    /**
     * Jackson first deserializes the object into Base, picking the wrapper by "type", and hands
     * the finished wrapper here.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private AndableExecutionConstraint(@Nonnull Base value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    /**
     * Serializes as the wrapper itself, so no outer field appears around {"type": ..., ...}.
     */
    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * Passing null throws from the wrapper's constructor with "or cannot be null". Factories exist
     * only for the three known variants.
     */
    public static AndableExecutionConstraint or(OrExecutionConstraint value) {
        return new AndableExecutionConstraint(new OrWrapper(value));
    }

    public static AndableExecutionConstraint input(InputConstraint value) {
        return new AndableExecutionConstraint(new InputWrapper(value));
    }

    public static AndableExecutionConstraint time(TimeConstraint value) {
        return new AndableExecutionConstraint(new TimeWrapper(value));
    }

    /**
     * Callers must implement visitUnknown as well. Any type name besides or, input and time,
     * including and, is delivered there.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Equal only when both hold the same wrapper class with equal payloads, since the
        // wrapper's equals checks its own class.
        return this == other || (other instanceof AndableExecutionConstraint && value.equals(((AndableExecutionConstraint) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "AndableExecutionConstraint{value: " + value + "}";
    }

    public interface Visitor<T> {
        T visitOr(OrExecutionConstraint value);

        T visitInput(InputConstraint value);

        T visitTime(TimeConstraint value);

        /**
         * Gets the type name only; the properties UnknownWrapper stored are not handed over.
         */
        T visitUnknown(@Safe String unknownType);
    }

    /**
     * Each wrapper writes "type" itself, which is why EXISTING_PROPERTY is used; visible = true
     * lets that property reach UnknownWrapper's creator. A name with no registered wrapper falls
     * to UnknownWrapper. A missing "type" does too, and is then rejected by the null check.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            property = "type",
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        // Only the classes listed here are matched by their @JsonTypeName. An unlisted wrapper
        // would be read as unknown.
        @JsonSubTypes.Type(OrWrapper.class),
        @JsonSubTypes.Type(InputWrapper.class),
        @JsonSubTypes.Type(TimeWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    /**
     * Its creator takes just the "or" property. When that is absent or null, the constructor
     * receives null and throws.
     */
    @JsonTypeName("or")
    @JsonPropertyOrder({"type", "or"})
    private static final class OrWrapper implements Base {
        private final OrExecutionConstraint value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private OrWrapper(@JsonProperty("or") @Nonnull OrExecutionConstraint value) {
            this.value = Preconditions.checkNotNull(value, "or cannot be null");
        }

        // Supplies "type" on writing. It must match the @JsonTypeName, or a written or constraint
        // would not read back as one.
        @JsonProperty("type")
        private String getType() {
            return "or";
        }

        @JsonProperty("or")
        private OrExecutionConstraint getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitOr(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof OrWrapper && value.equals(((OrWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "OrWrapper{value: " + value + "}";
        }
    }

    /**
     * Same shape under "input": a missing payload is rejected with "input cannot be null".
     */
    @JsonTypeName("input")
    @JsonPropertyOrder({"type", "input"})
    private static final class InputWrapper implements Base {
        private final InputConstraint value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private InputWrapper(@JsonProperty("input") @Nonnull InputConstraint value) {
            this.value = Preconditions.checkNotNull(value, "input cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "input";
        }

        @JsonProperty("input")
        private InputConstraint getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitInput(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof InputWrapper && value.equals(((InputWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "InputWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("time")
    @JsonPropertyOrder({"type", "time"})
    private static final class TimeWrapper implements Base {
        private final TimeConstraint value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private TimeWrapper(@JsonProperty("time") @Nonnull TimeConstraint value) {
            this.value = Preconditions.checkNotNull(value, "time cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "time";
        }

        @JsonProperty("time")
        private TimeConstraint getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitTime(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof TimeWrapper && value.equals(((TimeWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "TimeWrapper{value: " + value + "}";
        }
    }

    /**
     * Holds a variant of a type this version does not know: its type and its other properties, as read.
     */
    @JsonPropertyOrder({"type"})
    private static final class UnknownWrapper implements Base {
        private final String type;

        // Holds all properties but "type" in arrival order, which LinkedHashMap keeps for writing
        // back.
        private final Map<String, Object> value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnknownWrapper(@JsonProperty("type") @Nonnull String type) {
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            this.value = new LinkedHashMap<>();
        }

        @JsonProperty("type")
        private String getType() {
            return type;
        }

        // Entries are written flat beside "type", so {"type": "q", "q": [1, 2]} writes back as the
        // same object.
        @JsonAnyGetter
        private Map<String, Object> getValue() {
            return value;
        }

        // Receives every property the creator leaves unbound, so nothing unknown is dropped. The
        // same key twice keeps the later value.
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
            // Needs both the type name and the full property map to match; entry order does not
            // count.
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
