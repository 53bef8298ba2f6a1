/*
 * Checks a FoundryFieldSchema tree for consistency: each type-specific attribute (array element,
 * decimal precision and scale, map key and value, struct children) must be set exactly when the
 * field's type calls for it, decimal bounds must hold, and struct children must be named. validate
 * first runs validateOptionalField on every attribute, then the decimal and struct rules, then
 * recurses into nested schemas, and the first broken rule throws a SchemaErrors
 * invalid-field-schema error.
 */
package com.palantir.foundry.schemas.api.types;

import com.palantir.foundry.schemas.api.InvalidFieldSchemaSubtype;
import com.palantir.foundry.schemas.api.SchemaErrors;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

public final class FoundryFieldSchemas {
    /**
     * Upper bound for decimal precision: precision must lie in 1..38 and scale in 0..precision, so
     * precision 10 allows scales 0 through 10.
     */
    public static final int MAX_PRECISION = 38;

    private FoundryFieldSchemas() {}

    public static void validate(FoundryFieldSchema schema) {
        validateOptionalField(
                schema.getArraySubtype(), "arraySubtype", schema, FoundryFieldType.ARRAY);
        validateOptionalField(
                schema.getPrecision(), "precision", schema, FoundryFieldType.DECIMAL);
        validateOptionalField(schema.getScale(), "scale", schema, FoundryFieldType.DECIMAL);

        validateOptionalField(schema.getMapKeyType(), "mapKeyType", schema, FoundryFieldType.MAP);
        validateOptionalField(
                schema.getMapValueType(), "mapValueType", schema, FoundryFieldType.MAP);
        validateOptionalField(
                schema.getSubSchemas(), "subSchemas", schema, FoundryFieldType.STRUCT);

        // validate decimal types
        if (schema.getType().equals(FoundryFieldType.DECIMAL)) {
            // getAsInt cannot fail here, because the presence checks above already threw for a
            // DECIMAL field lacking precision or scale.
            int precision = schema.getPrecision().getAsInt();
            int scale = schema.getScale().getAsInt();
            if (precision < 1 || precision > MAX_PRECISION) {
                throw SchemaErrors.invalidFieldSchema(
                        InvalidFieldSchemaSubtype.INVALID_PRECISION,
                        schema.getType().toString(),
                        Optional.empty(),
                        schema.getName());
            }
            // Scale equal to precision passes, e.g. precision 5 with scale 5, while scale 6 or -1
            // is rejected.
            if (scale < 0 || scale > precision) {
                throw SchemaErrors.invalidFieldSchema(
                        InvalidFieldSchemaSubtype.INVALID_SCALE,
                        schema.getType().toString(),
                        Optional.empty(),
                        schema.getName());
            }
        }

        // validate struct types
        if (schema.getType().equals(FoundryFieldType.STRUCT)) {
            // every sub schema must specify a name
            for (FoundryFieldSchema subSchema : schema.getSubSchemas().get()) {
                // Calling get() on subSchemas is sound since the earlier check required it for
                // STRUCT; an empty list passes with no children to check.
                if (!subSchema.getName().isPresent()) {
                    throw SchemaErrors.invalidFieldSchema(
                            InvalidFieldSchemaSubtype.MISSING_NAME,
                            subSchema.getType().toString(),
                            Optional.empty(),
                            Optional.empty());
                }
                // Recursing here validates nested structs to any depth.
                validate(subSchema);
            }
        }

        // recurse over array, map key, and map value types
        validateIfPresent(schema.getArraySubtype());
        // Struct children were already handled in the loop above, so only array element and map
        // key and value types remain to recurse into.
        validateIfPresent(schema.getMapKeyType());
        validateIfPresent(schema.getMapValueType());
    }

    private static void validateIfPresent(Optional<FoundryFieldSchema> schema) {
        if (schema.isPresent()) {
            validate(schema.get());
        }
    }

    private static void validateOptionalField(
            Optional<?> fieldValue,
            String fieldName,
            FoundryFieldSchema schema,
            FoundryFieldType type) {
        // A value set on a type that does not own it fails, e.g. precision on an ARRAY field.
        if (fieldValue.isPresent() && !schema.getType().equals(type)) {
            throw SchemaErrors.invalidFieldSchema(
                    InvalidFieldSchemaSubtype.FIELD_SHOULD_NOT_BE_SET_ON_TYPE,
                    schema.getType().toString(),
                    Optional.of(fieldName),
                    schema.getName());
        }

        // A value missing on its owning type also fails, e.g. a MAP field without mapKeyType.
        if (fieldValue.isEmpty() && schema.getType().equals(type)) {
            throw SchemaErrors.invalidFieldSchema(
                    InvalidFieldSchemaSubtype.FIELD_SHOULD_BE_SET_ON_TYPE,
                    schema.getType().toString(),
                    Optional.of(fieldName),
                    schema.getName());
        }
    }

    private static void validateOptionalField(
            OptionalInt fieldValue,
            String fieldName,
            FoundryFieldSchema schema,
            FoundryFieldType type) {
        // Boxes the int into an Optional so precision and scale go through the same two rules.
        if (fieldValue.isPresent()) {
            validateOptionalField(
                    Optional.of(Integer.valueOf(fieldValue.getAsInt())), fieldName, schema, type);
        } else {
            validateOptionalField(Optional.empty(), fieldName, schema, type);
        }
    }
}
