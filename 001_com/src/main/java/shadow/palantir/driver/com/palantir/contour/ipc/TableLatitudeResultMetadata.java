/*
 * Immutable, JSON-deserializable header of a table result (every field except the row values), as
 * read from the "metadata" field of the row-iterating stream. Both from factories copy the same
 * nine fields, one from a materialized TableLatitudeResult and one from a
 * StreamingTableLatitudeResult, so either can produce this header. Visitors dispatch to the
 * overload for this type.
 */
package shadow.palantir.driver.com.palantir.contour.ipc;

import com.palantir.logsafe.Unsafe;

import java.util.List;
import java.util.Optional;

import latitude.api.results.PrimaryKeyInformation;
import latitude.api.results.TableLatitudeResult;
import latitude.api.results.metadata.ResultId;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import org.immutables.value.Value;

/**
 * The interface cannot be instantiated, so Jackson is directed to the generated immutable class.
 */
@Unsafe
@JsonDeserialize(as = ImmutableTableLatitudeResultMetadata.class)
@Value.Immutable
public interface TableLatitudeResultMetadata extends LatitudeResultMetadata {
    Optional<String> getComputedVersion();

    Optional<String> getWarningMessage();

    Optional<ResultId> getResultId();

    /**
     * When present, this count drives the exact-count check applied to the streamed rows.
     */
    Optional<Integer> getRowCount();

    List<String> getColumns();

    List<FoundryFieldSchema> getColumnTypes();

    /**
     * An absent value is left out of the JSON entirely, under a fixed property name.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("primaryKeyInformation")
    Optional<PrimaryKeyInformation> getPrimaryKeyInformation();

    @Override
    default <T, V extends LatitudeResultMetadataVisitor<T>> T accept(V visitor) {
        return visitor.visit(this);
    }

    static TableLatitudeResultMetadata from(TableLatitudeResult tableLatitudeResult) {
        return TableLatitudeResultMetadata.builder()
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
     * Takes the Joda conversion of the computed time rather than the ZonedDateTime, and copies the
     * optional row count as it is.
     */
    static TableLatitudeResultMetadata from(StreamingTableLatitudeResult streamingTableLatitudeResult) {
        return TableLatitudeResultMetadata.builder()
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

    /**
     * Returns the subclass of the generated builder, so callers never refer to the generated type
     * directly.
     */
    static Builder builder() {
        return new Builder();
    }

    class Builder extends ImmutableTableLatitudeResultMetadata.Builder {}
}
