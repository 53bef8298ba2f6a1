// Stand-in for the safe-logging library (com.palantir.logsafe): RuntimeException that keeps its log message and args.
package com.palantir.logsafe.exceptions;

import com.palantir.logsafe.Arg;
import java.util.List;

/**
 * Unlike the safe-logging library's class, this stub does not implement SafeLoggable, so code that
 * reads log data through that interface will not find it here.
 */
public final class SafeRuntimeException extends RuntimeException {
    private final String logMessage;
    private final List<Arg<?>> args;

    public SafeRuntimeException(String message, Arg<?>... args) {
        super(SafeExceptions.render(message, args));
        this.logMessage = message;
        this.args = List.of(args);
    }

    public SafeRuntimeException(String message, Throwable cause, Arg<?>... args) {
        super(SafeExceptions.render(message, args), cause);
        this.logMessage = message;
        this.args = List.of(args);
    }

    public String getLogMessage() {
        return logMessage;
    }

    public List<Arg<?>> getArgs() {
        return args;
    }
}
