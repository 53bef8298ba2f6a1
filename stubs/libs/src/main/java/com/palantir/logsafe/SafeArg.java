// Stand-in for the safe-logging library (com.palantir.logsafe): an argument that is safe to log.
package com.palantir.logsafe;

public final class SafeArg<T> extends Arg<T> {
    private SafeArg(String name, T value) {
        super(name, value);
    }

    public static <T> SafeArg<T> of(String name, T value) {
        return new SafeArg<>(name, value);
    }

    @Override
    public boolean isSafeForLogging() {
        return true;
    }
}
