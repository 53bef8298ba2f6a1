/*
 * A table row backed by a plain list of values, read through a field schema list. Every typed
 * getter goes through getAs, which converts the raw value to the Java type the schema's field type
 * calls for. Values already of that type pass through, and others are converted with the shared
 * Jackson mapper. Arrays, maps and structs are converted recursively element by element, and
 * structs are rebuilt as new rows of this class. Nothing is cached, so conversion runs again on
 * every read.
 */
package com.palantir.contour.ipc;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.schemas.api.types.FoundryFieldType;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import latitude.api.exception.ContourExceptions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Maps;

/**
 * An {@link LatitudeRow} that's backed by a list of generic {@link Object}s. Whenever data is read
 * from this row using a {@code getFoo} method, the corresponding value is converted using Jackson if needed.
 */
public final class GenericLatitudeRow extends LatitudeRow {
    /**
     * Raw values by ordinal, in the same positions as the schema list. The list is stored as
     * given, without a copy, and a null entry is a null field.
     */
    private final List<Object> values;

    private GenericLatitudeRow(List<Object> values, List<FoundryFieldSchema> schema) {
        super(schema);
        this.values = values;
    }

    public static GenericLatitudeRow of(List<Object> values, List<FoundryFieldSchema> schema) {
        return new GenericLatitudeRow(values, schema);
    }

    @Override
    public boolean isNullAt(int ordinal) {
        // Checks the raw value only, with no conversion. An ordinal outside the list throws from
        // List.get.
        return values.get(ordinal) == null;
    }

    @Override
    public byte[] getBinary(int ordinal) {
        return getAs(ordinal);
    }

    @Override
    public boolean getBoolean(int ordinal) {
        // getAs returns a boxed value. For the primitive getters, a null field throws
        // NullPointerException on unboxing, so callers should check isNullAt first.
        return getAs(ordinal);
    }

    @Override
    public byte getByte(int ordinal) {
        return getAs(ordinal);
    }

    @Override
    public LocalDate getDate(int ordinal) {
        return getAs(ordinal);
    }

    @Override
    public BigDecimal getDecimal(int ordinal) {
        return getAs(ordinal);
    }

    @Override
    public double getDouble(int ordinal) {
        return getAs(ordinal);
    }

    @Override
    public float getFloat(int ordinal) {
        return getAs(ordinal);
    }

    @Override
    public int getInteger(int ordinal) {
        return getAs(ordinal);
    }

    @Override
    public long getLong(int ordinal) {
        return getAs(ordinal);
    }

    @Override
    public short getShort(int ordinal) {
        return getAs(ordinal);
    }

    @Override
    public String getString(int ordinal) {
        return getAs(ordinal);
    }

    @Override
    public Instant getTimestamp(int ordinal) {
        return getAs(ordinal);
    }

    @Override
    public List<Object> getArray(int ordinal) {
        return getAs(ordinal);
    }

    @Override
    public Map<Object, Object> getMap(int ordinal) {
        return getAs(ordinal);
    }

    @Override
    public LatitudeStruct getStruct(int ordinal) {
        return getAs(ordinal);
    }

    @Override
    public Object getUdt(int ordinal) {
        return getAs(ordinal);
    }

    @SuppressWarnings("unchecked")
    private <T> T getAs(int ordinal) {
        // The cast is unchecked and is only resolved at the caller. A getter that does not match
        // the column type fails with ClassCastException; for example, getLong on an INTEGER column
        // gets an Integer.
        return (T) convert(values.get(ordinal), getSchema().get(ordinal));
    }

