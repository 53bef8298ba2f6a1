/*
 * Runs a SQL query against the blocking query service and returns a ResultIterator over its
 * results. execute sends one request that combines the client's fixed settings (dialect,
 * serialization protocol, fallback branches) with the per-call query, parameters and timeout. It
 * then polls the status endpoint until the query is ready, and the two status visitors turn
 * canceled, failed or unknown states into a SQLException. The tickets from the ready status go to
 * a new TicketDownloader, which, together with the shared TicketDecoder, backs a
 * DefaultResultIterator that the caller must close.
 */
package com.palantir.foundry.sql.query;

import com.palantir.foundry.sql.api.CanceledQueryStatus;
import com.palantir.foundry.sql.api.FailedQueryStatus;
import com.palantir.foundry.sql.api.Parameters;
import com.palantir.foundry.sql.api.QueryId;
import com.palantir.foundry.sql.api.QueryStatusV2;
import com.palantir.foundry.sql.api.ReadyQueryStatusV2;
import com.palantir.foundry.sql.api.RunningQueryStatusV2;
import com.palantir.foundry.sql.api.SerializationProtocol;
import com.palantir.foundry.sql.api.SqlDialect;
import com.palantir.foundry.sql.api.SqlExecuteRequestV2;
import com.palantir.foundry.sql.api.SqlExecuteResponseV2;
import com.palantir.foundry.sql.api.SqlQuery;
import com.palantir.foundry.sql.api.SqlQueryServiceV2Blocking;
import com.palantir.foundry.sql.api.TimeoutInMillis;
import com.palantir.foundry.sql.api.types.Branch;
import com.palantir.foundry.sql.driver.exception.UncheckedSqlException;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;

import java.sql.SQLException;
import java.time.ZoneId;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.slf4j.Logger;

import com.google.common.base.Stopwatch;
import com.google.errorprone.annotations.MustBeClosed;
import com.palantir.tokens.auth.AuthHeader;
import org.apache.arrow.memory.BufferAllocator;

/**
 * All fields are final and set in the constructor, so one instance can serve many execute calls;
 * each call builds its own downloader and iterator.
 */
public final class FoundrySqlClient {
    private static final Logger log = DriverLoggerFactory.getLogger(DefaultResultIterator.class);

    private final Supplier<AuthHeader> authHeader;
    private final SqlQueryServiceV2Blocking client;
    private final Executor bufferExecutor;
    private final boolean compressArrow;
    private final Optional<Integer> numTicketStreamsToBuffer;
    private final Optional<Integer> maxStreamSizeToBuffer;
    private final boolean retryStreamsOnError;
    private final TicketDecoder ticketDecoder;
    private final SerializationProtocol serializationProtocol;
    private final SqlDialect dialect;
    private final List<Branch> fallbackBranchIds;

    @SuppressWarnings("checkstyle:paramnumber")
    public FoundrySqlClient(
            Supplier<AuthHeader> authHeader,
            SqlQueryServiceV2Blocking client,
            Executor bufferExecutor,
            BufferAllocator allocator,
            boolean compressArrow,
            Optional<Integer> numTicketStreamsToBuffer,
            Optional<Integer> maxStreamSizeToBuffer,
            boolean retryStreamsOnError,
            SerializationProtocol serializationProtocol,
            SqlDialect dialect,
            List<Branch> fallbackBranchIds,
            ZoneId zoneId) {
        this.authHeader = authHeader;
        this.client = client;
        this.bufferExecutor = bufferExecutor;
        this.compressArrow = compressArrow;
        this.numTicketStreamsToBuffer = numTicketStreamsToBuffer;
        this.maxStreamSizeToBuffer = maxStreamSizeToBuffer;
        this.retryStreamsOnError = retryStreamsOnError;
        // The decoder is built once from the allocator and zone, and every iterator this client
        // returns shares it; the allocator and zone are not kept in any other field.
        this.ticketDecoder = new TicketDecoder(allocator, zoneId);
        this.serializationProtocol = serializationProtocol;
        this.dialect = dialect;
        this.fallbackBranchIds = fallbackBranchIds;
    }

