/*
 * Stores 32-bit integers in an Arrow int vector at the accessor's running write position.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.LatitudeRow;

import org.apache.arrow.vector.IntVector;

public final class IntegerArrowVectorAccessor extends ArrowVectorAccessor {

    private final IntVector accessor;

    public IntegerArrowVectorAccessor(IntVector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public int getInteger(int rowId) {
        // Reads the raw int with no null check; callers test isNullAt first, as the array reader
        // does.
        return accessor.get(rowId);
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        accessor.setSafe(getCount(), row.getInteger(ordinal));
    }
}
