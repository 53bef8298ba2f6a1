/*
 * Converts between Arrow schemas and the Foundry field schemas and result metadata of a table
 * result. toArrowSchema builds one Arrow field per column from its FoundryFieldSchema and stores
 * the whole metadata as JSON under one custom-metadata key. toTableLatitudeResultMetadata reads
 * that JSON back, and toFoundryField maps one Arrow field, recursing into list, map and struct
 * children.
 */
package com.palantir.contour.ipc.arrow;

import com.palantir.contour.ipc.TableLatitudeResultMetadata;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.schemas.api.types.FoundryFieldType;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import latitude.api.jackson.ContourJackson;

import one.util.streamex.StreamEx;

import org.apache.arrow.vector.types.DateUnit;
import org.apache.arrow.vector.types.FloatingPointPrecision;
import org.apache.arrow.vector.types.TimeUnit;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.FieldType;
import org.apache.arrow.vector.types.pojo.Schema;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

public final class ArrowSchemaUtils {
    /**
     * Shared mapper used both to write the metadata JSON into a schema and to read it back.
     */
    private static final ObjectMapper MAPPER = ContourJackson.getNewStandaloneObjectMapper();

    /**
     * Key in the Arrow schema's custom metadata that holds the metadata JSON.
     */
    private static final String METADATA_KEY = "metadata";

    public static TableLatitudeResultMetadata toTableLatitudeResultMetadata(Schema schema) {
        try {
            // Expects the schema to carry the JSON that toArrowSchema wrote under METADATA_KEY.
            return MAPPER.readValue(schema.getCustomMetadata().get(METADATA_KEY), TableLatitudeResultMetadata.class);
        } catch (JsonProcessingException e) {
            throw new SafeRuntimeException("Could not deserialize TableLatitudeResultMetadata", e);
        }
    }

