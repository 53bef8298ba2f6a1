/*
 * Maps Java booleans to the bits of a BitVector, storing 1 for true and 0 for false at slot
 * getCount().
 */
package shadow.palantir.driver.com.palantir.contour.ipc.arrow.accessor;

import shadow.palantir.driver.com.palantir.contour.ipc.LatitudeRow;
import org.apache.arrow.vector.BitVector;

public final class BooleanArrowVectorAccessor extends ArrowVectorAccessor {
    private final BitVector accessor;

    public BooleanArrowVectorAccessor(BitVector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public boolean getBoolean(int rowId) {
        // get returns the bit as 0 or 1, and comparing it with 1 turns it back into a boolean.
        return accessor.get(rowId) == 1;
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        // setSafe grows the vector if slot getCount() lies past its capacity.
        accessor.setSafe(getCount(), row.getBoolean(ordinal) ? 1 : 0);
    }
}
