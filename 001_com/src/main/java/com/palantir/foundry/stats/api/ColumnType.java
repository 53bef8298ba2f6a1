/*
 * Represents a column type as a fixed set of shared constants plus an open-ended UNKNOWN case, so
 * names outside the known list survive a JSON round trip instead of failing. valueOf maps a name
 * to its constant case-insensitively and serves as the JSON creator. toString yields the stored
 * name as the JSON value, and accept dispatches on the enum tag to the matching Visitor method.
 */
package com.palantir.foundry.stats.api;

import com.palantir.logsafe.Preconditions;

import java.util.Locale;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The type of a column stats entry. Unrecognised names are kept as {@code UNKNOWN}.
 */
public final class ColumnType {
    public static final ColumnType BOOLEAN = new ColumnType(Value.BOOLEAN, "BOOLEAN");

    public static final ColumnType STRING = new ColumnType(Value.STRING, "STRING");

    public static final ColumnType DOUBLE = new ColumnType(Value.DOUBLE, "DOUBLE");

    public static final ColumnType LONG = new ColumnType(Value.LONG, "LONG");

    public static final ColumnType NUMBER = new ColumnType(Value.NUMBER, "NUMBER");

    public static final ColumnType DATE = new ColumnType(Value.DATE, "DATE");

    public static final ColumnType EMPTY = new ColumnType(Value.EMPTY, "EMPTY");

    private final Value value;
    /**
     * The upper-cased name; equality and hashing use only this, so two separately created UNKNOWN
     * instances with the same name are equal.
     */
    private final String string;

    private ColumnType(Value value, String string) {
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
        return this == other || (other instanceof ColumnType && this.string.equals(((ColumnType) other).string));
    }

    @Override
    public int hashCode() {
        return string.hashCode();
    }

    @JsonCreator
    public static ColumnType valueOf(String value) {
        // Upper-casing with Locale.ROOT keeps the mapping independent of the default locale;
        // "boolean" and "Boolean" both return the BOOLEAN constant.
        Preconditions.checkNotNull(value, "value cannot be null");
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "BOOLEAN":
                return BOOLEAN;
            case "STRING":
                return STRING;
            case "DOUBLE":
                return DOUBLE;
            case "LONG":
                return LONG;
            case "NUMBER":
                return NUMBER;
            case "DATE":
                return DATE;
            case "EMPTY":
                return EMPTY;
            default:
                // Creates a new instance on each call that keeps the upper-cased name, so
                // "decimal" becomes an UNKNOWN type printed and serialized as DECIMAL.
                return new ColumnType(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        switch (value) {
            case BOOLEAN:
                return visitor.visitBoolean();
            case STRING:
                return visitor.visitString();
            case DOUBLE:
                return visitor.visitDouble();
            case LONG:
                return visitor.visitLong();
            case NUMBER:
                return visitor.visitNumber();
            case DATE:
                return visitor.visitDate();
            case EMPTY:
                return visitor.visitEmpty();
            default:
                // Only UNKNOWN reaches this branch; the stored name is passed so the visitor can
                // still see which type was unrecognised.
                return visitor.visitUnknown(string);
        }
    }

    public interface Visitor<T> {
        T visitBoolean();

        T visitString();

        T visitDouble();

        T visitLong();

        T visitNumber();

        T visitDate();

        T visitEmpty();

        T visitUnknown(String unknownType);
    }

    public enum Value {
        BOOLEAN,
        STRING,
        DOUBLE,
        LONG,
        NUMBER,
        DATE,
        EMPTY,
        UNKNOWN
    }
}