    public static FoundryFieldSchema toFoundryField(Field arrowField) {
        // The Arrow field's metadata map and nullability carry over into every branch; the field
        // name is not set here.
        FoundryFieldSchema.Builder builder = FoundryFieldSchema.builder()
                .customMetadata(Maps.transformValues(arrowField.getMetadata(), Functions.identity()))
                .nullable(arrowField.isNullable());

        // Branches test the Arrow type in order with instanceof; each one returns a finished
        // schema or throws.
        if (arrowField.getType() instanceof ArrowType.List) {
            // A list field must have exactly one child, its element type; getOnlyElement throws
            // otherwise.
            FoundryFieldSchema arraySubtype = toFoundryField(Iterables.getOnlyElement(arrowField.getChildren()));
            return builder.type(FoundryFieldType.ARRAY).arraySubtype(arraySubtype).build();
        } else if (arrowField.getType() instanceof ArrowType.Binary) {
            return builder.type(FoundryFieldType.BINARY).build();
        } else if (arrowField.getType() instanceof ArrowType.Bool) {
            return builder.type(FoundryFieldType.BOOLEAN).build();
        } else if (arrowField.getType() instanceof ArrowType.Date) {
            // The Arrow date unit is not checked, so any Date type becomes DATE.
            return builder.type(FoundryFieldType.DATE).build();
        } else if (arrowField.getType() instanceof ArrowType.Decimal) {
            int precision = ((ArrowType.Decimal) arrowField.getType()).getPrecision();
            int scale = ((ArrowType.Decimal) arrowField.getType()).getScale();
            // Precision and scale are copied as given, so Decimal(38, 10) gives DECIMAL with
            // precision 38 and scale 10.
            return builder.type(FoundryFieldType.DECIMAL).precision(precision).scale(scale).build();
        } else if (arrowField.getType() instanceof ArrowType.FloatingPoint) {
            ArrowType.FloatingPoint floatingPoint = (ArrowType.FloatingPoint) arrowField.getType();
            // Only double and single precision are accepted; any other precision, such as half, is
            // rejected.
            if (floatingPoint.getPrecision().equals(FloatingPointPrecision.DOUBLE)) {
                return builder.type(FoundryFieldType.DOUBLE).build();
            } else if (floatingPoint.getPrecision().equals(FloatingPointPrecision.SINGLE)) {
                return builder.type(FoundryFieldType.FLOAT).build();
            } else {
                throw new SafeIllegalArgumentException(
                        "Unsupported ArrowType type", SafeArg.of("arrowType", arrowField.getType()));
            }
        } else if (arrowField.getType() instanceof ArrowType.Int) {
            ArrowType.Int intType = (ArrowType.Int) arrowField.getType();
            // Unsigned integers are rejected; signed widths 8, 16, 32 and 64 map to BYTE, SHORT,
            // INTEGER and LONG, and any other width is rejected.
            if (!intType.getIsSigned()) {
                throw new SafeIllegalArgumentException(
                        "Unsupported ArrowType type", SafeArg.of("arrowType", arrowField.getType()));
            } else if (intType.getBitWidth() == 8) {
                return builder.type(FoundryFieldType.BYTE).build();
            } else if (intType.getBitWidth() == 16) {
                return builder.type(FoundryFieldType.SHORT).build();
            } else if (intType.getBitWidth() == 32) {
                return builder.type(FoundryFieldType.INTEGER).build();
            } else if (intType.getBitWidth() == 64) {
                return builder.type(FoundryFieldType.LONG).build();
            } else {
                throw new SafeIllegalArgumentException(
                        "Unsupported ArrowType type", SafeArg.of("arrowType", arrowField.getType()));
            }
        } else if (arrowField.getType() instanceof ArrowType.Utf8) {
            return builder.type(FoundryFieldType.STRING).build();
        } else if (arrowField.getType() instanceof ArrowType.Timestamp) {
            // The timestamp's time unit and zone are ignored here.
            return builder.type(FoundryFieldType.TIMESTAMP).build();
        } else if (arrowField.getType() instanceof ArrowType.Map) {
            // A map field holds one entries child whose first child is the key and whose second is
            // the value, the shape that toArrowField builds.
            Field elementField = Iterables.getOnlyElement(arrowField.getChildren());
            FoundryFieldSchema keyType = toFoundryField(elementField.getChildren().get(0));
            FoundryFieldSchema valueType = toFoundryField(elementField.getChildren().get(1));
            return builder.type(FoundryFieldType.MAP)
                    .mapKeyType(keyType)
                    .mapValueType(valueType)
                    .build();
        } else if (arrowField.getType() instanceof ArrowType.Struct) {
            // toFoundryField does not set a name, so each nested schema takes the child's name and
            // nullability explicitly.
            List<FoundryFieldSchema> nestedFieldSchemas = arrowField.getChildren().stream()
                    .map(field -> FoundryFieldSchema.builder()
                            .from(toFoundryField(field))
                            .name(field.getName())
                            .nullable(field.isNullable())
                            .build())
                    .collect(Collectors.toList());
            return builder.type(FoundryFieldType.STRUCT)
                    .subSchemas(nestedFieldSchemas)
                    .build();
        } else {
            // Any Arrow type not matched above, such as an interval, is rejected.
            throw new SafeIllegalArgumentException("Unsupported ArrowType type", SafeArg.of("arrowType", arrowField.getType()));
        }
    }

    public static Schema toArrowSchema(TableLatitudeResultMetadata metadata) {
        // Pairs the column name at each index with the column type at the same index and builds
        // one Arrow field per pair.
        List<Field> fields = StreamEx.zip(metadata.getColumns(), metadata.getColumnTypes(), ArrowSchemaUtils::toArrowField).collect(Collectors.toList());
        Map<String, String> customMetadata;

        try {
            // The full metadata, columns and types included, is serialized into the schema so that
            // toTableLatitudeResultMetadata can rebuild it from the Arrow schema alone.
            customMetadata = ImmutableMap.of(METADATA_KEY, MAPPER.writeValueAsString(metadata));
        } catch (JsonProcessingException e) {
            throw new SafeRuntimeException("Could not serialize TableLatitudeResultMetadata", e);
        }

        // The fields keep the column order of the metadata.
        return new Schema(fields, customMetadata);
    }

    private static Field field(String name, FoundryFieldSchema foundryField, ArrowType arrowType) {
        return field(name, foundryField, arrowType, Collections.emptyList());
    }

    private static Field field(
            String name, FoundryFieldSchema foundryField, ArrowType arrowType, List<Field> children) {
        // Nullability defaults to true when the Foundry schema leaves it unset; no dictionary
        // encoding and no field metadata are set, so the Foundry schema's custom metadata is not
        // carried over.
        return new Field(
                name,
                new FieldType(foundryField.getNullable().orElse(true), arrowType, null, null),
                children);
    }

