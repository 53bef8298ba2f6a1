/*
 * Reads and writes string cells of a VarCharVector as UTF-8 bytes. A null slot reads back as null,
 * and each write goes to the slot numbered by getCount().
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.LatitudeRow;

import java.nio.charset.StandardCharsets;

import org.apache.arrow.vector.VarCharVector;

public final class StringArrowVectorAccessor extends ArrowVectorAccessor {

    private final VarCharVector accessor;

    public StringArrowVectorAccessor(VarCharVector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public String getString(int rowId) {
        if (isNullAt(rowId)) {
            return null;
        }

        return new String(accessor.get(rowId), StandardCharsets.UTF_8);
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        // UTF-8 on both the write and read paths lets a value round-trip unchanged, and setSafe
        // grows the vector's buffers when the slot or bytes exceed the current capacity.
        accessor.setSafe(getCount(), row.getString(ordinal).getBytes(StandardCharsets.UTF_8));
    }
}
