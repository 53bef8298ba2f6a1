/*
 * Converts one contour row eagerly into a GenericDriverRow and answers every getter from that
 * copy. The constructor walks the friendly schema, runs each value through convert by its field
 * type, and stores the results; the getters only delegate.
 */
package com.palantir.foundry.sql.driver.results;

import com.palantir.contour.ipc.LatitudeRow;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.schemas.api.types.FoundryFieldType;
import com.palantir.foundry.sql.driver.schema.TimezoneConverter;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

/**
 * A V1 result row. The values are copied out of the contour row when the row is made, since an
 * Arrow-backed row reads vectors that the next batch overwrites. Each value is typed by the
 * friendly schema: arrays, maps, structs and any non-text value of a STRING column become JSON
 * text; timestamps pass through the time-zone converter.
 */
public final class LatitudeDriverRow implements DriverRow {
    /**
     * Holds the converted copy. Every getter and toString delegate to it, so the casting and null
     * rules are those of GenericDriverRow.
     */
    private final DriverRow values;

    public LatitudeDriverRow(List<FoundryFieldSchema> friendlySchema, LatitudeRow row, TimezoneConverter converter) {
        // Sized from the schema, so the schema decides the column count, and row.get is called for
        // indexes 0 to size-1.
        Object[] copy = new Object[friendlySchema.size()];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = convert(friendlySchema.get(i).getType(), row.get(i), converter);
        }
        this.values = GenericDriverRow.of(copy);
    }

    private static Object convert(FoundryFieldType type, Object value, TimezoneConverter converter) {
        // Nulls are returned before any type test, so the converter and the JSON rendering never
        // see them and isNullAt stays true.
        if (value == null) {
            return null;
        }
        if (type.equals(FoundryFieldType.TIMESTAMP)) {
            // A TIMESTAMP value is cast to Instant before conversion, so a value of another type
            // throws ClassCastException here.
            return converter.convert((Instant) value);
        }
        if (type.equals(FoundryFieldType.ARRAY)
                || type.equals(FoundryFieldType.MAP)
                || type.equals(FoundryFieldType.STRUCT)
                || (type.equals(FoundryFieldType.STRING) && !(value instanceof String))) {
            // For example, a STRING column holding the list [a, b] becomes the text ["a","b"],
            // while a String value in a STRING column is kept as it is.
            return JsonValues.toJson(value);
        }
        // Every other type passes unchanged, so its value must already be the Java type that the
        // matching GenericDriverRow getter casts to.
        return value;
    }

    @Override
    public boolean isNullAt(int columnIndex) {
        return values.isNullAt(columnIndex);
    }

    @Override
    public BigDecimal getDecimal(int columnIndex) {
        return values.getDecimal(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return values.getLong(columnIndex);
    }

    @Override
    public byte[] getBinary(int columnIndex) {
        return values.getBinary(columnIndex);
    }

    @Override
    public boolean getBoolean(int columnIndex) {
        return values.getBoolean(columnIndex);
    }

    @Override
    public byte getByte(int columnIndex) {
        return values.getByte(columnIndex);
    }

    @Override
    public double getDouble(int columnIndex) {
        return values.getDouble(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        return values.getFloat(columnIndex);
    }

    @Override
    public int getInteger(int columnIndex) {
        return values.getInteger(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) {
        return values.getShort(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        return values.getString(columnIndex);
    }

    @Override
    public LocalDate getDate(int columnIndex) {
        return values.getDate(columnIndex);
    }

    @Override
    public Instant getTimestamp(int columnIndex) {
        return values.getTimestamp(columnIndex);
    }

    @Override
    public String getArray(int columnIndex) {
        return values.getArray(columnIndex);
    }

    @Override
    public String getMap(int columnIndex) {
        return values.getMap(columnIndex);
    }

    @Override
    public String getStruct(int columnIndex) {
        return values.getStruct(columnIndex);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
