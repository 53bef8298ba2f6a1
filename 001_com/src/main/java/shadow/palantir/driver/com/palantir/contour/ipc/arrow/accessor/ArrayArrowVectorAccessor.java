/*
 * Reads and writes list-valued Arrow columns by handing element storage to a child accessor.
 * Reading a row takes its start and end from the list vector's offset buffer and turns that slice
 * of the child into a Java list through ArrowLatitudeColumnarArray. Writing opens a list entry at
 * the current count and writes each element through the child, which advances the child's own
 * count. It then closes the entry with the element count. finish and reset are passed on to the
 * child so the parent and element vectors stay in step.
 */
package shadow.palantir.driver.com.palantir.contour.ipc.arrow.accessor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import shadow.palantir.driver.com.palantir.contour.ipc.GenericLatitudeRow;
import shadow.palantir.driver.com.palantir.contour.ipc.LatitudeRow;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import org.apache.arrow.memory.ArrowBuf;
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

        ArrowBuf offsets = accessor.getOffsetBuffer();
        // Offsets are 4-byte ints, and row i's list spans offsets[i] to offsets[i+1]. For example,
        // row 2 reads bytes 8 and 12, and if those hold 5 and 8 the list is child elements 5, 6
        // and 7.
        int index = rowId * 4;
        int start = offsets.getInt(index);
        int end = offsets.getInt(index + 4);

        // Empty lists give length 0 and an empty result. Null elements stay null in the returned
        // list.
        ArrowLatitudeColumnarArray row = new ArrowLatitudeColumnarArray(elements, start, end - start);
        return Arrays.asList(row.asArray());
    }

    @Override
    protected void setNull() {}

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        List<Object> array = row.getArray(ordinal);
        // Every position of the list is given the child's type, so the list can be read through
        // GenericLatitudeRow as a row whose columns are its elements.
        List<FoundryFieldSchema> schema = Collections.nCopies(array.size(), elements.getType());
        // getCount() is still this row's slot here, because write() increments the count only
        // after setValue returns.
        accessor.startNewValue(getCount());
        for (int index = 0; index < array.size(); index++) {
            // Each child write lands at the child's own count, so the elements of successive lists
            // sit one after another in the data vector.
            elements.write(GenericLatitudeRow.of(array, schema), index);
        }
        // Closes the entry so that the next offset equals the start plus array.size().
        accessor.endValue(getCount(), array.size());
    }

    @Override
    public void finish() {
        super.finish();
        elements.finish();
    }

    @Override
    public void reset() {
        super.reset();
        elements.reset();
    }
}
