/*
 * Shared base for JDBC statements that run a SQL string through a StatementManager and expose at
 * most one result set per execution. executeSql closes the previous result set and server
 * statement, then runs the new query with no parameters and fetches its results. It wraps the
 * rows, capped by maxRows when set, in a result set it keeps as current. The current running
 * statement and result set are mutable state read by getResultSet, getMoreResults, cancel and
 * close. After close sets the flag, every method that calls assertNotClosed throws, while cancel,
 * close and isClosed still run.
 */
package com.palantir.foundry.sql.jdbc.base;

import com.palantir.foundry.sql.api.Parameters;
import com.palantir.foundry.sql.api.SqlDialect;
import com.palantir.foundry.sql.driver.results.DriverRow;
import com.palantir.foundry.sql.driver.statement.RunningStatement;
import com.palantir.foundry.sql.driver.statement.StatementManager;
import com.palantir.foundry.sql.driver.statement.StatementResult;
import com.palantir.foundry.sql.jdbc.results.FoundryJdbcResultSet;
import com.palantir.logsafe.SafeArg;
import com.palantir.tokens.auth.AuthHeader;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.collect.Iterators;

/**
 * This class provides default implementation, if it can be shared between Statement and PreparedStatement.
 */
public abstract class AbstractFoundryJdbcCommonStatement extends AbstractFoundryJdbcStatement {
    private static final Logger log = LoggerFactory.getLogger(AbstractFoundryJdbcCommonStatement.class);

    private final AuthHeader authHeader;
    private final Connection connection;
    private final StatementManager statementManager;
    /**
     * Holds the statement from the latest executeSql call; cancel and close act on it.
     */
    private Optional<RunningStatement> currentStatement = Optional.empty();
    /**
     * The result set from the latest executeSql, returned by getResultSet until the next execution
     * replaces it.
     */
    private Optional<ResultSet> currentResultSet = Optional.empty();
    private boolean closed = false;
    /**
     * Zero means no row limit; setMaxRows rejects negative values, so this never goes below zero.
     */
    private int maxRows = 0;

    protected AbstractFoundryJdbcCommonStatement(
            AuthHeader authHeader, Connection connection, StatementManager statementManager) {
        this.authHeader = authHeader;
        this.connection = connection;
        this.statementManager = statementManager;
    }

    /**
     * Submit `sql` query to Foundry. This is for internal, non-parametrised implementations.
     */
    protected ResultSet executeSql(String sql, SqlDialect sqlDialect) throws SQLException {
        assertNotClosed();
        log.info("Executing query");
        // The previous result set is closed before re-executing, as JDBC expects when a statement
        // is reused.
        if (currentResultSet.isPresent()) {
            currentResultSet.get().close();
        }
        if (currentStatement.isPresent()) {
            statementManager.closeStatement(authHeader, currentStatement.get());
            // Clearing the field before preparing the new statement means that if
            // prepareAndExecuteStatement throws, cancel and close do not act on the statement just
            // closed.
            currentStatement = Optional.empty();
        }
        // An empty unnamed parameter list is sent because this path takes only the SQL text.
        currentStatement = Optional.of(statementManager.prepareAndExecuteStatement(
                authHeader, sql, sqlDialect, Parameters.unnamedParameterValues(Collections.emptyList())));
        StatementResult results = statementManager.getResults(authHeader, currentStatement.get());
        log.info("Got results. Row count: {}", SafeArg.of("rowCount", results.rowCount()));
        Iterator<DriverRow> rows = results.rowIterator();
        // If maxRows is lower than the number of rows in the ResultSet the exceeding rows will be ignored.
        rows = getMaxRows() <= 0 ? rows : Iterators.limit(rows, getMaxRows());
        currentResultSet = Optional.of(FoundryJdbcResultSet.of(this, results.columnTypes(), rows));
        return currentResultSet.get();
    }

    @Override
    public final ResultSet getResultSet() throws SQLException {
        assertNotClosed();
        // Returns null, as JDBC specifies, when nothing has been executed yet.
        return currentResultSet.orElse(null);
    }

    @Override
    public final boolean getMoreResults() throws SQLException {
        assertNotClosed();
        // close the current result set to conform to the specification
        if (currentResultSet.isPresent()) {
            currentResultSet.get().close();
        }
        // Each execution produces exactly one result set, so there is never a next one to move to.
        return false;
    }

    @Override
    public final boolean getMoreResults(final int current) throws SQLException {
        assertNotClosed();
        // KEEP_CURRENT_RESULT leaves the current result set open; both close options close it,
        // since it is the only open result.
        if ((current == Statement.CLOSE_CURRENT_RESULT || current == Statement.CLOSE_ALL_RESULTS)
                && currentResultSet.isPresent()) {
            currentResultSet.get().close();
        }
        return false;
    }

    @Override
    public final int getMaxRows() throws SQLException {
        assertNotClosed();
        return maxRows;
    }

    @Override
    public final void setMaxRows(int max) throws SQLException {
        assertNotClosed();
        if (max < 0) {
            throw new SQLException("Max rows should be greater than or equal to 0");
        }
        maxRows = max;
    }

    @Override
    public final Connection getConnection() throws SQLException {
        assertNotClosed();
        return connection;
    }

    @Override
    public final void cancel() {
        // Cancel does not check the closed flag, so it still reaches the last executed statement
        // after close, and it does nothing if nothing has been executed.
        if (currentStatement.isPresent()) {
            log.info("Cancelling statement: {}", SafeArg.of("statementId", currentStatement.get().statementId()));
            statementManager.cancelStatement(authHeader, currentStatement.get());
        }
    }

    @Override
    public final void close() {
        // Setting the flag before releasing the server statement makes assertNotClosed reject
        // further calls even if closeStatement throws.
        closed = true;
        if (currentStatement.isPresent()) {
            log.info("Closing statement: {}", SafeArg.of("statementId", currentStatement.get().statementId()));
            statementManager.closeStatement(authHeader, currentStatement.get());
        }
    }

    @Override
    public final boolean isClosed() {
        return closed;
    }

    protected final void assertNotClosed() throws SQLException {
        if (isClosed()) {
            throw new SQLException("Statement is closed.");
        }
    }
}
