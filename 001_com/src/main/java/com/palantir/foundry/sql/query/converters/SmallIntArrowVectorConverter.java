package com.palantir.foundry.sql.query.converters;


import javax.annotation.Nullable;
import org.apache.arrow.vector.SmallIntVector;
import org.apache.arrow.vector.ValueVector;

public final class SmallIntArrowVectorConverter extends AbstractArrowVectorConverter {
    private final SmallIntVector vector;

    public SmallIntArrowVectorConverter(ValueVector vector) {
        super(vector);
        this.vector = (SmallIntVector) vector;
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        return isNull(rowIdx) ? null : vector.get(rowIdx);
    }
}
