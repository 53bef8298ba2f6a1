/*
 * Models a column type as a closed set of seven shared constants plus an open UNKNOWN case, so a
 * type name outside the set still round-trips through JSON. Jackson reads the name through valueOf
 * and writes it back through toString. Callers branch on the type either by switching on get() or
 * through accept, which maps each known constant to one Visitor method and any other name to
 * visitUnknown.
 */
package com.palantir.foundry.stats.service.api;

import com.google.errorprone.annotations.Immutable;
import com.palantir.logsafe.Preconditions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

@SuppressWarnings({"checkstyle:all"})
@Immutable
public final class ColumnType {
    public static final ColumnType BOOLEAN =
            new ColumnType(ColumnType.Value.BOOLEAN, "BOOLEAN");
    public static final ColumnType STRING =
            new ColumnType(ColumnType.Value.STRING, "STRING");
    public static final ColumnType DOUBLE =
            new ColumnType(ColumnType.Value.DOUBLE, "DOUBLE");
    public static final ColumnType LONG =
            new ColumnType(ColumnType.Value.LONG, "LONG");
    public static final ColumnType NUMBER =
            new ColumnType(ColumnType.Value.NUMBER, "NUMBER");
    public static final ColumnType DATE =
            new ColumnType(ColumnType.Value.DATE, "DATE");
    public static final ColumnType EMPTY =
            new ColumnType(ColumnType.Value.EMPTY, "EMPTY");

    // Lists the seven known constants in declaration order; UNKNOWN instances are never in it, and
    // the wrapper makes the list read-only.
    private static final List<ColumnType> values =
            Collections.unmodifiableList(Arrays.asList(new ColumnType[] {
                BOOLEAN,
                STRING,
                DOUBLE,
                LONG,
                NUMBER,
                DATE,
                EMPTY,
            }));

    // UNKNOWN for any instance valueOf builds from an unrecognised name; each shared constant
    // carries its matching value.
    private final ColumnType.Value value;
    // The upper-cased name; it alone decides equals and hashCode, and it is the JSON form.
    private final String string;

    private ColumnType(ColumnType.Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public ColumnType.Value get() {
        return value;
    }

    @Override
    @JsonValue
    public String toString() {
        return string;
    }

    @Override
    public boolean equals(Object other) {
        // Compares names only, so two separately built UNKNOWN instances made from "decimal" and
        // "DECIMAL" are equal, since both hold "DECIMAL".
        return (this == other) || ((other instanceof ColumnType) && string.equals(((ColumnType) other).string));
    }

    @Override
    public int hashCode() {
        return this.string.hashCode();
    }

    @JsonCreator(mode =
            JsonCreator.Mode.DELEGATING)
    public static ColumnType valueOf(@Nonnull String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "BOOLEAN": return BOOLEAN;
            case "STRING": return STRING;
            case "DOUBLE": return DOUBLE;
            case "LONG": return LONG;
            case "NUMBER": return NUMBER;
            case "DATE": return DATE;
            case "EMPTY": return EMPTY;
            default: return new ColumnType(ColumnType.Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(Visitor<T> visitor) {
        switch (this.value) {
            case BOOLEAN: return visitor.visitBoolean();
            case STRING: return visitor.visitString();
            case DOUBLE: return visitor.visitDouble();
            case LONG: return visitor.visitLong();
            case NUMBER: return visitor.visitNumber();
            case DATE: return visitor.visitDate();
            case EMPTY: return visitor.visitEmpty();
            // Only UNKNOWN reaches here; it falls out of the switch to the visitUnknown call
            // below, which receives the stored upper-cased name.
            default:
        }
        return visitor.visitUnknown(this.string);
    }

    public static List<ColumnType> values() {
        return values;
    }

    public enum Value {
        BOOLEAN, STRING, DOUBLE, LONG, NUMBER, DATE, EMPTY, UNKNOWN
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
}
