// Stand-in for the tracing library (com.palantir.tracing): a span closed by try-with-resources.
package com.palantir.tracing;

import com.palantir.tracing.api.SpanType;

public final class CloseableTracer implements AutoCloseable {
    private CloseableTracer() {}

    /** Opens a child span of the current span (a new trace when none is open); close() completes it. */
    public static CloseableTracer startSpan(String operation) {
        Tracer.startSpan(operation, SpanType.LOCAL);
        return new CloseableTracer();
    }

    @Override
    public void close() {
        Tracer.fastCompleteSpan();
    }
}
