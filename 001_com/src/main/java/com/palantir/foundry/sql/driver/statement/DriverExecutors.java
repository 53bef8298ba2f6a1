/*
 * Holds one cached thread pool, created at class load and shared by every caller of
 * ticketStreamBufferExecutor; idle threads are reused, and new ones are created on demand.
 */
package com.palantir.foundry.sql.driver.statement;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class DriverExecutors {
    private DriverExecutors() {}

    private static final Executor TICKET_STREAM_BUFFER_EXECUTOR = Executors.newCachedThreadPool();

    public static Executor ticketStreamBufferExecutor() {
        return TICKET_STREAM_BUFFER_EXECUTOR;
    }
}
