/*
 * Wraps a stream and times the gap between the starts of consecutive reads, using the supplied
 * ticker as its clock. ProxyInputStream calls beforeRead ahead of each delegated read; the hook
 * compares the stopwatch against the threshold, logs and may throw, then restarts the stopwatch. A
 * present failOnDelay both sets the threshold and turns on throwing; an empty one keeps the
 * 45-second default and only warns.
 */
package com.palantir.foundry.sql.collection.utils;

import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.foundry.sql.driver.logging.RemoteLogger;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.io.InputStream;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;

import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;
import org.apache.commons.io.input.ProxyInputStream;
import shadow.palantir.driver.com.palantir.logreceiver.api.LogLevel;

/**
 * Warns, locally and to the log receiver, or optionally fails, when the time between consecutive reads exceeds a
 * threshold (the given one, else 45 seconds).
 */
public final class ReadDelayInputStream extends ProxyInputStream {
    private static final Logger log = DriverLoggerFactory.getLogger(ReadDelayInputStream.class);

    private static final Duration DEFAULT_READ_DELAY = Duration.ofSeconds(45L);

    private final boolean throwException;
    private final Duration delayThreshold;
    private final Stopwatch stopwatch;
    private final RemoteLogger remoteLogger;
    private final String traceId;

    public ReadDelayInputStream(
            InputStream in, Optional<Duration> failOnDelay, Ticker ticker, RemoteLogger remoteLogger, String traceId) {
        super(in);
        this.throwException = failOnDelay.isPresent();
        this.delayThreshold = failOnDelay.orElse(DEFAULT_READ_DELAY);
        // Left unstarted so the first read sees zero elapsed time and never warns.
        this.stopwatch = Stopwatch.createUnstarted(ticker);
        this.remoteLogger = remoteLogger;
        this.traceId = traceId;
    }

    @Override
    protected void beforeRead(int _numBytes) {
        long elapsedSeconds = stopwatch.elapsed().getSeconds();
        // Whole seconds are compared, so the fractional part is dropped: with a 45-second
        // threshold a 45.9-second gap gives 45 and passes, while 46 seconds warns.
        if (elapsedSeconds > delayThreshold.getSeconds()) {
            log.warn(
                    "There was a large delay of {} seconds between reading data. This may cause network issues.",
                    SafeArg.of("delaySeconds", elapsedSeconds));
            remoteLogger.serviceLog(
                    LogLevel.WARN,
                    traceId,
                    "There was a large delay between reading data",
                    Map.of("delaySeconds", elapsedSeconds));
            if (throwException) {
                // Thrown after both logs; the stopwatch is not reset, so it keeps running from the
                // previous read.
                throw new SafeRuntimeException(
                        "There was a large delay between reading data.", SafeArg.of("delaySeconds", elapsedSeconds));
            }
        }
        stopwatch.reset().start();
    }
}
