package com.palantir.foundry.sql.query.converters;

import com.palantir.foundry.sql.query.ColumnAccessor;

import java.util.Base64;
import java.util.Objects;

import javax.annotation.Nullable;
import org.apache.arrow.vector.ValueVector;

/**
 * Base of the column accessors over one Arrow vector; a null cell reads as null.
 */
public abstract class AbstractArrowVectorConverter implements ColumnAccessor {
    private final ValueVector vector;

    protected AbstractArrowVectorConverter(ValueVector vector) {
        this.vector = vector;
    }

    @Override
    public final boolean isNull(int rowIdx) {
        return vector.isNull(rowIdx);
    }

    @Override
    @Nullable
    public String getString(int rowIdx) {
        Object value = getObject(rowIdx);
        if (value instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        return Objects.toString(value, null);
    }
}
