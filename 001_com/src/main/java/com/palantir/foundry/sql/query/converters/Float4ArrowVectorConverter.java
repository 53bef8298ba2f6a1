package com.palantir.foundry.sql.query.converters;


import javax.annotation.Nullable;
import org.apache.arrow.vector.Float4Vector;
import org.apache.arrow.vector.ValueVector;

public final class Float4ArrowVectorConverter extends AbstractArrowVectorConverter {
    private final Float4Vector vector;

    public Float4ArrowVectorConverter(ValueVector vector) {
        super(vector);
        this.vector = (Float4Vector) vector;
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        return isNull(rowIdx) ? null : vector.get(rowIdx);
    }
}
