// Stand-in for the safe-logging library (com.palantir.logsafe): NullPointerException that keeps its log message and args.
package com.palantir.logsafe.exceptions;

import com.palantir.logsafe.Arg;
import java.util.List;

public final class SafeNullPointerException extends NullPointerException {
    private final String logMessage;
    private final List<Arg<?>> args;

    public SafeNullPointerException(String message, Arg<?>... args) {
        super(SafeExceptions.render(message, args));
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
