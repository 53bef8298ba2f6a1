/*
 * Builds immutable result metadata from a StatsLatitudeResult: the number of columns, the computed
 * time and the computation metadata. accept dispatches to the visitor overload for this type. The
 * nested Builder exposes the generated builder under this interface's name.
 */
package com.palantir.contour.ipc;

import java.util.Map;

import latitude.api.results.StatsLatitudeResult;

import org.immutables.value.Value;

@Value.Immutable
public interface StatsLatitudeResultMetadata extends LatitudeResultMetadata {
    int numColumns();

    @Override
    default <T, V extends LatitudeResultMetadataVisitor<T>> T accept(V visitor) {
        return visitor.visit(this);
    }

    static StatsLatitudeResultMetadata from(StatsLatitudeResult statsLatitudeResult) {
        // The schema map is optional here. When it is absent, numColumns is 0, the same as for an
        // empty map.
        return StatsLatitudeResultMetadata.builder()
                .numColumns(statsLatitudeResult.getFoundryFieldSchemaByColumnIdentifier().map(Map::size).orElse(0))
                .computedTime(statsLatitudeResult.getComputedTime())
                .resultComputationMetadata(statsLatitudeResult.getResultComputationMetadata())
                .build();
    }

    static Builder builder() {
        return new Builder();
    }

    class Builder extends ImmutableStatsLatitudeResultMetadata.Builder {}
}
