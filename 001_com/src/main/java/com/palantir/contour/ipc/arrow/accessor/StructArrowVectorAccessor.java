/*
 * Bridges Arrow struct vectors and LatitudeStruct values. A read wraps the child accessors in an
 * ArrowLatitudeRow at the same index. A write first marks the parent slot, then writes each field
 * into its child accessor in field order. finish and reset are passed on to every child so that
 * the parent and its children stay at the same count.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.contour.ipc.GenericLatitudeRow;
import com.palantir.contour.ipc.LatitudeRow;
import com.palantir.contour.ipc.LatitudeStruct;
import com.palantir.contour.ipc.arrow.ArrowLatitudeRow;

import java.util.Collections;

import org.apache.arrow.vector.complex.StructVector;

/**
 * A struct is read as a row over its child accessors at the same index; child names become the
 * struct's keys.
 */
public final class StructArrowVectorAccessor extends ArrowVectorAccessor {

    private final StructVector accessor;
    private final ArrowVectorAccessor[] children;

    public StructArrowVectorAccessor(StructVector vector, ArrowVectorAccessor[] children) {
        super(vector);
        this.accessor = vector;
        this.children = children;
    }

    @Override
    public LatitudeStruct getStruct(int rowId) {
        if (isNullAt(rowId)) {
            return null;
        }

        // Optional.get on the type's sub-schemas throws NoSuchElementException if the type has
        // none; the sub-schemas give the row its field names.
        return LatitudeStruct.of(new ArrowLatitudeRow(getType().getSubSchemas().get(), children, rowId));
    }

    @Override
    protected void setNull() {
        accessor.setNull(getCount());
        // Children keep one slot per struct slot.
        for (ArrowVectorAccessor child : children) {
            // A one-column row holding only null, typed as the child, sends a null through the
            // child's own write path so that it also fills its next slot.
            child.write(GenericLatitudeRow.of(
                    Collections.singletonList(null), Collections.singletonList(child.getType())), 0);
        }
    }

    @Override
    protected void setValue(LatitudeRow row, int ordinal) {
        // Marks the parent slot as non-null before the field values go to the children.
        accessor.setIndexDefined(getCount());
        LatitudeStruct struct = row.getStruct(ordinal);
        // Field i of the struct is written into children[i], so the struct's field order must
        // match the order of the child accessors.
        for (int index = 0; index < children.length; index++) {
            children[index].write(struct, index);
        }
    }

    @Override
    public void finish() {
        super.finish();
        for (ArrowVectorAccessor child : children) {
            child.finish();
        }
    }

    @Override
    public void reset() {
        super.reset();
        for (ArrowVectorAccessor child : children) {
            child.reset();
        }
    }
}
