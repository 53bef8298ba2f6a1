package com.palantir.contour.ipc.util;

import java.util.Iterator;

/**
 * An iterator over a resource that must be closed once the caller is done with it.
 */
public interface CloseableIterator<T> extends Iterator<T>, AutoCloseable {
    @Override
    void close() throws Exception;
}
