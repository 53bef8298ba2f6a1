/*
 * Wraps a closeable row iterator and requires it to yield exactly expectedRowCount rows. hasNext
 * throws as soon as the delegate runs short or still has rows beyond that count. next counts each
 * row it hands out, and close passes straight through to the delegate.
 */
package shadow.palantir.driver.com.palantir.contour.ipc;

import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;

import java.util.concurrent.atomic.AtomicLong;

import shadow.palantir.driver.com.palantir.contour.ipc.util.CloseableIterator;

/**
 * A {@link CloseableIterator} backed by another iterator, checking that the total number of rows matches the provided
 * {@code expectedRowCount}.
 */
final class RowCountValidatingIterator implements CloseableIterator<LatitudeRow> {
    private final CloseableIterator<LatitudeRow> delegate;
    private final long expectedRowCount;

    /**
     * Incremented before delegate.next runs, so a call to next that throws still counts as
     * consumed.
     */
    private final AtomicLong consumedRowCount = new AtomicLong(0);

    RowCountValidatingIterator(CloseableIterator<LatitudeRow> delegate, long expectedRowCount) {
        this.delegate = delegate;
        this.expectedRowCount = expectedRowCount;
    }

    @Override
    public boolean hasNext() {
        // The delegate is always asked, even once the count is reached, so leftover rows are
        // detected. With an expected count of 2: after 2 rows, if the delegate also reports none,
        // the result is false; if the delegate reports more, the second exception is thrown; if
        // only 1 row has been read when the delegate runs out, the first exception is thrown.
        boolean shouldHaveNext = consumedRowCount.get() < expectedRowCount;
        boolean delegateHasNext = delegate.hasNext();

        if (shouldHaveNext == delegateHasNext) {
            return shouldHaveNext;
        }

        if (shouldHaveNext) {
            throw new SafeIllegalStateException(
                    "The row iterator doesn't have any more rows, even though we haven't consumed all expected rows"
                            + " yet. A potential cause for this is that the underlying iterator has been (partially)"
                            + " consumed before.",
                    SafeArg.of("expectedRowCount", expectedRowCount),
                    SafeArg.of("consumedRowCount", consumedRowCount.get()));
        } else {
            throw new SafeIllegalStateException(
                    "We have processed all expected rows, but the underlying iterator still contains unconsumed rows."
                            + " This is likely due to a programmer error",
                    SafeArg.of("expectedRowCount", expectedRowCount),
                    SafeArg.of("consumedRowCount", consumedRowCount.get()));
        }
    }

    @Override
    public LatitudeRow next() {
        // hasNext is not consulted here, so calling next past the expected count still increments
        // the counter and defers to the delegate.
        consumedRowCount.incrementAndGet();
        return delegate.next();
    }

    @Override
    public void close() throws Exception {
        delegate.close();
    }
}
