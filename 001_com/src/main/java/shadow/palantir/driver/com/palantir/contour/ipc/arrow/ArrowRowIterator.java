/*
 * Turns an Arrow schema plus a sequence of serialized record batches into one lazily read row
 * iterator. create places a synthesized schema header before the batches and an Arrow
 * end-of-stream marker plus one extra end byte after them, chains all of it into a single input
 * stream, and reads that stream with an Arrow stream reader. hasNext loads batches one at a time
 * into the reader's single vector root, resets the partition's row count and swaps in a new row
 * delegate. When the batches run out it verifies the extra end byte, marks eof and closes
 * everything.
 */
package shadow.palantir.driver.com.palantir.contour.ipc.arrow;

import com.palantir.logsafe.exceptions.SafeIoException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.nio.channels.Channels;
import java.util.Iterator;
import java.util.NoSuchElementException;

import com.google.common.collect.Iterators;
import shadow.palantir.driver.com.palantir.contour.ipc.LatitudeRow;
import shadow.palantir.driver.com.palantir.contour.ipc.SerializationUtils;
import shadow.palantir.driver.com.palantir.contour.ipc.arrow.accessor.ArrowVectorAccessor;
import shadow.palantir.driver.com.palantir.contour.ipc.util.CloseableIterator;
import javax.annotation.Nullable;
import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ArrowStreamReader;
import org.apache.arrow.vector.ipc.ArrowStreamWriter;
import org.apache.arrow.vector.ipc.WriteChannel;
import org.apache.arrow.vector.ipc.message.IpcOption;
import org.apache.arrow.vector.types.pojo.Schema;

/*
 * An implementation of {@link Iterator} which will read Arrow batches and interpret them as rows
 */
public final class ArrowRowIterator implements CloseableIterator<LatitudeRow> {
    private final BufferAllocator allocator;
    private final ArrowStreamReader reader;
    private final VectorSchemaRoot root;
    private final ArrowLatitudePartition batch;
    private final DataInputStream stream;

    @Nullable
    private Iterator<LatitudeRow> delegate;

    /**
     * Set only after the trailing end byte has been checked; once true, hasNext returns false
     * without touching the closed reader.
     */
    private boolean eof = false;

    public static ArrowRowIterator create(Schema arrowSchema, Iterator<byte[]> arrowBatches) throws IOException {
        // A child allocator keeps this iterator's buffers accounted separately, and close releases
        // it.
        BufferAllocator allocator =
                ContourArrowUtils.ROOT_ALLOCATOR.newChildAllocator("ArrowRowIterator", 0, Long.MAX_VALUE);

        // Calling start() on a writer emits only the schema message, so the reader sees the schema
        // before any batch bytes.
        Iterator<byte[]> schema = Iterators.singletonIterator(SerializationUtils.serialize(out -> {
            VectorSchemaRoot rootForSchema = VectorSchemaRoot.create(arrowSchema, allocator);
            ArrowStreamWriter writer = new ArrowStreamWriter(rootForSchema, null, out);
            writer.start();
        }));

        // The Arrow end-of-stream marker makes reader.loadNextBatch return false; the single end
        // byte written after it is what loadNextBatch then checks.
        Iterator<byte[]> eos = Iterators.singletonIterator(SerializationUtils.serialize(out -> {
            ArrowStreamWriter.writeEndOfStream(new WriteChannel(Channels.newChannel(out)), new IpcOption());
            ContourArrowUtils.writeEos(out);
        }));

        // Each byte array is opened only when the previous one is used up, and this same stream is
        // handed to both the reader and the DataInputStream, so the end byte is read from exactly
        // where the reader stopped.
        InputStream stream = new SequenceInputStream(Iterators.asEnumeration(Iterators.transform(
                Iterators.concat(schema, arrowBatches, eos), ByteArrayInputStream::new)));

        ArrowStreamReader reader = new ArrowStreamReader(stream, allocator);
        return new ArrowRowIterator(reader, allocator, new DataInputStream(stream));
    }

    public ArrowRowIterator(ArrowStreamReader reader, BufferAllocator allocator, DataInputStream stream) throws IOException {
        this.allocator = allocator;
        this.reader = reader;
        // Getting the root makes the reader consume the schema message, which is one reason the
        // constructor declares IOException.
        this.root = reader.getVectorSchemaRoot();
        // Accessors are built once over the root's vectors, and every later batch is loaded into
        // those same vectors.
        this.batch = new ArrowLatitudePartition(root.getFieldVectors().stream()
                .map(ArrowVectorAccessor::of)
                .toArray(ArrowVectorAccessor[]::new));
        this.stream = stream;
    }

    @Override
    public void close() throws IOException {
        // The reader and its buffers are released first and the allocator last, because closing an
        // allocator that still has outstanding buffers fails.
        reader.close(true);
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
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public LatitudeRow next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        // hasNext returning true guarantees that delegate is non-null and has a next row.
        return delegate.next();
    }

    private boolean hasNextUnsafe() throws IOException {
        if (delegate != null && delegate.hasNext()) {
            return true;
        } else {
            boolean hasNext = false;
            // Skips empty batches: a zero-row batch gives a delegate whose hasNext is false, so
            // another batch is loaded; with batches of 0, 0 and 3 rows, three loads happen before
            // this returns true.
            while (!hasNext && loadNextBatch()) {
                hasNext = delegate != null && delegate.hasNext();
            }

            if (!hasNext) {
                // Resources are released as soon as the stream is exhausted, so a caller who stops
                // when hasNext is false does not have to call close.
                close();
                return false;
            } else {
                return true;
            }
        }
    }

    private boolean loadNextBatch() throws IOException {
        if (reader.loadNextBatch()) {
            batch.setRowCount(root.getRowCount());
            delegate = batch.rowIterator();
            return true;
        }

        // The byte right after the Arrow end marker must be the end byte; any other byte fails,
        // and a stream that ends first makes readByte throw.
        if (ContourArrowUtils.END_OF_STREAM_MESSAGE != stream.readByte()) {
            throw new SafeIoException("Unexpected end of ARROW stream");
        }

        eof = true;
        return false;
    }
}
