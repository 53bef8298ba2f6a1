package com.palantir.foundry.sql.driver.schema;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.schemas.api.types.FoundryFieldType;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Makes a result schema readable through JDBC: a column of a user-defined type, which JDBC has no
 * type for, is reported as STRING and its values are handed out as text.
 */
public enum SchemaConverter {
    INSTANCE;

    public List<FoundryFieldSchema> toFriendlySchema(List<FoundryFieldSchema> schema) {
        return schema.stream().map(SchemaConverter::toFriendlyField).collect(Collectors.toList());
    }

    private static FoundryFieldSchema toFriendlyField(FoundryFieldSchema field) {
        if (field.getUserDefinedTypeClass().isEmpty()) {
            return field;
        }
        return FoundryFieldSchema.builder()
                .type(FoundryFieldType.STRING)
                .name(field.getName())
                .nullable(field.getNullable())
                .customMetadata(field.getCustomMetadata())
                .build();
    }
}
