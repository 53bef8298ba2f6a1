/*
 * Models a log level as six shared constants plus open-ended unknown levels. `valueOf` upper-cases
 * its input and returns the matching constant for a known name. Any other name gets a new instance
 * tagged UNKNOWN that keeps the upper-cased text. Jackson reads through `valueOf` and writes
 * through `toString`, so an unknown level round-trips as its upper-cased name. `accept` dispatches
 * on the `Value` tag to the matching `Visitor` method.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.errorprone.annotations.Immutable;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Immutable
@com.palantir.logsafe.Safe
public final class LogLevel {
    /**
     * Filled by the static block below, which runs after the six constants because static
     * initializers execute in textual order. Instances made for unknown names are never added.
     */
    private static final List<LogLevel> values;
    public static final LogLevel FATAL = new LogLevel(Value.FATAL, "FATAL");
    public static final LogLevel ERROR = new LogLevel(Value.ERROR, "ERROR");
    public static final LogLevel WARN = new LogLevel(Value.WARN, "WARN");
    public static final LogLevel INFO = new LogLevel(Value.INFO, "INFO");
    public static final LogLevel DEBUG = new LogLevel(Value.DEBUG, "DEBUG");
    public static final LogLevel TRACE = new LogLevel(Value.TRACE, "TRACE");
    private final LogLevel.Value value;
    private final String string;

    private LogLevel(Value value, String string) {
        this.value = value;
        this.string = string;
    }

    public LogLevel.Value get() {
        return this.value;
    }

    @JsonValue
    public String toString() {
        return this.string;
    }

    /**
     * Known levels are equal only by identity, which works because `valueOf` always hands back the
     * same constant. Unknown levels compare by their stored text, so `valueOf("verbose")` and
     * `valueOf("VERBOSE")` both hold "VERBOSE" and are equal.
     */
    public boolean equals(@Nullable Object other) {
        return this == other
                || this.value == LogLevel.Value.UNKNOWN && other instanceof LogLevel && this.string.equals(((LogLevel) other).string);
    }

    /**
     * Hashing the stored text keeps this consistent with `equals`, since equal unknown instances
     * share the same text.
     */
    public int hashCode() {
        return this.string.hashCode();
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING
    )
    public static LogLevel valueOf(@Nonnull @Safe String value) {
        Preconditions.checkNotNull(value, "value cannot be null");
        // `Locale.ROOT` keeps case mapping independent of the default locale, so "info" still
        // becomes "INFO" under a Turkish locale instead of getting a dotted capital I.
        String upperCasedValue = value.toUpperCase(Locale.ROOT);
        switch (upperCasedValue) {
            case "FATAL":
                return FATAL;
            case "ERROR":
                return ERROR;
            case "WARN":
                return WARN;
            case "INFO":
                return INFO;
            case "DEBUG":
                return DEBUG;
            case "TRACE":
                return TRACE;
            default:
                // Each call allocates a fresh instance, so callers must compare with `equals`, not
                // `==`.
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
            default:
                // Reached only for UNKNOWN, and passes the upper-cased text the instance was
                // created with.
                return visitor.visitUnknown(this.string);
        }
    }

    public static List<LogLevel> values() {
        return values;
    }

    static {
        values = Collections.unmodifiableList(
                Arrays.asList(FATAL, ERROR, WARN, INFO, DEBUG, TRACE));
    }

    /**
     * UNKNOWN marks every instance built from a name outside the six known levels.
     */
    public static enum Value {
        FATAL,
        ERROR,
        WARN,
        INFO,
        DEBUG,
        TRACE,
        UNKNOWN;

        private Value() {
        }
    }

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
