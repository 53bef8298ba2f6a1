/*
 * Rebuilds a complete Arrow IPC stream from stored batch bytes so a table result can be read back
 * as rows. rowIterable puts a schema message built from this result's own metadata in front of the
 * stored batches and an end-of-stream trailer after them. It then chains all of these byte arrays
 * into one input stream and hands an ArrowStreamReader over it to ArrowRowIterator, wrapped so the
 * rows can be iterated once. The static of method copies each metadata field into the generated
 * immutable builder alongside the batches.
 */
package com.palantir.contour.ipc;

import com.palantir.contour.ipc.arrow.ArrowRowIterator;
import com.palantir.contour.ipc.arrow.ArrowSchemaUtils;
import com.palantir.contour.ipc.arrow.ContourArrowUtils;
import com.palantir.contour.ipc.util.CloseableIterable;
import com.palantir.contour.ipc.util.OneShotIterable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.nio.channels.Channels;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Iterator;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.ipc.ArrowStreamReader;
import org.apache.arrow.vector.ipc.ArrowStreamWriter;
import org.apache.arrow.vector.ipc.WriteChannel;
import org.apache.arrow.vector.ipc.message.IpcOption;
import org.apache.arrow.vector.types.pojo.Schema;
import org.immutables.value.Value;

import com.google.common.collect.Iterators;

/**
 * A {@link StreamingTableLatitudeResult} containing a stream of Arrow IPC messages.
 */
@Value.Immutable
public abstract class ArrowStreamingTableLatitudeResult extends StreamingTableLatitudeResult {

    /**
     * Serialized Arrow batches, read between the schema and the end-of-stream marker.
     */
    public abstract Iterable<byte[]> getArrowBatches();

    @Override
    protected final CloseableIterable<LatitudeRow> rowIterable() {
        // Each call gets its own child allocator, with no initial reservation and no limit beyond
        // the parent's. The schema root, the reader and the row iterator all use it, so the rows'
        // buffers are tracked under this child.
        BufferAllocator allocator = ContourArrowUtils.ROOT_ALLOCATOR.newChildAllocator(
                "ArrowStreamingTableLatitudeResult", 0, Long.MAX_VALUE);
        // Write the schema to an input stream.
        Iterator<byte[]> schema = Iterators.singletonIterator(SerializationUtils.serialize(out -> {
            // The schema comes from this result's metadata, not from the batches. The stored
            // batches must therefore match these columns and types, or the reader cannot decode
            // them.
            Schema arrowSchema = ArrowSchemaUtils.toArrowSchema(TableLatitudeResultMetadata.from(this));
            VectorSchemaRoot root = VectorSchemaRoot.create(arrowSchema, allocator);
            // A null dictionary provider means no dictionary-encoded vectors are expected. start()
            // writes only the schema message, because the record batches come from getArrowBatches
            // instead.
            ArrowStreamWriter writer = new ArrowStreamWriter(root, null, out);
            writer.start();
        }));
        Iterator<byte[]> eos = Iterators.singletonIterator(SerializationUtils.serialize(out -> {
            // The standard Arrow end-of-stream marker is written first, then the extra trailer
            // from ContourArrowUtils.writeEos, both into the same byte array.
            ArrowStreamWriter.writeEndOfStream(new WriteChannel(Channels.newChannel(out)), new IpcOption());
            ContourArrowUtils.writeEos(out);
        }));
        // The stream order is schema, then batches, then the end marker. Iterators.transform is
        // lazy, so each stored batch is wrapped in a ByteArrayInputStream only when the
        // SequenceInputStream reaches it.
        InputStream stream = new SequenceInputStream(Iterators.asEnumeration(
                Iterators.transform(Iterators.concat(schema, getArrowBatches().iterator(), eos),
                        ByteArrayInputStream::new)));
        // The reader and the DataInputStream below wrap the same SequenceInputStream, so they
        // share a single read position. Whatever the reader consumes is gone for the iterator, and
        // the reverse holds too.
        ArrowStreamReader reader = new ArrowStreamReader(stream, allocator);
        try {
            return new OneShotIterable<>(new ArrowRowIterator(reader, allocator, new DataInputStream(stream)));
        } catch (IOException e) {
            // rowIterable declares no checked exceptions, so an IOException thrown while building
            // the iterator is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public final <T> T accept(Visitor<T> visitor) {
        // Double dispatch: visitors get the concrete Arrow-backed type rather than the base
        // streaming result.
        return visitor.visitArrowStreamingTableLatitudeResult(this);
    }

    /**
     * Constructs a new {@link ArrowStreamingTableLatitudeResult} from the provided metadata and Arrow batches.
     */
    public static ArrowStreamingTableLatitudeResult of(
            TableLatitudeResultMetadata metadata,
            Iterable<byte[]> arrowBatches) {
        // The metadata time is rebuilt as the same instant in milliseconds, placed in the zone
        // named by its ID. ZoneId.SHORT_IDS lets short aliases such as "EST" resolve; without it
        // ZoneId.of would reject them.
        ZonedDateTime computedTime =
                Instant.ofEpochMilli(metadata.getComputedTime().getMillis())
                        .atZone(ZoneId.of(metadata.getComputedTime().getZone().getID(), ZoneId.SHORT_IDS));
        return ImmutableArrowStreamingTableLatitudeResult.builder()
                .computedTime(computedTime)
                .computedVersion(metadata.getComputedVersion())
                .warningMessage(metadata.getWarningMessage())
                .resultComputationMetadata(metadata.getResultComputationMetadata())
                .resultId(metadata.getResultId())
                .rowCount(metadata.getRowCount())
                .primaryKeyInformation(metadata.getPrimaryKeyInformation())
                .columns(metadata.getColumns())
                .columnTypes(metadata.getColumnTypes())
                .arrowBatches(arrowBatches)
                .build();
    }
}
