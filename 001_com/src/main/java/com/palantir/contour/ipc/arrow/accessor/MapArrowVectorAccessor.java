/*
 * Wraps an Arrow map vector. Each row is read as a hash map, and each row is appended by writing
 * its entries into key and value child accessors. The entries live in a struct vector shared by
 * both children, and the map's offset buffer marks where each row's entries begin. The key and
 * value accessors are written in lockstep, so each entry sits at the same position in both.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.GenericLatitudeRow;
import com.palantir.contour.ipc.LatitudeRow;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.arrow.vector.complex.MapVector;
import org.apache.arrow.vector.complex.StructVector;

import com.google.common.collect.Maps;

public final class MapArrowVectorAccessor extends ArrowVectorAccessor {

    private final MapVector accessor;
    private final StructVector structVector;
    private final ArrowVectorAccessor keysAccessor;
    private final ArrowVectorAccessor valuesAccessor;

    public MapArrowVectorAccessor(
            MapVector vector,
            StructVector structVector,
            ArrowVectorAccessor keysAccessor,
            ArrowVectorAccessor valuesAccessor) {
        super(vector);
        this.accessor = vector;
        this.structVector = structVector;
        this.keysAccessor = keysAccessor;
        this.valuesAccessor = valuesAccessor;
    }

    @Override
    public Map<Object, Object> getMap(int rowId) {
        if (isNullAt(rowId)) {
            return null;
        }

        // offsets are stored as 4-byte ints
        int offset = accessor.getOffsetBuffer().getInt(rowId * 4);
        int length = accessor.getInnerValueCountAt(rowId);
        Object[] keys = new ArrowLatitudeColumnarArray(keysAccessor, offset, length).asArray();
        Object[] values = new ArrowLatitudeColumnarArray(valuesAccessor, offset, length).asArray();
        Map<Object, Object> map = Maps.newHashMapWithExpectedSize(length);
        // Keys that compare equal keep the last value put for them.
        for (int index = 0; index < length; index++) {
            map.put(keys[index], values[index]);
        }
        return map;
    }

    @Override
    protected void setNull() {
        // no op
    }

    @Override
    @SuppressWarnings({"CheckReturnValue", "Slf4jConstantLogMessage"})
    protected void setValue(LatitudeRow row, int ordinal) {
        Map<Object, Object> map = row.getMap(ordinal);
        accessor.startNewValue(getCount());

        // Values are looked up in key order, so index i of both lists belongs to the same entry.
        List<Object> keys = new ArrayList<>(map.keySet());
        List<Object> values = keys.stream().map(map::get).collect(Collectors.toList());
        LatitudeRow keysRow = valuesAsRow(keys, keysAccessor.getType());
        LatitudeRow valuesRow = valuesAsRow(values, valuesAccessor.getType());

        for (int index = 0; index < map.size(); index++) {
            // Marks the struct entry at the keys' current count before write advances it, so the
            // struct, key and value positions stay matched.
            structVector.setIndexDefined(keysAccessor.getCount());
            keysAccessor.write(keysRow, index);
            valuesAccessor.write(valuesRow, index);
        }
        accessor.endValue(getCount(), map.size());
    }

    @Override
    public void finish() {
        super.finish();
        keysAccessor.finish();
        valuesAccessor.finish();
    }

    @Override
    public void reset() {
        super.reset();
        keysAccessor.reset();
        valuesAccessor.reset();
    }

    private static LatitudeRow valuesAsRow(List<Object> values, FoundryFieldSchema schema) {
        return GenericLatitudeRow.of(values, Collections.nCopies(values.size(), schema));
    }
}
