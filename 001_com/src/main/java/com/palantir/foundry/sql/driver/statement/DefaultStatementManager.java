/*
 * DefaultStatementManager runs SQL statements for a single session against a remote statement
 * service: it prepares, describes, executes, waits on, fetches, cancels and closes them. Each
 * remote call sends the caller's auth header and the session's auth token, and the prepare and
 * prepare-and-execute calls also send the session id. Results are obtained by polling the
 * statement's status every half second until it reports ready. The serialized result is then
 * streamed through a read-delay wrapper and deserialized into a streaming table result. Cancel and
 * close go through the async service, and every other call uses the blocking one.
 */
package com.palantir.foundry.sql.driver.statement;

import com.palantir.contour.ipc.LatitudeResultDeserializer;
import com.palantir.contour.ipc.LatitudeResultWrapper;
import com.palantir.contour.ipc.StreamingTableLatitudeResult;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.sql.api.CancelStatementRequest;
import com.palantir.foundry.sql.api.CanceledStatementStatus;
import com.palantir.foundry.sql.api.CloseStatementRequest;
import com.palantir.foundry.sql.api.ClosedStatementStatus;
import com.palantir.foundry.sql.api.CompletedStatementStatus;
import com.palantir.foundry.sql.api.DescribeStatementRequest;
import com.palantir.foundry.sql.api.FailedStatementStatus;
import com.palantir.foundry.sql.api.GetResultsRequest;
import com.palantir.foundry.sql.api.GetStatusRequest;
import com.palantir.foundry.sql.api.Parameters;
import com.palantir.foundry.sql.api.PrepareAndExecuteStatementRequest;
import com.palantir.foundry.sql.api.PrepareAndExecuteStatementResponse;
import com.palantir.foundry.sql.api.PrepareStatementRequest;
import com.palantir.foundry.sql.api.PrepareStatementResponse;
import com.palantir.foundry.sql.api.PreparedStatementStatus;
import com.palantir.foundry.sql.api.ReadyStatementStatus;
import com.palantir.foundry.sql.api.RunningStatementStatus;
import com.palantir.foundry.sql.api.SerializationProtocol;
import com.palantir.foundry.sql.api.SqlDialect;
import com.palantir.foundry.sql.api.SqlQuery;
import com.palantir.foundry.sql.api.StatementServiceAsync;
import com.palantir.foundry.sql.api.StatementServiceBlocking;
import com.palantir.foundry.sql.api.StatementStatus;
import com.palantir.foundry.sql.driver.exception.ExceptionUtils;
import com.palantir.foundry.sql.driver.exception.UncheckedSqlException;
import com.palantir.foundry.sql.driver.log.Args;
import com.palantir.foundry.sql.driver.schema.SchemaConverter;
import com.palantir.foundry.sql.driver.session.Session;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.palantir.tokens.auth.AuthHeader;

import java.io.InputStream;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Optional;

import latitude.api.results.LatitudeResult;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.AutoCloseInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;

public final class DefaultStatementManager implements StatementManager {
    private static final Logger log = LoggerFactory.getLogger(DefaultStatementManager.class);

    /**
     * Sleep before each status request in getResults. A statement that is running, then running,
     * then ready costs two sleeps, so about one second of waiting plus two status calls.
     */
    private static final int STATEMENT_POLL_TIME_MS = 500;

    private final Session session;
    private final StatementServiceBlocking statementService;
    private final StatementServiceAsync statementAsync;
    private final SerializationProtocol serializationProtocol;
    /**
     * Passed unchanged, along with the system ticker, to each ReadDelayInputStream that wraps a
     * result stream. Its effect is decided inside that class.
     */
    private final Optional<Duration> failOnReadDelay;

    public DefaultStatementManager(
            Session session,
            StatementServiceBlocking statementService,
            StatementServiceAsync statementAsync,
            SerializationProtocol serializationProtocol,
            Optional<Duration> failOnReadDelay) {
        this.session = session;
        this.statementService = statementService;
        this.statementAsync = statementAsync;
        this.serializationProtocol = serializationProtocol;
        this.failOnReadDelay = failOnReadDelay;
    }

    @Override
    public PreparedStatement prepareStatement(AuthHeader authHeader, String query, SqlDialect sqlDialect)
            throws SQLException {
        // The query text is logged as an UnsafeArg, so logsafe treats it as sensitive, unlike the
        // session and statement ids.
        log.info("Session {} - Preparing query string: {}",
                Args.sessionId(session.sessionId()),
                UnsafeArg.of("query", query));

        PrepareStatementRequest prepareStatementRequest = PrepareStatementRequest.builder()
                .query(SqlQuery.of(query))
                .dialect(sqlDialect)
                .serializationProtocol(serializationProtocol)
                .build();
        // The returned statement id is the only server handle kept. Later describe, cancel and
        // close calls identify the statement by this id alone.
        PrepareStatementResponse response =
                statementService.prepareStatement(
                        authHeader,
                        session.sessionAuthToken(),
                        session.sessionId(),
                        prepareStatementRequest);

        log.info("Prepared query: {}", Args.statementId(response.getStatementId()));
        return PreparedStatement.of(session.sessionId(), response.getStatementId());
    }

