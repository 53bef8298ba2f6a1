package com.palantir.foundry.sql.driver.results;

import java.util.Iterator;

/**
 * An iterator whose source must be released when the caller is done; close never throws a checked
 * exception.
 */
public interface AutoCloseableIterator<T> extends Iterator<T>, AutoCloseable {
    @Override
    void close();

    /**
     * For an iterator that holds nothing to release.
     */
    static <T> AutoCloseableIterator<T> wrap(Iterator<T> iterator) {
        return wrap(iterator, () -> {});
    }

    static <T> AutoCloseableIterator<T> wrap(Iterator<T> iterator, Runnable onClose) {
        return new AutoCloseableIterator<T>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public T next() {
                return iterator.next();
            }

            @Override
            public void close() {
                onClose.run();
            }
        };
    }
}
