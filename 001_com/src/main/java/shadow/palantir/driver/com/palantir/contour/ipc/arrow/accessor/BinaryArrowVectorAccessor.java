/*
 * Stores and reads variable-length byte values in a VarBinaryVector. Writes go to slot getCount(),
 * and reads return null for null slots.
 */
package shadow.palantir.driver.com.palantir.contour.ipc.arrow.accessor;

import shadow.palantir.driver.com.palantir.contour.ipc.LatitudeRow;
import org.apache.arrow.vector.VarBinaryVector;

public final class BinaryArrowVectorAccessor extends ArrowVectorAccessor {
    private final VarBinaryVector accessor;

    public BinaryArrowVectorAccessor(VarBinaryVector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public byte[] getBinary(int rowId) {
        // The null check comes first, so a null slot returns null instead of reading the vector.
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
        // setSafe grows the data and offset buffers when needed, so the whole byte array is stored
        // regardless of the current capacity.
        accessor.setSafe(getCount(), bytes, 0, bytes.length);
    }
}
