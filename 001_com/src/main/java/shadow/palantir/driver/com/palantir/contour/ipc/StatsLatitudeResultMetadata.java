/*
 * Immutable metadata for a stats result: its column count plus the computed time and computation
 * metadata. Visitors dispatch to the overload for this type.
 */
package shadow.palantir.driver.com.palantir.contour.ipc;

import java.util.Map;

import latitude.api.results.StatsLatitudeResult;

import org.immutables.value.Value;

@Value.Immutable
public interface StatsLatitudeResultMetadata extends LatitudeResultMetadata {
    @Override
    default <T, V extends LatitudeResultMetadataVisitor<T>> T accept(V visitor) {
        return visitor.visit(this);
    }

    int numColumns();

    /**
     * The schema map is optional here, and an absent map counts as zero columns.
     */
    static StatsLatitudeResultMetadata from(StatsLatitudeResult statsLatitudeResult) {
        return StatsLatitudeResultMetadata.builder()
                .numColumns(statsLatitudeResult
                        .getFoundryFieldSchemaByColumnIdentifier()
                        .map(Map::size)
                        .orElse(0))
                .computedTime(statsLatitudeResult.getComputedTime())
                .resultComputationMetadata(statsLatitudeResult.getResultComputationMetadata())
                .build();
    }

    static Builder builder() {
        return new Builder();
    }

    class Builder extends ImmutableStatsLatitudeResultMetadata.Builder {}
}
