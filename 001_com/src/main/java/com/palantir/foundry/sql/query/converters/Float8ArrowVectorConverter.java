package com.palantir.foundry.sql.query.converters;


import javax.annotation.Nullable;
import org.apache.arrow.vector.Float8Vector;
import org.apache.arrow.vector.ValueVector;

public final class Float8ArrowVectorConverter extends AbstractArrowVectorConverter {
    private final Float8Vector vector;

    public Float8ArrowVectorConverter(ValueVector vector) {
        super(vector);
        this.vector = (Float8Vector) vector;
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        return isNull(rowIdx) ? null : vector.get(rowIdx);
    }
}
