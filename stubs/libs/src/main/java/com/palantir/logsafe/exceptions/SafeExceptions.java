// Stand-in for the safe-logging library (com.palantir.logsafe): renders a message with its args.
package com.palantir.logsafe.exceptions;

import com.palantir.logsafe.Arg;
import java.util.Arrays;
import java.util.stream.Collectors;

final class SafeExceptions {
    private SafeExceptions() {}

    static String render(String message, Arg<?>... args) {
        if (args == null || args.length == 0) {
            return message;
        }
        return message + ": {"
                + Arrays.stream(args).map(arg -> arg.getName() + "=" + arg).collect(Collectors.joining(", "))
                + "}";
    }
}
