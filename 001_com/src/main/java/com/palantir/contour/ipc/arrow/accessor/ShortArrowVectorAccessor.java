/*
 * Stores 16-bit integers in an Arrow small-int vector at the accessor's running write position.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.LatitudeRow;

import org.apache.arrow.vector.SmallIntVector;

public final class ShortArrowVectorAccessor extends ArrowVectorAccessor {

    private final SmallIntVector accessor;

    public ShortArrowVectorAccessor(SmallIntVector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public short getShort(int rowId) {
        // Reads the raw short with no null check; callers test isNullAt first, as the array reader
        // does.
        return accessor.get(rowId);
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        accessor.setSafe(getCount(), row.getShort(ordinal));
    }
}
