/*
 * Decodes an Arrow IPC stream whose schema carries the table metadata into a lazily streaming row
 * result. The schema message is read first and turned into metadata. The rest of the stream is
 * left for ArrowRowIterator to read rows from on demand. If setup fails, the reader and allocator
 * are released before the error is rethrown.
 */
package com.palantir.contour.ipc;

import com.palantir.contour.ipc.arrow.ArrowRowIterator;
import com.palantir.contour.ipc.arrow.ArrowSchemaUtils;
import com.palantir.contour.ipc.arrow.ContourArrowUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ArrowStreamReader;

enum ArrowTableLatitudeResultDeserializer implements LatitudeResultDeserializer {
    INSTANCE;

    @Override
    public LatitudeResultWrapper deserialize(InputStream stream) throws IOException {
        BufferAllocator allocator = ContourArrowUtils.ROOT_ALLOCATOR.newChildAllocator(
                "ArrowTableLatitudeResultDeserializer", 0, Long.MAX_VALUE);
        // Constructing the reader reads nothing yet. The schema is read on the first
        // getVectorSchemaRoot call, which can throw IOException for malformed input.
        ArrowStreamReader reader = new ArrowStreamReader(stream, allocator);
        try {
            VectorSchemaRoot root = reader.getVectorSchemaRoot();
            TableLatitudeResultMetadata metadata = ArrowSchemaUtils.toTableLatitudeResultMetadata(root.getSchema());

            return LatitudeResultWrapper.of(
                    LatitudeRowStreamingTableLatitudeResult.of(
                            metadata,
                            new ArrowRowIterator(reader, allocator, new DataInputStream(stream))));
        } catch (IOException | RuntimeException e) {
            try {
                // Passing false closes the reader without closing its source, so the caller keeps
                // ownership of the stream it passed in.
                reader.close(false);
            } catch (IOException | RuntimeException closeFailure) {
                // A failure during cleanup is attached as suppressed, so the original error stays
                // the one thrown.
                e.addSuppressed(closeFailure);
            } finally {
                // The allocator is closed in finally, so it is released even if closing the reader
                // throws.
                allocator.close();
            }
            throw e;
        }
    }
}
