/*
 * Runs SQL queries against the remote query service and turns the results into JDBC-facing row
 * iterators. query first executes the statement, then hands the query id to the caller's consumer,
 * then polls the query's status until it is ready. It then opens the result stream, either as one
 * request or as a reloadable stream built from repeated requests, and wraps each network stream so
 * it closes through a shared executor and is watched for read delays. The stream is deserialized
 * into a streaming table result, whose column types are converted to friendly schemas and whose
 * rows are adapted lazily into DriverRow objects.
 */
package com.palantir.foundry.sql.driver.statement;

import com.palantir.foundry.sql.api.CanceledQueryStatus;
import com.palantir.foundry.sql.api.FailedQueryStatus;
import com.palantir.foundry.sql.api.Parameters;
import com.palantir.foundry.sql.api.QueryId;
import com.palantir.foundry.sql.api.QueryStatus;
import com.palantir.foundry.sql.api.ReadyQueryStatus;
import com.palantir.foundry.sql.api.RunningQueryStatus;
import com.palantir.foundry.sql.api.SqlDescribeRequest;
import com.palantir.foundry.sql.api.SqlDialect;
import com.palantir.foundry.sql.api.SqlExecuteRequest;
import com.palantir.foundry.sql.api.SqlExecuteResponse;
import com.palantir.foundry.sql.api.SqlQuery;
import com.palantir.foundry.sql.api.SqlQueryServiceAsync;
import com.palantir.foundry.sql.api.SqlQueryServiceBlocking;
import com.palantir.foundry.sql.api.SqlQueryServiceRetryableDriverClient;
import com.palantir.foundry.sql.api.TimeoutInMillis;
import com.palantir.foundry.sql.collection.utils.AsyncCloseInputStream;
import com.palantir.foundry.sql.collection.utils.ReadDelayInputStream;
import com.palantir.foundry.sql.driver.connection.ConnectionDetails;
import com.palantir.foundry.sql.driver.exception.ExceptionUtils;
import com.palantir.foundry.sql.driver.exception.UncheckedSqlException;
import com.palantir.foundry.sql.driver.logging.Args;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.foundry.sql.driver.logging.RemoteLogger;
import com.palantir.foundry.sql.driver.results.AutoCloseableIterator;
import com.palantir.foundry.sql.driver.results.DriverRow;
import com.palantir.foundry.sql.driver.results.LatitudeDriverRow;
import com.palantir.foundry.sql.driver.schema.SchemaConverter;
import com.palantir.foundry.sql.driver.schema.TimezoneConverter;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;

import java.io.InputStream;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import latitude.api.results.LatitudeResult;

import org.slf4j.Logger;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;
import com.google.common.collect.Iterables;
import com.google.common.io.CountingInputStream;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.palantir.contour.ipc.LatitudeResultDeserializer;
import com.palantir.contour.ipc.LatitudeResultWrapper;
import com.palantir.contour.ipc.StreamingTableLatitudeResult;
import com.palantir.dialogue.Response;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.tokens.auth.AuthHeader;
import com.palantir.tracing.DeferredTracer;
import com.palantir.tracing.Tracer;
import one.util.streamex.StreamEx;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.AutoCloseInputStream;

public final class DefaultQueryManager implements QueryManager {
    private static final Logger log = DriverLoggerFactory.getLogger(DefaultQueryManager.class);

    /**
     * Supplies the connection id for logs plus per-connection settings: serialization protocol,
     * fallback branches, default timeout, read-delay limit and whether streams are reloadable.
     */
    private final ConnectionDetails connection;
    private final SqlQueryServiceBlocking queryService;
    private final SqlQueryServiceAsync queryServiceAsync;
    private final SqlQueryServiceRetryableDriverClient queryServiceRetryable;
    private final RemoteLogger remoteLogger;
    /**
     * Shared by every result stream this manager opens; it is handed to each AsyncCloseInputStream
     * wrapper.
     */
    private final ListeningScheduledExecutorService resultCloseExecutor;
    private final TimezoneConverter timezoneConverter;

    public DefaultQueryManager(
            ConnectionDetails connection,
            SqlQueryServiceBlocking queryService,
            SqlQueryServiceAsync queryServiceAsync,
            SqlQueryServiceRetryableDriverClient queryServiceRetryable,
            RemoteLogger remoteLogger,
            TimezoneConverter timezoneConverter) {
        // The default executor has 8 threads, all daemon threads, so pending stream work does not
        // keep the JVM alive.
        this(
                connection,
                queryService,
                queryServiceAsync,
                queryServiceRetryable,
                remoteLogger,
                MoreExecutors.listeningDecorator(
                        Executors.newScheduledThreadPool(8, new ThreadFactoryBuilder().setDaemon(true).build())),
                timezoneConverter);
    }

