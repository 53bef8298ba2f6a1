/*
 * Runs and describes SQL queries for one connection. query sends the SQL, its optional parameters
 * and its timeout through the Foundry SQL client and hands the returned query id to the caller's
 * callback. It then wraps the results twice: V2RowIterator turns them into driver rows, and
 * FriendlyExceptionResultIterator logs progress and rewraps failures. Closing the returned
 * iterator closes the V2RowIterator. describeQuery goes through the blocking query service
 * instead, sending dialect, parameters and the connection's fallback branch ids, and converts the
 * returned schema to field schemas.
 */
package com.palantir.foundry.sql.driver.statement;

import com.palantir.foundry.sql.api.Parameters;
import com.palantir.foundry.sql.api.QueryId;
import com.palantir.foundry.sql.api.SqlDescribeRequest;
import com.palantir.foundry.sql.api.SqlDialect;
import com.palantir.foundry.sql.api.SqlQuery;
import com.palantir.foundry.sql.api.SqlQueryServiceBlocking;
import com.palantir.foundry.sql.api.TimeoutInMillis;
import com.palantir.foundry.sql.driver.connection.ConnectionDetails;
import com.palantir.foundry.sql.driver.logging.Args;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.foundry.sql.driver.logging.RemoteLogger;
import com.palantir.foundry.sql.driver.results.AutoCloseableIterator;
import com.palantir.foundry.sql.driver.results.DriverRow;
import com.palantir.foundry.sql.driver.schema.SchemaConverter;
import com.palantir.foundry.sql.query.FoundrySqlClient;
import com.palantir.foundry.sql.query.ResultIterator;
import com.palantir.logsafe.UnsafeArg;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.tokens.auth.AuthHeader;
import com.palantir.tracing.Tracer;

/** Query manager which executes queries through the Foundry SQL client. */
public final class DefaultQueryManagerV2 implements QueryManager {

    private static final Logger log = DriverLoggerFactory.getLogger(DefaultQueryManagerV2.class);

    private final ConnectionDetails connection;
    private final SqlQueryServiceBlocking queryService;
    private final FoundrySqlClient foundrySqlClient;
    private final RemoteLogger remoteLogger;

    public DefaultQueryManagerV2(
            ConnectionDetails connection,
            SqlQueryServiceBlocking queryService,
            FoundrySqlClient foundrySqlClient,
            RemoteLogger remoteLogger) {
        this.connection = connection;
        this.queryService = queryService;
        this.foundrySqlClient = foundrySqlClient;
        this.remoteLogger = remoteLogger;
    }

    @Override
    public QueryResult query(
            Supplier<AuthHeader> authHeader, String query, SqlDialect sqlDialect, Parameters inputParameters)
            throws SQLException {
        // Delegates to the full overload with no timeout and a callback that ignores the query id.
        return query(authHeader, query, sqlDialect, inputParameters, Optional.empty(), _queryId -> {});
    }

    @Override
    public QueryResult query(
            Supplier<AuthHeader> _authHeader,
            String query,
            SqlDialect _sqlDialect,
            Parameters inputParameters,
            Optional<TimeoutInMillis> timeout,
            Consumer<QueryId> onQueryId)
            throws SQLException {
        // A null parameter set becomes Optional.empty(), so a query without parameters is sent
        // without a parameters value.
        ResultIterator result =
                foundrySqlClient.execute(SqlQuery.of(query), Optional.ofNullable(inputParameters), timeout);
        // The callback fires as soon as execution returns and before any row is read, so the id is
        // known even if the caller never iterates.
        onQueryId.accept(result.queryId());
        V2RowIterator rowIterator = new V2RowIterator(result);
        // The trace id is captured now, on the calling thread. getBytesRead is passed as a method
        // reference, so the byte count is read only when the wrapper logs completion or an error.
        Iterator<DriverRow> errorHandlingRowIterator = new FriendlyExceptionResultIterator<>(
                rowIterator,
                Tracer.getTraceId(),
                connection,
                result.queryId(),
                remoteLogger,
                result::getBytesRead);
        // Rows are read through the error-handling wrapper, but close goes straight to
        // rowIterator, since the wrapper is a plain Iterator with no close of its own.
        return QueryResult.builder()
                .queryId(result.queryId())
                .columnTypes(result.schema())
                .rowIterator(
                        AutoCloseableIterator.wrap(errorHandlingRowIterator, rowIterator::close))
                .build();
    }

    @Override
    public List<FoundryFieldSchema> describeQuery(
            Supplier<AuthHeader> authHeader,
            String query,
            SqlDialect sqlDialect,
            Parameters inputParameters) {
        log.info(
                "Connection {} - Describing query. Parameters: {} Query: {}",
                Args.connectionId(connection.id()),
                UnsafeArg.of("parameters", inputParameters),
                UnsafeArg.of("query", query));

        // In this class fallbackBranchIds and the dialect are sent only with describe requests;
        // the execute path above builds just a SqlQuery.
        SqlDescribeRequest describeRequest = SqlDescribeRequest.builder()
                .query(SqlQuery.of(query))
                .dialect(sqlDialect)
                .parameters(Optional.ofNullable(inputParameters))
                .fallbackBranchIds(connection.fallbackBranchIds())
                .build();

        // The auth header supplier is called once per describe, at request time.
        return SchemaConverter.INSTANCE.toFriendlySchema(
                queryService.describe(authHeader.get(), describeRequest).getSchema());
    }

    @Override
    public void cancel(Supplier<AuthHeader> _authHeader, QueryId queryId) {
        // Cancellation is only logged; the running query is not stopped.
        log.info(
                "Connection {} - Cancelling query: {}", Args.connectionId(connection.id()), Args.queryId(queryId));
    }
}
