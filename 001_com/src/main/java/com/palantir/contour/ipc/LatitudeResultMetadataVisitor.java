/*
 * Lets callers handle each of the three metadata kinds without casts, each branch returning a T.
 */
package com.palantir.contour.ipc;

public interface LatitudeResultMetadataVisitor<T> {
    T visit(TableLatitudeResultMetadata metadata);

    T visit(StatsLatitudeResultMetadata metadata);

    T visit(StatsIndexLatitudeResultMetadata metadata);
}
