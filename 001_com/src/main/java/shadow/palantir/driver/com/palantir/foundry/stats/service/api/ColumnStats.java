/*
 * Models a tagged union of five statistics kinds plus an open case. Each public factory wraps its
 * payload in a private Base implementation. Jackson reads the "type" field to choose that
 * implementation, and on output the @JsonValue getter writes the wrapper, which emits the tag and
 * the payload under a field of the same name. Callers branch on the kind only through accept,
 * which passes the payload to the matching Visitor method. Unregistered tags land in
 * UnknownWrapper, which stores every other field so that they can be written back.
 */
package shadow.palantir.driver.com.palantir.foundry.stats.service.api;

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
 * Statistics of one column, one variant per column kind.
 * On the wire: {"type": "<variant>", "<variant>": {...}}. A variant this code does not
 * know is kept as it arrived and reaches {@link Visitor#visitUnknown}.
 */
public final class ColumnStats {
    private final Base value;

    /**
     * In DELEGATING mode Jackson first reads the whole JSON object as a Base, resolving the
     * concrete wrapper from its type field, and passes the result here. The constructor is
     * private, so outside code has to use the factories.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private ColumnStats(Base value) {
        this.value = value;
    }

    /**
     * Output writes the wrapper in place of ColumnStats with no extra nesting. For example, a
     * boolean variant becomes {"type": "booleanColumnStats", "booleanColumnStats": {...}}.
     */
    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * Each factory pairs a payload with its wrapper. A null payload fails in the wrapper's
     * constructor, so a factory never returns a ColumnStats without a payload.
     */
    public static ColumnStats booleanColumnStats(BooleanColumnStats value) {
        return new ColumnStats(new BooleanColumnStatsWrapper(value));
    }

    public static ColumnStats dateColumnStats(DateColumnStats value) {
        return new ColumnStats(new DateColumnStatsWrapper(value));
    }

    public static ColumnStats emptyColumnStats(EmptyColumnStats value) {
        return new ColumnStats(new EmptyColumnStatsWrapper(value));
    }

    public static ColumnStats numericColumnStats(NumericColumnStats value) {
        return new ColumnStats(new NumericColumnStatsWrapper(value));
    }

    public static ColumnStats stringColumnStats(StringColumnStats value) {
        return new ColumnStats(new StringColumnStatsWrapper(value));
    }

    /**
     * The wrapper calls exactly one visit method with its unwrapped payload, so callers never test
     * or cast types. A new variant adds an abstract Visitor method, and every existing
     * implementation stops compiling until it handles that case.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(Object other) {
        // The wrapper's equals also requires the same wrapper class, so payloads from different
        // variants are never equal, whatever their own equals says.
        return this == other || (other instanceof ColumnStats && value.equals(((ColumnStats) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "ColumnStats{value: " + value + '}';
    }

    public interface Visitor<T> {
        T visitBooleanColumnStats(BooleanColumnStats value);

        T visitDateColumnStats(DateColumnStats value);

        T visitEmptyColumnStats(EmptyColumnStats value);

        T visitNumericColumnStats(NumericColumnStats value);

        T visitStringColumnStats(StringColumnStats value);

        /**
         * Receives only the tag name; visitors never see the stored fields of an unknown variant.
         */
        T visitUnknown(String unknownType);
    }

    /**
     * The tag is read from the object's own "type" field, not from an added wrapper. visible =
     * true keeps that field available to the creators after the tag is resolved, which
     * UnknownWrapper needs in order to record it. Any tag not listed below resolves to
     * UnknownWrapper instead of failing.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
            visible = true, defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        // Each listed wrapper's @JsonTypeName is the tag that selects it. A new variant needs an
        // entry here as well as a wrapper, a factory and a Visitor method.
        @JsonSubTypes.Type(BooleanColumnStatsWrapper.class),
        @JsonSubTypes.Type(DateColumnStatsWrapper.class),
        @JsonSubTypes.Type(EmptyColumnStatsWrapper.class),
        @JsonSubTypes.Type(NumericColumnStatsWrapper.class),
        @JsonSubTypes.Type(StringColumnStatsWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    @JsonTypeName("booleanColumnStats")
    private static final class BooleanColumnStatsWrapper implements Base {
        private final BooleanColumnStats value;

        @JsonCreator
        private BooleanColumnStatsWrapper(@JsonProperty("booleanColumnStats") @Nonnull BooleanColumnStats value) {
            // @Nonnull is only an annotation, and this check is what enforces it. Input such as
            // {"type": "booleanColumnStats"}, with the payload field absent, fails here instead of
            // producing a wrapper around null.
            Preconditions.checkNotNull(value, "booleanColumnStats cannot be null");
            this.value = value;
        }

        /**
         * index = 0 puts the tag ahead of the payload field in the output.
         */
        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "booleanColumnStats";
        }

        @JsonProperty("booleanColumnStats")
        private BooleanColumnStats getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitBooleanColumnStats(value);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof BooleanColumnStatsWrapper && value.equals(((BooleanColumnStatsWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "BooleanColumnStatsWrapper{value: " + value + '}';
        }
    }

    /**
     * Same pattern as the boolean wrapper; the tag, the payload field and the visit method are all
     * for dateColumnStats.
     */
    @JsonTypeName("dateColumnStats")
    private static final class DateColumnStatsWrapper implements Base {
        private final DateColumnStats value;

        @JsonCreator
        private DateColumnStatsWrapper(@JsonProperty("dateColumnStats") @Nonnull DateColumnStats value) {
            Preconditions.checkNotNull(value, "dateColumnStats cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "dateColumnStats";
        }

        @JsonProperty("dateColumnStats")
        private DateColumnStats getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitDateColumnStats(value);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof DateColumnStatsWrapper && value.equals(((DateColumnStatsWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "DateColumnStatsWrapper{value: " + value + '}';
        }
    }

    /**
     * Same pattern as the boolean wrapper, for emptyColumnStats.
     */
    @JsonTypeName("emptyColumnStats")
    private static final class EmptyColumnStatsWrapper implements Base {
        private final EmptyColumnStats value;

        @JsonCreator
        private EmptyColumnStatsWrapper(@JsonProperty("emptyColumnStats") @Nonnull EmptyColumnStats value) {
            Preconditions.checkNotNull(value, "emptyColumnStats cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "emptyColumnStats";
        }

        @JsonProperty("emptyColumnStats")
        private EmptyColumnStats getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitEmptyColumnStats(value);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof EmptyColumnStatsWrapper && value.equals(((EmptyColumnStatsWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "EmptyColumnStatsWrapper{value: " + value + '}';
        }
    }

    /**
     * Same pattern as the boolean wrapper, for numericColumnStats.
     */
    @JsonTypeName("numericColumnStats")
    private static final class NumericColumnStatsWrapper implements Base {
        private final NumericColumnStats value;

        @JsonCreator
        private NumericColumnStatsWrapper(@JsonProperty("numericColumnStats") @Nonnull NumericColumnStats value) {
            Preconditions.checkNotNull(value, "numericColumnStats cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "numericColumnStats";
        }

        @JsonProperty("numericColumnStats")
        private NumericColumnStats getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitNumericColumnStats(value);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof NumericColumnStatsWrapper && value.equals(((NumericColumnStatsWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "NumericColumnStatsWrapper{value: " + value + '}';
        }
    }

    /**
     * Same pattern as the boolean wrapper, for stringColumnStats.
     */
    @JsonTypeName("stringColumnStats")
    private static final class StringColumnStatsWrapper implements Base {
        private final StringColumnStats value;

        @JsonCreator
        private StringColumnStatsWrapper(@JsonProperty("stringColumnStats") @Nonnull StringColumnStats value) {
            Preconditions.checkNotNull(value, "stringColumnStats cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "stringColumnStats";
        }

        @JsonProperty("stringColumnStats")
        private StringColumnStats getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitStringColumnStats(value);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof StringColumnStatsWrapper && value.equals(((StringColumnStatsWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "StringColumnStatsWrapper{value: " + value + '}';
        }
    }

    /**
     * Id.NONE turns off the inherited type handling for this class, so its "type" field is treated
     * as an ordinary property: the creator reads it and getType writes it.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    private static final class UnknownWrapper implements Base {
        private final String type;

        private final Map<String, Object> value;

        /**
         * Jackson supplies only the tag through this creator. Every other field of the object then
         * goes through put, one call per field.
         */
        @JsonCreator
        private UnknownWrapper(@JsonProperty("type") String type) {
            // Starts with a fresh mutable map because put adds to it after construction. For
            // example, {"type": "futureStats", "futureStats": {"x": 1}} gives type futureStats and
            // a map holding one entry, futureStats.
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
         * Each map entry is written as a top-level field beside type, so the example above is
         * written out with the same two fields it arrived with.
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
            return visitor.visitUnknown(type);
        }

        @Override
        public boolean equals(Object other) {
            // Unlike the visitor, equality also compares the stored fields, so two unknown
            // variants with the same tag but different payloads are not equal.
            return this == other || (other instanceof UnknownWrapper
                    && type.equals(((UnknownWrapper) other).type) && value.equals(((UnknownWrapper) other).value));
        }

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