    @Override
    public List<FoundryFieldSchema> describeStatement(AuthHeader authHeader, PreparedStatement preparedStatement)
            throws SQLException {
        log.info(
                "Session {} - Describing statement: {}",
                Args.sessionId(session.sessionId()),
                Args.statementId(preparedStatement.statementId()));

        // Describe sends only the statement id and session token, not the session id. The server
        // schema is converted by SchemaConverter before it is returned.
        return SchemaConverter.INSTANCE.toFriendlySchema(statementService
                .describeStatement(
                        authHeader,
                        session.sessionAuthToken(),
                        preparedStatement.statementId(),
                        DescribeStatementRequest.of())
                .getSchema());
    }

    @Override
    public RunningStatement prepareAndExecuteStatement(
            AuthHeader authHeader,
            String query,
            SqlDialect sqlDialect,
            Parameters inputParameters)
            throws SQLException {
        log.info(
                "Session {} - Preparing and executing query. Parameters: {} Query: {}",
                Args.sessionId(session.sessionId()),
                UnsafeArg.of("parameters", inputParameters),
                UnsafeArg.of("query", query));
        // The timer covers only building the request and the blocking prepare-and-execute round
        // trip, and is reported in the log below.
        Stopwatch timer = Stopwatch.createStarted();
        PrepareAndExecuteStatementRequest request = PrepareAndExecuteStatementRequest.builder()
                .query(SqlQuery.of(query))
                .dialect(sqlDialect)
                .serializationProtocol(serializationProtocol)
                .parameters(Optional.of(inputParameters))
                .build();

        PrepareAndExecuteStatementResponse statementResponse = statementService.prepareAndExecuteStatement(
                authHeader,
                session.sessionAuthToken(),
                session.sessionId(),
                request);

        log.info("Query prepared and executed: {}. Took: {}",
                Args.statementId(statementResponse.getStatementId()),
                SafeArg.of("time", timer.stop()));

        // The status returned with execution becomes the RunningStatement's initial status.
        // getResults checks it before making any status request, so a statement that is already
        // ready skips polling entirely.
        return RunningStatement.of(session.sessionId(), statementResponse.getStatementId(),
                statementResponse.getStatus());
    }

    @Override
    public StatementResult getResults(AuthHeader authHeader, RunningStatement statement)
            throws SQLException {
        log.info("Session {} - Getting query results: {}",
                Args.sessionId(session.sessionId()),
                Args.statementId(statement.statementId()));

        Stopwatch timer = Stopwatch.createStarted();
        // Start from the status recorded at execution rather than asking the server, which saves
        // one round trip when it is already terminal or ready.
        StatementStatus status = statement.initialStatus();

        try {
            // The simplifier yields AWAITING_RESULT only for running and READY only for ready, and
            // throws UncheckedSqlException for every other state. The loop therefore ends either
            // with a ready status or through the catch below.
            while (status.accept(StatementStatusSimplifier.INSTANCE)
                    == SimpleStatementStatus.AWAITING_RESULT) {
                try {
                    // Interruption is turned into a SafeRuntimeException, which the catch for
                    // UncheckedSqlException does not handle, so it leaves the method unchecked.
                    Thread.sleep(STATEMENT_POLL_TIME_MS);
                } catch (InterruptedException e) {
                    throw new SafeRuntimeException("Interrupted whilst waiting for results");
                }

                status = statementService.getStatus(
                        authHeader,
                        session.sessionAuthToken(),
                        statement.statementId(),
                        GetStatusRequest.of())
                        .getStatus();
            }

        } catch (UncheckedSqlException e) {
            // Converts the simplifier's unchecked error into the checked SQLException this method
            // declares, keeping its message, such as the failure reason.
            log.error("Executing query failed", e);
            throw e.toSqlException();
        }

        log.info("Session {} - Query results ready. Took: {}",
                Args.sessionId(session.sessionId()),
                SafeArg.of("duration", timer.stop()));


        // A separate timer for opening the result stream only, so waiting time and fetch time are
        // logged apart.
        Stopwatch fetchTimer = Stopwatch.createStarted();
        // Left null until the stream is opened, so the catch block can close whatever was opened;
        // closing null quietly does nothing.
        InputStream serialisedResult = null;
        try {
            // The raw service stream is wrapped first in ReadDelayInputStream and then in
            // AutoCloseInputStream, which closes itself once end of stream is reached.
            serialisedResult = new AutoCloseInputStream(new ReadDelayInputStream(
                    statementService.getResults(
                            authHeader,
                            session.sessionAuthToken(),
                            statement.statementId(),
                            GetResultsRequest.of()),
                    failOnReadDelay,
                    Ticker.systemTicker()));

            // Elapsed time since prepare is taken in whole milliseconds and divided by 1000 to log
            // seconds, so 2345 ms is logged as 2.345.
            log.info("Got result stream. Took: {} Total time from opening: {} s",
                    SafeArg.of("duration", fetchTimer.stop()),
                    SafeArg.of("timeSincePrepare",
                            (float) statement.prepareTime().until(Instant.now(), ChronoUnit.MILLIS) / 1000f)
            );

            LatitudeResultWrapper wrapper = LatitudeResultDeserializer.INSTANCE.deserialize(serialisedResult);
            // Any result other than a streaming table makes the visitor throw
            // SafeIllegalStateException, which the catch below closes the stream for and rethrows.
            StreamingTableLatitudeResult latitudeResult = wrapper.accept(AsStreamingTableLatitudeResult.INSTANCE);

            // On success the stream is not closed here.
            return StatementResult.from(latitudeResult);
        } catch (Throwable throwable) {
            log.error("Error fetching results results for {}", Args.statementId(statement.statementId()), throwable);
            IOUtils.closeQuietly(serialisedResult);
            throw (RuntimeException) ExceptionUtils.toUnchecked(throwable);
        }
    }

