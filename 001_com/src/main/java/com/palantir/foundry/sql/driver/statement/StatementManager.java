/*
 * Describes the lifecycle of a SQL statement, with every call taking the caller's auth header.
 * Preparing yields a PreparedStatement that can be described, cancelled or closed.
 * PrepareAndExecute yields a RunningStatement whose rows are read through getResults.
 */
package com.palantir.foundry.sql.driver.statement;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.sql.api.Parameters;
import com.palantir.foundry.sql.api.SqlDialect;
import com.palantir.tokens.auth.AuthHeader;

import java.sql.SQLException;
import java.util.List;

public interface StatementManager {

    PreparedStatement prepareStatement(AuthHeader authHeader, String originalSql, SqlDialect sqlDialect)
            throws SQLException;

    List<FoundryFieldSchema> describeStatement(AuthHeader authHeader, PreparedStatement statement) throws SQLException;

    RunningStatement prepareAndExecuteStatement(
            AuthHeader authHeader, String originalSql, SqlDialect sqlDialect, Parameters parameters) throws SQLException;

    /**
     * Needs a RunningStatement, such as one returned by prepareAndExecuteStatement.
     */
    StatementResult getResults(AuthHeader authHeader, RunningStatement statement) throws SQLException;

    /**
     * Cancel and close accept any PreparedStatement, running ones included, and declare no
     * SQLException.
     */
    void cancelStatement(AuthHeader authHeader, PreparedStatement statement);

    void closeStatement(AuthHeader authHeader, PreparedStatement statement);
}
