/*
 * Stores 64-bit integers in an Arrow big-int vector at the accessor's running write position.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.LatitudeRow;

import org.apache.arrow.vector.BigIntVector;

public final class LongArrowVectorAccessor extends ArrowVectorAccessor {

    private final BigIntVector accessor;

    public LongArrowVectorAccessor(BigIntVector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public long getLong(int rowId) {
        // Reads the raw long with no null check; callers test isNullAt first, as the array reader
        // does.
        return accessor.get(rowId);
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        accessor.setSafe(getCount(), row.getLong(ordinal));
    }
}
