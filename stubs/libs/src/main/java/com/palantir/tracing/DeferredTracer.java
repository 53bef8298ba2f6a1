// Stand-in for the tracing library (com.palantir.tracing): runs work later inside the trace open at construction.
package com.palantir.tracing;

import java.util.Optional;

public final class DeferredTracer {
    private static final String DEFAULT_OPERATION = "deferred";

    private final String operation;
    private final String traceId;
    private final boolean sampled;
    private final Optional<String> parentSpanId;

    public DeferredTracer() {
        this(DEFAULT_OPERATION);
    }

    /** Captures the trace and span open on this thread now (if any). */
    public DeferredTracer(String operation) {
        this.operation = operation;
        Tracer.Trace trace = Tracer.current();
        this.traceId = trace == null ? null : trace.traceId;
        this.sampled = trace != null && trace.sampled;
        this.parentSpanId = trace == null ? Optional.empty() : trace.currentSpanId();
    }

    /**
     * Runs the callable in a child span of the captured trace, then puts back whatever trace the thread had.
     * With no trace captured, the callable simply runs.
     */
    public <T, E extends Throwable> T withTrace(Tracers.ThrowingCallable<T, E> inner) throws E {
        if (traceId == null) {
            return inner.call();
        }
        Tracer.Trace original = Tracer.current();
        Tracer.joinTrace(traceId, sampled, parentSpanId, operation);
        try {
            return inner.call();
        } finally {
            Tracer.restore(original);
        }
    }
}