    @VisibleForTesting
    DefaultQueryManager(
            ConnectionDetails connection,
            SqlQueryServiceBlocking queryService,
            SqlQueryServiceAsync queryServiceAsync,
            SqlQueryServiceRetryableDriverClient queryServiceRetryable,
            RemoteLogger remoteLogger,
            ListeningScheduledExecutorService resultCloseExecutor,
            TimezoneConverter timezoneConverter) {
        this.connection = connection;
        this.queryService = queryService;
        this.queryServiceAsync = queryServiceAsync;
        this.queryServiceRetryable = queryServiceRetryable;
        this.remoteLogger = remoteLogger;
        this.resultCloseExecutor = resultCloseExecutor;
        this.timezoneConverter = timezoneConverter;
    }

    @Override
    public List<FoundryFieldSchema> describeQuery(
            Supplier<AuthHeader> authHeader, String query, SqlDialect sqlDialect, Parameters inputParameters) {
        log.info(
                "Connection {} - Describing query. Parameters: {} Query: {}",
                Args.connectionId(connection.id()),
                UnsafeArg.of("parameters", inputParameters),
                UnsafeArg.of("query", query));
        // Unlike execute, the describe request sets no timeout or serialization protocol; the
        // schema goes through the same SchemaConverter as the result columns.
        SqlDescribeRequest describeRequest = SqlDescribeRequest.builder()
                .query(SqlQuery.of(query))
                .dialect(sqlDialect)
                .parameters(Optional.of(inputParameters))
                .fallbackBranchIds(connection.fallbackBranchIds())
                .build();
        return SchemaConverter.INSTANCE.toFriendlySchema(
                queryService.describe(authHeader.get(), describeRequest).getSchema());
    }

    @Override
    public QueryResult query(
            Supplier<AuthHeader> authHeader, String query, SqlDialect sqlDialect, Parameters inputParameters)
            throws SQLException {
        // Takes no timeout override, so executeQuery falls back to the connection's timeout, and
        // ignores the query id.
        return query(authHeader, query, sqlDialect, inputParameters, Optional.empty(), _queryId -> {});
    }

    @Override
    public QueryResult query(
            Supplier<AuthHeader> authHeader,
            String query,
            SqlDialect sqlDialect,
            Parameters inputParameters,
            Optional<TimeoutInMillis> timeout,
            Consumer<QueryId> onQueryId)
            throws SQLException {
        ExecutedQuery executedQuery = executeQuery(authHeader, query, sqlDialect, inputParameters, timeout);
        // The consumer runs after execute returns but before getResults starts polling, so callers
        // hold the id (for example, to cancel) while they wait for results.
        onQueryId.accept(executedQuery.queryId());
        return getResults(authHeader, executedQuery);
    }

    @VisibleForTesting
    ExecutedQuery executeQuery(
            Supplier<AuthHeader> authHeader,
            String query,
            SqlDialect sqlDialect,
            Parameters inputParameters,
            Optional<TimeoutInMillis> timeout) {
        log.info(
                "Connection {} - Executing query. Parameters: {} Query: {}",
                Args.connectionId(connection.id()),
                UnsafeArg.of("parameters", inputParameters),
                UnsafeArg.of("query", query));
        Stopwatch stopwatch = Stopwatch.createStarted();
        SqlExecuteRequest executeRequest = SqlExecuteRequest.builder()
                .query(SqlQuery.of(query))
                .dialect(sqlDialect)
                .serializationProtocol(connection.serializationProtocol())
                .parameters(Optional.of(inputParameters))
                .fallbackBranchIds(connection.fallbackBranchIds())
                .timeout(timeout.or(() -> connection.queryTimeoutMillis().map(TimeoutInMillis::of)))
                .build();
        // The auth header supplier is read on each remote call, here and below, so every request
        // uses the header current at that moment.
        SqlExecuteResponse response = queryService.execute(authHeader.get(), executeRequest);

        log.info(
                "Query executed: {}. Took: {}", Args.queryId(response.getQueryId()), SafeArg.of("time", stopwatch.stop()));
        return ExecutedQuery.of(response.getQueryId(), response.getStatus());
    }

