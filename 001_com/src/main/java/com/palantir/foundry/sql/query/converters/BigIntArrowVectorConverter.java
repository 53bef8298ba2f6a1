package com.palantir.foundry.sql.query.converters;


import javax.annotation.Nullable;
import org.apache.arrow.vector.BigIntVector;
import org.apache.arrow.vector.ValueVector;

public final class BigIntArrowVectorConverter extends AbstractArrowVectorConverter {
    private final BigIntVector vector;

    public BigIntArrowVectorConverter(ValueVector vector) {
        super(vector);
        this.vector = (BigIntVector) vector;
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        return isNull(rowIdx) ? null : vector.get(rowIdx);
    }
}
