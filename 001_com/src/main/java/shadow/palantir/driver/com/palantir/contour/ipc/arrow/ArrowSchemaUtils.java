/*
 * Converts in both directions between Arrow fields and Foundry field schemas, and carries table
 * result metadata inside an Arrow schema. toArrowSchema pairs each column name with its Foundry
 * type, turns each pair into an Arrow field, and stores the whole metadata object as JSON under
 * one custom-metadata key; toTableLatitudeResultMetadata reads that key back. toFoundryField walks
 * an Arrow field tree recursively, and toArrowField walks a Foundry schema tree the other way. The
 * two directions are not exact inverses: any Date or Timestamp unit reads as DATE or TIMESTAMP,
 * but writing always produces day dates and microsecond UTC timestamps.
 */
package shadow.palantir.driver.com.palantir.contour.ipc.arrow;

import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import latitude.api.jackson.ContourJackson;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import shadow.palantir.driver.com.palantir.contour.ipc.TableLatitudeResultMetadata;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.schemas.api.types.FoundryFieldType;
import one.util.streamex.StreamEx;
import org.apache.arrow.vector.types.DateUnit;
import org.apache.arrow.vector.types.FloatingPointPrecision;
import org.apache.arrow.vector.types.TimeUnit;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.FieldType;
import org.apache.arrow.vector.types.pojo.Schema;

public final class ArrowSchemaUtils {
    /**
     * One shared mapper, used both to write metadata JSON into schemas and to read it back.
     */
    private static final ObjectMapper MAPPER = ContourJackson.getNewStandaloneObjectMapper();
    /**
     * Both toArrowSchema and toTableLatitudeResultMetadata must use this key, since the metadata
     * round-trips only through it.
     */
    private static final String METADATA_KEY = "metadata";

    public static TableLatitudeResultMetadata toTableLatitudeResultMetadata(Schema schema) {
        try {
            // Expects the JSON written by toArrowSchema under METADATA_KEY; parse and binding
            // errors are rethrown as an unchecked exception.
            return MAPPER.readValue(schema.getCustomMetadata().get(METADATA_KEY), TableLatitudeResultMetadata.class);
        } catch (JsonProcessingException e) {
            throw new SafeRuntimeException("Could not deserialize TableLatitudeResultMetadata", e);
        }
    }