    @VisibleForTesting
    QueryResult getResults(Supplier<AuthHeader> authHeader, ExecutedQuery query) throws SQLException {
        log.info("Connection {} - Getting query results: {}", Args.connectionId(connection.id()), Args.queryId(query
                .queryId()));
        Stopwatch readyStopwatch = Stopwatch.createStarted();
        QueryStatus status = query.initialStatus();
        // wait for the query to be ready
        while (true) {
            SimpleStatus simpleStatus;
            try {
                simpleStatus = status.accept(StatusSimplifier.INSTANCE);
            } catch (UncheckedSqlException e) {
                log.error("Executing query failed", e);
                // Turns the visitor's unchecked exception back into the checked SQLException this
                // method declares.
                throw e.toSqlException();
            }
            if (simpleStatus == SimpleStatus.READY) {
                break;
            }

            status = queryService.getStatus(authHeader.get(), query.queryId()).getStatus();
        }
        log.info("Connection {} - Query results ready: {}. Took: {}", Args.connectionId(connection.id()), Args.queryId(
                query.queryId()), SafeArg.of("duration", readyStopwatch.stop()));

        Stopwatch fetchStopwatch = Stopwatch.createStarted();

        InputStream resultStream = null;
        // A trace id must already be set on this thread; it is captured once and passed both to
        // the stream wrappers and to the row iterator.
        Preconditions.checkState(Tracer.hasTraceId(), "Statement trace has not been set");
        Function<InputStream, InputStream> networkStreamWrapper =
                networkStreamWrapper(resultCloseExecutor, connection.failOnReadDelay(), Tracer.getTraceId());
        try {
            // Reloadable mode builds the stream from resultStreamLoader, which can be called again
            // with a stream token; otherwise one getResults response is wrapped and read once.
            if (connection.reloadableStreams()) {
                resultStream = new ReloadingResultStream(
                        resultStreamLoader(authHeader, query.queryId(), networkStreamWrapper),
                        query.queryId(),
                        new DeferredTracer());
            } else {
                resultStream = networkStreamWrapper.apply(queryService.getResults(authHeader.get(), query.queryId()));
            }

            // AutoCloseInputStream closes the stream once the end is reached; the outer counter
            // records the bytes consumed, which feed the byteCount log and the error-handling
            // iterator.
            CountingInputStream countingResultStream = new CountingInputStream(new AutoCloseInputStream(resultStream));

            log.info(
                    "Connection {} - Got result stream for {}. Took: {} Total time from opening: {} s",
                    Args.connectionId(connection.id()),
                    Args.queryId(query.queryId()),
                    SafeArg.of("duration", fetchStopwatch.stop()),
                    SafeArg.of(
                            "timeSincePrepare",
                            (float) query.executeTime().until(Instant.now(), ChronoUnit.MILLIS)
                                    / 1000));

            // Any deserialized shape other than a streaming table makes the visitor throw; the
            // catch below then closes the stream.
            StreamingTableLatitudeResult latitudeResult = LatitudeResultDeserializer.INSTANCE
                    .deserialize(countingResultStream)
                    .accept(AsStreamingTableLatitudeResult.INSTANCE);

            log.info(
                    "Connection {} - Deserialized result stream: {}. Starting to fetch {} rows",
                    Args.connectionId(connection.id()),
                    Args.queryId(query.queryId()),
                    SafeArg.of("rowCount", latitudeResult.getRowCount()),
                    SafeArg.of("byteCount", countingResultStream.getCount()));
            // Pairs column names with column types by position, copying each type and setting its
            // name before the friendly conversion.
            List<FoundryFieldSchema> columnTypesWithNames = StreamEx.zip(
                            latitudeResult.getColumns(),
                            latitudeResult.getColumnTypes(),
                            (name, columnType) -> FoundryFieldSchema.builder()
                                    .from(columnType)
                                    .name(name)
                                    .build())
                    .toImmutableList();
            List<FoundryFieldSchema> friendlySchema =
                    SchemaConverter.INSTANCE.toFriendlySchema(columnTypesWithNames);
            // Iterables.transform is lazy, so each row is adapted only as the caller advances,
            // using the already converted schema and the connection's timezone converter.
            Iterator<DriverRow> rowIterator = Iterables.transform(
                            latitudeResult::rowIterator,
                            row -> (DriverRow) new LatitudeDriverRow(friendlySchema, row, timezoneConverter))
                    .iterator();
            // Wraps row iteration so failures are reported with the trace id, connection, query id
            // and the byte count read so far.
            Iterator<DriverRow> errorHandlingRowIterator = new FriendlyExceptionResultIterator<>(
                    rowIterator,
                    Tracer.getTraceId(),
                    connection,
                    query.queryId(),
                    remoteLogger,
                    countingResultStream::getCount);
            return QueryResult.builder()
                    .queryId(query.queryId())
                    .rowCount(latitudeResult.getRowCount())
                    .columnTypes(friendlySchema)
                    .rowIterator(AutoCloseableIterator.wrap(errorHandlingRowIterator))
                    .build();
        } catch (Throwable e) {
            // On success, ownership of the stream passes to the returned iterator; on failure it
            // is closed here.
            log.error(
                    "Connection {} - Error fetching results: {}", Args.connectionId(connection.id()), Args.queryId(query
                            .queryId()), e);
            // resultStream is still null if the failure came before it was assigned, and
            // closeQuietly ignores null.
            IOUtils.closeQuietly(resultStream);
            // Rethrows the original throwable unchanged, checked exceptions included, rather than
            // wrapping it.
            throw ExceptionUtils.throwUnchecked(e);
        }
    }

