package com.palantir.foundry.sql.query.converters;

import com.palantir.foundry.sql.driver.results.JsonValues;
import com.palantir.foundry.sql.query.ColumnAccessor;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;
import org.apache.arrow.vector.complex.MapVector;

/**
 * A map cell is the run of key/value entries between its two offsets, kept in stream order; it
 * reads as JSON text.
 */
public final class MapArrowVectorConverter extends AbstractArrowVectorConverter {
    private final MapVector vector;
    private final ColumnAccessor keys;
    private final ColumnAccessor values;

    public MapArrowVectorConverter(MapVector vector, ColumnAccessor keys, ColumnAccessor values) {
        super(vector);
        this.vector = vector;
        this.keys = keys;
        this.values = values;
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
        int start = vector.getElementStartIndex(rowIdx);
        int end = vector.getElementEndIndex(rowIdx);
        Map<Object, Object> map = new LinkedHashMap<>();
        for (int i = start; i < end; i++) {
            map.put(keys.getValue(i), values.getValue(i));
        }
        return map;
    }
}
