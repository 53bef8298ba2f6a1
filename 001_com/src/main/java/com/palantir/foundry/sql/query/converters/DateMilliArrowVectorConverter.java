package com.palantir.foundry.sql.query.converters;

import java.time.LocalDate;

import javax.annotation.Nullable;
import org.apache.arrow.vector.DateMilliVector;
import org.apache.arrow.vector.ValueVector;

public final class DateMilliArrowVectorConverter extends AbstractArrowVectorConverter {
    private static final long MILLIS_PER_DAY = 86_400_000L;

    private final DateMilliVector vector;

    public DateMilliArrowVectorConverter(ValueVector vector) {
        super(vector);
        this.vector = (DateMilliVector) vector;
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        return isNull(rowIdx) ? null : LocalDate.ofEpochDay(Math.floorDiv(vector.get(rowIdx), MILLIS_PER_DAY));
    }
}