    @Override
    public void cancelStatement(AuthHeader authHeader, PreparedStatement statement) {
        log.info("Session {} - Cancelling statement: {}",
                Args.sessionId(session.sessionId()),
                Args.statementId(statement.statementId()));

        // Issued through the async service. The returned value is not awaited or inspected, so a
        // failed cancel is not reported to the caller here.
        statementAsync.cancelStatement(
                authHeader,
                session.sessionAuthToken(),
                statement.statementId(),
                CancelStatementRequest.of());
    }

    @Override
    public void closeStatement(AuthHeader authHeader, PreparedStatement statement) {
        log.info("Session {} - Closing statement: {}",
                Args.sessionId(session.sessionId()),
                Args.statementId(statement.statementId()));

        // Same pattern as cancel: sent asynchronously, and its outcome is not awaited.
        statementAsync.closeStatement(
                authHeader,
                session.sessionAuthToken(),
                statement.statementId(),
                CloseStatementRequest.of());
    }

    /**
     * Two-way reduction of the server's statement states, used only to decide whether getResults
     * keeps polling.
     */
    private enum SimpleStatementStatus {
        /**
         * Statement is currently running.
         */
        AWAITING_RESULT,
        /**
         * Statement results are ready for consumption.
         */
        READY,
    }

    /**
     * Unwraps a deserialized result wrapper, accepting only the streaming table variant.
     */
    private enum AsStreamingTableLatitudeResult implements LatitudeResultWrapper.Visitor<StreamingTableLatitudeResult> {
        INSTANCE;

        @Override
        public StreamingTableLatitudeResult visitLatitudeResult(LatitudeResult _latitudeResult) {
            throw new SafeIllegalStateException("Deserialized result was not an instance of"
                    + " StreamingTableLatitudeResult");
        }

        @Override
        public StreamingTableLatitudeResult visitStreamingTableLatitudeResult(
                StreamingTableLatitudeResult streamingTableLatitudeResult) {
            return streamingTableLatitudeResult;
        }
    }

    /**
     * Maps each server status to continue or stop polling. Every state except running and ready
     * ends the wait with an UncheckedSqlException carrying a state-specific message.
     */
    private enum StatementStatusSimplifier implements StatementStatus.Visitor<SimpleStatementStatus> {
        INSTANCE;

        @Override
        public SimpleStatementStatus visitCanceled(CanceledStatementStatus _canceledStatementStatus) {
            throw new UncheckedSqlException("Executing query failed. Statement was already cancelled");
        }

        @Override
        public SimpleStatementStatus visitClosed(ClosedStatementStatus _closedStatementStatus) {
            throw new UncheckedSqlException("Executing query failed. Statement was already closed");
        }

        @Override
        public SimpleStatementStatus visitFinished(CompletedStatementStatus _completedStatementStatus) {
            throw new UncheckedSqlException("Executing query failed. Statement was already finished");
        }

        @Override
        public SimpleStatementStatus visitFailed(FailedStatementStatus failedStatementStatus) {
            // The message combines the failure reason with the optional error message. With no
            // error message the text ends in " - ".
            throw new UncheckedSqlException(String.format(
                    "Executing query failed. %s - %s",
                    failedStatementStatus.getFailureReason(),
                    failedStatementStatus.getErrorMessage().orElse("")
            ));
        }

        @Override
        public SimpleStatementStatus visitPrepared(PreparedStatementStatus _preparedStatementStatus) {
            // A statement that was prepared but never executed counts as an error, so getResults
            // must only receive statements that were started.
            throw new UncheckedSqlException("Executing query failed. Statement has not been started");
        }

        @Override
        public SimpleStatementStatus visitReady(ReadyStatementStatus _readyStatementStatus) {
            return SimpleStatementStatus.READY;
        }

        @Override
        public SimpleStatementStatus visitRunning(RunningStatementStatus _runningStatementStatus) {
            return SimpleStatementStatus.AWAITING_RESULT;
        }

        @Override
        public SimpleStatementStatus visitUnknown(String _status) {
            throw new UncheckedSqlException("Executing query failed. Statement was in unknown state");
        }
    }

}
