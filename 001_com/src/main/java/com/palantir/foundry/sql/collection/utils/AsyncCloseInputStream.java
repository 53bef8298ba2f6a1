/*
 * Wraps an input stream so that close returns at once while the real close of the underlying
 * stream runs on the executor ten seconds later. After close, every read fails at once through
 * beforeRead, and getCloseFuture reports when the delayed close finishes or fails.
 */
package com.palantir.foundry.sql.collection.utils;

import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.logsafe.exceptions.SafeIoException;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import org.slf4j.Logger;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.SettableFuture;
import org.apache.commons.io.input.ProxyInputStream;

public final class AsyncCloseInputStream extends ProxyInputStream {

    private static final Logger log = DriverLoggerFactory.getLogger(AsyncCloseInputStream.class);

    private final ListeningScheduledExecutorService executor;
    private final SettableFuture<Void> closeFuture = SettableFuture.create();
    /**
     * Volatile so that a close on one thread is seen by readers on another; it is set before
     * scheduling, so reads stop immediately.
     */
    private volatile boolean close;

    public AsyncCloseInputStream(InputStream in, ListeningScheduledExecutorService executor) {
        super(in);
        this.executor = executor;
    }

    @Override
    protected void beforeRead(int _numBytes) throws IOException {
        if (close) {
            throw new SafeIoException("Stream closed");
        }
    }

    @Override
    public void close() throws IOException {
        // Later close calls skip this block, so the first call alone schedules the delayed close.
        if (!close) {
            close = true;
            closeFuture.setFuture(executor.schedule(
                    () -> {
                        try {
                            super.close();
                            return null;
                        } catch (Exception e) {
                            // The failure is logged and rethrown, so closeFuture completes with
                            // that exception.
                            log.warn("Failed to close stream", e);
                            throw e;
                        }
                    },
                    Duration.ofSeconds(10)));
        }
    }

    public ListenableFuture<Void> getCloseFuture() {
        return closeFuture;
    }
}
