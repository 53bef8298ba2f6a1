/*
 * Stores 32-bit floating-point values in an Arrow four-byte float vector at the running write
 * position.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.LatitudeRow;

import org.apache.arrow.vector.Float4Vector;

public final class FloatArrowVectorAccessor extends ArrowVectorAccessor {

    private final Float4Vector accessor;

    public FloatArrowVectorAccessor(Float4Vector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public float getFloat(int rowId) {
        // Reads the raw float with no null check; callers test isNullAt first, as the array reader
        // does.
        return accessor.get(rowId);
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        accessor.setSafe(getCount(), row.getFloat(ordinal));
    }
}
