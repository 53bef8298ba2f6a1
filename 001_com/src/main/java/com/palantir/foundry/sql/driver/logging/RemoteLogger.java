/*
 * Turns one driver event into a single-entry telemetry batch and posts it to the log receiver
 * without waiting for the reply. Each call reads a fresh auth header from the supplier. A
 * synchronous throw while building or sending, and a failed reply, each end in a debug line on the
 * local logger.
 */
package com.palantir.foundry.sql.driver.logging;

import com.palantir.foundry.sql.driver.config.CommonConstants;
import com.palantir.logsafe.SafeArg;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.palantir.tokens.auth.AuthHeader;
import shadow.palantir.driver.com.palantir.logreceiver.api.EventLogV2;
import shadow.palantir.driver.com.palantir.logreceiver.api.LogLevel;
import shadow.palantir.driver.com.palantir.logreceiver.api.LogReceiverServiceAsync;
import shadow.palantir.driver.com.palantir.logreceiver.api.TelemetryPayload;
import shadow.palantir.driver.com.palantir.logreceiver.api.TraceId;
import shadow.palantir.driver.com.palantir.logreceiver.api.WrappedTelemetry;
import shadow.palantir.driver.com.palantir.logreceiver.api.WrappedTelemetryBatch;

/**
 * Ships driver events to the log receiver. Sending is asynchronous, and a failure to send is only logged locally:
 * it never fails the query that reported the event.
 */
public final class RemoteLogger {
    private static final Logger log = DriverLoggerFactory.getLogger(RemoteLogger.class);
    static final String ENTITY_NAME = "foundry-sql-jdbc-driver";

    private final LogReceiverServiceAsync logReceiver;
    private final Supplier<AuthHeader> authHeader;

    public RemoteLogger(LogReceiverServiceAsync logReceiver, Supplier<AuthHeader> authHeader) {
        this.logReceiver = logReceiver;
        this.authHeader = authHeader;
    }

    public void serviceLog(LogLevel level, String traceId, String message, Map<String, ?> args) {
        try {
            // Insertion-ordered, with level first; a caller key named level replaces its value in
            // place. For example, args {rows=5, branch=b} give level, then rows=5, then branch as
            // b.toString().
            Map<String, Object> values = new LinkedHashMap<>();
            values.put("level", level.toString());
            // Values go out as numbers or strings, whatever type the caller used.
            args.forEach((key, value) ->
                    values.put(key, value instanceof Number || value == null ? value : value.toString()));
            // The time is taken now in UTC, and message becomes the event name.
            EventLogV2 event = EventLogV2.builder()
                    .type("event.2")
                    .time(OffsetDateTime.now(ZoneOffset.UTC))
                    .eventName(message)
                    .values(values)
                    .traceId(TraceId.of(traceId))
                    .build();
            // Tagged with the entity name and the driver version read from CommonConstants.
            WrappedTelemetryBatch batch = WrappedTelemetryBatch.of(List.of(WrappedTelemetry.of(
                    ENTITY_NAME, CommonConstants.DRIVER_VERSION.getValue(), TelemetryPayload.eventLogV2(event))));
            // The callback runs on whichever thread completes the future, which is why it does no
            // more than a debug log.
            Futures.addCallback(
                    logReceiver.logs(authHeader.get(), batch),
                    new FutureCallback<Void>() {
                        @Override
                        public void onSuccess(Void _result) {}

                        @Override
                        public void onFailure(Throwable error) {
                            log.debug("Could not send a log to the log receiver", error);
                        }
                    },
                    MoreExecutors.directExecutor());
        } catch (RuntimeException e) {
            // Reached when the auth supplier, an event builder or the logs call throws before a
            // future exists. The message is passed as a safe argument.
            log.debug("Could not send a log to the log receiver {}", SafeArg.of("message", message), e);
        }
    }
}