    private static Object convert(Object obj, FoundryFieldSchema schema) {
        // Null stays null for every type, including elements nested in arrays, maps and structs.
        if (obj == null) {
            return null;
        }
        if (schema.getUserDefinedTypeClass().isPresent()) {
            // User-defined types are passed through unconverted.
            return obj;
        }
        return schema.getType().accept(new FoundryFieldType.Visitor<Object>() {
            @Override
            public Object visitBinary() {
                if (obj instanceof byte[]) {
                    return obj;
                } else {
                    // For values that are not already byte[], Jackson handles the conversion. For
                    // example, a base64 String is decoded to its bytes.
                    return ContourIpcJackson.OBJECT_MAPPER.convertValue(obj, new TypeReference<byte[]>() {});
                }
            }

            @Override
            public Object visitBoolean() {
                if (obj instanceof Boolean) {
                    return obj;
                } else {
                    return ContourIpcJackson.OBJECT_MAPPER.convertValue(obj, Boolean.class);
                }
            }

            @Override
            public Object visitByte() {
                if (obj instanceof Byte) {
                    return obj;
                } else {
                    // The same pass-through-or-convert pattern applies to each scalar type. For
                    // example, an Integer 5 read from a LONG column becomes 5L.
                    return ContourIpcJackson.OBJECT_MAPPER.convertValue(obj, Byte.class);
                }
            }

            @Override
            public Object visitDate() {
                if (obj instanceof LocalDate) {
                    return obj;
                } else {
                    // String dates go through the strict date format registered in
                    // ContourIpcJackson, so "2023-02-30" fails rather than rolling over.
                    return ContourIpcJackson.OBJECT_MAPPER.convertValue(obj, LocalDate.class);
                }
            }

            @Override
            public Object visitDecimal() {
                if (obj instanceof BigDecimal) {
                    return obj;
                } else if (obj instanceof Double) {
                    // BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1
                    // rather than the long binary expansion new BigDecimal(0.1) would give.
                    return BigDecimal.valueOf((Double) obj);
                } else {
                    return ContourIpcJackson.OBJECT_MAPPER.convertValue(obj, BigDecimal.class);
                }
            }

            @Override
            public Object visitDouble() {
                if (obj instanceof Double) {
                    return obj;
                } else {
                    return ContourIpcJackson.OBJECT_MAPPER.convertValue(obj, Double.class);
                }
            }

            @Override
            public Object visitFloat() {
                if (obj instanceof Float) {
                    return obj;
                } else {
                    return ContourIpcJackson.OBJECT_MAPPER.convertValue(obj, Float.class);
                }
            }

            @Override
            public Object visitInteger() {
                if (obj instanceof Integer) {
                    return obj;
                } else {
                    return ContourIpcJackson.OBJECT_MAPPER.convertValue(obj, Integer.class);
                }
            }

            @Override
            public Object visitLong() {
                if (obj instanceof Long) {
                    return obj;
                } else {
                    return ContourIpcJackson.OBJECT_MAPPER.convertValue(obj, Long.class);
                }
            }

            @Override
            public Object visitShort() {
                if (obj instanceof Short) {
                    return obj;
                } else {
                    return ContourIpcJackson.OBJECT_MAPPER.convertValue(obj, Short.class);
                }
            }

            @Override
            public Object visitString() {
                // Strings are returned unchanged. A non-String raw value here fails with
                // ClassCastException in getString.
                return obj;
            }

            @Override
            public Object visitTimestamp() {
                if (obj instanceof Long) {
                    // A Long is read as epoch milliseconds, so 1000L becomes 1970-01-01T00:00:01Z.
                    // A Timestamp keeps its nanoseconds through toInstant.
                    return Instant.ofEpochMilli((Long) obj);
                } else if (obj instanceof Instant) {
                    return obj;
                } else if (obj instanceof Timestamp) {
                    return ((Timestamp) obj).toInstant();
                } else {
                    return ContourIpcJackson.OBJECT_MAPPER.convertValue(obj, Instant.class);
                }
            }

            @Override
            public Object visitArray() {
                // Each element is converted with the array's element schema, and the result is a
                // new list. A raw value that is not a List throws ClassCastException.
                FoundryFieldSchema elementSchema = schema.getArraySubtype()
                        .orElseThrow(() -> new SafeIllegalStateException("Array type has no subtype"));
                return ((List<?>) obj)
                        .stream().map(element -> convert(element, elementSchema)).collect(Collectors.toList());
            }

            @Override
            public Object visitMap() {
                FoundryFieldSchema keySchema = schema.getMapKeyType()
                        .orElseThrow(() -> new SafeIllegalStateException("Map type has no key type"));
                FoundryFieldSchema valueSchema = schema.getMapValueType()
                        .orElseThrow(() -> new SafeIllegalStateException("Map type has no value type"));
                Map<Object, Object> map = (Map<Object, Object>) obj;
                Map<Object, Object> result = Maps.newHashMapWithExpectedSize(map.size());
                // Keys are converted before the duplicate check. Distinct raw keys that convert to
                // the same value, such as Integer 1 and Long 1 under a LONG key type, raise an
                // error instead of one silently overwriting the other.
                map.forEach((key, value) -> {
                    Object convertedKey = convert(key, keySchema);
                    Object convertedValue = convert(value, valueSchema);
                    if (result.containsKey(convertedKey)) {
                        throw new SafeIllegalStateException(
                                "Map type has duplicate keys.", UnsafeArg.of("key", convertedKey));
                    }
                    result.put(convertedKey, convertedValue);
                });
                return result;
            }

            @Override
            public Object visitStruct() {
                List<FoundryFieldSchema> subSchemas = schema.getSubSchemas()
                        .orElseThrow(() -> new SafeIllegalStateException("Struct type has no subtypes"));
                final List<Object> values;
                // A Map is read by subschema name, so a missing name yields null and an unnamed
                // subschema throws from Optional.get. Otherwise the value must be a
                // LatitudeStruct, read positionally for the first subSchemas.size() fields.
                if (obj instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> struct = (Map<String, Object>) obj;
                    values = subSchemas.stream()
                            .map(FoundryFieldSchema::getName)
                            .map(Optional::get)
                            .map(struct::get)
                            .collect(Collectors.toList());
                } else {
                    LatitudeStruct struct = (LatitudeStruct) obj;
                    values = IntStream.range(0, subSchemas.size())
                            .mapToObj(struct::get)
                            .collect(Collectors.toList());
                }
                // The struct is rebuilt from converted values. When read again through the new
                // row, most of these values pass the instanceof checks unchanged.
                return LatitudeStruct.of(GenericLatitudeRow.of(
                        IntStream.range(0, subSchemas.size())
                                .mapToObj(
                                        index -> convert(values.get(index), subSchemas.get(index)))
                                .collect(Collectors.toList()),
                        subSchemas));
            }

            @Override
            public Object visitUnknown(String unknownValue) {
                // A field type this code does not recognise cannot be converted, so it raises an
                // error.
                throw ContourExceptions.serverUnknownUnionType(unknownValue, FoundryFieldType.class);
            }
        });
    }
}
