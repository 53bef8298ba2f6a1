/*
 * Represents a field type as an open enumeration: fifteen shared constants for known type names,
 * plus instances made on demand for any other name. Jackson writes a type as its string through
 * toString and reads it back through valueOf. valueOf upper-cases the input and returns the
 * matching constant, or else a new instance tagged Value.UNKNOWN that keeps the upper-cased text.
 * get() exposes the Value tag for switches, and accept() dispatches to a Visitor, sending unknown
 * types to visitUnknown. Equality and hashing depend on the string alone.
 */
package com.palantir.foundry.schemas.api.types;

import com.google.errorprone.annotations.Immutable;
import com.palantir.logsafe.Preconditions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

@Immutable
public final class FoundryFieldType {
    public static final FoundryFieldType ARRAY = new FoundryFieldType(Value.ARRAY, "ARRAY");

    public static final FoundryFieldType DECIMAL = new FoundryFieldType(Value.DECIMAL, "DECIMAL");

    public static final FoundryFieldType MAP = new FoundryFieldType(Value.MAP, "MAP");

    public static final FoundryFieldType STRUCT = new FoundryFieldType(Value.STRUCT, "STRUCT");

    public static final FoundryFieldType LONG = new FoundryFieldType(Value.LONG, "LONG");

    public static final FoundryFieldType BINARY = new FoundryFieldType(Value.BINARY, "BINARY");

    public static final FoundryFieldType BOOLEAN = new FoundryFieldType(Value.BOOLEAN, "BOOLEAN");

    public static final FoundryFieldType BYTE = new FoundryFieldType(Value.BYTE, "BYTE");

    public static final FoundryFieldType DATE = new FoundryFieldType(Value.DATE, "DATE");

    public static final FoundryFieldType DOUBLE = new FoundryFieldType(Value.DOUBLE, "DOUBLE");

    public static final FoundryFieldType FLOAT = new FoundryFieldType(Value.FLOAT, "FLOAT");

    public static final FoundryFieldType INTEGER = new FoundryFieldType(Value.INTEGER, "INTEGER");

    public static final FoundryFieldType SHORT = new FoundryFieldType(Value.SHORT, "SHORT");

    public static final FoundryFieldType STRING = new FoundryFieldType(Value.STRING, "STRING");

    public static final FoundryFieldType TIMESTAMP = new FoundryFieldType(Value.TIMESTAMP, "TIMESTAMP");

    /**
     * Lists only the fifteen known constants, in declaration order; types created for unknown
     * names are never added.
     */
    private static final List<FoundryFieldType> values = Collections.unmodifiableList(Arrays.asList(
            ARRAY,
            DECIMAL,
            MAP,
            STRUCT,
            LONG,
            BINARY,
            BOOLEAN,
            BYTE,
            DATE,
            DOUBLE,
            FLOAT,
            INTEGER,
            SHORT,
            STRING,
            TIMESTAMP));

    private final Value value;

    /**
     * The upper-case type name; it is the only input to equals, hashCode and the JSON output.
     */
    private final String string;

    private FoundryFieldType(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return this.value;
    }

    @Override
    @JsonValue
    public String toString() {
        return this.string;
    }

    @Override
    public boolean equals(Object other) {
        // Compares by string rather than by reference, so two separate unknown instances with the
        // same name are equal.
        return this == other || (other instanceof FoundryFieldType && this.string.equals(((FoundryFieldType) other).string));
    }

    @Override
    public int hashCode() {
        return this.string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static FoundryFieldType valueOf(@Nonnull String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps upper-casing independent of the default locale, where rules such as
        // the Turkish dotted i would otherwise break matches like "binary". Matching is therefore
        // case-insensitive: "timestamp" and "TimeStamp" both return TIMESTAMP.
        String _upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (_upperCasedValue) {
            case "ARRAY":
                return ARRAY;
            case "DECIMAL":
                return DECIMAL;
            case "MAP":
                return MAP;
            case "STRUCT":
                return STRUCT;
            case "LONG":
                return LONG;
            case "BINARY":
                return BINARY;
            case "BOOLEAN":
                return BOOLEAN;
            case "BYTE":
                return BYTE;
            case "DATE":
                return DATE;
            case "DOUBLE":
                return DOUBLE;
            case "FLOAT":
                return FLOAT;
            case "INTEGER":
                return INTEGER;
            case "SHORT":
                return SHORT;
            case "STRING":
                return STRING;
            case "TIMESTAMP":
                return TIMESTAMP;
            default:
                // Unknown names keep their upper-cased text, so valueOf("varchar") gives an
                // UNKNOWN type whose toString is "VARCHAR", and that is the value written back to
                // JSON.
                return new FoundryFieldType(Value.UNKNOWN, _upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        // The empty default case covers UNKNOWN and falls out of the switch to visitUnknown, which
        // receives the stored upper-cased name.
        switch (this.value) {
            case ARRAY:
                return visitor.visitArray();
            case DECIMAL:
                return visitor.visitDecimal();
            case MAP:
                return visitor.visitMap();
            case STRUCT:
                return visitor.visitStruct();
            case LONG:
                return visitor.visitLong();
            case BINARY:
                return visitor.visitBinary();
            case BOOLEAN:
                return visitor.visitBoolean();
            case BYTE:
                return visitor.visitByte();
            case DATE:
                return visitor.visitDate();
            case DOUBLE:
                return visitor.visitDouble();
            case FLOAT:
                return visitor.visitFloat();
            case INTEGER:
                return visitor.visitInteger();
            case SHORT:
                return visitor.visitShort();
            case STRING:
                return visitor.visitString();
            case TIMESTAMP:
                return visitor.visitTimestamp();
            default:
        }
        return visitor.visitUnknown(string);
    }

    /**
     * Returns the shared unmodifiable list, so callers cannot add to it.
     */
    public static List<FoundryFieldType> values() {
        return values;
    }

    /**
     * UNKNOWN has no constant instance; only valueOf creates types that carry it.
     */
    public enum Value {
        ARRAY,
        DECIMAL,
        MAP,
        STRUCT,
        LONG,
        BINARY,
        BOOLEAN,
        BYTE,
        DATE,
        DOUBLE,
        FLOAT,
        INTEGER,
        SHORT,
        STRING,
        TIMESTAMP,

        /**
         * An unknown enum constant.
         */
        UNKNOWN
    }

    /**
     * A Visitor must handle every known type plus unknown ones, so a new constant in Value also
     * needs a method here and a case in accept().
     */
    public interface Visitor<T> {
        T visitArray();

        T visitDecimal();

        T visitMap();

        T visitStruct();

        T visitLong();

        T visitBinary();

        T visitBoolean();

        T visitByte();

        T visitDate();

        T visitDouble();

        T visitFloat();

        T visitInteger();

        T visitShort();

        T visitString();

        T visitTimestamp();

        T visitUnknown(String unknownType);
    }
}
