// Stand-in for the safe-logging library (com.palantir.logsafe): an argument that is unsafe to log.
package com.palantir.logsafe;

public final class UnsafeArg<T> extends Arg<T> {
    private UnsafeArg(String name, T value) {
        super(name, value);
    }

    public static <T> UnsafeArg<T> of(String name, T value) {
        return new UnsafeArg<>(name, value);
    }

    @Override
    public boolean isSafeForLogging() {
        return false;
    }
}
