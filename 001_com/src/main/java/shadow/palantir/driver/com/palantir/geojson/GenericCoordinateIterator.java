/*
 * Adapts any iterable of LngLatAlt values to CoordinateIterator by wrapping its iterator in a
 * Guava peeking iterator. The accessors read the current element through peek without consuming
 * it, and next advances both that element and a zero-based index.
 */
package shadow.palantir.driver.com.palantir.geojson;

import com.palantir.logsafe.Preconditions;

import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;

final class GenericCoordinateIterator implements CoordinateIterator {
    private final PeekingIterator<? extends LngLatAlt> iterator;
    private int index;

    GenericCoordinateIterator(final Iterable<? extends LngLatAlt> iterable) {
        iterator = Iterators.peekingIterator(iterable.iterator());
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public double getLng() {
        return iterator.peek().getLongitude();
    }

    @Override
    public double getLat() {
        return iterator.peek().getLatitude();
    }

    @Override
    public double getAltitude() {
        return iterator.peek().getAltitude();
    }

    @Override
    public void next() {
        // Advancing past the end throws instead of moving on, so callers must check isValid first.
        Preconditions.checkState(isValid(), "Iterator is not valid");
        index++;
        iterator.next();
    }

    @Override
    public boolean isValid() {
        return iterator.hasNext();
    }
}
