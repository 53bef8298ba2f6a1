/*
 * Stores dates in an Arrow day vector as a count of days since the epoch, and reads them back
 * either as dates or as the raw day count.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.LatitudeRow;

import java.time.LocalDate;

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

        return LocalDate.ofEpochDay(accessor.get(rowId));
    }

    @Override
    public int getInteger(int rowId) {
        return accessor.get(rowId);
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        // The long epoch day is narrowed to int, so a date ten days after the epoch is stored as
        // 10 and getInteger returns 10.
        accessor.setSafe(getCount(), (int) row.getDate(ordinal).toEpochDay());
    }
}
