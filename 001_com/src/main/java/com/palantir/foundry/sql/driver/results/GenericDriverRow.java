/*
 * Stores one row's values in an array and answers each DriverRow getter by casting the value at
 * the index. Boxed values are unboxed for the primitive getters. LatitudeDriverRow builds its rows
 * on this class.
 */
package com.palantir.foundry.sql.driver.results;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;

/**
 * A row over values already typed for their columns (Long for LONG, LocalDate for DATE, JSON text
 * for ARRAY/MAP/STRUCT ...); each getter casts the stored value.
 */
public final class GenericDriverRow implements DriverRow {
    private final Object[] values;

    private GenericDriverRow(Object[] values) {
        this.values = values;
    }

    /**
     * Clones the array, so a caller changing its own array afterwards doesn't change the row.
     */
    public static DriverRow of(Object... values) {
        return new GenericDriverRow(values.clone());
    }

    @Override
    public boolean isNullAt(int columnIndex) {
        return values[columnIndex] == null;
    }

    @Override
    public BigDecimal getDecimal(int columnIndex) {
        return (BigDecimal) values[columnIndex];
    }

    @Override
    public long getLong(int columnIndex) {
        // Unboxes the value, so a null throws NullPointerException and an Integer in the slot
        // throws ClassCastException. For example, of(5L).getLong(0) is 5, but of(5).getLong(0)
        // fails. An index past the end throws ArrayIndexOutOfBoundsException.
        return (Long) values[columnIndex];
    }

    @Override
    public byte[] getBinary(int columnIndex) {
        return (byte[]) values[columnIndex];
    }

    @Override
    public boolean getBoolean(int columnIndex) {
        return (Boolean) values[columnIndex];
    }

    @Override
    public byte getByte(int columnIndex) {
        return (Byte) values[columnIndex];
    }

    @Override
    public double getDouble(int columnIndex) {
        return (Double) values[columnIndex];
    }

    @Override
    public float getFloat(int columnIndex) {
        return (Float) values[columnIndex];
    }

    @Override
    public int getInteger(int columnIndex) {
        return (Integer) values[columnIndex];
    }

    @Override
    public short getShort(int columnIndex) {
        return (Short) values[columnIndex];
    }

    @Override
    public String getString(int columnIndex) {
        return (String) values[columnIndex];
    }

    @Override
    public LocalDate getDate(int columnIndex) {
        return (LocalDate) values[columnIndex];
    }

    @Override
    public Instant getTimestamp(int columnIndex) {
        return (Instant) values[columnIndex];
    }

    @Override
    public String getArray(int columnIndex) {
        return (String) values[columnIndex];
    }

    @Override
    public String getMap(int columnIndex) {
        return (String) values[columnIndex];
    }

    @Override
    public String getStruct(int columnIndex) {
        return (String) values[columnIndex];
    }

    @Override
    public String toString() {
        // deepToString prints byte[] values as their bytes rather than as an array identity.
        return "GenericDriverRow" + Arrays.deepToString(values);
    }
}
