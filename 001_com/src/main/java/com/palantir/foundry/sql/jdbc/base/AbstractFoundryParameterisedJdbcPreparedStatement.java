/*
 * Implements the JDBC PreparedStatement setters by turning each value into a string form and
 * passing it to setParameter. setObject picks the typed setter from the value's runtime class, and
 * each typed setter builds the string. Numbers use their toString, BigDecimal uses plain notation,
 * bytes become 0x-prefixed upper-case hex and strings are wrapped in double quotes. Dates and
 * times use their toString, and null becomes NULL. setParameter checks the closed state and then
 * throws SQLFeatureNotSupportedException, as do the index check and the overloads that take a
 * target SQL type or a Calendar.
 */
package com.palantir.foundry.sql.jdbc.base;

import com.palantir.foundry.sql.driver.statement.StatementManager;
import com.palantir.foundry.sql.jdbc.utils.EmptyParameterMetadata;
import com.palantir.tokens.auth.AuthHeader;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Every parameter method here is final, so subclasses cannot change how values are formatted or
 * rejected.
 */
public abstract class AbstractFoundryParameterisedJdbcPreparedStatement
        extends AbstractFoundryJdbcPreparedStatement {

    /**
     * Keyed by parameter index and emptied by clearParameters.
     */
    private final Map<Integer, Object> parameters = new HashMap<>();

    protected AbstractFoundryParameterisedJdbcPreparedStatement(
            AuthHeader authHeader, Connection connection, StatementManager statementManager) {
        super(authHeader, connection, statementManager);
    }

    @Override
    public final ParameterMetaData getParameterMetaData() throws SQLException {
        // Returns a new empty metadata object on every call and, unlike the setters, does not
        // check whether the statement is closed.
        return new EmptyParameterMetadata();
    }

    /*
     * Dispatches on the Java type of the value directly to the matching typed setter,
     * instead of converting through the JDBC types in java.sql.Types.
     */
    @Override
    public final void setObject(final int parameterIndex, final Object value) throws SQLException {
        // Checking the closed state first means a closed statement reports that before any index
        // or type problem.
        assertNotClosed();
        checkParameterIndexInBounds(parameterIndex);
        // A null value has no class to dispatch on, so it goes to setNull with Types.OTHER.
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
    public final void setObject(int parameterIndex, Object value, int targetSqlType) throws SQLException {
        assertNotClosed();
        // Only the class-based setObject dispatches; a call giving a target SQL type is rejected
        // once the closed check passes.
        throw new SQLFeatureNotSupportedException("Currently unimplemented.");
    }

    @Override
    public final void setObject(int parameterIndex, Object value, int targetSqlType, int scaleOrLength)
            throws SQLException {
        assertNotClosed();
        throw new SQLFeatureNotSupportedException("Currently unimplemented.");
    }

    @Override
    public final void setBigDecimal(int parameterIndex, BigDecimal value) throws SQLException {
        // toPlainString avoids exponent notation: a BigDecimal of 1E+3 becomes 1000.
        setParameter(parameterIndex, value.toPlainString());
    }

    @Override
    public final void setBoolean(int parameterIndex, boolean value) throws SQLException {
        setParameter(parameterIndex, Boolean.toString(value));
    }

    @Override
    public final void setByte(int parameterIndex, byte value) throws SQLException {
        // Gives two upper-case hex digits; Formatter treats a negative byte as unsigned, so -1
        // becomes 0xFF and 10 becomes 0x0A.
        setParameter(parameterIndex, String.format("0x%02X", value));
    }

    @Override
    public final void setBytes(int parameterIndex, byte[] bytes) throws SQLException {
        // All bytes go into one 0x-prefixed hex literal: {10, -1} becomes 0x0AFF, and an empty
        // array gives just 0x.
        StringBuilder builder = new StringBuilder("0x");
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        setParameter(parameterIndex, builder.toString());
    }

    @Override
    public final void setDate(int parameterIndex, Date value) throws SQLException {
        // java.sql.Date.toString gives the yyyy-mm-dd form in the JVM's default time zone.
        setParameter(parameterIndex, value.toString());
    }

    @Override
    public final void setDate(int parameterIndex, Date value, Calendar cal) throws SQLException {
        // The Calendar overloads are rejected, so no time zone other than the default can be
        // applied to dates, times or timestamps.
        assertNotClosed();
        throw new SQLFeatureNotSupportedException("Currently unimplemented");
    }

    @Override
    public final void setDouble(int parameterIndex, double value) throws SQLException {
        // Double.toString switches to exponent form for large or small magnitudes, for example
        // 1.0E10 for ten billion.
        setParameter(parameterIndex, Double.toString(value));
    }

    @Override
    public final void setFloat(int parameterIndex, float value) throws SQLException {
        setParameter(parameterIndex, Float.toString(value));
    }

    @Override
    public final void setInt(int parameterIndex, int value) throws SQLException {
        setParameter(parameterIndex, Integer.toString(value));
    }

    @Override
    public final void setLong(int parameterIndex, long value) throws SQLException {
        setParameter(parameterIndex, Long.toString(value));
    }

    @Override
    public final void setNull(int parameterIndex, int sqlType) throws SQLException {
        // The sqlType argument is ignored; every null is formatted as the literal NULL.
        setParameter(parameterIndex, "NULL");
    }

    @Override
    public final void setShort(int parameterIndex, short value) throws SQLException {
        setParameter(parameterIndex, Short.toString(value));
    }

    @Override
    public final void setString(int parameterIndex, String value) throws SQLException {
        // Wraps the text in double quotes, so abc becomes "abc" including the quotes.
        setParameter(parameterIndex, "\"" + value + "\"");
    }

    @Override
    public final void setTime(int parameterIndex, Time value) throws SQLException {
        // Time.toString gives the hh:mm:ss form in the default time zone.
        setParameter(parameterIndex, value.toString());
    }

    @Override
    public final void setTime(int parameterIndex, Time value, Calendar cal) throws SQLException {
        assertNotClosed();
        throw new SQLFeatureNotSupportedException("Not currently implemented");
    }

    @Override
    public final void setTimestamp(int parameterIndex, Timestamp value) throws SQLException {
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss followed by fractional seconds, in the
        // default time zone.
        setParameter(parameterIndex, value.toString());
    }

    @Override
    public final void setTimestamp(int parameterIndex, Timestamp value, Calendar cal) throws SQLException {
        assertNotClosed();
        throw new SQLFeatureNotSupportedException("Not currently implemented");
    }

    @Override
    public final void clearParameters() throws SQLException {
        assertNotClosed();
        // Clears only local state; nothing is sent to the StatementManager.
        parameters.clear();
    }

    private void setParameter(int parameterIndex, String param) throws SQLException {
        // The closed check comes first so a closed statement reports that state rather than the
        // unsupported-feature error.
        assertNotClosed();
        throw new SQLFeatureNotSupportedException("Parameters are not supported");
    }

    private void checkParameterIndexInBounds(int index) throws SQLException {
        throw new SQLFeatureNotSupportedException("Parameters are not supported");
    }
}
