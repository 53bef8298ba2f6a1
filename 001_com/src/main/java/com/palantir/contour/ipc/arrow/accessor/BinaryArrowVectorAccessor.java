/*
 * Stores and reads variable-length byte arrays in an Arrow binary vector, one row per position.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.LatitudeRow;

import org.apache.arrow.vector.VarBinaryVector;

public final class BinaryArrowVectorAccessor extends ArrowVectorAccessor {

    private final VarBinaryVector accessor;

    public BinaryArrowVectorAccessor(VarBinaryVector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public byte[] getBinary(int rowId) {
        if (isNullAt(rowId)) {
            return null;
        }
        return accessor.getObject(rowId);
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        byte[] bytes = row.getBinary(ordinal);
        // setSafe grows the vector's buffers when the position or the bytes exceed the current
        // capacity, and the whole array is written starting from index zero.
        accessor.setSafe(getCount(), bytes, 0, bytes.length);
    }
}
