/*
 * Stores and reads 64-bit longs in a BigIntVector, writing each value at slot getCount().
 */
package shadow.palantir.driver.com.palantir.contour.ipc.arrow.accessor;

import shadow.palantir.driver.com.palantir.contour.ipc.LatitudeRow;
import org.apache.arrow.vector.BigIntVector;

public final class LongArrowVectorAccessor extends ArrowVectorAccessor {
    private final BigIntVector accessor;

    public LongArrowVectorAccessor(BigIntVector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public long getLong(int rowId) {
        // Returns the raw stored value. The caller checks isNullAt first.
        return accessor.get(rowId);
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        // setSafe grows the vector when the slot lies past its capacity.
        accessor.setSafe(getCount(), row.getLong(ordinal));
    }
}
