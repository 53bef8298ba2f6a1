package com.palantir.foundry.sql.query.converters;


import javax.annotation.Nullable;
import org.apache.arrow.vector.IntVector;
import org.apache.arrow.vector.ValueVector;

public final class IntArrowVectorConverter extends AbstractArrowVectorConverter {
    private final IntVector vector;

    public IntArrowVectorConverter(ValueVector vector) {
        super(vector);
        this.vector = (IntVector) vector;
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        return isNull(rowIdx) ? null : vector.get(rowIdx);
    }
}
