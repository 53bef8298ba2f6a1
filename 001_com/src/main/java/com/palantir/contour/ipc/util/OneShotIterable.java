package com.palantir.contour.ipc.util;

import com.palantir.logsafe.Preconditions;

/**
 * Hands out the one iterator it wraps. A second call to iterator() fails, since the rows can be
 * read only once.
 */
public final class OneShotIterable<T> implements CloseableIterable<T> {
    private CloseableIterator<T> iterator;

    public OneShotIterable(CloseableIterator<T> iterator) {
        this.iterator = Preconditions.checkNotNull(iterator, "iterator");
    }

    @Override
    public synchronized CloseableIterator<T> iterator() {
        Preconditions.checkState(iterator != null, "This iterable can only be iterated once");
        CloseableIterator<T> result = iterator;
        iterator = null;
        return result;
    }
}
