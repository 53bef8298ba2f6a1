/*
 * Wraps an input stream and times the gap before each read with a stopwatch driven by an injected
 * ticker. When a gap exceeds the threshold it logs a warning, and it also throws if a failure
 * delay was given.
 */
package com.palantir.foundry.sql.driver.statement;

import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.io.InputStream;
import java.time.Duration;
import java.util.Optional;

import org.apache.commons.io.input.ProxyInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;

// Warns, or optionally fails, when the time between consecutive reads exceeds a threshold.
final class ReadDelayInputStream extends ProxyInputStream {
    private static final Logger log = LoggerFactory.getLogger(ReadDelayInputStream.class);

    private static final Duration DEFAULT_READ_DELAY = Duration.ofSeconds(45L);

    // Determines whether an exception should be thrown when an unexpectedly large delay happens.
    private final boolean throwException;

    private final Duration delayThreshold;
    private final Stopwatch stopwatch;

    ReadDelayInputStream(InputStream in, Optional<Duration> failOnDelay, Ticker ticker) {
        super(in);
        // A supplied failOnDelay both turns on throwing and replaces the default threshold:
        // Optional.of(10s) fails on gaps above 10 seconds, while Optional.empty() only warns above
        // 45.
        this.throwException = failOnDelay.isPresent();
        this.delayThreshold = failOnDelay.orElse(DEFAULT_READ_DELAY);
        // Starting unstarted makes elapsed zero before the first read, so the first read never
        // trips the check.
        this.stopwatch = Stopwatch.createUnstarted(ticker);
    }

    @Override
    protected void beforeRead(int _numBytes) {
        time();
    }

    private void time() {
        long elapsedSeconds = stopwatch.elapsed().getSeconds();
        // Only whole seconds are compared, so with a 45-second threshold a 45.9-second gap passes
        // and a 46-second gap trips it.
        if (elapsedSeconds > delayThreshold.getSeconds()) {
            log.warn(
                    "There was a large delay of {} seconds between reading data. This may cause network issues.",
                    SafeArg.of("delaySeconds", elapsedSeconds));
            if (throwException) {
                throw new SafeRuntimeException(
                        "There was a large delay between reading data.", SafeArg.of("delaySeconds", elapsedSeconds));
            }
        }
        // The restart happens in beforeRead, so each gap is measured from the start of the
        // previous read and includes that read's own duration.
        stopwatch.reset().start();
    }
}
