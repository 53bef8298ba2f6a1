/*
 * Turns an Arrow IPC stream into one iterator of rows, loading record batches on demand through
 * the reader and walking each batch with an ArrowLatitudePartition built once over the reader's
 * VectorSchemaRoot. hasNext does the loading, so next only works after hasNext has returned true.
 * After the last batch, one trailing byte must equal END_OF_STREAM_MESSAGE, and the iterator
 * closes itself once rows run out.
 */
package com.palantir.contour.ipc.arrow;

import com.palantir.contour.ipc.LatitudeRow;
import com.palantir.contour.ipc.arrow.accessor.ArrowVectorAccessor;
import com.palantir.contour.ipc.util.CloseableIterator;
import com.palantir.logsafe.exceptions.SafeIoException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ArrowStreamReader;

public final class ArrowRowIterator implements CloseableIterator<LatitudeRow> {
    private final BufferAllocator allocator;
    private final ArrowStreamReader reader;
    private final VectorSchemaRoot root;
    private final ArrowLatitudePartition batch;
    private final DataInputStream stream;

    /**
     * Null until hasNext loads the first batch; after that, the row iterator of the current batch.
     */
    private Iterator<LatitudeRow> delegate;
    private boolean eof = false;

    public ArrowRowIterator(ArrowStreamReader reader, BufferAllocator allocator, DataInputStream stream)
            throws IOException {
        this.allocator = allocator;
        this.reader = reader;
        this.root = reader.getVectorSchemaRoot();
        this.batch = new ArrowLatitudePartition(root.getFieldVectors().stream()
                .map(ArrowVectorAccessor::of)
                .toArray(ArrowVectorAccessor[]::new));
        this.stream = stream;
    }

    @Override
    public void close() throws IOException {
        // Passing false leaves the reader's underlying input source open; the batch accessors and
        // then the allocator are closed afterwards.
        reader.close(false);
        batch.close();
        allocator.close();
    }

    @Override
    public boolean hasNext() {
        if (eof) {
            return false;
        }

        try {
            return hasNextUnsafe();
        } catch (IOException e) {
            // java.util.Iterator does not allow us to throw an exception here
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public LatitudeRow next() {
        if ((delegate == null) || eof) {
            throw new NoSuchElementException();
        }

        return delegate.next();
    }

    private boolean hasNextUnsafe() throws IOException {
        if ((delegate != null) && delegate.hasNext()) {
            return true;
        }

        // we've exhausted the current delegate, try to load the next batch; empty batches are skipped
        boolean hasNext = false;
        // Keeps loading until a batch has rows, so batches of 0, 0 and 5 rows end with the third
        // one current; the loop stops when the reader reports no batch left.
        while (!hasNext && loadNextBatch()) {
            hasNext = delegate.hasNext();
        }
        if (!hasNext) {
            close();
            return false;
        }

        return true;
    }

    private boolean loadNextBatch() throws IOException {
        if (reader.loadNextBatch()) {
            batch.setRowCount(root.getRowCount());
            this.delegate = batch.rowIterator();
            return true;
        } else {
            // The stream must carry the end marker after the last batch, and any other byte is an
            // error; readByte throws if the stream has already ended.
            if (ContourArrowUtils.END_OF_STREAM_MESSAGE != stream.readByte()) {
                throw new SafeIoException("Unexpected end of ARROW stream");
            }
            eof = true;
            return false;
        }
    }
}
