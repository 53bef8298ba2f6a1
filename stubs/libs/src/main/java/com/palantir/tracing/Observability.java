// Stand-in for the tracing library (com.palantir.tracing): whether a new trace is sampled.
package com.palantir.tracing;

public enum Observability {
    SAMPLE,
    DO_NOT_SAMPLE,
    UNDECIDED
}
