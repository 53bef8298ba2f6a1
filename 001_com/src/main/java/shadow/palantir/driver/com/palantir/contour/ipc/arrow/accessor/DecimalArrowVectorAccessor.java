/*
 * Stores and reads BigDecimal values in a DecimalVector, writing each value at slot getCount().
 */
package shadow.palantir.driver.com.palantir.contour.ipc.arrow.accessor;

import java.math.BigDecimal;

import shadow.palantir.driver.com.palantir.contour.ipc.LatitudeRow;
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
        // Returns null for null slots because of the check above, and otherwise the stored value
        // as a BigDecimal.
        return accessor.getObject(rowId);
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        // setSafe grows the vector if needed and stores the decimal at the write cursor.
        accessor.setSafe(getCount(), row.getDecimal(ordinal));
    }
}
