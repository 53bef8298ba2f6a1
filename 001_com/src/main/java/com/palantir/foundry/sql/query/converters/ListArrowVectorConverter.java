package com.palantir.foundry.sql.query.converters;

import com.palantir.foundry.sql.driver.results.JsonValues;
import com.palantir.foundry.sql.query.ColumnAccessor;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import org.apache.arrow.vector.ValueVector;
import org.apache.arrow.vector.complex.ListVector;

/**
 * A list cell is the run of element slots between its two offsets; it reads as JSON text.
 */
public final class ListArrowVectorConverter extends AbstractArrowVectorConverter {
    private final ListVector vector;
    private final ColumnAccessor elements;

    public ListArrowVectorConverter(ValueVector vector, ColumnAccessor elements) {
        super(vector);
        this.vector = (ListVector) vector;
        this.elements = elements;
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
        List<Object> values = new ArrayList<>(end - start);
        for (int i = start; i < end; i++) {
            values.add(elements.getValue(i));
        }
        return values;
    }
}
