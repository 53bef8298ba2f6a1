/*
 * Gives a read-only view of a contiguous run of slots in an accessor, and turns one list cell into
 * an Object array. asArray reads the accessor's schema once. For each non-null slot it dispatches
 * on the field type to the matching typed getter of the accessor. Positions passed around are
 * relative to the slice, and offset is added only at the point of the getter call. Any exception
 * raised while reading, including the base accessor's UnsupportedOperationException or an unknown
 * field type, is rethrown wrapped in a SafeRuntimeException.
 */
package shadow.palantir.driver.com.palantir.contour.ipc.arrow.accessor;

import com.palantir.logsafe.exceptions.SafeRuntimeException;

import latitude.api.exception.ContourExceptions;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.schemas.api.types.FoundryFieldType;

final class ArrowLatitudeColumnarArray {
    private final ArrowVectorAccessor data;
    /**
     * Absolute slot in data where the slice starts; length is the number of slots it covers.
     */
    private final int offset;
    private final int length;

    ArrowLatitudeColumnarArray(ArrowVectorAccessor data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    Object[] asArray() {
        FoundryFieldSchema type = data.getType();
        Object[] list = new Object[length];

        try {
            for (int i = 0; i < length; i++) {
                // Slots that are null are skipped and left null in the array. This matters because
                // primitive getters such as getInteger read the raw slot without a null check.
                if (!data.isNullAt(offset + i)) {
                    list[i] = get(i, type);
                }
            }
            return list;
        } catch (Exception e) {
            throw new SafeRuntimeException("Could not get the array", e);
        }
    }

    /**
     * ordinal is relative to the slice. For example, with offset 5, ordinal 2 reads slot 7 of
     * data.
     */
    private Object get(int ordinal, FoundryFieldSchema fieldSchema) {
        return fieldSchema.getType().accept(new FoundryFieldType.Visitor<Object>() {
            @Override
            public Object visitArray() {
                return data.getArray(offset + ordinal);
            }

            @Override
            public Object visitDecimal() {
                return data.getDecimal(offset + ordinal);
            }

            @Override
            public Object visitMap() {
                return data.getMap(offset + ordinal);
            }

            @Override
            public Object visitStruct() {
                return data.getStruct(offset + ordinal);
            }

            @Override
            public Object visitLong() {
                return data.getLong(offset + ordinal);
            }

            @Override
            public Object visitBinary() {
                return data.getBinary(offset + ordinal);
            }

            @Override
            public Object visitBoolean() {
                return data.getBoolean(offset + ordinal);
            }

            @Override
            public Object visitByte() {
                return data.getByte(offset + ordinal);
            }

            @Override
            public Object visitDate() {
                return data.getDate(offset + ordinal);
            }

            @Override
            public Object visitDouble() {
                return data.getDouble(offset + ordinal);
            }

            @Override
            public Object visitFloat() {
                return data.getFloat(offset + ordinal);
            }

            @Override
            public Object visitInteger() {
                return data.getInteger(offset + ordinal);
            }

            @Override
            public Object visitShort() {
                return data.getShort(offset + ordinal);
            }

            @Override
            public Object visitString() {
                return data.getString(offset + ordinal);
            }

            @Override
            public Object visitTimestamp() {
                return data.getTimestamp(offset + ordinal);
            }

            @Override
            public Object visitUnknown(String unknownValue) {
                // Field types outside the known set fail here, and asArray wraps the error.
                throw ContourExceptions.serverUnknownUnionType(unknownValue, FoundryFieldType.class);
            }
        });
    }
}
