/*
 * Stores Instants in a TimeStampMicroTZVector as a long count of microseconds since the epoch, and
 * rebuilds the Instant on read by adding that count back to the epoch; null slots read back as
 * null.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.LatitudeRow;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.apache.arrow.vector.TimeStampMicroTZVector;

/**
 * Timestamps travel as microseconds since the epoch.
 */
public final class TimestampArrowVectorAccessor extends ArrowVectorAccessor {

    private final TimeStampMicroTZVector accessor;

    public TimestampArrowVectorAccessor(TimeStampMicroTZVector vector) {
        super(vector);
        this.accessor = vector;
    }

    @Override
    public Instant getTimestamp(int rowId) {
        if (isNullAt(rowId)) {
            return null;
        }

        return Instant.EPOCH.plus(accessor.get(rowId), ChronoUnit.MICROS);
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        // ChronoUnit.MICROS.between drops any sub-microsecond part, so an Instant 1,500
        // nanoseconds after the epoch is stored as 1 and reads back as 1 microsecond.
        accessor.setSafe(getCount(), ChronoUnit.MICROS.between(Instant.EPOCH, row.getTimestamp(ordinal)));
    }
}
