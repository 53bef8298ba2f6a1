package com.palantir.foundry.sql.query.converters;

import com.palantir.foundry.sql.driver.results.JsonValues;
import com.palantir.foundry.sql.query.ColumnAccessor;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;
import org.apache.arrow.vector.ValueVector;

/**
 * A struct cell reads its children at the same index, keyed by field name in the order the map
 * gives; it reads as JSON text.
 */
public final class StructArrowVectorConverter extends AbstractArrowVectorConverter {
    private final Map<String, ColumnAccessor> children;

    public StructArrowVectorConverter(ValueVector vector, Map<String, ColumnAccessor> children) {
        super(vector);
        this.children = children;
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        return isNull(rowIdx) ? null : JsonValues.toJson(getValue(rowIdx));
    }

    @Override
    @Nullable
    public Object getValue(int rowIdx) {
        if (isNull(rowIdx)) {
            return null;
        }
        Map<String, Object> struct = new LinkedHashMap<>();
        children.forEach((name, child) -> struct.put(name, child.getValue(rowIdx)));
        return struct;
    }
}
