/*
 * Stores booleans in an Arrow bit vector as 1 for true and 0 for false.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.LatitudeRow;

import org.apache.arrow.vector.BitVector;

public final class BooleanArrowVectorAccessor extends ArrowVectorAccessor {

    private final BitVector accessor;

    public BooleanArrowVectorAccessor(BitVector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public boolean getBoolean(int rowId) {
        // Any stored value other than 1 reads as false. There is no null check here, so callers
        // test isNullAt first, as the array reader does.
        return accessor.get(rowId) == 1;
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        accessor.setSafe(getCount(), row.getBoolean(ordinal) ? 1 : 0);
    }
}
