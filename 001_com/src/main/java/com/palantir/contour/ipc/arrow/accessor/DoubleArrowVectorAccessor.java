/*
 * Stores 64-bit floating-point values in an Arrow eight-byte float vector at the running write
 * position.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.LatitudeRow;

import org.apache.arrow.vector.Float8Vector;

public final class DoubleArrowVectorAccessor extends ArrowVectorAccessor {

    private final Float8Vector accessor;

    public DoubleArrowVectorAccessor(Float8Vector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public double getDouble(int rowId) {
        // No null check here; callers test isNullAt first, as the array reader does.
        return accessor.get(rowId);
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        accessor.setSafe(getCount(), row.getDouble(ordinal));
    }
}
