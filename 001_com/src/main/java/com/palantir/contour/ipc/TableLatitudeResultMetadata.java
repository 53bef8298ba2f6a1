/*
 * Holds the metadata of a table result without its row data, as an Immutables value that Jackson
 * reads back through the generated ImmutableTableLatitudeResultMetadata. Two from factories copy
 * the same fields out of either a materialized TableLatitudeResult or a
 * StreamingTableLatitudeResult, and accept dispatches to the visitor overload for this type.
 */
package com.palantir.contour.ipc;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;

import java.util.List;
import java.util.Optional;

import latitude.api.results.PrimaryKeyInformation;
import latitude.api.results.TableLatitudeResult;
import latitude.api.results.metadata.ResultId;

import org.immutables.value.Value;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Metadata for a stream of Contour table (columnar) data.
 */
@Value.Immutable
@JsonDeserialize(as = ImmutableTableLatitudeResultMetadata.class)
public interface TableLatitudeResultMetadata extends LatitudeResultMetadata {

    Optional<String> getComputedVersion();

    Optional<String> getWarningMessage();

    Optional<ResultId> getResultId();

    Optional<Integer> getRowCount();

    List<String> getColumns();

    List<FoundryFieldSchema> getColumnTypes();

    /**
     * An empty primary key value is left out of the JSON output, and the property name is fixed as
     * primaryKeyInformation.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("primaryKeyInformation")
    Optional<PrimaryKeyInformation> getPrimaryKeyInformation();

    @Override
    default <T, V extends LatitudeResultMetadataVisitor<T>> T accept(V visitor) {
        // Passing this, statically typed as TableLatitudeResultMetadata, selects the visitor's
        // overload for this type.
        return visitor.visit(this);
    }

    /**
     * Copies each metadata field but none of the row data.
     */
    static TableLatitudeResultMetadata from(TableLatitudeResult tableLatitudeResult) {
        return builder()
                .computedTime(tableLatitudeResult.getComputedTime())
                .computedVersion(tableLatitudeResult.getComputedVersion())
                .warningMessage(tableLatitudeResult.getWarningMessage())
                .resultComputationMetadata(tableLatitudeResult.getResultComputationMetadata())
                .resultId(tableLatitudeResult.getResultId())
                .rowCount(tableLatitudeResult.getRowCount())
                .columns(tableLatitudeResult.getColumns())
                .columnTypes(tableLatitudeResult.getColumnTypes())
                .primaryKeyInformation(tableLatitudeResult.getPrimaryKeyInformation())
                .build();
    }

    /**
     * Same copy as the other factory, except that the computed time comes from
     * getComputedTimeJoda, since the streaming result keeps it as a ZonedDateTime.
     */
    static TableLatitudeResultMetadata from(StreamingTableLatitudeResult streamingTableLatitudeResult) {
        return builder()
                .computedTime(streamingTableLatitudeResult.getComputedTimeJoda())
                .computedVersion(streamingTableLatitudeResult.getComputedVersion())
                .warningMessage(streamingTableLatitudeResult.getWarningMessage())
                .resultComputationMetadata(streamingTableLatitudeResult.getResultComputationMetadata())
                .resultId(streamingTableLatitudeResult.getResultId())
                .rowCount(streamingTableLatitudeResult.getRowCount())
                .columns(streamingTableLatitudeResult.getColumns())
                .columnTypes(streamingTableLatitudeResult.getColumnTypes())
                .primaryKeyInformation(streamingTableLatitudeResult.getPrimaryKeyInformation())
                .build();
    }

    static Builder builder() {
        return new Builder();
    }

    /**
     * Subclasses the generated builder so that builder() can be declared here on the interface and
     * return it.
     */
    class Builder extends ImmutableTableLatitudeResultMetadata.Builder {}
}
