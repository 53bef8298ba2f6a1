package com.palantir.foundry.sql.query.converters;


import javax.annotation.Nullable;
import org.apache.arrow.vector.VarBinaryVector;
import org.apache.arrow.vector.ValueVector;

public final class VarBinaryArrowVectorConverter extends AbstractArrowVectorConverter {
    private final VarBinaryVector vector;

    public VarBinaryArrowVectorConverter(ValueVector vector) {
        super(vector);
        this.vector = (VarBinaryVector) vector;
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        return isNull(rowIdx) ? null : vector.get(rowIdx);
    }
}