    @VisibleForTesting
    static Field toArrowField(String name, FoundryFieldSchema foundryField) {
        // Maps each Foundry type to a fixed Arrow type, recursing for array, map and struct, and
        // throws for any other type.
        FoundryFieldType fieldType = foundryField.getType();

        if (fieldType.equals(FoundryFieldType.BINARY)) {
            return field(name, foundryField, ArrowType.Binary.INSTANCE);
        } else if (fieldType.equals(FoundryFieldType.BOOLEAN)) {
            return field(name, foundryField, ArrowType.Bool.INSTANCE);
        } else if (fieldType.equals(FoundryFieldType.BYTE)) {
            return field(name, foundryField, new ArrowType.Int(8, true));
        } else if (fieldType.equals(FoundryFieldType.DATE)) {
            // DATE is written in day units; toFoundryField reads any date unit back as DATE.
            return field(name, foundryField, new ArrowType.Date(DateUnit.DAY));
        } else if (fieldType.equals(FoundryFieldType.DECIMAL)) {
            // Decimal precision and scale must both be present; getAsInt throws
            // NoSuchElementException on an empty OptionalInt.
            int precision = foundryField.getPrecision().getAsInt();
            int scale = foundryField.getScale().getAsInt();
            return field(name, foundryField, new ArrowType.Decimal(precision, scale));
        } else if (fieldType.equals(FoundryFieldType.DOUBLE)) {
            return field(name, foundryField, new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE));
        } else if (fieldType.equals(FoundryFieldType.FLOAT)) {
            return field(name, foundryField, new ArrowType.FloatingPoint(FloatingPointPrecision.SINGLE));
        } else if (fieldType.equals(FoundryFieldType.INTEGER)) {
            // INTEGER, LONG, SHORT and BYTE are always written as signed, matching the only
            // integer types that toFoundryField accepts.
            return field(name, foundryField, new ArrowType.Int(32, true));
        } else if (fieldType.equals(FoundryFieldType.LONG)) {
            return field(name, foundryField, new ArrowType.Int(64, true));
        } else if (fieldType.equals(FoundryFieldType.SHORT)) {
            return field(name, foundryField, new ArrowType.Int(16, true));
        } else if (fieldType.equals(FoundryFieldType.STRING)) {
            return field(name, foundryField, ArrowType.Utf8.INSTANCE);
        } else if (fieldType.equals(FoundryFieldType.TIMESTAMP)) {
            // Timestamps are always written in microseconds with the zone UTC.
            return field(name, foundryField, new ArrowType.Timestamp(TimeUnit.MICROSECOND, "UTC"));
        } else if (fieldType.equals(FoundryFieldType.ARRAY)) {
            // The array element becomes the single child, named element; getArraySubtype must be
            // present.
            Field elementField = toArrowField("element", foundryField.getArraySubtype().get());
            return field(name, foundryField, ArrowType.List.INSTANCE, ImmutableList.of(elementField));
        } else if (fieldType.equals(FoundryFieldType.MAP)) {
            // A map becomes a Map type with keysSorted false, whose single non-nullable entries
            // struct holds a non-nullable key and a nullable value, built by recursing with a
            // synthetic STRUCT schema; a STRING to LONG map gives entries with key Utf8 and value
            // Int(64).
            return field(
                    name,
                    foundryField,
                    new ArrowType.Map(false),
                    ImmutableList.of(toArrowField(
                            "entries",
                            FoundryFieldSchema.builder()
                                    .type(FoundryFieldType.STRUCT)
                                    .subSchemas(ImmutableList.of(
                                            FoundryFieldSchema.builder()
                                                    .from(foundryField.getMapKeyType().get())
                                                    .name("key")
                                                    .nullable(false)
                                                    .build(),
                                            FoundryFieldSchema.builder()
                                                    .from(foundryField.getMapValueType().get())
                                                    .name("value")
                                                    .nullable(true)
                                                    .build()))
                                    .nullable(false)
                                    .build())));
        } else if (fieldType.equals(FoundryFieldType.STRUCT)) {
            return field(
                    name,
                    foundryField,
                    new ArrowType.Struct(),
                    foundryField.getSubSchemas().get().stream()
                            .map(field -> toArrowField(field.getName().get(), field))
                            .collect(Collectors.toList()));
        }

        // Reached only for types not matched above.
        throw new SafeIllegalArgumentException(
                "Unsupported FoundryFieldSchema type", SafeArg.of("fieldType", fieldType));
    }

    /**
     * Holds only static methods, so it has no instances.
     */
    private ArrowSchemaUtils() {}
}
