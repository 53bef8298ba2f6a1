/*
 * Two checks on the API types. The first builds a schema with a keyed duplicate resolution and
 * wraps it in a batch response. It then checks that the JSON nests both unions as
 * type-then-payload and reads back equal. The second turns typed service errors into
 * RemoteExceptions through their JSON form and checks that each errors class recognises only its
 * own.
 */
package com.palantir.foundry.schemas.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.SerializableError;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.foundry.metadata.api.Attribution;
import com.palantir.foundry.metadata.api.MetadataErrors;
import com.palantir.foundry.schemas.api.entries.BatchSchemasEntry;
import com.palantir.foundry.schemas.api.entries.BatchSchemasResponse;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.schemas.api.types.FoundryFieldType;
import com.palantir.foundry.schemas.api.types.FoundrySchema;
import com.palantir.ri.ResourceIdentifier;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class SchemaApiTest {
    /**
     * Jdk8Module lets Jackson write and read the Optional fields, such as the schema's primary
     * key.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new Jdk8Module());
    private static final ResourceIdentifier DATASET = ResourceIdentifier.valueOf("ri.foundry.main.dataset.d1");
    private static final ResourceIdentifier TRANSACTION = ResourceIdentifier.valueOf("ri.foundry.main.transaction.t1");

    @Test
    void readsAndWritesABatchOfVersionedSchemasAsJson() throws Exception {
        FoundrySchema schema = FoundrySchema.builder()
                .dataFrameReaderClass("com.example.ParquetReader")
                .addFieldSchemaList(field("id", FoundryFieldType.LONG), field("updated", FoundryFieldType.TIMESTAMP))
                .primaryKey(PrimaryKey.of(List.of("id"), PrimaryKeyResolution.duplicate(
                        PrimaryKeyResolutionDuplicate.builder()
                                .resolutionStrategy(PrimaryKeyResolutionStrategy.latestWins(LatestWinsStrategy.of("updated")))
                                .build())))
                .build();
        BatchSchemasResponse response = BatchSchemasResponse.of(Set.of(BatchSchemasEntry.of(
                SchemaRequest.of(DatasetAndBranchId.of(DATASET, "master"), TRANSACTION, "v1"),
                VersionedFoundrySchema.of("master", TRANSACTION, "v1", schema, Attribution.of("u1", "2024-01-01T00:00:00Z")))));

        String json = MAPPER.writeValueAsString(response);
        // The identifier is expected as the same string DATASET prints as.
        assertTrue(json.contains("\"datasetAndBranchId\":{\"datasetRid\":\"" + DATASET + "\",\"branchId\":\"master\"}"), json);
        // Both union levels put type before payload: the resolution is duplicate, and inside it
        // the strategy is latestWins with orderingColumn updated.
        assertTrue(json.contains("\"resolution\":{\"type\":\"duplicate\",\"duplicate\":{\"resolutionStrategy\":"
                + "{\"type\":\"latestWins\",\"latestWins\":{\"orderingColumn\":\"updated\"}}"), json);
        // Equality reaches down through the set, its entries and the union wrappers, so any field
        // lost in the round trip fails here.
        assertEquals(response, MAPPER.readValue(json, BatchSchemasResponse.class));
    }

    @Test
    void recognisesTypedErrorsFromARemoteException() throws Exception {
        // The error is built with the column id, which must come back as the "column" parameter.
        RemoteException schema = remote(SchemaErrors.primaryKeyComponentNotPresent("id"), 400);
        assertTrue(SchemaErrors.isPrimaryKeyComponentNotPresent(schema));
        assertFalse(SchemaErrors.isPrimaryKeyEmpty(schema));
        assertEquals("id", schema.getError().parameters().get("column"));

        RemoteException metadata = remote(
                MetadataErrors.latestTransactionsNotFound(Set.of(DatasetAndBranchId.of(DATASET, "master"))), 400);
        assertTrue(MetadataErrors.isLatestTransactionsNotFound(metadata));
        // The predicates stay apart: a schema error is not taken for a metadata error, and the
        // reverse.
        assertFalse(MetadataErrors.isLatestTransactionsNotFound(schema));
        assertFalse(SchemaErrors.isPrimaryKeyComponentNotPresent(metadata));
    }

    private static FoundryFieldSchema field(String name, FoundryFieldType type) {
        return FoundryFieldSchema.builder().type(type).name(name).build();
    }

    /**
     * Serializes the exception to a SerializableError and reads it back, so the RemoteException
     * holds the error with its parameters as read from JSON.
     */
    private static RemoteException remote(ServiceException error, int status) throws Exception {
        String body = MAPPER.writeValueAsString(SerializableError.forException(error));
        return new RemoteException(MAPPER.readValue(body, SerializableError.class), status);
    }
}
