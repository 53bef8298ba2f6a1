// Stand-in for the tracing library (com.palantir.tracing): a span not bound to a thread.
package com.palantir.tracing;

public interface DetachedSpan {
    /** Completes this span. */
    void complete();
}
