package com.palantir.foundry.sql.query.converters;


import javax.annotation.Nullable;
import org.apache.arrow.vector.DecimalVector;
import org.apache.arrow.vector.ValueVector;

public final class DecimalArrowVectorConverter extends AbstractArrowVectorConverter {
    private final DecimalVector vector;

    public DecimalArrowVectorConverter(ValueVector vector) {
        super(vector);
        this.vector = (DecimalVector) vector;
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        return isNull(rowIdx) ? null : vector.getObject(rowIdx);
    }
}
