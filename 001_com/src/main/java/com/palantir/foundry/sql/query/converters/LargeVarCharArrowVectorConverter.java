package com.palantir.foundry.sql.query.converters;

import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;
import org.apache.arrow.vector.LargeVarCharVector;
import org.apache.arrow.vector.ValueVector;

public final class LargeVarCharArrowVectorConverter extends AbstractArrowVectorConverter {
    private final LargeVarCharVector vector;

    public LargeVarCharArrowVectorConverter(ValueVector vector) {
        super(vector);
        this.vector = (LargeVarCharVector) vector;
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        return isNull(rowIdx) ? null : new String(vector.get(rowIdx), StandardCharsets.UTF_8);
    }
}
