/*
 * Builds immutable result metadata from a StatsIndexLatitudeResult: the number of columns, the
 * computed time and the computation metadata. accept hands the value to the visitor overload for
 * this type. The nested Builder exposes the generated builder under this interface's name.
 */
package com.palantir.contour.ipc;

import latitude.api.results.StatsIndexLatitudeResult;

import org.immutables.value.Value;

@Value.Immutable
public interface StatsIndexLatitudeResultMetadata extends LatitudeResultMetadata {
    int numColumns();

    @Override
    default <T, V extends LatitudeResultMetadataVisitor<T>> T accept(V visitor) {
        return visitor.visit(this);
    }

    static StatsIndexLatitudeResultMetadata from(StatsIndexLatitudeResult statsIndexLatitudeResult) {
        // The column count is the number of entries in the result's schema map.
        return StatsIndexLatitudeResultMetadata.builder()
                .numColumns(statsIndexLatitudeResult.getFoundryFieldSchemaByColumnIdentifier().size())
                .computedTime(statsIndexLatitudeResult.getComputedTime())
                .resultComputationMetadata(statsIndexLatitudeResult.getResultComputationMetadata())
                .build();
    }

    static Builder builder() {
        return new Builder();
    }

    class Builder extends ImmutableStatsIndexLatitudeResultMetadata.Builder {}
}
