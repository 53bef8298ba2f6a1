package shadow.palantir.driver.com.palantir.contour.ipc.arrow;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;

public final class ContourArrowUtils {

    /**
     * Process-wide allocator; each ArrowRowIterator takes its own child allocator from it.
     */
    public static final BufferAllocator ROOT_ALLOCATOR =
            new RootAllocator(Long.MAX_VALUE);

    /**
     * Written by writeEos after Arrow's end-of-stream marker; ArrowRowIterator requires it before
     * reporting the end.
     */
    static final byte END_OF_STREAM_MESSAGE = 0x45;

    /**
     * Write a byte used by Contour to indicate the end of an arrow stream.
     */
    public static void writeEos(OutputStream out) throws IOException {
        out.write(END_OF_STREAM_MESSAGE);
    }

    private ContourArrowUtils() {}
}
