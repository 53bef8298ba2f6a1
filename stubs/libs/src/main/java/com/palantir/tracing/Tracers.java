// Stand-in for the tracing library (com.palantir.tracing): ids and callables.
package com.palantir.tracing;

import java.util.concurrent.ThreadLocalRandom;

public final class Tracers {
    private Tracers() {}

    /** A new random trace or span id: 16 lowercase hex characters. */
    public static String randomId() {
        return String.format("%016x", ThreadLocalRandom.current().nextLong());
    }

    @FunctionalInterface
    public interface ThrowingCallable<T, E extends Throwable> {
        T call() throws E;
    }
}
