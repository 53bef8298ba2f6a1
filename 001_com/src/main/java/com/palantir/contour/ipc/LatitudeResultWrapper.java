/*
 * Models a result as one of two variants, a materialised LatitudeResult or a streaming table
 * result, held in a pair of Optionals. Each of the two factories fills one Optional and leaves the
 * other empty, and callers reach the variant through a visitor rather than by checking types.
 */
package com.palantir.contour.ipc;

import java.util.Optional;

import latitude.api.results.LatitudeResult;

/**
 * Either a materialised result or a streaming table result.
 */
public interface LatitudeResultWrapper {
    <T> T accept(Visitor<T> visitor);

    <T, E extends Exception> T accept(ThrowingVisitor<T, E> visitor) throws E;

    LatitudeResult asLatitudeResult();

    static LatitudeResultWrapper of(LatitudeResult result) {
        return new DefaultLatitudeResultWrapper(Optional.of(result), Optional.empty());
    }

    static LatitudeResultWrapper of(StreamingTableLatitudeResult result) {
        return new DefaultLatitudeResultWrapper(Optional.empty(), Optional.of(result));
    }

    interface Visitor<T> {
        T visitLatitudeResult(LatitudeResult latitudeResult);

        T visitStreamingTableLatitudeResult(StreamingTableLatitudeResult streamingTableLatitudeResult);
    }

    /**
     * Performs the same dispatch as Visitor, but its branches may throw a checked exception type
     * E, which accept passes on to its caller.
     */
    interface ThrowingVisitor<T, E extends Exception> {
        T visitLatitudeResult(LatitudeResult latitudeResult) throws E;

        T visitStreamingTableLatitudeResult(StreamingTableLatitudeResult streamingTableLatitudeResult) throws E;
    }
}
