/*
 * Reads cells of an Arrow variable-width character vector as Java strings, using the same string
 * for both object access and string access.
 */
package com.palantir.foundry.sql.query.converters;

import java.util.Objects;

import javax.annotation.Nullable;
import org.apache.arrow.vector.ValueVector;
import org.apache.arrow.vector.VarCharVector;

public final class VarCharArrowVectorConverter extends AbstractArrowVectorConverter {

    private final VarCharVector varCharVector;

    public VarCharArrowVectorConverter(ValueVector value) {
        super(value);
        this.varCharVector = ((VarCharVector) value);
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        return getString(rowIdx);
    }

    @Override
    public String getString(int rowIdx) {
        // A null cell gives null rather than the text "null". A non-null cell is converted with
        // its toString.
        return Objects.toString(this.varCharVector.getObject(rowIdx), null);
    }
}
