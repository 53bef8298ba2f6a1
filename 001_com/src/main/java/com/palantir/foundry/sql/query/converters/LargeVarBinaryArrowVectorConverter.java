package com.palantir.foundry.sql.query.converters;


import javax.annotation.Nullable;
import org.apache.arrow.vector.LargeVarBinaryVector;
import org.apache.arrow.vector.ValueVector;

public final class LargeVarBinaryArrowVectorConverter extends AbstractArrowVectorConverter {
    private final LargeVarBinaryVector vector;

    public LargeVarBinaryArrowVectorConverter(ValueVector vector) {
        super(vector);
        this.vector = (LargeVarBinaryVector) vector;
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        return isNull(rowIdx) ? null : vector.get(rowIdx);
    }
}
