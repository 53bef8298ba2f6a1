// Stand-in for conjure errors (com.palantir.conjure.java.api.errors): a server-side error with its type and args.
package com.palantir.conjure.java.api.errors;

import com.palantir.logsafe.Arg;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public final class ServiceException extends RuntimeException {
    private final ErrorType errorType;
    private final List<Arg<?>> args;
    private final String errorInstanceId = UUID.randomUUID().toString();

    public ServiceException(ErrorType errorType, Arg<?>... args) {
        this(errorType, null, args);
    }

    public ServiceException(ErrorType errorType, Throwable cause, Arg<?>... args) {
        super(message(errorType, args), cause);
        this.errorType = errorType;
        this.args = List.of(args);
    }

    private static String message(ErrorType errorType, Arg<?>... args) {
        String base = "ServiceException: " + errorType.code() + " (" + errorType.name() + ")";
        return args.length == 0
                ? base
                : base + ": " + List.of(args).stream()
                        .map(arg -> arg.getName() + "=" + arg)
                        .collect(Collectors.joining(", ", "{", "}"));
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getErrorInstanceId() {
        return errorInstanceId;
    }

    public List<Arg<?>> getArgs() {
        return args;
    }

    public List<Arg<?>> getSafeArgs() {
        return args.stream().filter(Arg::isSafeForLogging).collect(Collectors.toList());
    }
}
