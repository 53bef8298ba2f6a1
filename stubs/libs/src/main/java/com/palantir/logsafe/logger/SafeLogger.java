// Stand-in for the safe-logging library (com.palantir.logsafe.logger): a logger over SLF4J.
package com.palantir.logsafe.logger;

import org.slf4j.Logger;

public final class SafeLogger {
    private final Logger delegate;

    SafeLogger(Logger delegate) {
        this.delegate = delegate;
    }

    public void info(String message, Throwable throwable) {
        delegate.info(message, throwable);
    }
}
