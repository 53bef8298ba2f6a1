/*
 * Gives the rejecting methods of PreparedStatement default bodies, so a statement class that
 * implements this interface only writes the methods it does support. Every default here builds its
 * exception through one private helper, and an implementing class that overrides one of them
 * replaces the rejection with its own behaviour.
 */
package com.palantir.foundry.sql.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;

/**
 * The parts of {@link PreparedStatement} the driver does not support: updates, batches, streams, LOBs and the other
 * value kinds the server cannot take as parameters. Each throws {@link SQLFeatureNotSupportedException}.
 */
public interface AbstractFoundryJdbcPreparedStatement extends PreparedStatement {

    /**
     * Returns the exception rather than throwing it, so each caller writes throw unsupported(...);
     * that lets executeUpdate, which must yield an int, end in a throw with no return statement.
     */
    private static SQLFeatureNotSupportedException unsupported(String what) {
        // For example, unsupported("Batches") yields the message "Batches is not supported".
        return new SQLFeatureNotSupportedException(what + " is not supported");
    }

    /**
     * Only the no-argument executeUpdate of PreparedStatement is rejected here; the
     * executeUpdate(String...) overloads inherited from Statement have no default in this
     * interface.
     */
    @Override default int executeUpdate() throws SQLException { throw unsupported("executeUpdate"); }
    /**
     * Likewise only the no-argument addBatch is covered, while Statement.addBatch(String) is not
     * defaulted here.
     */
    @Override default void addBatch() throws SQLException { throw unsupported("Batches"); }
    /**
     * Only the three-argument setNull with a type name is rejected; the two-argument setNull(int,
     * int) has no default here, so plain nulls are left to the implementing class.
     */
    @Override default void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { throw unsupported("Null parameters"); }
    /**
     * The twelve stream overloads that follow (ASCII, Unicode, binary, character and national
     * character, with an int, a long or no length) all give the same message, "Stream parameters
     * is not supported".
     */
    @Override default void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported("Stream parameters"); }
    @Override default void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported("Stream parameters"); }
    @Override default void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw unsupported("Stream parameters"); }
    @Override @Deprecated default void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported("Stream parameters"); }
    @Override default void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported("Stream parameters"); }
    @Override default void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported("Stream parameters"); }
    @Override default void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { throw unsupported("Stream parameters"); }
    @Override default void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { throw unsupported("Stream parameters"); }
    @Override default void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported("Stream parameters"); }
    @Override default void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw unsupported("Stream parameters"); }
    @Override default void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { throw unsupported("Stream parameters"); }
    @Override default void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { throw unsupported("Stream parameters"); }
    @Override default void setRef(int parameterIndex, Ref x) throws SQLException { throw unsupported("Ref parameters"); }
    @Override default void setBlob(int parameterIndex, Blob x) throws SQLException { throw unsupported("Blob parameters"); }
    /**
     * The stream and Reader forms of setBlob, setClob and setNClob reuse the message of the object
     * forms, so the error does not tell a stream from a LOB object.
     */
    @Override default void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { throw unsupported("Blob parameters"); }
    @Override default void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { throw unsupported("Blob parameters"); }
    @Override default void setClob(int parameterIndex, Clob x) throws SQLException { throw unsupported("Clob parameters"); }
    @Override default void setClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported("Clob parameters"); }
    @Override default void setClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported("Clob parameters"); }
    @Override default void setNClob(int parameterIndex, NClob value) throws SQLException { throw unsupported("NClob parameters"); }
    @Override default void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported("NClob parameters"); }
    @Override default void setNClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported("NClob parameters"); }
    /**
     * Array, URL, RowId, national string and SQLXML values are rejected as well, each with its own
     * label.
     */
    @Override default void setArray(int parameterIndex, Array x) throws SQLException { throw unsupported("Array parameters"); }
    @Override default void setURL(int parameterIndex, URL x) throws SQLException { throw unsupported("URL parameters"); }
    @Override default void setRowId(int parameterIndex, RowId x) throws SQLException { throw unsupported("RowId parameters"); }
    @Override default void setNString(int parameterIndex, String value) throws SQLException { throw unsupported("NString parameters"); }
    /**
     * Typed setters not named in this interface, such as setString or setInt, stay abstract and
     * must come from the implementing class.
     */
    @Override default void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { throw unsupported("SQLXML parameters"); }
}
