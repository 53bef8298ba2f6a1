/*
 * Represents a log severity as an open set: six fixed levels plus any other text, which becomes an
 * UNKNOWN instance instead of being rejected. valueOf maps text to a level regardless of case, and
 * Jackson uses it to read JSON, while toString gives the JSON form. Callers branch on a level
 * either by switching on get() or by passing a Visitor to accept, whose visitUnknown receives the
 * upper-cased text.
 */
package com.palantir.logreceiver.api;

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
public final class LogLevel {
    public static final LogLevel FATAL = new LogLevel(Value.FATAL, "FATAL");
    public static final LogLevel ERROR = new LogLevel(Value.ERROR, "ERROR");
    public static final LogLevel WARN = new LogLevel(Value.WARN, "WARN");
    public static final LogLevel INFO = new LogLevel(Value.INFO, "INFO");
    public static final LogLevel DEBUG = new LogLevel(Value.DEBUG, "DEBUG");
    public static final LogLevel TRACE = new LogLevel(Value.TRACE, "TRACE");

    /**
     * Set to UNKNOWN for any text that isn't one of the six listed names.
     */
    private final Value value;
    /**
     * The upper-cased name alone drives equals and hashCode, so unknown levels parsed from
     * "verbose" and "VERBOSE" are equal.
     */
    private final String string;

    private LogLevel(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public Value get() {
        return this.value;
    }

    @JsonValue
    @Override
    public String toString() {
        return this.string;
    }

    @SuppressWarnings("checkstyle:EqualsHashCode")
    @Override
    public boolean equals(Object other) {
        // The identity check catches the shared constants; the string comparison is still needed
        // because valueOf builds a fresh instance for each unknown input.
        return this == other
                || (other instanceof LogLevel
                && this.string.equals(((LogLevel) other).string));
    }

    @Override
    public int hashCode() {
        return this.string.hashCode();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static LogLevel valueOf(@Nonnull String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // Locale.ROOT keeps upper-casing independent of the default locale, so "info" maps to INFO
        // on every machine.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "FATAL":
                return LogLevel.FATAL;
            case "ERROR":
                return LogLevel.ERROR;
            case "WARN":
                return LogLevel.WARN;
            case "INFO":
                return LogLevel.INFO;
            case "DEBUG":
                return LogLevel.DEBUG;
            case "TRACE":
                return LogLevel.TRACE;

            default:
                // Unrecognised input such as "notice" yields a new instance with Value.UNKNOWN and
                // string "NOTICE"; it is neither rejected nor added to values().
                return new LogLevel(Value.UNKNOWN, upperCasedValue);
        }
    }

    public <T> T accept(LogLevel.Visitor<T> visitor) {
        switch (this.value) {
            case FATAL:
                return visitor.visitFatal();
            case ERROR:
                return visitor.visitError();
            case WARN:
                return visitor.visitWarn();
            case INFO:
                return visitor.visitInfo();
            case DEBUG:
                return visitor.visitDebug();
            case TRACE:
                return visitor.visitTrace();
            case UNKNOWN:
            default:
                // The upper-cased text is passed on so a visitor can still report or forward a
                // level it has no method for.
                return visitor.visitUnknown(string);
        }
    }

    /**
     * Holds only the six known levels, ordered FATAL through TRACE, in a list callers cannot
     * modify.
     */
    private static final List<LogLevel> values = Collections.unmodifiableList(Arrays.asList(LogLevel.FATAL, LogLevel.ERROR, LogLevel.WARN, LogLevel.INFO, LogLevel.DEBUG, LogLevel.TRACE));

    public static List<LogLevel> values() {
        return values;
    }

    public enum Value {
        FATAL,
        ERROR,
        WARN,
        INFO,
        DEBUG,
        TRACE,
        UNKNOWN
    }

    /**
     * Implementations must return a result for every known level and for any unknown text.
     */
    public interface Visitor<T> {
        T visitFatal();

        T visitError();

        T visitWarn();

        T visitInfo();

        T visitDebug();

        T visitTrace();

        T visitUnknown(String unknownType);
    }
}
