package com.palantir.foundry.sql.driver.results;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;

/**
 * One result row as the JDBC layer reads it. Columns are zero-indexed; a getter is only called on a
 * column whose isNullAt is false. Arrays, maps and structs are handed out as JSON text.
 */
public interface DriverRow {
    boolean isNullAt(int columnIndex);

    BigDecimal getDecimal(int columnIndex);

    long getLong(int columnIndex);

    byte[] getBinary(int columnIndex);

    boolean getBoolean(int columnIndex);

    byte getByte(int columnIndex);

    double getDouble(int columnIndex);

    float getFloat(int columnIndex);

    int getInteger(int columnIndex);

    short getShort(int columnIndex);

    String getString(int columnIndex);

    LocalDate getDate(int columnIndex);

    Instant getTimestamp(int columnIndex);

    String getArray(int columnIndex);

    String getMap(int columnIndex);

    String getStruct(int columnIndex);
}
