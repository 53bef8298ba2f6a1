/*
 * Immutable metadata for a stats-index result: its column count plus the computed time and
 * computation metadata taken from LatitudeResultMetadata. Visitors dispatch to the overload for
 * this type.
 */
package shadow.palantir.driver.com.palantir.contour.ipc;

import latitude.api.results.StatsIndexLatitudeResult;

import org.immutables.value.Value;

@Value.Immutable
public interface StatsIndexLatitudeResultMetadata extends LatitudeResultMetadata {
    @Override
    default <T, V extends LatitudeResultMetadataVisitor<T>> T accept(V visitor) {
        return visitor.visit(this);
    }

    int numColumns();

    /**
     * The column count is the number of entries in the schema map keyed by column identifier.
     */
    static StatsIndexLatitudeResultMetadata from(StatsIndexLatitudeResult statsIndexLatitudeResult) {
        return StatsIndexLatitudeResultMetadata.builder()
                .numColumns(statsIndexLatitudeResult
                        .getFoundryFieldSchemaByColumnIdentifier()
                        .size())
                .computedTime(statsIndexLatitudeResult.getComputedTime())
                .resultComputationMetadata(statsIndexLatitudeResult.getResultComputationMetadata())
                .build();
    }

    static Builder builder() {
        return new Builder();
    }

    class Builder extends ImmutableStatsIndexLatitudeResultMetadata.Builder {}
}
