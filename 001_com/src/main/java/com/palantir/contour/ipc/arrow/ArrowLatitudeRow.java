/*
 * Exposes one row of Arrow column vectors through the LatitudeRow getters. The row keeps the
 * column accessors and a single fixed row index. Each typed getter picks the accessor by ordinal
 * and asks it for the value at that index. Struct cells come back as further rows of the same kind
 * over the struct's child accessors.
 */
package com.palantir.contour.ipc.arrow;

import com.palantir.contour.ipc.LatitudeRow;
import com.palantir.contour.ipc.LatitudeStruct;
import com.palantir.contour.ipc.arrow.accessor.ArrowVectorAccessor;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * One row of the loaded batch: each getter reads the column's accessor at this row's index. The
 * values change when the next batch is loaded into the same vectors.
 */
public final class ArrowLatitudeRow extends LatitudeRow {
    /**
     * A getter's ordinal indexes this array directly, so the schema handed to the superclass must
     * list its entries in the same order as these accessors; an ordinal outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private final ArrowVectorAccessor[] columns;
    /**
     * The same index is used for every column, so all vectors of the batch must line up by row
     * position.
     */
    private final int rowId;

    public ArrowLatitudeRow(ArrowVectorAccessor[] columns, int rowId) {
        // Derives the schema from each accessor's getType in array order, so accessors [string,
        // timestamp] give a schema of [string type, timestamp type], matching ordinals 0 and 1.
        this(Arrays.stream(columns).map(ArrowVectorAccessor::getType).collect(Collectors.toList()), columns, rowId);
    }

    /**
     * With a schema of its own, e.g. the named fields of a struct.
     */
    public ArrowLatitudeRow(List<FoundryFieldSchema> schema, ArrowVectorAccessor[] columns, int rowId) {
        super(schema);
        this.columns = columns;
        this.rowId = rowId;
    }

    @Override
    public boolean isNullAt(int ordinal) {
        // Primitive getters such as getInteger or getLong return types that cannot hold null, so
        // this check is the only way to tell a null cell from a value.
        return columns[ordinal].isNullAt(rowId);
    }

    @Override
    public byte[] getBinary(int ordinal) {
        return columns[ordinal].getBinary(rowId);
    }

    @Override
    public boolean getBoolean(int ordinal) {
        return columns[ordinal].getBoolean(rowId);
    }

    @Override
    public byte getByte(int ordinal) {
        return columns[ordinal].getByte(rowId);
    }

    @Override
    public LocalDate getDate(int ordinal) {
        return columns[ordinal].getDate(rowId);
    }

    @Override
    public BigDecimal getDecimal(int ordinal) {
        return columns[ordinal].getDecimal(rowId);
    }

    @Override
    public double getDouble(int ordinal) {
        return columns[ordinal].getDouble(rowId);
    }

    @Override
    public float getFloat(int ordinal) {
        return columns[ordinal].getFloat(rowId);
    }

    @Override
    public int getInteger(int ordinal) {
        return columns[ordinal].getInteger(rowId);
    }

    @Override
    public long getLong(int ordinal) {
        return columns[ordinal].getLong(rowId);
    }

    @Override
    public short getShort(int ordinal) {
        return columns[ordinal].getShort(rowId);
    }

    @Override
    public String getString(int ordinal) {
        return columns[ordinal].getString(rowId);
    }

    @Override
    public Instant getTimestamp(int ordinal) {
        return columns[ordinal].getTimestamp(rowId);
    }

    @Override
    public List<Object> getArray(int ordinal) {
        return columns[ordinal].getArray(rowId);
    }

    @Override
    public Map<Object, Object> getMap(int ordinal) {
        return columns[ordinal].getMap(rowId);
    }

    @Override
    public LatitudeStruct getStruct(int ordinal) {
        // Returns the struct as a row over the struct accessor's children at this same row index.
        return columns[ordinal].getStruct(rowId);
    }

    /**
     * Arrow carries no user-defined types.
     */
    @Override
    public Object getUdt(int ordinal) {
        throw new UnsupportedOperationException("User-defined types are not supported in Arrow results");
    }
}
