package com.palantir.contour.ipc;

import com.palantir.logsafe.exceptions.SafeIllegalStateException;

import java.util.Optional;

import latitude.api.results.LatitudeResult;

/**
 * Holds either a fully built LatitudeResult or a streaming table result and dispatches visitors to
 * whichever is present.
 */
final class DefaultLatitudeResultWrapper implements LatitudeResultWrapper {
    private final Optional<? extends LatitudeResult> latitudeResult;
    private final Optional<StreamingTableLatitudeResult> streamingTableLatitudeResult;

    DefaultLatitudeResultWrapper(
            Optional<? extends LatitudeResult> latitudeResult,
            Optional<StreamingTableLatitudeResult> streamingTableLatitudeResult) {
        this.latitudeResult = latitudeResult;
        this.streamingTableLatitudeResult = streamingTableLatitudeResult;
    }

    @Override
    public <T> T accept(Visitor<T> visitor) {
        // If both are present, the plain LatitudeResult takes precedence and the streaming result
        // is never visited.
        if (latitudeResult.isPresent()) {
            return visitor.visitLatitudeResult(latitudeResult.get());
        } else if (streamingTableLatitudeResult.isPresent()) {
            return visitor.visitStreamingTableLatitudeResult(streamingTableLatitudeResult.get());
        } else {
            // A wrapper built with both values empty has nothing to visit, so both accept methods
            // fail here instead of returning null.
            throw new SafeIllegalStateException("LatitudeResultWrapper has no result");
        }
    }

    /**
     * Same dispatch as the non-throwing overload, except that the visitor may throw the checked
     * exception type E to the caller.
     */
    @Override
    public <T, E extends Exception> T accept(ThrowingVisitor<T, E> visitor) throws E {
        if (latitudeResult.isPresent()) {
            return visitor.visitLatitudeResult(latitudeResult.get());
        } else if (streamingTableLatitudeResult.isPresent()) {
            return visitor.visitStreamingTableLatitudeResult(streamingTableLatitudeResult.get());
        } else {
            throw new SafeIllegalStateException("LatitudeResultWrapper has no result");
        }
    }

    @Override
    public LatitudeResult asLatitudeResult() {
        // Either branch yields a LatitudeResult. The streaming variant is turned into one by its
        // own asLatitudeResult.
        return accept(new Visitor<LatitudeResult>() {
            @Override
            public LatitudeResult visitLatitudeResult(LatitudeResult result) {
                return result;
            }

            @Override
            public LatitudeResult visitStreamingTableLatitudeResult(StreamingTableLatitudeResult result) {
                return result.asLatitudeResult();
            }
        });
    }
}
