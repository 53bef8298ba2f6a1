/*
 * Provides a column-indexed row whose storage is left to subclasses, which supply a null check and
 * one typed getter per field type, all addressed by zero-based ordinal. get(ordinal) picks the
 * right getter from the row's schema: null first, then user-defined types, then the declared field
 * type. equals, hashCode and toString are all built on get, so they work the same for every
 * subclass however it stores its values. Rows are compared by value across subclasses, with extra
 * handling for byte arrays, NaN and decimals so that equal rows hash alike.
 */
package com.palantir.contour.ipc;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.schemas.api.types.FoundryFieldType;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import latitude.api.exception.ContourExceptions;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import com.google.common.base.MoreObjects;

/** Unsafe, but efficient row representation. Column operations are zero-indexed. */
public abstract class LatitudeRow {
    /**
     * One schema entry per column; the ordinal passed to every accessor indexes this list, and
     * numFields is its size.
     */
    private final List<FoundryFieldSchema> schema;

    protected LatitudeRow(List<FoundryFieldSchema> schema) {
        this.schema = schema;
    }

    public final List<FoundryFieldSchema> getSchema() {
        return schema;
    }

    public final Object get(int ordinal) {
        if (isNullAt(ordinal)) {
            return null;
        } else {
            // The schema entry for this column decides which typed getter reads the value.
            FoundryFieldSchema fieldSchema = getSchema().get(ordinal);
            // A user-defined type class takes precedence over the declared base type, so such
            // columns are always read through getUdt.
            if (fieldSchema.getUserDefinedTypeClass().isPresent()) {
                return getUdt(ordinal);
            } else {
                // The visitor maps each field type to its typed getter. Primitive results such as
                // long or boolean are boxed into the returned Object.
                return fieldSchema.getType().accept(new FoundryFieldType.Visitor<Object>() {
                    @Override
                    public Object visitArray() {
                        return getArray(ordinal);
                    }

                    @Override
                    public Object visitDecimal() {
                        return getDecimal(ordinal);
                    }

                    @Override
                    public Object visitMap() {
                        return getMap(ordinal);
                    }

                    @Override
                    public Object visitStruct() {
                        return getStruct(ordinal);
                    }

                    @Override
                    public Object visitLong() {
                        return getLong(ordinal);
                    }

                    @Override
                    public Object visitBinary() {
                        return getBinary(ordinal);
                    }

                    @Override
                    public Object visitBoolean() {
                        return getBoolean(ordinal);
                    }

                    @Override
                    public Object visitByte() {
                        return getByte(ordinal);
                    }

                    @Override
                    public Object visitDate() {
                        return getDate(ordinal);
                    }

                    @Override
                    public Object visitDouble() {
                        return getDouble(ordinal);
                    }

                    @Override
                    public Object visitFloat() {
                        return getFloat(ordinal);
                    }

                    @Override
                    public Object visitInteger() {
                        return getInteger(ordinal);
                    }

                    @Override
                    public Object visitShort() {
                        return getShort(ordinal);
                    }

                    @Override
                    public Object visitString() {
                        return getString(ordinal);
                    }

                    @Override
                    public Object visitTimestamp() {
                        return getTimestamp(ordinal);
                    }

                    @Override
                    public Object visitUnknown(String unknownValue) {
                        // A type value this code does not recognize raises an error instead of
                        // returning a value.
                        throw ContourExceptions.serverUnknownUnionType(unknownValue, FoundryFieldType.class);
                    }
                });
            }
        }
    }

    public final int numFields() {
        return schema.size();
    }

    /**
     * get checks this before any typed getter, so through get a typed getter is only reached for a
     * non-null slot.
     */
    public abstract boolean isNullAt(int ordinal);

    public abstract byte[] getBinary(int ordinal);

    public abstract boolean getBoolean(int ordinal);

    public abstract byte getByte(int ordinal);

    public abstract LocalDate getDate(int ordinal);

    public abstract BigDecimal getDecimal(int ordinal);

    public abstract double getDouble(int ordinal);

    public abstract float getFloat(int ordinal);

    public abstract int getInteger(int ordinal);

    public abstract long getLong(int ordinal);

    public abstract short getShort(int ordinal);

    public abstract String getString(int ordinal);

    public abstract Instant getTimestamp(int ordinal);

    public abstract List<Object> getArray(int ordinal);

    public abstract Map<Object, Object> getMap(int ordinal);

    public abstract LatitudeStruct getStruct(int ordinal);

    public abstract Object getUdt(int ordinal);

    @Override
    public final int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 37);

        for (int ordinal = 0; ordinal < numFields(); ordinal++) {
            Object value = get(ordinal);
            // Trailing zeros are stripped so the hash agrees with equals, which compares decimals
            // ignoring scale: 1.50 and 1.5 both become 1.5 and hash the same.
            hashCodeBuilder.append(value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros() : value);
        }

        return hashCodeBuilder.toHashCode();
    }

    @SuppressWarnings("CyclomaticComplexity")
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any LatitudeRow subclass can match, and the schemas themselves are not compared. Two
        // rows with the same values but different field names are therefore equal.
        if (!(obj instanceof LatitudeRow)) {
            return false;
        }

        LatitudeRow other = (LatitudeRow) obj;
        if (numFields() != other.numFields()) {
            return false;
        }
        for (int ordinal = 0; ordinal < numFields(); ordinal++) {
            // A null on only one side makes the rows unequal. Nulls on both sides count as a match
            // and the column is skipped.
            if (isNullAt(ordinal) != other.isNullAt(ordinal)) {
                return false;
            }

            if (!isNullAt(ordinal)) {
                Object obj1 = get(ordinal);
                Object obj2 = other.get(ordinal);
                // Byte arrays are compared by content, because Objects.equals would only compare
                // array references.
                if (obj1 instanceof byte[]) {
                    if (!(obj2 instanceof byte[]) || !Arrays.equals((byte[]) obj1, (byte[]) obj2)) {
                        return false;
                    }

                } else if (obj1 instanceof Float && ((Float) obj1).isNaN()) {
                    // A NaN float matches only a NaN float on the other side.
                    if (!(obj2 instanceof Float) || !((Float) obj2).isNaN()) {
                        return false;
                    }

                } else if (obj1 instanceof Double && ((Double) obj1).isNaN()) {
                    if (!(obj2 instanceof Double) || !((Double) obj2).isNaN()) {
                        return false;
                    }

                } else if (obj1 instanceof BigDecimal && obj2 instanceof BigDecimal) {
                    // Decimals compare by value, ignoring scale
                    if (((BigDecimal) obj1).compareTo((BigDecimal) obj2) != 0) {
                        // This applies only when both sides are decimals. For example, 2.0 and
                        // 2.00 have compareTo equal to 0 and match. A decimal against a
                        // non-decimal falls through to Objects.equals.
                        return false;
                    }
                } else if (!Objects.equals(obj1, obj2)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public String toString() {
        // Values are read through get, so nested structs and user-defined values are printed by
        // their own toString.
        Object[] values = new Object[numFields()];
        for (int ordinal = 0; ordinal < numFields(); ordinal++) {
            values[ordinal] = get(ordinal);
        }

        return MoreObjects.toStringHelper(getClass())
                .add("schema", getSchema())
                .add("values", values)
                .toString();
    }
}
