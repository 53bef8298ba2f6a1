package com.palantir.foundry.sql.query.converters;


import javax.annotation.Nullable;
import org.apache.arrow.vector.BitVector;
import org.apache.arrow.vector.ValueVector;

public final class BitArrowVectorConverter extends AbstractArrowVectorConverter {
    private final BitVector vector;

    public BitArrowVectorConverter(ValueVector vector) {
        super(vector);
        this.vector = (BitVector) vector;
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        return isNull(rowIdx) ? null : vector.get(rowIdx) != 0;
    }
}
