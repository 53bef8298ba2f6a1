/*
 * Holds the shared root Arrow allocator and the single byte that marks the end of a Contour Arrow
 * stream.
 */
package com.palantir.contour.ipc.arrow;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;

public final class ContourArrowUtils {
    public static final BufferAllocator ROOT_ALLOCATOR = new RootAllocator(Long.MAX_VALUE);
    public static final byte END_OF_STREAM_MESSAGE = 69; // ascii E

    /**
     * Writes that end marker as one byte, which ArrowRowIterator reads after the last batch.
     */
    public static void writeEos(OutputStream out) throws IOException {
        out.write(END_OF_STREAM_MESSAGE);
    }

    private ContourArrowUtils() {}
}
