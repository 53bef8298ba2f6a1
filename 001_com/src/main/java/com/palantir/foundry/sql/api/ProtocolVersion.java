/*
 * Open-ended enumeration of protocol versions that serializes as its string and can parse any
 * string. Known names map to the shared V2 and V3 constants. Any other text becomes an UNKNOWN
 * instance that keeps the upper-cased text. Callers branch either with get() and a switch on
 * Value, or with accept() and a Visitor, which passes unknown text to visitUnknown.
 */
package com.palantir.foundry.sql.api;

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
public final class ProtocolVersion {
    public static final ProtocolVersion V2 = new ProtocolVersion(Value.V2, "V2");
    public static final ProtocolVersion V3 = new ProtocolVersion(Value.V3, "V3");

    /**
     * Holds only the known constants; UNKNOWN instances made by valueOf never appear in values().
     */
    private static final List<ProtocolVersion> values = Collections.unmodifiableList(Arrays.asList(
            ProtocolVersion.V2,
            ProtocolVersion.V3));

    private final Value value;
    private final String string;

    private ProtocolVersion(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return value;
    }

    @Override
    @JsonValue
    public String toString() {
        return string;
    }

    @Override
    public boolean equals(Object other) {
        // Equality uses the string alone, so two UNKNOWN instances parsed from the same text are
        // equal even though they are separate objects.
        return this == other
                || (other instanceof ProtocolVersion && this.string.equals(((ProtocolVersion) other).string));
    }

    @Override
    public int hashCode() {
        return string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static ProtocolVersion valueOf(@Nonnull String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps the case mapping independent of the default locale; for example "v3"
        // becomes "V3" and returns the V3 constant.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "V2":
                return ProtocolVersion.V2;
            case "V3":
                return ProtocolVersion.V3;
            default:
                // Each call makes a new instance, so "v4" yields an UNKNOWN value whose toString
                // and JSON form is "V4".
                return new ProtocolVersion(ProtocolVersion.Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(ProtocolVersion.Visitor<T> visitor) {
        // The default branch handles UNKNOWN and passes the stored text to the visitor.
        switch (value) {
            case V2:
                return visitor.visitV2();
            case V3:
                return visitor.visitV3();
            default:
                return visitor.visitUnknown(string);
        }
    }

    public static List<ProtocolVersion> values() {
        return values;
    }

    public enum Value {
        V2,
        V3,
        UNKNOWN
    }

    public interface Visitor<T> {
        T visitV2();

        T visitV3();

        T visitUnknown(String unknownType);
    }
}
