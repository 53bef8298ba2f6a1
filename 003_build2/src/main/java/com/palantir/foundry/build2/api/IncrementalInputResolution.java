/*
 * Models a tagged union of three known resolution kinds plus any unknown ones, read and written as
 * one JSON object whose "type" field names the kind and whose field of that same name holds the
 * payload. Jackson first reads the object into the private wrapper class chosen by "type", then
 * the delegating constructor wraps it. getValue writes the same wrapper back out, so the wrapper's
 * JSON is the union's JSON. Callers build values with the three factories and read them with
 * accept, which routes each wrapper to its own Visitor method. The outer wrapper reference never
 * changes after construction.
 */
package com.palantir.foundry.build2.api;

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
 * Union written as {"type": "newInput", "newInput": {...}}. A type this version does not know is kept
 * with all its properties: it is written back as read, and accept() hands it to visitUnknown.
 */
public final class IncrementalInputResolution {
    private final Base value;

    /**
     * DELEGATING means Jackson reads a whole polymorphic Base first and passes it in, so there is
     * no extra nesting level around the wrapper.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private IncrementalInputResolution(@Nonnull Base value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * A null payload is rejected in the wrapper constructor, so newInput(x) always writes
     * {"type":"newInput","newInput":x}.
     */
    public static IncrementalInputResolution newInput(NewInput value) {
        return new IncrementalInputResolution(new NewInputWrapper(value));
    }

    public static IncrementalInputResolution matches(Matches value) {
        return new IncrementalInputResolution(new MatchesWrapper(value));
    }

    public static IncrementalInputResolution doesNotMatch(DoesNotMatch value) {
        return new IncrementalInputResolution(new DoesNotMatchWrapper(value));
    }

    /**
     * Dispatch happens by wrapper class. An unknown variant reaches visitUnknown with only its
     * type name, not its stored properties.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    /**
     * Both sides' wrappers are compared, and each wrapper's equals requires its own class, so two
     * different kinds are never equal even when their payloads are.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof IncrementalInputResolution && value.equals(((IncrementalInputResolution) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "IncrementalInputResolution{value: " + value + "}";
    }

    public interface Visitor<T> {
        T visitNewInput(NewInput value);

        T visitMatches(Matches value);

        T visitDoesNotMatch(DoesNotMatch value);

        T visitUnknown(@Safe String unknownType);
    }

    /**
     * The "type" value picks the subclass by name, and any name not listed falls back to
     * UnknownWrapper. visible = true also passes "type" to the creators, which UnknownWrapper
     * needs for its constructor. EXISTING_PROPERTY makes Jackson add no type field on write, so
     * each wrapper's getType supplies it. ignoreUnknown lets a known kind skip "type" and any
     * extra fields.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            property = "type",
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        // The registered names come from each wrapper's @JsonTypeName: newInput, matches and
        // doesNotMatch.
        @JsonSubTypes.Type(NewInputWrapper.class),
        @JsonSubTypes.Type(MatchesWrapper.class),
        @JsonSubTypes.Type(DoesNotMatchWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    /**
     * The property order puts "type" first on write, ahead of the payload field.
     */
    @JsonTypeName("newInput")
    @JsonPropertyOrder({"type", "newInput"})
    private static final class NewInputWrapper implements Base {
        private final NewInput value;

        // A missing or null "newInput" field arrives as null and is rejected here, so a known kind
        // can never hold an absent payload.
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private NewInputWrapper(@JsonProperty("newInput") @Nonnull NewInput value) {
            this.value = Preconditions.checkNotNull(value, "newInput cannot be null");
        }

        // The constant getter is the only source of the "type" field on write, and its text must
        // match @JsonTypeName or a value would not read back as the same kind.
        @JsonProperty("type")
        private String getType() {
            return "newInput";
        }

        @JsonProperty("newInput")
        private NewInput getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitNewInput(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof NewInputWrapper && value.equals(((NewInputWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "NewInputWrapper{value: " + value + "}";
        }
    }

    /**
     * Built the same way as NewInputWrapper, with "matches" as both the type name and the payload
     * field.
     */
    @JsonTypeName("matches")
    @JsonPropertyOrder({"type", "matches"})
    private static final class MatchesWrapper implements Base {
        private final Matches value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private MatchesWrapper(@JsonProperty("matches") @Nonnull Matches value) {
            this.value = Preconditions.checkNotNull(value, "matches cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "matches";
        }

        @JsonProperty("matches")
        private Matches getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitMatches(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof MatchesWrapper && value.equals(((MatchesWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "MatchesWrapper{value: " + value + "}";
        }
    }

    /**
     * Built the same way as NewInputWrapper, with "doesNotMatch" as both the type name and the
     * payload field.
     */
    @JsonTypeName("doesNotMatch")
    @JsonPropertyOrder({"type", "doesNotMatch"})
    private static final class DoesNotMatchWrapper implements Base {
        private final DoesNotMatch value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private DoesNotMatchWrapper(@JsonProperty("doesNotMatch") @Nonnull DoesNotMatch value) {
            this.value = Preconditions.checkNotNull(value, "doesNotMatch cannot be null");
        }

        @JsonProperty("type")
        private String getType() {
            return "doesNotMatch";
        }

        @JsonProperty("doesNotMatch")
        private DoesNotMatch getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitDoesNotMatch(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof DoesNotMatchWrapper && value.equals(((DoesNotMatchWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "DoesNotMatchWrapper{value: " + value + "}";
        }
    }

    /**
     * Holds a variant of a type this version does not know: its type and its other properties, as read.
     */
    @JsonPropertyOrder({"type"})
    private static final class UnknownWrapper implements Base {
        // This holds the type name exactly as read, for example "futureKind", which is written
        // back unchanged.
        private final String type;

        // This map receives every property except "type", filled through put after construction.
        private final Map<String, Object> value;

        // Only "type" is bound by the creator. Jackson then feeds each remaining property to the
        // @JsonAnySetter method.
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        private UnknownWrapper(@JsonProperty("type") @Nonnull String type) {
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            // A LinkedHashMap keeps properties in the order they were read, so writing back
            // reproduces that order.
            this.value = new LinkedHashMap<>();
        }

        @JsonProperty("type")
        private String getType() {
            return type;
        }

        // Each map entry is written as a top-level field after "type". Reading
        // {"type":"x","x":{"a":1}} gives the map {x={a=1}}, and writing it yields the same object
        // again.
        @JsonAnyGetter
        private Map<String, Object> getValue() {
            return value;
        }

        // A repeated key overwrites the earlier value, so only the last occurrence survives.
        @JsonAnySetter
        private void put(String key, Object val) {
            value.put(key, val);
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            // The visitor learns only the type name; the stored properties are used for equality
            // and writing alone.
            return visitor.visitUnknown(type);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof UnknownWrapper
                    && type.equals(((UnknownWrapper) other).type) && value.equals(((UnknownWrapper) other).value));
        }

        // The hash combines the type and the map, so it stays consistent with equals, which
        // compares both.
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
