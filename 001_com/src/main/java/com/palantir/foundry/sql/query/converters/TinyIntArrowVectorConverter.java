package com.palantir.foundry.sql.query.converters;


import javax.annotation.Nullable;
import org.apache.arrow.vector.TinyIntVector;
import org.apache.arrow.vector.ValueVector;

public final class TinyIntArrowVectorConverter extends AbstractArrowVectorConverter {
    private final TinyIntVector vector;

    public TinyIntArrowVectorConverter(ValueVector vector) {
        super(vector);
        this.vector = (TinyIntVector) vector;
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        return isNull(rowIdx) ? null : vector.get(rowIdx);
    }
}