    public static FoundryFieldSchema toFoundryField(Field arrowField) {
        // Metadata and nullability go on the builder before the type is chosen, so every branch
        // below inherits them, while children converted recursively get their own values.
        FoundryFieldSchema.Builder builder = FoundryFieldSchema
                .builder()
                .customMetadata(Maps.transformValues(arrowField.getMetadata(), Functions.identity()))
                .nullable(arrowField.isNullable());

        if (arrowField.getType() instanceof ArrowType.List) {
            // A list must have exactly one child (getOnlyElement throws otherwise), and that child
            // becomes the array subtype.
            FoundryFieldSchema arraySubtype = toFoundryField(Iterables.getOnlyElement(arrowField.getChildren()));
            return builder.type(FoundryFieldType.ARRAY)
                    .arraySubtype(arraySubtype)
                    .build();
        } else if (arrowField.getType() instanceof ArrowType.Binary) {
            return builder.type(FoundryFieldType.BINARY)
                    .build();
        } else if (arrowField.getType() instanceof ArrowType.Bool) {
            return builder.type(FoundryFieldType.BOOLEAN)
                    .build();
        } else if (arrowField.getType() instanceof ArrowType.Date) {
            // Any date unit maps to DATE, so the unit is not kept.
            return builder.type(FoundryFieldType.DATE)
                    .build();
        } else if (arrowField.getType() instanceof ArrowType.Decimal) {
            // Precision and scale pass straight through: Decimal(38, 18) becomes DECIMAL with
            // precision 38 and scale 18.
            int precision = ((ArrowType.Decimal) arrowField.getType()).getPrecision();
            int scale = ((ArrowType.Decimal) arrowField.getType()).getScale();
            return builder.type(FoundryFieldType.DECIMAL)
                    .precision(precision)
                    .scale(scale)
                    .build();
        } else if (arrowField.getType() instanceof ArrowType.FloatingPoint) {
            ArrowType.FloatingPoint floatingPoint = (ArrowType.FloatingPoint) arrowField.getType();
            // Only double and single precision are accepted; any other precision, such as half,
            // falls through to the error.
            if (floatingPoint.getPrecision().equals(FloatingPointPrecision.DOUBLE)) {
                return builder.type(FoundryFieldType.DOUBLE)
                        .build();
            } else if (floatingPoint.getPrecision().equals(FloatingPointPrecision.SINGLE)) {
                return builder.type(FoundryFieldType.FLOAT)
                        .build();
            } else {
                throw new SafeIllegalArgumentException(
                        "Unsupported ArrowType type", SafeArg.of("arrowType", arrowField.getType()));
            }
        } else if (arrowField.getType() instanceof ArrowType.Int) {
            ArrowType.Int intType = (ArrowType.Int) arrowField.getType();
            // Unsigned integers are rejected at any width; signed widths 8, 16, 32 and 64 map to
            // BYTE, SHORT, INTEGER and LONG, so a signed Int(32) becomes INTEGER and a signed
            // width of 128 throws.
            if (!intType.getIsSigned()) {
                throw new SafeIllegalArgumentException(
                        "Unsupported ArrowType type", SafeArg.of("arrowType", arrowField.getType()));
            } else if (intType.getBitWidth() == 8) {
                return builder.type(FoundryFieldType.BYTE)
                        .build();
            } else if (intType.getBitWidth() == 16) {
                return builder.type(FoundryFieldType.SHORT)
                        .build();
            } else if (intType.getBitWidth() == 32) {
                return builder.type(FoundryFieldType.INTEGER)
                        .build();
            } else if (intType.getBitWidth() == 64) {
                return builder.type(FoundryFieldType.LONG)
                        .build();
            } else {
                throw new SafeIllegalArgumentException(
                        "Unsupported ArrowType type", SafeArg.of("arrowType", arrowField.getType()));
            }
        } else if (arrowField.getType() instanceof ArrowType.Utf8) {
            return builder.type(FoundryFieldType.STRING)
                    .build();
        } else if (arrowField.getType() instanceof ArrowType.Timestamp) {
            // Any unit and time zone map to TIMESTAMP, so both are dropped.
            return builder.type(FoundryFieldType.TIMESTAMP)
                    .build();
        } else if (arrowField.getType() instanceof ArrowType.Map) {
            // Expects the layout toArrowField writes: one entries child whose first child is the
            // key and whose second is the value.
            Field elementField = Iterables.getOnlyElement(arrowField.getChildren());
            FoundryFieldSchema keyType = toFoundryField(elementField.getChildren().get(0));
            FoundryFieldSchema valueType = toFoundryField(elementField.getChildren().get(1));
            return builder.type(FoundryFieldType.MAP)
                    .mapKeyType(keyType)
                    .mapValueType(valueType)
                    .build();
        } else if (arrowField.getType() instanceof ArrowType.Struct) {
            // Each nested field takes its name and nullability from its own Arrow child; the
            // schema returned for the outer field itself gets no name here.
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
            throw new SafeIllegalArgumentException(
                    "Unsupported ArrowType type", SafeArg.of("arrowType", arrowField.getType()));
        }
    }

    public static Schema toArrowSchema(TableLatitudeResultMetadata metadata) {
        // Column names and column types are paired by position, so the i-th name is given the i-th
        // type.
        List<Field> fields = StreamEx.zip(metadata.getColumns(), metadata.getColumnTypes(), ArrowSchemaUtils::toArrowField)
                .collect(Collectors.toList());

        Map<String, String> customMetadata;
        try {
            // The full metadata object, including column names and types, is stored as JSON so the
            // reader can recover it without rebuilding it from the Arrow fields.
            customMetadata = ImmutableMap.of(METADATA_KEY, MAPPER.writeValueAsString(metadata));
        } catch (JsonProcessingException e) {
            throw new SafeRuntimeException("Could not serialize TableLatitudeResultMetadata", e);
        }

        return new Schema(fields, customMetadata);
    }

    /**
     * Overload for leaf types, which have no children.
     */
    private static Field field(String name, FoundryFieldSchema foundryField, ArrowType arrowType) {
        return field(name, foundryField, arrowType, Collections.emptyList());
    }

