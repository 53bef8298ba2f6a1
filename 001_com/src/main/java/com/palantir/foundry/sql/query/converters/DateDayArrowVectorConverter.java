package com.palantir.foundry.sql.query.converters;

import java.time.LocalDate;

import javax.annotation.Nullable;
import org.apache.arrow.vector.DateDayVector;
import org.apache.arrow.vector.ValueVector;

public final class DateDayArrowVectorConverter extends AbstractArrowVectorConverter {
    private final DateDayVector vector;

    public DateDayArrowVectorConverter(ValueVector vector) {
        super(vector);
        this.vector = (DateDayVector) vector;
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        return isNull(rowIdx) ? null : LocalDate.ofEpochDay(vector.get(rowIdx));
    }
}
