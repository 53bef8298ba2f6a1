package com.palantir.foundry.schemas.api;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The properties of a dataset schema. FoundrySchema extends this class, and the Immutables
 * processor turns the four accessors into the properties of ImmutableFoundrySchema: in JSON and on
 * the builder they are fieldSchemaList, primaryKey, dataFrameReaderClass and customMetadata.
 */
public abstract class AbstractSchema {
    /**
     * The fields in column order.
     */
    public abstract List<FoundryFieldSchema> getFieldSchemaList();

    public abstract Optional<PrimaryKey> getPrimaryKey();

    /**
     * The class that reads the dataset's files. Required: the schema checks compare it by value.
     */
    public abstract String getDataFrameReaderClass();

    /**
     * Free-form settings of the reader, such as "format".
     */
    public abstract Map<String, Object> getCustomMetadata();
}
