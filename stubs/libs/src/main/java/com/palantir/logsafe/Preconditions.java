// Stand-in for the safe-logging library (com.palantir.logsafe): argument and state checks.
package com.palantir.logsafe;

import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.logsafe.exceptions.SafeNullPointerException;

public final class Preconditions {
    private Preconditions() {}

    public static <T> T checkNotNull(T reference) {
        return checkNotNull(reference, "");
    }

    public static <T> T checkNotNull(T reference, String message, Arg<?>... args) {
        if (reference == null) {
            throw new SafeNullPointerException(message, args);
        }
        return reference;
    }

    public static <T> T checkArgumentNotNull(T reference) {
        return checkArgumentNotNull(reference, "");
    }

    public static <T> T checkArgumentNotNull(T reference, String message, Arg<?>... args) {
        if (reference == null) {
            throw new SafeIllegalArgumentException(message, args);
        }
        return reference;
    }

    public static void checkArgument(boolean expression) {
        checkArgument(expression, "");
    }

    public static void checkArgument(boolean expression, String message, Arg<?>... args) {
        if (!expression) {
            throw new SafeIllegalArgumentException(message, args);
        }
    }

    public static void checkState(boolean expression) {
        checkState(expression, "");
    }

    public static void checkState(boolean expression, String message, Arg<?>... args) {
        if (!expression) {
            throw new SafeIllegalStateException(message, args);
        }
    }
}
