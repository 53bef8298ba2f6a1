/*
 * Models one query parameter as a tagged union. A private Base variant exists for each supported
 * type, and the ParameterValue wrapper lets callers create values only through the static
 * factories and read them only through a Visitor. Jackson writes and reads the wrapped variant
 * directly, as a JSON object whose type field names the variant and whose field of the same name
 * holds the value. An object whose type is not recognised is kept in UnknownWrapper and reported
 * through visitUnknown. Every known wrapper checks for null in its constructor, so no known
 * variant holds null.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Unsafe;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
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
import com.palantir.conjure.java.lib.SafeLong;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One value bound to a query placeholder, e.g. {"type":"integer","integer":42}.
 * JDBC dates are sent as ISO dates ("2024-01-31"), JDBC timestamps as UTC date-times.
 */
@Unsafe
public final class ParameterValue {
    /**
     * The one variant this value holds. It is set once and never replaced, which keeps equals and
     * hashCode stable.
     */
    private final Base value;

    /**
     * Delegating mode passes the whole JSON object to Base's polymorphic reader, so no extra
     * nesting level appears. The JsonValue getter below is the matching writer.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private ParameterValue(Base value) {
        this.value = value;
    }

    @JsonValue
    private Base getValue() {
        return value;
    }

    /**
     * Passes the BigDecimal through unchanged, scale included. A null argument fails the wrapper's
     * check.
     */
    public static ParameterValue decimal(BigDecimal value) {
        return new ParameterValue(new DecimalWrapper(value));
    }

    public static ParameterValue boolean_(boolean value) {
        return new ParameterValue(new BooleanWrapper(value));
    }

    public static ParameterValue short_(short value) {
        return new ParameterValue(new ShortWrapper(value));
    }

    public static ParameterValue integer(int value) {
        return new ParameterValue(new IntegerWrapper(value));
    }

    /**
     * Takes a SafeLong, whose own factories already bound the range, so this path only has to
     * reject null, which the wrapper does.
     */
    public static ParameterValue long_(SafeLong value) {
        return new ParameterValue(new LongWrapper(value));
    }

    public static ParameterValue float_(float value) {
        return new ParameterValue(new FloatWrapper(value));
    }

    public static ParameterValue double_(double value) {
        return new ParameterValue(new DoubleWrapper(value));
    }

    public static ParameterValue string(String value) {
        return new ParameterValue(new StringWrapper(value));
    }

    /**
     * Keeps only the calendar day. Date.toLocalDate reads the day in the JVM default time zone, so
     * the day sent is the local day of the Date's millisecond value. A null Date throws at that
     * call, before any check.
     */
    public static ParameterValue date(Date value) {
        return new ParameterValue(new DateWrapper(value.toLocalDate()));
    }

    /**
     * toInstant keeps the Timestamp's nanoseconds, and atOffset(UTC) expresses that instant at
     * offset +00:00, so the OffsetDateTime is the same whatever the JVM time zone. For example, a
     * Timestamp at epoch millisecond 0 becomes midnight UTC with offset Z.
     */
    public static ParameterValue timestamp(Timestamp value) {
        return new ParameterValue(new TimestampWrapper(value.toInstant().atOffset(ZoneOffset.UTC)));
    }

