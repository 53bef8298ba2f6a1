package com.palantir.foundry.sql.driver.statement;

import com.palantir.foundry.sql.api.Parameters;
import com.palantir.foundry.sql.api.QueryId;
import com.palantir.foundry.sql.api.SqlDialect;

import java.sql.SQLException;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.tokens.auth.AuthHeader;

/** Runs, describes and cancels queries for one connection. */
public interface QueryManager {
    QueryResult query(Supplier<AuthHeader> authHeader, String query, SqlDialect sqlDialect, Parameters parameters)
            throws SQLException;

    /**
     * Like {@link #query}, and tells {@code onQueryId} the query's id as soon as the server gave one, so that a
     * query still running can be cancelled from another thread.
     */
    default QueryResult query(
            Supplier<AuthHeader> authHeader,
            String query,
            SqlDialect sqlDialect,
            Parameters parameters,
            Consumer<QueryId> onQueryId)
            throws SQLException {
        return query(authHeader, query, sqlDialect, parameters);
    }

    List<FoundryFieldSchema> describeQuery(
            Supplier<AuthHeader> authHeader, String query, SqlDialect sqlDialect, Parameters parameters);

    void cancel(Supplier<AuthHeader> authHeader, QueryId queryId);
}
