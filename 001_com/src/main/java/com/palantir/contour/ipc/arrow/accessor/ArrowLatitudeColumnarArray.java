/*
 * Reads a run of consecutive positions from one accessor as an object array, choosing the typed
 * getter from the accessor's field type. The array and map readers use it with the offset and
 * length they take from an offset buffer.
 */
package com.palantir.contour.ipc.arrow.accessor;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.schemas.api.types.FoundryFieldType;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import latitude.api.exception.ContourExceptions;

/**
 * A window of length positions in data, starting at offset; it holds no values of its own and
 * reads each one on demand.
 */
final class ArrowLatitudeColumnarArray {

    private final ArrowVectorAccessor data;
    private final int offset;
    private final int length;

    ArrowLatitudeColumnarArray(ArrowVectorAccessor data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Null positions stay null in the result, and the getter runs only for set positions, so typed
     * getters that skip the null check are never reached for them. Any failure is rethrown
     * wrapped, with the cause kept, including an unsupported getter or an unknown field type. For
     * offset 3 and length 2, positions 3 and 4 fill slots 0 and 1.
     */
    Object[] asArray() {
        FoundryFieldSchema type = data.getType();
        Object[] list = new Object[length];
        try {
            for (int i = 0; i < length; ++i) {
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
     * ordinal is relative to the window, and each branch reads position offset plus ordinal.
     * Nested arrays, maps and structs recurse through the child accessor's own reader.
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

            // A type value the visitor does not recognize cannot be read, so it fails instead of
            // returning null.
            @Override
            public Object visitUnknown(String unknownValue) {
                throw ContourExceptions.serverUnknownUnionType(unknownValue, FoundryFieldType.class);
            }
        });
    }
}
