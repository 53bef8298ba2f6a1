/*
 * Stores dates in a DateDayVector as a count of days since the epoch. Reads convert the count back
 * to a LocalDate, or return null for null slots.
 */
package shadow.palantir.driver.com.palantir.contour.ipc.arrow.accessor;

import java.time.LocalDate;

import shadow.palantir.driver.com.palantir.contour.ipc.LatitudeRow;
import org.apache.arrow.vector.DateDayVector;

public final class DateArrowVectorAccessor extends ArrowVectorAccessor {
    private final DateDayVector accessor;

    public DateArrowVectorAccessor(DateDayVector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public LocalDate getDate(int rowId) {
        if (isNullAt(rowId)) {
            return null;
        }
        // The stored int is a count of epoch days. For example, 1 becomes the day after the epoch,
        // and negative values give earlier days.
        return LocalDate.ofEpochDay(accessor.get(rowId));
    }

    @Override
    public int getInteger(int rowId) {
        // Returns the raw day count without converting it or checking for null.
        return accessor.get(rowId);
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        // toEpochDay returns a long, which is cast to the vector's 32-bit day count.
        accessor.setSafe(getCount(), (int) row.getDate(ordinal).toEpochDay());
    }
}