    private static Field field(
            String name, FoundryFieldSchema foundryField, ArrowType arrowType, List<Field> children) {
        // Nullable defaults to true when the Foundry schema leaves it unset. The dictionary and
        // field metadata are passed as null, so Foundry custom metadata is not carried into the
        // Arrow field.
        return new Field(
                name,
                new FieldType(foundryField.getNullable().orElse(true), arrowType, null, null),
                children);
    }

    @VisibleForTesting
    static Field toArrowField(String name, FoundryFieldSchema foundryField) {
        // The name is passed separately: top-level names come from the column list and nested
        // names from sub-schemas.
        FoundryFieldType fieldType = foundryField.getType();
        if (fieldType.equals(FoundryFieldType.BINARY)) {
            return field(name, foundryField, ArrowType.Binary.INSTANCE);
        } else if (fieldType.equals(FoundryFieldType.BOOLEAN)) {
            return field(name, foundryField, ArrowType.Bool.INSTANCE);
        } else if (fieldType.equals(FoundryFieldType.BYTE)) {
            return field(name, foundryField, new ArrowType.Int(8, true));
        } else if (fieldType.equals(FoundryFieldType.DATE)) {
            return field(name, foundryField, new ArrowType.Date(DateUnit.DAY));
        } else if (fieldType.equals(FoundryFieldType.DECIMAL)) {
            // Decimal needs both precision and scale; getAsInt throws if either is absent.
            int precision = foundryField.getPrecision().getAsInt();
            int scale = foundryField.getScale().getAsInt();
            return field(name, foundryField, new ArrowType.Decimal(precision, scale));
        } else if (fieldType.equals(FoundryFieldType.DOUBLE)) {
            return field(name, foundryField, new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE));
        } else if (fieldType.equals(FoundryFieldType.FLOAT)) {
            return field(name, foundryField, new ArrowType.FloatingPoint(FloatingPointPrecision.SINGLE));
        } else if (fieldType.equals(FoundryFieldType.INTEGER)) {
            return field(name, foundryField, new ArrowType.Int(32, true));
        } else if (fieldType.equals(FoundryFieldType.LONG)) {
            return field(name, foundryField, new ArrowType.Int(64, true));
        } else if (fieldType.equals(FoundryFieldType.SHORT)) {
            return field(name, foundryField, new ArrowType.Int(16, true));
        } else if (fieldType.equals(FoundryFieldType.STRING)) {
            return field(name, foundryField, ArrowType.Utf8.INSTANCE);
        } else if (fieldType.equals(FoundryFieldType.TIMESTAMP)) {
            // Timestamps are always written with microsecond unit and the UTC zone, whatever the
            // Foundry schema says.
            return field(name, foundryField, new ArrowType.Timestamp(TimeUnit.MICROSECOND, "UTC"));
        } else if (fieldType.equals(FoundryFieldType.ARRAY)) {
            // The list's single child is named "element"; the array subtype must be present or
            // get() throws.
            Field elementField = toArrowField(
                    "element",
                    foundryField.getArraySubtype().get());
            return field(name, foundryField, ArrowType.List.INSTANCE, ImmutableList.of(elementField));
        } else if (fieldType.equals(FoundryFieldType.MAP)) {
            // A map is written as an unsorted Arrow Map with one non-null "entries" struct built
            // through the STRUCT branch, holding a non-null "key" and a nullable "value". For
            // example, a MAP of STRING to LONG gives entries{key: Utf8 not null, value: Int64
            // nullable}, which is the layout toFoundryField reads back by index.
            return field(name, foundryField,  new ArrowType.Map(false), ImmutableList.of(
                    toArrowField(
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
            // Each child is named from its sub-schema's name, so every sub-schema must have one,
            // and the sub-schemas themselves must be present.
            return field(name, foundryField,  new ArrowType.Struct(), foundryField.getSubSchemas().get().stream()
                    .map(field -> toArrowField(field.getName().get(), field))
                    .collect(Collectors.toList()));
        } else {
            // Any Foundry type without a branch above is rejected here.
            throw new SafeIllegalArgumentException(
                    "Unsupported FoundryFieldSchema type",
                    SafeArg.of("fieldType", fieldType));
        }
    }

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private ArrowSchemaUtils() {}
}
