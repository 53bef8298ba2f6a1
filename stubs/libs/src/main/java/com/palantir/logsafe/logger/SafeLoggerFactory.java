// Stand-in for the safe-logging library (com.palantir.logsafe.logger): makes SLF4J-backed loggers.
package com.palantir.logsafe.logger;

import org.slf4j.LoggerFactory;

public final class SafeLoggerFactory {
    private SafeLoggerFactory() {}

    public static SafeLogger get(Class<?> clazz) {
        return new SafeLogger(LoggerFactory.getLogger(clazz));
    }
}
