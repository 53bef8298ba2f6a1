/*
 * Implements a JDBC prepared statement whose SQL is parsed once into a ParameterizedQuery, with
 * one parameter slot per unique placeholder. Most typed setters convert their value into a
 * ParameterValue and store it through setParameter, which checks the 1-based JDBC index and writes
 * slot index-1; several setters throw SQLFeatureNotSupportedException instead. Executing or
 * describing requires every slot to be filled, and then passes the SQL, the dialect and the
 * collected unnamed parameters to the base statement's executeSql or describeSql. Result metadata
 * from a describe is cached until a parameter is set or cleared.
 */
package com.palantir.foundry.sql.jdbc;

import com.palantir.foundry.sql.api.ParameterValue;
import com.palantir.foundry.sql.api.Parameters;
import com.palantir.foundry.sql.api.SqlDialect;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.foundry.sql.driver.statement.ParameterizedQuery;
import com.palantir.foundry.sql.driver.statement.QueryManager;
import com.palantir.foundry.sql.jdbc.base.AbstractFoundryJdbcPreparedStatement;
import com.palantir.foundry.sql.jdbc.utils.EmptyParameterMetadata;
import com.palantir.logsafe.SafeArg;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;

import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.tokens.auth.AuthHeader;

final class FoundryJdbcPreparedStatement extends FoundryJdbcBaseStatement
        implements AbstractFoundryJdbcPreparedStatement {
    private static final Logger log = DriverLoggerFactory.getLogger(FoundryJdbcPreparedStatement.class);

    private final ParameterizedQuery parameterizedQuery;
    private final SqlDialect sqlDialect;

    // Parameters are zero indexed
    private final List<ParameterValue> parameters;
    /**
     * Holds metadata from describeSql so repeated getMetaData calls before execution don't
     * describe the query again; empty means not yet described, or invalidated by a parameter
     * change.
     */
    private Optional<ResultSetMetaData> currentResultSetMetadata = Optional.empty();

    FoundryJdbcPreparedStatement(
            Supplier<AuthHeader> authHeader,
            Connection connection,
            String sqlQuery,
            SqlDialect sqlDialect,
            QueryManager queryManager)
            throws SQLException {
        super(authHeader, connection, queryManager);
        this.parameterizedQuery = ParameterizedQuery.of(sqlQuery);
        // Each slot starts as null, meaning unset, and the list size stays equal to
        // numUniqueParams because setters and clearParameters replace elements rather than adding
        // or removing them. Example: a query with three unique placeholders starts as [null, null,
        // null].
        this.parameters = new ArrayList<>(Collections.nCopies(parameterizedQuery.numUniqueParams(), null));
        this.sqlDialect = sqlDialect;
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        // Throws before anything is sent if any slot is still null.
        Parameters params = getParameters();
        return executeSql(parameterizedQuery.sql(), sqlDialect, params);
    }

    @Override
    public boolean execute() throws SQLException {
        executeQuery();
        // Every statement is treated as producing a result set.
        return true;
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        assertNotClosed();
        // Metadata from an executed result set takes priority over the cached describe result.
        if (getResultSet() != null) {
            // Return result metadata from executing query if that exists
            return getResultSet().getMetaData();
        } else if (currentResultSetMetadata.isPresent()) {
            log.debug("Using cached result set metadata");
            return currentResultSetMetadata.get();
        } else {
            // This path never throws: missing parameters, or any exception from describeSql,
            // produce null, which JDBC allows when metadata is not available.
            try {
                Optional<Parameters> maybeParams = maybeGetParameters();
                if (maybeParams.isEmpty()) {
                    log.warn("Loading metadata without all parameters set is not supported");
                    return null;
                }
                // The result is cached only on success, so a failed describe is attempted again on
                // the next call.
                currentResultSetMetadata = Optional.of(describeSql(parameterizedQuery.sql(), sqlDialect, maybeParams.get()));
                return currentResultSetMetadata.get();
            } catch (Exception e) {
                log.warn("Error describing query, will return null", e);
                return null;
            }
        }
    }

    @Override
    public ParameterMetaData getParameterMetaData() {
        // Built from the placeholder count alone, independent of which values have been set.
        return new EmptyParameterMetadata(parameterizedQuery.numUniqueParams());
    }

    private Optional<Parameters> maybeGetParameters() {
        // A slot counts as set when it is non-null; since the list length equals the expected
        // count, a match means every slot is filled.
        long numParametersSet = parameters.stream().filter(Objects::nonNull).count();
        int expectedParameterCount = parameterizedQuery.numUniqueParams();
        if (numParametersSet != expectedParameterCount) {
            log.warn(
                    "One or more query parameters have not been set. Expected {}, got {}",
                    SafeArg.of("expectedParameterCount", expectedParameterCount),
                    SafeArg.of("actualParameterCount", numParametersSet));
            return Optional.empty();
        }

        return Optional.of(Parameters.unnamedParameterValues(parameters));
    }

    /**
     * Same completeness check as maybeGetParameters, but for execution, where an incomplete set is
     * an error instead of an empty result. Example: with two placeholders and only index 1 set,
     * this fails with "Expected 2, got 1".
     */
    private Parameters getParameters() throws SQLException {
        long numParametersSet = parameters.stream().filter(Objects::nonNull).count();
        int expectedParameterCount = parameterizedQuery.numUniqueParams();
        if (numParametersSet != expectedParameterCount) {
            throw new SQLException(String.format(
                    Locale.ROOT,
                    "One or more query parameters have not been set. Expected %d, got %d",
                    expectedParameterCount,
                    numParametersSet));
        }

        return Parameters.unnamedParameterValues(parameters);
    }

    @Override
    public void setObject(int parameterIndex, Object value) throws SQLException {
        assertNotClosed();
        checkParameterIndexInBounds(parameterIndex);

        // A null value goes to setNull, which throws SQLFeatureNotSupportedException, so nulls
        // cannot be bound through this method.
        if (value == null) {
            setNull(parameterIndex, Types.OTHER);
        } else if (value instanceof String) {
            setString(parameterIndex, (String) value);
        } else if (value instanceof BigDecimal) {
            setBigDecimal(parameterIndex, (BigDecimal) value);
        } else if (value instanceof Short) {
            setShort(parameterIndex, (Short) value);
        } else if (value instanceof Integer) {
            setInt(parameterIndex, (Integer) value);
        } else if (value instanceof Long) {
            setLong(parameterIndex, (Long) value);
        } else if (value instanceof Float) {
            setFloat(parameterIndex, (Float) value);
        } else if (value instanceof Double) {
            setDouble(parameterIndex, (Double) value);
        } else if (value instanceof byte[]) {
            setBytes(parameterIndex, (byte[]) value);
        } else if (value instanceof Date) {
            setDate(parameterIndex, (Date) value);
        } else if (value instanceof Time) {
            setTime(parameterIndex, (Time) value);
        } else if (value instanceof Timestamp) {
            setTimestamp(parameterIndex, (Timestamp) value);
        } else if (value instanceof Boolean) {
            setBoolean(parameterIndex, (Boolean) value);
        } else if (value instanceof Byte) {
            setByte(parameterIndex, (Byte) value);
        } else if (value instanceof Blob) {
            setBlob(parameterIndex, (Blob) value);
        } else if (value instanceof Clob) {
            setClob(parameterIndex, (Clob) value);
        } else if (value instanceof Array) {
            setArray(parameterIndex, (Array) value);
        } else {
            throw new SQLException(String.format("Unsupported parameter type: %s", value.getClass().getName()));
        }
    }

    @Override
    public void setObject(int parameterIndex, Object value, int targetSqlType) throws SQLException {
        // Both typed setObject overloads reject every call once the statement is confirmed open,
        // whatever targetSqlType is given.
        assertNotClosed();
        throw new SQLFeatureNotSupportedException("Currently unimplemented.");
    }

    @Override
    public void setObject(int parameterIndex, Object value, int targetSqlType, int scaleOrLength) throws SQLException {
        assertNotClosed();
        throw new SQLFeatureNotSupportedException("Currently unimplemented.");
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal value) throws SQLException {
        assertNotClosed();
        setParameter(parameterIndex, ParameterValue.decimal(value));
    }

    @Override
    public void setBoolean(int parameterIndex, boolean value) throws SQLException {
        assertNotClosed();
        setParameter(parameterIndex, ParameterValue.boolean_(value));
    }

    @Override
    public void setByte(int parameterIndex, byte value) throws SQLException {
        assertNotClosed();
        // The byte is widened to short, so setByte and setShort produce the same kind of parameter
        // value.
        setParameter(parameterIndex, ParameterValue.short_(value));
    }

    @Override
    public void setBytes(int parameterIndex, byte[] bytes) throws SQLException {
        assertNotClosed();
        throw new SQLFeatureNotSupportedException("Byte array parameters are currently unimplemented");
    }

    @Override
    public void setDate(int parameterIndex, Date value) throws SQLException {
        assertNotClosed();
        setParameter(parameterIndex, ParameterValue.date(value));
    }

    @Override
    public void setDate(int parameterIndex, Date value, Calendar cal) throws SQLException {
        assertNotClosed();
        throw new SQLFeatureNotSupportedException("Currently unimplemented");
    }

    @Override
    public void setDouble(int parameterIndex, double value) throws SQLException {
        assertNotClosed();
        setParameter(parameterIndex, ParameterValue.double_(value));
    }

    @Override
    public void setFloat(int parameterIndex, float value) throws SQLException {
        assertNotClosed();
        setParameter(parameterIndex, ParameterValue.float_(value));
    }

    @Override
    public void setInt(int parameterIndex, int value) throws SQLException {
        assertNotClosed();
        setParameter(parameterIndex, ParameterValue.integer(value));
    }

    @Override
    public void setLong(int parameterIndex, long value) throws SQLException {
        assertNotClosed();
        // SafeLong only holds values within plus or minus 2^53 - 1, so SafeLong.of throws for
        // longs outside that range.
        setParameter(parameterIndex, ParameterValue.long_(SafeLong.of(value)));
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        assertNotClosed();
        throw new SQLFeatureNotSupportedException("Null parameters are currently unimplemented");
    }

    @Override
    public void setShort(int parameterIndex, short value) throws SQLException {
        assertNotClosed();
        setParameter(parameterIndex, ParameterValue.short_(value));
    }

    @Override
    public void setString(int parameterIndex, String value) throws SQLException {
        assertNotClosed();
        setParameter(parameterIndex, ParameterValue.string(value));
    }

    @Override
    public void setTime(int parameterIndex, Time value) throws SQLException {
        assertNotClosed();
        throw new SQLFeatureNotSupportedException("Time parameters are not currently implemented");
    }

    @Override
    public void setTime(int parameterIndex, Time value, Calendar cal) throws SQLException {
        assertNotClosed();
        throw new SQLFeatureNotSupportedException("Time parameters are not currently implemented");
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp value) throws SQLException {
        assertNotClosed();
        setParameter(parameterIndex, ParameterValue.timestamp(value));
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp value, Calendar cal) throws SQLException {
        assertNotClosed();
        throw new SQLFeatureNotSupportedException(
                "Setting Timestamp parameter with Calendar is not currently implemented");
    }

    @Override
    public void clearParameters() throws SQLException {
        assertNotClosed();
        // Keep one slot per parameter so that parameters can be set again
        Collections.fill(parameters, null);
        // Cached metadata is dropped too, since it was described with the old values.
        currentResultSetMetadata = Optional.empty();
    }

    /**
     * Every successful setter ends here; the closed check repeats the caller's, and the cache is
     * cleared because describe results were computed with the previous values.
     */
    private void setParameter(int parameterIndex, ParameterValue param) throws SQLException {
        assertNotClosed();
        checkParameterIndexInBounds(parameterIndex);
        // Example: JDBC index 1 maps to list slot 0; with two placeholders, index 2 writes slot 1
        // and index 3 has already been rejected by the bounds check.
        parameters.set(parameterIndex - 1, param);
        currentResultSetMetadata = Optional.empty();
    }

    // Checks whether the parameter index is within bounds. Note that parameterIndex is 1-indexed
    private void checkParameterIndexInBounds(int index) throws SQLException {
        int parameterCount = parameterizedQuery.numUniqueParams();
        // Zero and negative indexes are rejected as well as values above the count; for a query
        // with no placeholders every index fails.
        if (index < 1 || index > parameterCount) {
            throw new SQLException(String.format(
                    Locale.ROOT,
                    "Parameter index (%d) is out of bounds of parameter count (%d)",
                    index,
                    parameterCount));
        }
    }
}
