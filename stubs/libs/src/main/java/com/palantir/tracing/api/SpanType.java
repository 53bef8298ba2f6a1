// Stand-in for tracing-api (com.palantir.tracing.api): the kind of a span.
package com.palantir.tracing.api;

public enum SpanType {
    LOCAL,
    CLIENT_OUTGOING,
    SERVER_INCOMING
}
