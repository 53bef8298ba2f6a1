/*
 * Stores decimals in an Arrow decimal vector and returns null for null positions on read.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.LatitudeRow;

import java.math.BigDecimal;

import org.apache.arrow.vector.DecimalVector;

public final class DecimalArrowVectorAccessor extends ArrowVectorAccessor {

    private final DecimalVector accessor;

    public DecimalArrowVectorAccessor(DecimalVector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public BigDecimal getDecimal(int rowId) {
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
        // Arrow rejects a value whose scale differs from the vector's, so values must already
        // carry the field's scale.
        accessor.setSafe(getCount(), row.getDecimal(ordinal));
    }
}
