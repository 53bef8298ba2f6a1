/*
 * Stores and reads double values in a Float8Vector, writing each value at slot getCount().
 */
package shadow.palantir.driver.com.palantir.contour.ipc.arrow.accessor;

import shadow.palantir.driver.com.palantir.contour.ipc.LatitudeRow;
import org.apache.arrow.vector.Float8Vector;

public final class DoubleArrowVectorAccessor extends ArrowVectorAccessor {
    private final Float8Vector accessor;

    public DoubleArrowVectorAccessor(Float8Vector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public double getDouble(int rowId) {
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
        accessor.setSafe(getCount(), row.getDouble(ordinal));
    }
}