    @Override
    public void cancel(Supplier<AuthHeader> authHeader, QueryId query) {
        log.info("Connection {} - Cancelling query: {}", Args.connectionId(connection.id()), Args.queryId(query));
        // Cancellation goes through the async service client, not the blocking one used elsewhere.
        queryServiceAsync.cancel(authHeader.get(), query);
    }

    private Function<Optional<StreamToken>, StreamResponse> resultStreamLoader(
            Supplier<AuthHeader> authHeader, QueryId queryId, Function<InputStream, InputStream> streamWrapper) {
        // Each call reads the auth header again and asks the retryable client for the results,
        // sending the serialized token only when one is given; the response is wrapped with the
        // same stream wrapper as a single-request stream.
        return streamToken -> {
            Response response =
                    queryServiceRetryable.getResults(authHeader.get(), queryId, streamToken.map(StreamToken::serialize));
            return StreamResponse.of(response, streamWrapper);
        };
    }

    private Function<InputStream, InputStream> networkStreamWrapper(
            ListeningScheduledExecutorService streamCloseExecutor, Optional<Duration> failOnReadDelay, String traceId) {
        // The AsyncCloseInputStream sits directly around the network stream, and
        // ReadDelayInputStream sits outside it, applying the optional read-delay limit, the system
        // ticker, the remote logger and the captured trace id.
        return in -> new ReadDelayInputStream(
                new AsyncCloseInputStream(in, streamCloseExecutor),
                failOnReadDelay,
                Ticker.systemTicker(),
                remoteLogger,
                traceId);
    }

    /**
     * Collapses the query status union into the two outcomes the polling loop needs.
     */
    private enum SimpleStatus {
        AWAITING_RESULT,
        READY,
    }

    /**
     * Maps each status to continue or stop; every terminal state other than ready throws
     * UncheckedSqlException, which getResults converts to SQLException.
     */
    private enum StatusSimplifier implements QueryStatus.Visitor<SimpleStatus> {
        INSTANCE;

        @Override
        public SimpleStatus visitCanceled(CanceledQueryStatus _canceledQueryStatus) {
            throw new UncheckedSqlException("Executing query failed. Statement was already cancelled");
        }

        @Override
        public SimpleStatus visitFailed(FailedQueryStatus failedQueryStatus) {
            // Example: failure reason X with no error message gives "Executing query failed. X -
            // ".
            String message = String.format(
                    "Executing query failed. %s - %s",
                    failedQueryStatus.getFailureReason(), failedQueryStatus.getErrorMessage().orElse(""));
            throw new UncheckedSqlException(message);
        }

        @Override
        public SimpleStatus visitReady(ReadyQueryStatus _readyQueryStatus) {
            return SimpleStatus.READY;
        }

        @Override
        public SimpleStatus visitRunning(RunningQueryStatus _runningQueryStatus) {
            return SimpleStatus.AWAITING_RESULT;
        }

        @Override
        public SimpleStatus visitUnknown(String _status) {
            throw new UncheckedSqlException("Executing query failed. Statement was in unknown state");
        }
    }

    /**
     * Unwraps the deserialized result, accepting only the streaming table form that getResults
     * reads row by row.
     */
    private enum AsStreamingTableLatitudeResult
            implements LatitudeResultWrapper.Visitor<StreamingTableLatitudeResult> {
        INSTANCE;

        @Override
        public StreamingTableLatitudeResult visitLatitudeResult(LatitudeResult _latitudeResult) {
            throw new SafeIllegalStateException(
                    "Deserialized result was not an instance of StreamingTableLatitudeResult");
        }

        @Override
        public StreamingTableLatitudeResult visitStreamingTableLatitudeResult(
                StreamingTableLatitudeResult streamingTableLatitudeResult) {
            return streamingTableLatitudeResult;
        }
    }
}
