/*
 * Wraps a closeable row iterator and checks that it yields exactly the expected number of rows.
 * hasNext compares what the count implies with what the delegate reports, and throws when they
 * disagree. next only counts and forwards, and close forwards to the delegate, so validation
 * happens only when callers use hasNext.
 */
package com.palantir.contour.ipc;

import com.palantir.contour.ipc.util.CloseableIterator;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;

import java.util.concurrent.atomic.AtomicLong;

final class RowCountValidatingIterator implements CloseableIterator<LatitudeRow> {
    private final CloseableIterator<LatitudeRow> delegate;
    private final long expectedRowCount;
    private final AtomicLong consumedRowCount = new AtomicLong(0);

    RowCountValidatingIterator(CloseableIterator<LatitudeRow> delegate, long expectedRowCount) {
        this.delegate = delegate;
        this.expectedRowCount = expectedRowCount;
    }

    @Override
    public boolean hasNext() {
        // For example, with 3 rows expected, after three calls to next this is false; if the
        // delegate still reports rows, the second error is thrown. With 0 expected, the delegate
        // must be empty from the start.
        boolean shouldHaveNext = consumedRowCount.get() < expectedRowCount;
        boolean delegateHasNext = delegate.hasNext();
        if (shouldHaveNext == delegateHasNext) {
            return shouldHaveNext;
        } else if (shouldHaveNext) {
            throw new SafeIllegalStateException(
                    "The row iterator doesn't have any more rows, even though we haven't"
                            + " consumed all expected rows yet. A potential cause for this is that the underlying"
                            + " iterator has been (partially) consumed before.",
                    SafeArg.of("expectedRowCount", expectedRowCount),
                    SafeArg.of("consumedRowCount", consumedRowCount.get()));
        } else {
            throw new SafeIllegalStateException(
                    "We have processed all expected rows, but the underlying iterator still contains"
                            + " unconsumed rows. This is likely due to a programmer error",
                    SafeArg.of("expectedRowCount", expectedRowCount),
                    SafeArg.of("consumedRowCount", consumedRowCount.get()));
        }
    }

    @Override
    public LatitudeRow next() {
        // The count goes up before the delegate is asked, so a call to delegate.next that fails
        // has already been counted.
        consumedRowCount.incrementAndGet();
        return delegate.next();
    }

    @Override
    public void close() throws Exception {
        delegate.close();
    }
}
