/*
 * Wraps a result iterator to track how many rows the caller has consumed and how long it took.
 * Every 100,000 rows it logs a progress line. When the delegate has no more rows, it logs a
 * summary locally and sends row count, bytes read and elapsed time to the remote logger. Any
 * exception from the delegate or that logging is reported the same way and rethrown as a runtime
 * exception carrying debug info and the trace id. Times start at construction.
 */
package com.palantir.foundry.sql.driver.statement;

import com.palantir.foundry.sql.api.QueryId;
import com.palantir.foundry.sql.driver.connection.ConnectionDetails;
import com.palantir.foundry.sql.driver.exception.ExceptionUtils;
import com.palantir.foundry.sql.driver.logging.Args;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.foundry.sql.driver.logging.RemoteLogger;
import com.palantir.logsafe.SafeArg;

import java.time.Duration;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;

import com.google.common.base.Stopwatch;
import shadow.palantir.driver.com.palantir.logreceiver.api.LogLevel;

/**
 * Translates exceptions raised while loading results into friendly exceptions which should be
 * shown to the user.
 */
public final class FriendlyExceptionResultIterator<T> implements Iterator<T> {
    private static final Logger log =
            DriverLoggerFactory.getLogger(FriendlyExceptionResultIterator.class);

    private final Iterator<T> delegate;
    private final String traceId;
    private final ConnectionDetails connection;
    private final QueryId queryId;
    private final RemoteLogger remoteLogger;
    /**
     * Read each time a summary is logged, so it reports the byte count at that moment rather than
     * at construction.
     */
    private final Supplier<Long> bytesRead;

    private final Stopwatch stopwatch = Stopwatch.createStarted();

    /**
     * Counts rows returned by next(). It grows only after the delegate returns a row, so a failing
     * next() is not counted.
     */
    private int row = 0;

    public FriendlyExceptionResultIterator(
            Iterator<T> delegate,
            String traceId,
            ConnectionDetails connection,
            QueryId queryId,
            RemoteLogger remoteLogger,
            Supplier<Long> bytesRead) {
        this.delegate = delegate;
        this.traceId = traceId;
        this.connection = connection;
        this.queryId = queryId;
        this.remoteLogger = remoteLogger;
        this.bytesRead = bytesRead;
    }

    @Override
    public boolean hasNext() {
        try {
            boolean hasResult = delegate.hasNext();
            // This branch runs on every hasNext() call that finds no rows, so calling it again
            // after the end logs the summary again.
            if (!hasResult) {
                log.info(
                        "Connection {} - Finished consuming results: {} Row count: {}",
                        Args.connectionId(connection.id()),
                        Args.queryId(queryId),
                        SafeArg.of("loadedRows", row));
                remoteLogger.serviceLog(
                        LogLevel.INFO,
                        traceId,
                        "Finished loading results",
                        Map.of(
                                "queryId",
                                queryId,
                                "loadedRows",
                                row,
                                "bytesRead",
                                bytesRead.get(),
                                "timeTaken",
                                currentDuration()));
            }
            return hasResult;
        } catch (Exception e) {
            // Only Exception is caught; an Error from the delegate passes through unwrapped.
            throw handleError(e);
        }
    }

    @Override
    public T next() {
        try {
            T next = delegate.next();

            // log every 100k records
            row++;
            // Because row is incremented first, the 100,000th row logs at row 100000, then 200000,
            // and so on; row 99999 or 150000 logs nothing.
            if (row % 100_000 == 0) {
                log.info(
                        "Connection {} - Consuming results: {}, row {}, time {}",
                        Args.connectionId(connection.id()),
                        Args.queryId(queryId),
                        SafeArg.of("row", row),
                        SafeArg.of("time", currentDuration()));
            }

            return next;
        } catch (Exception e) {
            throw handleError(e);
        }
    }

    /**
     * Returns rather than throws the wrapped exception, so callers write throw handleError(e) and
     * the compiler sees each catch block end.
     */
    public RuntimeException handleError(Exception error) {
        log.error("Error whilst loading results", error);
        remoteLogger.serviceLog(
                LogLevel.ERROR,
                traceId,
                "Error whilst loading results",
                Map.of(
                        "queryId",
                        queryId,
                        "loadedRows",
                        row,
                        "bytesRead",
                        bytesRead.get(),
                        "timeTaken",
                        currentDuration()));
        // With 250 rows after 3.2 seconds, the message reads: Loaded up to 250 rows in PT3.2S.
        return ExceptionUtils.withDebugInfo(errorMessage(), error, traceId);
    }

    private String errorMessage() {
        return String.format(
                "Error whilst loading results. Loaded up to %s rows in %s", row, currentDuration());
    }

    private Duration currentDuration() {
        // Truncates the stopwatch's elapsed time to whole milliseconds, so logged durations print
        // like PT1.234S with no sub-millisecond digits.
        return Duration.ofMillis(stopwatch.elapsed().toMillis());
    }
}