    /**
     * The caller owns the returned iterator and must close it, which the Error Prone annotation
     * checks at compile time.
     */
    @MustBeClosed
    public ResultIterator execute(SqlQuery query, Optional<Parameters> parameters, Optional<TimeoutInMillis> timeout)
            throws SQLException {
        // Query text and parameters are logged as unsafe args, so log-safety tooling treats them
        // as possibly sensitive; only durations are logged as safe args.
        log.info(
                "Executing query: {}. Parameters: {}",
                UnsafeArg.of("query", query),
                UnsafeArg.of("parameters", parameters));
        // The first stopwatch period covers only the execute call; the stopwatch is then reset and
        // restarted so that the polling wait is measured separately.
        Stopwatch stopwatch = Stopwatch.createStarted();
        SqlExecuteResponseV2 response = client.execute(
                authHeader.get(),
                SqlExecuteRequestV2.builder()
                        .query(query)
                        .dialect(dialect)
                        .serializationProtocol(serializationProtocol)
                        .parameters(parameters)
                        .fallbackBranchIds(fallbackBranchIds)
                        .timeout(timeout)
                        .build());

        log.info("Query executed. Duration: {}", SafeArg.of("duration", stopwatch.stop()));
        // The execute response may already be ready; in that case the loop below is skipped and no
        // status call is made.
        QueryStatusV2 initialStatus = response.getStatus();
        Optional<ReadyQueryStatusV2> maybeReadyStatus = getReady(initialStatus);
        stopwatch.reset();
        stopwatch.start();
        // Polls with no pause between calls until a ready status appears; a running status keeps
        // the loop going, while a canceled, failed or unknown status leaves it through the
        // SQLException thrown by getReady.
        while (maybeReadyStatus.isEmpty()) {
            // The id always comes from the initial status, not the updated one. Reaching this line
            // means the initial status was running, since any other non-ready state already threw,
            // so GetQueryId returns its id and its ready branch is never hit from here.
            QueryStatusV2 updatedStatus = client.getStatus(authHeader.get(), initialStatus.accept(GetQueryId.INSTANCE))
                    .getStatus();
            maybeReadyStatus = getReady(updatedStatus);
        }

        log.info("Query results ready. Duration: {}", SafeArg.of("duration", stopwatch.stop()));
        // This cannot throw, because the loop exits only with a present value.
        ReadyQueryStatusV2 readyStatus = maybeReadyStatus.orElseThrow();
        // Streams are retried only when the client setting is on and the server also marks the
        // result deterministic; for example, retryStreamsOnError true with deterministic false
        // gives no retry.
        boolean canRetry = retryStreamsOnError && readyStatus.getDeterministic();
        TicketDownloader ticketDownloader = new TicketDownloader(
                authHeader,
                client,
                bufferExecutor,
                readyStatus.getTickets(),
                compressArrow,
                numTicketStreamsToBuffer,
                maxStreamSizeToBuffer);
        // If building the iterator throws, the caller gets nothing to close, so the downloader is
        // closed here before the rethrow; on success the downloader is handed to the iterator.
        try {
            return new DefaultResultIterator(ticketDownloader, ticketDecoder, canRetry);
        } catch (Throwable t) {
            ticketDownloader.close();
            throw t;
        }
    }

    /**
     * The visitors throw unchecked exceptions because visitor methods cannot declare SQLException;
     * this wrapper logs the failure and converts it into the checked SQLException that execute
     * declares.
     */
    private Optional<ReadyQueryStatusV2> getReady(QueryStatusV2 status) throws SQLException {
        try {
            return status.accept(GetReadyStatus.INSTANCE);
        } catch (UncheckedSqlException e) {
            log.error("Query failed", e);
            throw e.toSqlException();
        }
    }

    /**
     * Returns a present value when the query is ready and an empty one while it is running;
     * canceled, failed and unknown states throw.
     */
    private enum GetReadyStatus implements QueryStatusV2.Visitor<Optional<ReadyQueryStatusV2>> {
        INSTANCE;

        @Override
        public Optional<ReadyQueryStatusV2> visitCanceled(CanceledQueryStatus _status) {
            throw new UncheckedSqlException("Executing query failed. Query was already cancelled");
        }

        @Override
        public Optional<ReadyQueryStatusV2> visitFailed(FailedQueryStatus status) {
            // A failure with no error message produces text that ends in " - "; for example,
            // reason R gives "Executing query failed. R - ".
            String message = String.format(
                    "Executing query failed. %s - %s",
                    status.getFailureReason(), status.getErrorMessage().orElse(""));
            throw new UncheckedSqlException(message);
        }

        @Override
        public Optional<ReadyQueryStatusV2> visitReady(ReadyQueryStatusV2 status) {
            return Optional.of(status);
        }

        @Override
        public Optional<ReadyQueryStatusV2> visitRunning(RunningQueryStatusV2 _status) {
            return Optional.empty();
        }

        @Override
        public Optional<ReadyQueryStatusV2> visitUnknown(String _status) {
            throw new UncheckedSqlException("Executing query failed. Query was in unknown state");
        }
    }

    /**
     * Extracts the id used for polling; only a running status carries one, so every other state
     * throws, and a ready status is treated as an illegal state rather than a query error.
     */
    private enum GetQueryId implements QueryStatusV2.Visitor<QueryId> {
        INSTANCE;

        @Override
        public QueryId visitCanceled(CanceledQueryStatus _status) {
            throw new UncheckedSqlException("Executing query failed. Query was already cancelled");
        }

        @Override
        public QueryId visitFailed(FailedQueryStatus status) {
            String message = String.format(
                    "Executing query failed. %s - %s",
                    status.getFailureReason(), status.getErrorMessage().orElse(""));
            throw new UncheckedSqlException(message);
        }

        @Override
        public QueryId visitReady(ReadyQueryStatusV2 _status) {
            throw new SafeIllegalStateException("Query is ready");
        }

        @Override
        public QueryId visitRunning(RunningQueryStatusV2 status) {
            return status.getQueryId();
        }

        @Override
        public QueryId visitUnknown(String _unknownType) {
            throw new UncheckedSqlException("Executing query failed. Query was in unknown state");
        }
    }
}
