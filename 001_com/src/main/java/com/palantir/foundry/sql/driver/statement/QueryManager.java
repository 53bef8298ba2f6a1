package com.palantir.foundry.sql.driver.statement;

import com.palantir.foundry.sql.api.Parameters;
import com.palantir.foundry.sql.api.QueryId;
import com.palantir.foundry.sql.api.SqlDialect;
import com.palantir.foundry.sql.api.TimeoutInMillis;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.tokens.auth.AuthHeader;

/** Runs, describes and cancels queries for one connection. */
public interface QueryManager {
    QueryResult query(Supplier<AuthHeader> authHeader, String query, SqlDialect sqlDialect, Parameters parameters)
            throws SQLException;

    /**
     * Like {@link #query}, asks the server to stop the query after {@code timeout} where one is given, and tells
     * {@code onQueryId} the query's id as soon as the server gave one, so that a query still running can be
     * cancelled from another thread.
     */
    QueryResult query(
            Supplier<AuthHeader> authHeader,
            String query,
            SqlDialect sqlDialect,
            Parameters parameters,
            Optional<TimeoutInMillis> timeout,
            Consumer<QueryId> onQueryId)
            throws SQLException;

    List<FoundryFieldSchema> describeQuery(
            Supplier<AuthHeader> authHeader, String query, SqlDialect sqlDialect, Parameters parameters);

    void cancel(Supplier<AuthHeader> authHeader, QueryId queryId);
}
