/*
 * Wraps an Arrow list vector. Each row is read as a list of element values, and each row is
 * appended by writing every element through a child accessor. The child accessor keeps its own
 * write count, so element positions run on across rows, while the offset buffer marks where each
 * row's elements begin and end.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.GenericLatitudeRow;
import com.palantir.contour.ipc.LatitudeRow;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;

import org.apache.arrow.memory.ArrowBuf;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.arrow.vector.complex.ListVector;

public final class ArrayArrowVectorAccessor extends ArrowVectorAccessor {

    private final ListVector accessor;
    private final ArrowVectorAccessor elements;

    public ArrayArrowVectorAccessor(ListVector vector, ArrowVectorAccessor elements) {
        super(vector);
        this.accessor = vector;
        this.elements = elements;
    }

    @Override
    public List<Object> getArray(int rowId) {
        if (isNullAt(rowId)) {
            return null;
        }

        // offsets are stored as 4-byte ints
        ArrowBuf offsets = accessor.getOffsetBuffer();
        // Row r starts at the r-th offset and ends at the next one. With offsets 0, 3, 3, 5 and
        // rowId 2, bytes 8 and 12 give start 3 and end 5, so the row has two elements; rowId 1
        // gives an empty list.
        int index = rowId * 4;
        int start = offsets.getInt(index);
        int end = offsets.getInt(index + 4);

        ArrowLatitudeColumnarArray row = new ArrowLatitudeColumnarArray(elements, start, end - start);
        return Arrays.asList(row.asArray());
    }

    @Override
    protected void setNull() {
        // no op
    }

    @Override
    @SuppressWarnings({"CheckReturnValue", "Slf4jConstantLogMessage"})
    protected void setValue(LatitudeRow row, int ordinal) {
        List<Object> array = row.getArray(ordinal);
        // Need to set the type on each object, which means converting them all to a LatitudeRow
        List<FoundryFieldSchema> schema = Collections.nCopies(array.size(), elements.getType());
        // startNewValue and endValue take this list's own row position, and the elements written
        // between them land at the child's running count.
        accessor.startNewValue(getCount());
        for (int index = 0; index < array.size(); index++) {
            elements.write(GenericLatitudeRow.of(array, schema), index);
        }
        accessor.endValue(getCount(), array.size());
    }

    @Override
    public void finish() {
        // Children are finished and reset along with the parent so that their value counts match
        // what was written into them.
        super.finish();
        elements.finish();
    }

    @Override
    public void reset() {
        super.reset();
        elements.reset();
    }
}
