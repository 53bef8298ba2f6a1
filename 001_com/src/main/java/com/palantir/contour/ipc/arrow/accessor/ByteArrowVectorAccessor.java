/*
 * Stores single signed bytes in an Arrow tiny-int vector at the accessor's running write position.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.LatitudeRow;

import org.apache.arrow.vector.TinyIntVector;

public final class ByteArrowVectorAccessor extends ArrowVectorAccessor {

    private final TinyIntVector accessor;

    public ByteArrowVectorAccessor(TinyIntVector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public byte getByte(int rowId) {
        // Reads the raw byte with no null check; callers test isNullAt first, as the array reader
        // does.
        return accessor.get(rowId);
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        accessor.setSafe(getCount(), row.getByte(ordinal));
    }
}
