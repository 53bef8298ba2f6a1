/*
 * Stores and reads float values in a Float4Vector, writing each value at slot getCount().
 */
package shadow.palantir.driver.com.palantir.contour.ipc.arrow.accessor;

import shadow.palantir.driver.com.palantir.contour.ipc.LatitudeRow;
import org.apache.arrow.vector.Float4Vector;

public final class FloatArrowVectorAccessor extends ArrowVectorAccessor {
    private final Float4Vector accessor;

    public FloatArrowVectorAccessor(Float4Vector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public float getFloat(int rowId) {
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
        accessor.setSafe(getCount(), row.getFloat(ordinal));
    }
}
