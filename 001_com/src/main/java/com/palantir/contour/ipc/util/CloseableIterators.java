package com.palantir.contour.ipc.util;

import java.io.Closeable;
import java.util.Iterator;

public final class CloseableIterators {
    private CloseableIterators() {}

    /**
     * Wraps an iterator that holds no resource; close does nothing.
     */
    public static <T> CloseableIterator<T> of(Iterator<T> iterator) {
        return of(iterator, () -> {});
    }

    /**
     * Wraps an iterator whose resource the closer releases.
     */
    public static <T> CloseableIterator<T> of(Iterator<? extends T> iterator, Closeable closer) {
        return new CloseableIterator<T>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public T next() {
                return iterator.next();
            }

            @Override
            public void close() throws Exception {
                closer.close();
            }
        };
    }
}
