/*
 * Stores and reads single bytes in a TinyIntVector, writing each value at slot getCount().
 */
package shadow.palantir.driver.com.palantir.contour.ipc.arrow.accessor;

import shadow.palantir.driver.com.palantir.contour.ipc.LatitudeRow;
import org.apache.arrow.vector.TinyIntVector;

public final class ByteArrowVectorAccessor extends ArrowVectorAccessor {
    private final TinyIntVector accessor;

    public ByteArrowVectorAccessor(TinyIntVector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public byte getByte(int rowId) {
        // Returns the raw stored byte.
        return accessor.get(rowId);
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        // setSafe grows the vector when the slot lies past its capacity.
        accessor.setSafe(getCount(), row.getByte(ordinal));
    }
}
