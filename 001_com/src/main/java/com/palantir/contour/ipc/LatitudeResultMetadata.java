/*
 * Declares what all result metadata carries, a computed time and optional computation metadata,
 * plus a visitor hook that lets callers branch on the concrete metadata kind.
 */
package com.palantir.contour.ipc;

import java.util.Optional;

import latitude.api.results.metadata.ResultComputationMetadata;

import org.joda.time.DateTime;

/**
 * Metadata shared by every kind of result.
 */
public interface LatitudeResultMetadata {
    DateTime getComputedTime();

    Optional<ResultComputationMetadata> getResultComputationMetadata();

    <T, V extends LatitudeResultMetadataVisitor<T>> T accept(V visitor);
}
