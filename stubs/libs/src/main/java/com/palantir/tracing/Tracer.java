// Stand-in for the tracing library (com.palantir.tracing): the trace open on the current thread.
package com.palantir.tracing;

import com.palantir.tracing.api.SpanType;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Each thread has at most one trace: an id, a sampling decision and a stack of open spans. Completing the
 * last open span ends the trace.
 */
public final class Tracer {
    private static final ThreadLocal<Trace> CURRENT = new ThreadLocal<>();

    private Tracer() {}

    /** Replaces this thread's trace with a new one of the given id and opens its root span. */
    public static void initTraceWithSpan(Observability observability, String traceId, String operation, SpanType type) {
        Trace trace = new Trace(traceId, sample(observability));
        CURRENT.set(trace);
        trace.spans.push(new Span(operation, Tracers.randomId(), Optional.empty(), type));
    }

    /** Completes the innermost open span; completing the root span ends the trace. */
    public static void fastCompleteSpan() {
        Trace trace = CURRENT.get();
        if (trace == null || trace.spans.isEmpty()) {
            return;
        }
        trace.spans.pop();
        if (trace.spans.isEmpty()) {
            CURRENT.remove();
        }
    }

    public static boolean hasTraceId() {
        return CURRENT.get() != null;
    }

    /** Id of the trace open on this thread; fails when none is open. */
    public static String getTraceId() {
        Trace trace = CURRENT.get();
        if (trace == null) {
            throw new IllegalStateException("No trace is open on this thread");
        }
        return trace.traceId;
    }

    static Trace current() {
        return CURRENT.get();
    }

    static void restore(Trace trace) {
        if (trace == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(trace);
        }
    }

    /** Opens a child span of the current span, starting a new trace when none is open. */
    static void startSpan(String operation, SpanType type) {
        Trace trace = CURRENT.get();
        if (trace == null) {
            initTraceWithSpan(Observability.UNDECIDED, Tracers.randomId(), operation, type);
            return;
        }
        Optional<String> parent = Optional.ofNullable(trace.spans.peek()).map(span -> span.spanId);
        trace.spans.push(new Span(operation, Tracers.randomId(), parent, type));
    }

    /** A new trace with the given id whose first span is a child of the given parent span. */
    static void joinTrace(String traceId, boolean sampled, Optional<String> parentSpanId, String operation) {
        Trace trace = new Trace(traceId, sampled);
        trace.spans.push(new Span(operation, Tracers.randomId(), parentSpanId, SpanType.LOCAL));
        CURRENT.set(trace);
    }

    private static boolean sample(Observability observability) {
        switch (observability) {
            case SAMPLE:
                return true;
            case DO_NOT_SAMPLE:
                return false;
            default:
                return ThreadLocalRandom.current().nextInt(1000) == 0;
        }
    }

    static final class Trace {
        final String traceId;
        final boolean sampled;
        final Deque<Span> spans = new ArrayDeque<>();

        Trace(String traceId, boolean sampled) {
            this.traceId = traceId;
            this.sampled = sampled;
        }

        Optional<String> currentSpanId() {
            return Optional.ofNullable(spans.peek()).map(span -> span.spanId);
        }
    }

    static final class Span {
        final String operation;
        final String spanId;
        final Optional<String> parentSpanId;
        final SpanType type;

        Span(String operation, String spanId, Optional<String> parentSpanId, SpanType type) {
            this.operation = operation;
            this.spanId = spanId;
            this.parentSpanId = parentSpanId;
            this.type = type;
        }
    }
}
