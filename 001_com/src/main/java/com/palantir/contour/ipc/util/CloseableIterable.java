package com.palantir.contour.ipc.util;

/**
 * An iterable whose iterators must be closed.
 */
public interface CloseableIterable<T> extends Iterable<T> {
    @Override
    CloseableIterator<T> iterator();
}