    /**
     * Calls exactly one visit method, chosen by the held variant. Values read from JSON with an
     * unrecognised type go to visitUnknown, so every Visitor must handle it.
     */
    public <T> T accept(Visitor<T> visitor) {
        return value.accept(visitor);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Equal only when both hold the same variant class with equal contents. So integer 1 and
        // short 1 are unequal.
        return this == other || (other instanceof ParameterValue && value.equals(((ParameterValue) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        return "ParameterValue{value: " + value + "}";
    }

    /**
     * One method per known variant, plus visitUnknown. A new variant needs a method here, a
     * wrapper class below and an entry in JsonSubTypes.
     */
    public interface Visitor<T> {
        T visitDecimal(BigDecimal value);

        T visitBoolean(boolean value);

        T visitShort(short value);

        T visitInteger(int value);

        T visitLong(SafeLong value);

        T visitFloat(float value);

        T visitDouble(double value);

        T visitString(String value);

        T visitDate(LocalDate value);

        T visitTimestamp(OffsetDateTime value);

        /** A variant this version does not know; the name comes from the "type" field. */
        T visitUnknown(String unknownType);
    }

    /**
     * type is an existing property. When writing, Jackson adds no type field of its own, and each
     * wrapper's getType supplies it. When reading, the type value selects the subclass by its
     * JsonTypeName, and any unmatched name falls back to UnknownWrapper. visible keeps the type
     * field available to that class's constructor. The ignoreUnknown setting drops extra fields
     * found beside a known variant's value.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            property = "type",
            include = JsonTypeInfo.As.EXISTING_PROPERTY,
            visible = true,
            defaultImpl = UnknownWrapper.class)
    @JsonSubTypes({
        // A wrapper is chosen when reading only if it is listed here; its JsonTypeName supplies
        // the name that is matched.
        @JsonSubTypes.Type(DecimalWrapper.class),
        @JsonSubTypes.Type(BooleanWrapper.class),
        @JsonSubTypes.Type(ShortWrapper.class),
        @JsonSubTypes.Type(IntegerWrapper.class),
        @JsonSubTypes.Type(LongWrapper.class),
        @JsonSubTypes.Type(FloatWrapper.class),
        @JsonSubTypes.Type(DoubleWrapper.class),
        @JsonSubTypes.Type(StringWrapper.class),
        @JsonSubTypes.Type(DateWrapper.class),
        @JsonSubTypes.Type(TimestampWrapper.class)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    private interface Base {
        <T> T accept(Visitor<T> visitor);
    }

    @JsonTypeName("decimal")
    private static final class DecimalWrapper implements Base {
        private final BigDecimal value;

        @JsonCreator
        private DecimalWrapper(@JsonSetter("decimal") @Nonnull BigDecimal value) {
            Preconditions.checkNotNull(value, "decimal cannot be null");
            this.value = value;
        }

        /**
         * index 0 writes type before the value field. The string must stay equal to the
         * JsonTypeName above, or a written decimal would read back as UnknownWrapper.
         */
        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "decimal";
        }

        @JsonProperty("decimal")
        private BigDecimal getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitDecimal(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // BigDecimal equality counts scale, so decimals 2.0 and 2.00 are unequal;
            // BigDecimal.hashCode follows the same rule.
            return this == other || (other instanceof DecimalWrapper && value.equals(((DecimalWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "DecimalWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("boolean")
    private static final class BooleanWrapper implements Base {
        private final boolean value;

        /**
         * Takes Boolean rather than boolean, so a JSON object missing the boolean field reaches
         * this constructor as null and fails the check, instead of quietly reading as false.
         */
        @JsonCreator
        private BooleanWrapper(@JsonSetter("boolean") @Nonnull Boolean value) {
            Preconditions.checkNotNull(value, "boolean cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "boolean";
        }

        @JsonProperty("boolean")
        private boolean getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitBoolean(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof BooleanWrapper && value == ((BooleanWrapper) other).value);
        }

        @Override
        public int hashCode() {
            return Boolean.hashCode(value);
        }

        @Override
        public String toString() {
            return "BooleanWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("short")
    private static final class ShortWrapper implements Base {
        private final short value;

        @JsonCreator
        private ShortWrapper(@JsonSetter("short") @Nonnull Short value) {
            Preconditions.checkNotNull(value, "short cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "short";
        }

        @JsonProperty("short")
        private short getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitShort(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof ShortWrapper && value == ((ShortWrapper) other).value);
        }

        @Override
        public int hashCode() {
            return Short.hashCode(value);
        }

        @Override
        public String toString() {
            return "ShortWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("integer")
    private static final class IntegerWrapper implements Base {
        private final int value;

        /**
         * Boxed for the same reason as BooleanWrapper: an absent integer field fails here rather
         * than reading as 0.
         */
        @JsonCreator
        private IntegerWrapper(@JsonSetter("integer") @Nonnull Integer value) {
            Preconditions.checkNotNull(value, "integer cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "integer";
        }

        @JsonProperty("integer")
        private int getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitInteger(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof IntegerWrapper && value == ((IntegerWrapper) other).value);
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(value);
        }

        @Override
        public String toString() {
            return "IntegerWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("long")
    private static final class LongWrapper implements Base {
        private final SafeLong value;

        /**
         * SafeLong is already a reference type, so an absent long field arrives as null and fails
         * the check.
         */
        @JsonCreator
        private LongWrapper(@JsonSetter("long") @Nonnull SafeLong value) {
            Preconditions.checkNotNull(value, "long cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "long";
        }

        @JsonProperty("long")
        private SafeLong getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitLong(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof LongWrapper && value.equals(((LongWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "LongWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("float")
    private static final class FloatWrapper implements Base {
        private final float value;

        @JsonCreator
        private FloatWrapper(@JsonSetter("float") @Nonnull Float value) {
            Preconditions.checkNotNull(value, "float cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "float";
        }

        @JsonProperty("float")
        private float getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitFloat(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Float.compare rather than ==, so two NaN values are equal and 0.0f and -0.0f are
            // not. This matches Float.hashCode, which groups those pairs the same way.
            return this == other || (other instanceof FloatWrapper && Float.compare(value, ((FloatWrapper) other).value) == 0);
        }

        @Override
        public int hashCode() {
            return Float.hashCode(value);
        }

        @Override
        public String toString() {
            return "FloatWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("double")
    private static final class DoubleWrapper implements Base {
        private final double value;

        @JsonCreator
        private DoubleWrapper(@JsonSetter("double") @Nonnull Double value) {
            Preconditions.checkNotNull(value, "double cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "double";
        }

        @JsonProperty("double")
        private double getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitDouble(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Same rule as FloatWrapper: Double.compare treats NaN as equal to itself and
            // separates 0.0 from -0.0, in step with Double.hashCode.
            return this == other || (other instanceof DoubleWrapper && Double.compare(value, ((DoubleWrapper) other).value) == 0);
        }

        @Override
        public int hashCode() {
            return Double.hashCode(value);
        }

        @Override
        public String toString() {
            return "DoubleWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("string")
    private static final class StringWrapper implements Base {
        private final String value;

        @JsonCreator
        private StringWrapper(@JsonSetter("string") @Nonnull String value) {
            // Only null is rejected; an empty string is a valid value.
            Preconditions.checkNotNull(value, "string cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "string";
        }

        @JsonProperty("string")
        private String getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitString(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof StringWrapper && value.equals(((StringWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "StringWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("date")
    private static final class DateWrapper implements Base {
        private final LocalDate value;

        /**
         * Reading a LocalDate needs Jackson's Java time support registered on the mapper; without
         * it this creator cannot be used.
         */
        @JsonCreator
        private DateWrapper(@JsonSetter("date") @Nonnull LocalDate value) {
            Preconditions.checkNotNull(value, "date cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "date";
        }

        @JsonProperty("date")
        private LocalDate getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitDate(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return this == other || (other instanceof DateWrapper && value.equals(((DateWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "DateWrapper{value: " + value + "}";
        }
    }

    @JsonTypeName("timestamp")
    private static final class TimestampWrapper implements Base {
        private final OffsetDateTime value;

        /**
         * The offset read from JSON is kept as given. Only values built through the timestamp
         * factory are sure to be at UTC.
         */
        @JsonCreator
        private TimestampWrapper(@JsonSetter("timestamp") @Nonnull OffsetDateTime value) {
            Preconditions.checkNotNull(value, "timestamp cannot be null");
            this.value = value;
        }

        @JsonProperty(value = "type", index = 0)
        private String getType() {
            return "timestamp";
        }

        @JsonProperty("timestamp")
        private OffsetDateTime getValue() {
            return value;
        }

        @Override
        public <T> T accept(Visitor<T> visitor) {
            return visitor.visitTimestamp(value);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // OffsetDateTime.equals compares local date-time and offset. So the same instant at
            // +00:00 and at +01:00 gives unequal values.
            return this == other || (other instanceof TimestampWrapper && value.equals(((TimestampWrapper) other).value));
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return "TimestampWrapper{value: " + value + "}";
        }
    }

    /** Keeps a variant this version does not know, with all its fields, so it is sent on unchanged. */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", include = JsonTypeInfo.As.EXISTING_PROPERTY, visible = true)
    private static final class UnknownWrapper implements Base {
        /**
         * The type name exactly as read, written back through getType so the object keeps its tag.
         */
        private final String type;

        /**
         * Every other field of the unrecognised object, added one key at a time by put while
         * Jackson reads, and written back beside type by the any-getter.
         */
        private final Map<String, Object> value;

        @JsonCreator
        private UnknownWrapper(@JsonProperty("type") String type) {
            // A missing type field arrives as null and fails here. So an object with no type
            // cannot be read, even though it would otherwise fall back to this class.
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            // A HashMap, so fields are written back in hash order rather than read order. Nested
            // values stay as the generic maps, lists and scalars Jackson produced.
            this.value = new HashMap<>();
        }

        @JsonProperty
        private String getType() {
            return type;
        }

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
            // Only the type name reaches the visitor; the stored fields are not passed to it.
            return visitor.visitUnknown(type);
        }

        @Override
        public boolean equals(@Nullable Object other) {
            // Two unknown values match only when the type and every stored field are equal,
            // compared through the maps' own equals.
            return this == other
                    || (other instanceof UnknownWrapper
                            && type.equals(((UnknownWrapper) other).type)
                            && value.equals(((UnknownWrapper) other).value));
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
