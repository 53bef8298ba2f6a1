/*
 * Implements a plain JDBC statement that runs caller-supplied SQL with no bound parameters,
 * passing it to the base statement's executeSql together with the dialect fixed at construction.
 */
package com.palantir.foundry.sql.jdbc;

import com.palantir.foundry.sql.api.Parameters;
import com.palantir.foundry.sql.api.SqlDialect;
import com.palantir.foundry.sql.driver.statement.QueryManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.function.Supplier;

import com.palantir.tokens.auth.AuthHeader;

final class FoundryJdbcStatement extends FoundryJdbcBaseStatement {
    private final SqlDialect sqlDialect;

    FoundryJdbcStatement(
            Supplier<AuthHeader> authHeader, Connection connection, QueryManager queryManager, SqlDialect sqlDialect) {
        super(authHeader, connection, queryManager);
        this.sqlDialect = sqlDialect;
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        // An empty unnamed parameter list is always sent, because this statement type offers no
        // way to bind values.
        return executeSql(sql, sqlDialect, Parameters.unnamedParameterValues(Collections.emptyList()));
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        executeQuery(sql);
        // Every statement is treated as producing a result set.
        return true;
    }
}
