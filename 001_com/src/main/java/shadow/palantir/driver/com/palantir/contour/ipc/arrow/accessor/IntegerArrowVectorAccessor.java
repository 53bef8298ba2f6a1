/*
 * Stores and reads 32-bit ints in an IntVector, writing each value at slot getCount().
 */
package shadow.palantir.driver.com.palantir.contour.ipc.arrow.accessor;

import shadow.palantir.driver.com.palantir.contour.ipc.LatitudeRow;
import org.apache.arrow.vector.IntVector;

public final class IntegerArrowVectorAccessor extends ArrowVectorAccessor {
    private final IntVector accessor;

    public IntegerArrowVectorAccessor(IntVector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public int getInteger(int rowId) {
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
        accessor.setSafe(getCount(), row.getInteger(ordinal));
    }
}
