/*
 * Builds a driver error message in two lines: a UTC timestamp, the driver version and, when a
 * trace id is present, that id; then the context message and the underlying message joined by " -
 * ".
 */
package com.palantir.foundry.sql.driver.exception;

import com.palantir.foundry.sql.driver.config.CommonConstants;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Optional;

final class ExceptionMessageFormatter {

    /**
     * appendInstant(3) prints ISO-8601 UTC with exactly three fraction digits, so every timestamp
     * shows milliseconds, even when they are zero.
     */
    private static final DateTimeFormatter INSTANT_FORMATTER = new DateTimeFormatterBuilder()
            .appendInstant(3)
            .toFormatter();

    private ExceptionMessageFormatter() {}

    static String formatMessage(String contextMessage, String delegateMessage, Optional<String> traceId) {
        String driverVersion = CommonConstants.DRIVER_VERSION.getValue();
        String errorMessage = String.format("%s - %s", contextMessage, delegateMessage);
        String formattedTimestamp = INSTANT_FORMATTER.format(Instant.now());
        // %n is the platform line separator, which puts the header and the error text on separate
        // lines.
        return traceId.isPresent()
                ? String.format("%s %s traceId: %s%n%s", formattedTimestamp, driverVersion, traceId.get(), errorMessage)
                : String.format("%s %s%n%s", formattedTimestamp, driverVersion, errorMessage);
    }
}
