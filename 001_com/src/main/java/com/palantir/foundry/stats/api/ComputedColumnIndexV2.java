/*
 * Tagged union over the computed per-column index of five column kinds, plus a fallback for kinds
 * that are not listed. Each factory pairs a payload with its private wrapper. accept() hands the
 * payload to the matching Visitor method, which is the only way callers reach it. On read, Jackson
 * takes the "type" field, picks a wrapper registered on Base, builds it from the property of the
 * same name, and wraps it through the delegating constructor. On write, the wrapper emits the tag
 * and the payload itself.
 */
package com.palantir.foundry.stats.api;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * The finalised index of one column, one variant per column kind.
 * On the wire: {"type": "<variant>", "<variant>": {...}}. A variant this code does not
 * know is kept as it arrived and reaches {@link Visitor#visitUnknown}.
 */
public final class ComputedColumnIndexV2 {
    /**
     * Holds one of the wrapper classes below. There is no null check here; the factories pass a
     * newly built wrapper and the wrappers check their payloads.
     */
    private final Base value;

    /**
     * Delegating mode: the entire JSON object is read as a Base and handed here, so the outer type
     * adds no property of its own.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private ComputedColumnIndexV2(Base value) {
        this.value = value;
    }

    /**
     * Handed to Jackson for writing, so the output is exactly the wrapper's JSON.
     */
    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * When value is null, the wrapper's null check throws and no instance is created; the other
     * factories follow the same rule.
     */
    public static ComputedColumnIndexV2 booleanColumnIndex(ComputedBooleanColumnIndexV2 value) {
        return new ComputedColumnIndexV2(new BooleanColumnIndexWrapper(value));
    }

    public static ComputedColumnIndexV2 dateColumnIndex(ComputedDateColumnIndexV2 value) {
        return new ComputedColumnIndexV2(new DateColumnIndexWrapper(value));
    }

    public static ComputedColumnIndexV2 emptyColumnIndex(ComputedEmptyColumnIndexV2 value) {
        return new ComputedColumnIndexV2(new EmptyColumnIndexWrapper(value));
    }

    public static ComputedColumnIndexV2 numericColumnIndex(ComputedNumericColumnIndexV2 value) {
        return new ComputedColumnIndexV2(new NumericColumnIndexWrapper(value));
    }

    public static ComputedColumnIndexV2 stringColumnIndex(ComputedStringColumnIndexV2 value) {
        return new ComputedColumnIndexV2(new StringColumnIndexWrapper(value));
    }

    /**
     * The visitor chooses the result type T; the outer class only forwards the call.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    /**
     * Equality reduces to the wrappers. A known wrapper never equals an UnknownWrapper, even with
     * the same tag text, because the classes differ.
     */
    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof ComputedColumnIndexV2 && value.equals(((ComputedColumnIndexV2) other).value));
    }

    /**
     * Matches the wrapper's hash, which for the known kinds is the payload's own hash.
     */
    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "ComputedColumnIndexV2{value: " + value + '}';
    }

    /**
     * Implementations must handle each kind and visitUnknown. Adding a kind here breaks every
     * implementing visitor until it gains the new method.
     */
    public interface Visitor<T> {
        T visitBooleanColumnIndex(ComputedBooleanColumnIndexV2 value);

        T visitDateColumnIndex(ComputedDateColumnIndexV2 value);

        T visitEmptyColumnIndex(ComputedEmptyColumnIndexV2 value);

        T visitNumericColumnIndex(ComputedNumericColumnIndexV2 value);

        T visitStringColumnIndex(ComputedStringColumnIndexV2 value);

        /**
         * Receives the tag only; callers cannot see an unrecognised payload through the visitor.
         */
        T visitUnknown(String unknownType);
    }

    /**
     * The type id comes from the existing "type" property, and because the wrappers write that
     * property themselves, Jackson adds no tag on output. An unregistered or absent tag selects
     * UnknownWrapper. visible=true leaves the tag in the stream for that wrapper's creator, and
     * the ignoreUnknown setting on Base lets the known wrappers skip it.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
            visible = true, defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        // A kind left out of this list is read as unknown even if its wrapper class exists.
        @JsonSubTypes.Type(BooleanColumnIndexWrapper.class),
        @JsonSubTypes.Type(DateColumnIndexWrapper.class),
        @JsonSubTypes.Type(EmptyColumnIndexWrapper.class),
        @JsonSubTypes.Type(NumericColumnIndexWrapper.class),
        @JsonSubTypes.Type(StringColumnIndexWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    /**
     * "booleanColumnIndex" serves as the tag, the getType result and the payload property name,
     * and all three must match for a round trip.
     */
    @JsonTypeName("booleanColumnIndex")
    private static final class BooleanColumnIndexWrapper implements Base {
        private final ComputedBooleanColumnIndexV2 value;

        /**
         * The payload is required; a null or absent "booleanColumnIndex" property fails with
         * "booleanColumnIndex cannot be null".
         */
        @JsonCreator
        private BooleanColumnIndexWrapper(@JsonProperty("booleanColumnIndex") @Nonnull ComputedBooleanColumnIndexV2 value) {
            Preconditions.checkNotNull(value, "booleanColumnIndex cannot be null");
            this.value = value;
        }

        /**
         * Supplies the tag on output because EXISTING_PROPERTY leaves writing it to the wrapper;
         * index 0 puts it ahead of the payload.
         */
        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "booleanColumnIndex";
        }

        @JsonProperty("booleanColumnIndex")
        private ComputedBooleanColumnIndexV2 getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitBooleanColumnIndex(value);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof BooleanColumnIndexWrapper && value.equals(((BooleanColumnIndexWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "BooleanColumnIndexWrapper{value: " + value + '}';
        }
    }

    /**
     * Reading {"type": "dateColumnIndex", "dateColumnIndex": {...}} matches this name and builds
     * the payload from the nested object. The value then ends up in the date case of accept().
     */
    @JsonTypeName("dateColumnIndex")
    private static final class DateColumnIndexWrapper implements Base {
        private final ComputedDateColumnIndexV2 value;

        @JsonCreator
        private DateColumnIndexWrapper(@JsonProperty("dateColumnIndex") @Nonnull ComputedDateColumnIndexV2 value) {
            Preconditions.checkNotNull(value, "dateColumnIndex cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "dateColumnIndex";
        }

        @JsonProperty("dateColumnIndex")
        private ComputedDateColumnIndexV2 getValue() {
            return value;
        }

        /**
         * The only path from this wrapper's payload to callers.
         */
        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitDateColumnIndex(value);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof DateColumnIndexWrapper && value.equals(((DateColumnIndexWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "DateColumnIndexWrapper{value: " + value + '}';
        }
    }

    @JsonTypeName("emptyColumnIndex")
    private static final class EmptyColumnIndexWrapper implements Base {
        private final ComputedEmptyColumnIndexV2 value;

        /**
         * Jackson passes the nested "emptyColumnIndex" object here. The same null rule holds as
         * for the other kinds, so this kind still needs a payload object on the wire.
         */
        @JsonCreator
        private EmptyColumnIndexWrapper(@JsonProperty("emptyColumnIndex") @Nonnull ComputedEmptyColumnIndexV2 value) {
            Preconditions.checkNotNull(value, "emptyColumnIndex cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "emptyColumnIndex";
        }

        @JsonProperty("emptyColumnIndex")
        private ComputedEmptyColumnIndexV2 getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitEmptyColumnIndex(value);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof EmptyColumnIndexWrapper && value.equals(((EmptyColumnIndexWrapper) other).value));
        }

        /**
         * Equal to the payload's hash, so the outer hashCode is the payload hash as well.
         */
        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "EmptyColumnIndexWrapper{value: " + value + '}';
        }
    }

    @JsonTypeName("numericColumnIndex")
    private static final class NumericColumnIndexWrapper implements Base {
        private final ComputedNumericColumnIndexV2 value;

        @JsonCreator
        private NumericColumnIndexWrapper(@JsonProperty("numericColumnIndex") @Nonnull ComputedNumericColumnIndexV2 value) {
            Preconditions.checkNotNull(value, "numericColumnIndex cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "numericColumnIndex";
        }

        @JsonProperty("numericColumnIndex")
        private ComputedNumericColumnIndexV2 getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitNumericColumnIndex(value);
        }

        /**
         * Since this class is final, instanceof lets only another numeric wrapper match, and then
         * the payloads decide.
         */
        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof NumericColumnIndexWrapper && value.equals(((NumericColumnIndexWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "NumericColumnIndexWrapper{value: " + value + '}';
        }
    }

    @JsonTypeName("stringColumnIndex")
    private static final class StringColumnIndexWrapper implements Base {
        private final ComputedStringColumnIndexV2 value;

        @JsonCreator
        private StringColumnIndexWrapper(@JsonProperty("stringColumnIndex") @Nonnull ComputedStringColumnIndexV2 value) {
            Preconditions.checkNotNull(value, "stringColumnIndex cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "stringColumnIndex";
        }

        @JsonProperty("stringColumnIndex")
        private ComputedStringColumnIndexV2 getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitStringColumnIndex(value);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof StringColumnIndexWrapper && value.equals(((StringColumnIndexWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        /**
         * Appears nested in the outer toString, e.g. ComputedColumnIndexV2{value:
         * StringColumnIndexWrapper{value: ...}}.
         */
        @Override
        public String toString() {
            return "StringColumnIndexWrapper{value: " + value + '}';
        }
    }

    /**
     * NONE disables the type handling inherited from Base for this class, so it is read and
     * written as an ordinary object.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    private static final class UnknownWrapper implements Base {
        private final String type;

        private final Map<String, Object> value;

        /**
         * The tag binds to the creator, and every other property is routed to put(). Input without
         * "type" leaves the tag null, and the check below throws.
         */
        @JsonCreator
        private UnknownWrapper(@JsonProperty("type") String type) {
            this(type, new HashMap<>());
        }

        private UnknownWrapper(@Nonnull String type, @Nonnull Map<String, Object> value) {
            Preconditions.checkNotNull(type, "type cannot be null");
            Preconditions.checkNotNull(value, "value cannot be null");
            this.type = type;
            this.value = value;
        }

        @JsonProperty
        private String getType() {
            return type;
        }

        /**
         * Unwraps the map so its entries appear as top-level properties, which keeps unrecognised
         * content through a read-then-write round trip.
         */
        @JsonAnyGetter
        private Map<String, Object> getValue() {
            return value;
        }

        /**
         * Called once per leftover property while reading; a later duplicate overwrites an earlier
         * one.
         */
        @JsonAnySetter
        private void put(String key, Object val) {
            value.put(key, val);
        }

        /**
         * Passes the original tag, e.g. "x" from {"type": "x", "x": {...}}, and nothing of the
         * retained properties.
         */
        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitUnknown(type);
        }

        /**
         * Compares the tag and all retained properties, so two unknown values match only if they
         * arrived with the same content.
         */
        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof UnknownWrapper
                    && type.equals(((UnknownWrapper) other).type) && value.equals(((UnknownWrapper) other).value));
        }

        /**
         * Covers both the tag and the map, in line with equals.
         */
        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return "UnknownWrapper{type: " + type + ", value: " + value + '}';
        }
    }
}
