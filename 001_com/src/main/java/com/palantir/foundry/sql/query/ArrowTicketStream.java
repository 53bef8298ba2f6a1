/*
 * Turns one ticket's Arrow IPC byte stream into row-by-row column access. The constructor reads
 * the stream's schema through an ArrowStreamReader that wraps the input in a byte counter, and
 * derives the Foundry column types from that schema. The nested iterator then loads record batches
 * one at a time into the reader's single VectorSchemaRoot, steps a row cursor through each batch
 * and hands out one ColumnAccessor per column, picked by the Arrow vector type. Every iterator
 * shares this stream's reader, root and input, so closing either the stream or an iterator
 * releases them for both, and later next calls fail.
 */
package com.palantir.foundry.sql.query;

import com.palantir.foundry.sql.api.QueryId;
import com.palantir.foundry.sql.query.converters.BigIntArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.BitArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.DateDayArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.DateMilliArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.DecimalArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.Float4ArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.Float8ArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.IntArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.LargeVarBinaryArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.LargeVarCharArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.ListArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.MapArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.SmallIntArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.StructArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.TimeStampArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.TinyIntArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.VarBinaryArrowVectorConverter;
import com.palantir.foundry.sql.query.converters.VarCharArrowVectorConverter;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.io.CountingInputStream;
import com.palantir.contour.ipc.TableLatitudeResultMetadata;
import com.palantir.contour.ipc.arrow.ArrowSchemaUtils;
import com.palantir.contour.ipc.arrow.ContourArrowUtils;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.tracing.CloseableTracer;
import javax.annotation.Nullable;
import org.apache.arrow.compression.CommonsCompressionFactory;
import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.vector.ValueVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.complex.ListVector;
import org.apache.arrow.vector.complex.MapVector;
import org.apache.arrow.vector.complex.StructVector;
import org.apache.arrow.vector.ipc.ArrowStreamReader;

/** Adapter from {@link ArrowStreamReader} to {@link DecodedTicketStream}. */
public final class ArrowTicketStream implements DecodedTicketStream {
    /**
     * Returned as is by queryId; decoding does not use it.
     */
    private final QueryId queryId;

    /**
     * Handed to each iterator, which passes it only to the timestamp converters.
     */
    private final ZoneId zoneId;

    /**
     * Counts the bytes that pass through to the reader. It is nulled on close, after which the
     * iterator reports 0 bytes read and refuses next.
     */
    @Nullable
    private CountingInputStream input;

    /**
     * Decodes Arrow messages from input; next checks it, with input and root, to tell whether the
     * stream is still open.
     */
    @Nullable
    private ArrowStreamReader reader;

    /** Root holding the field vectors of the currently loaded batch. */
    @Nullable
    private VectorSchemaRoot root;

    /** Schema for this ticket-stream. */
    private final List<FoundryFieldSchema> columnTypes;

    /**
     * The schema is read eagerly, so a stream that does not start with a valid Arrow schema fails
     * here rather than on the first next.
     */
    public ArrowTicketStream(QueryId queryId, BufferAllocator allocator, InputStream is, ZoneId zoneId)
            throws IOException {
        this.queryId = queryId;
        this.zoneId = zoneId;
        this.input = new CountingInputStream(is);
        // CommonsCompressionFactory lets the reader decompress batches whose buffers were written
        // compressed.
        this.reader = new ArrowStreamReader(input, allocator, CommonsCompressionFactory.INSTANCE);
        try {
            // Getting the root makes the reader read the schema message; the root's vectors stay
            // empty until a batch is loaded.
            this.root = reader.getVectorSchemaRoot();

            TableLatitudeResultMetadata metadata = ArrowSchemaUtils.toTableLatitudeResultMetadata(root.getSchema());
            this.columnTypes = metadata.getColumnTypes();
        } catch (IOException | RuntimeException e) {
            // On failure the reader is closed so that its allocated buffers are released. A
            // failure in close is attached to the original error as suppressed rather than
            // replacing it.
            try {
                reader.close();
            } catch (IOException | RuntimeException closeException) {
                e.addSuppressed(closeException);
            }
            throw e;
        }
    }

    @Override
    public QueryId queryId() {
        return queryId;
    }

    @Override
    public List<FoundryFieldSchema> getSchema() {
        return columnTypes;
    }

    @Override
    public ArrowStreamIterator getIterator() {
        return new ArrowStreamIterator(this, zoneId);
    }

    @Override
    public void close() throws IOException {
        // Clearing the root before closing releases the current batch's buffers. Nulling each
        // field makes a second close do nothing and marks the stream as closed for the iterator.
        if (root != null) {
            root.clear();
            root = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
            // Dropping input makes getBytesRead return 0 from here on.
            input = null;
        }
    }

    /** Default iterator responsible for iterating through an {@link DecodedTicketStream}. */
    public static final class ArrowStreamIterator implements TicketStreamIterator {
        /**
         * The stream is shared, not copied: the iterator reads its reader, root and input
         * directly, so it sees them become null when the stream closes.
         */
        private final ArrowTicketStream ticketStream;
        private final ZoneId zoneId;

        /** The current row within the current batch. This value needs to be reset to 0 whenever we load a new batch. */
        private int currentRowInRecordBatch;

        /**
         * Row count of the loaded batch. It is 0 before any batch, so the first next falls through
         * to loading one.
         */
        private int rowCountInCurrentRecordBatch;

        /**
         * Set only after the end marker has been read, so further calls return false without
         * touching the reader.
         */
        private boolean eof = false;

        /** List of all fields to accessors. */
        @Nullable
        private List<ColumnAccessor> currentConverters;

        ArrowStreamIterator(ArrowTicketStream ticketStream, ZoneId zoneId) {
            this.ticketStream = ticketStream;
            this.zoneId = zoneId;
            // Starts at -1 so that the increment in next lands on row 0 of the first batch.
            this.currentRowInRecordBatch = -1;
            this.rowCountInCurrentRecordBatch = 0;
        }

        @Override
        public boolean next() {
            // Checked even after eof, so next on a closed stream throws instead of returning
            // false.
            Preconditions.checkState(
                    ticketStream.input != null && ticketStream.reader != null && ticketStream.root != null,
                    "Cannot call 'next' when stream has been closed");

            if (eof) {
                return false;
            }

            // The cursor moves first. With 3 rows loaded, successive calls leave it at 0, 1 and 2
            // and return true; the fourth call reaches 3 and loads the next batch.
            currentRowInRecordBatch++;

            if (currentRowInRecordBatch < rowCountInCurrentRecordBatch) {
                return true;
            }

            boolean hasNext;
            try (CloseableTracer ignore = CloseableTracer.startSpan("foundry-sql-driver: load-arrow-batch")) {
                // The reader refills the same root in place; false means no batch is left.
                hasNext = ticketStream.reader.loadNextBatch();
            } catch (IOException e) {
                throw new SafeRuntimeException("Unable to load Arrow batch", e);
            }

            if (hasNext) {
                // Set back to -1 so the recursive call below moves to row 0. With a row count of
                // 0, that call finds 0 not below 0 and loads the following batch, recursing once
                // per empty batch.
                currentRowInRecordBatch = -1;
                rowCountInCurrentRecordBatch = ticketStream.root.getRowCount();
                // Built only on the first batch loaded. The accessors hold the root's field
                // vectors, which the reader reuses for every later batch.
                if (currentConverters == null) {
                    currentConverters = initConverters(ticketStream.root.getFieldVectors());
                }
                // An empty batch has no row to stand on; move on to the next batch.
                return next();
            }

            // After the last batch the stream must be followed by a trailing marker byte
            boolean streamEndDelimiter;
            try {
                // Reads exactly one byte past the last batch; any other value makes the check
                // throw instead of returning a clean false.
                streamEndDelimiter = ticketStream.input.read() == ContourArrowUtils.END_OF_STREAM_MESSAGE;
                Preconditions.checkState(streamEndDelimiter, "Unexpected end of ARROW stream");
            } catch (IOException e) {
                throw new SafeRuntimeException("Unable to read end of stream", e);
            }

            // Reached only after the marker has been confirmed.
            eof = true;
            return false; // no more data
        }

        @Override
        public ColumnAccessor getColumnAccessor(int columnIndex) {
            // The list exists once any batch has loaded, even an empty one, so this only guards
            // calls made before the first next.
            Preconditions.checkNotNull(currentConverters, "Cannot call 'getColumnAccessor' before calling 'next'");
            if (columnIndex < 0 || columnIndex >= currentConverters.size()) {
                throw new SafeIllegalArgumentException("Invalid column index", SafeArg.of("index", columnIndex));
            }
            return currentConverters.get(columnIndex);
        }

        @Override
        public int getCurrentRow() {
            // The index is within the current batch, not across the stream: -1 before the first
            // next, and 0 again on each new batch's first row. The accessors read the current
            // batch's vectors, so this is the row index they take.
            return currentRowInRecordBatch;
        }

        @Override
        public long getBytesRead() {
            // Returns 0 once the stream has closed, so a caller that wants the total must read it
            // before closing.
            return ticketStream.input == null ? 0 : ticketStream.input.getCount();
        }

        @Override
        public void close() throws IOException {
            // Closes the whole ticket stream, not just this cursor, so other iterators over the
            // same stream stop working too.
            ticketStream.close();
        }

        private List<ColumnAccessor> initConverters(List<? extends ValueVector> valueVectors) {
            List<ColumnAccessor> converters = new ArrayList<>(valueVectors.size());

            for (int index = 0; index < valueVectors.size(); index++) {
                ValueVector vector = valueVectors.get(index);
                converters.add(getAccessor(vector, index));
            }

            return converters;
        }

        private ColumnAccessor getAccessor(ValueVector vector, int index) {
            // Maps each Arrow minor type to its converter. Nested types first build accessors for
            // their child vectors by calling back into this method; the index is used only in the
            // error message.
            switch (vector.getMinorType()) {
                case BIGINT:
                    return new BigIntArrowVectorConverter(vector);
                case BIT:
                    return new BitArrowVectorConverter(vector);
                case DATEDAY:
                    return new DateDayArrowVectorConverter(vector);
                case DATEMILLI:
                    return new DateMilliArrowVectorConverter(vector);
                case DECIMAL:
                    return new DecimalArrowVectorConverter(vector);
                case FLOAT4:
                    return new Float4ArrowVectorConverter(vector);
                case FLOAT8:
                    return new Float8ArrowVectorConverter(vector);
                case INT:
                    return new IntArrowVectorConverter(vector);
                case LARGEVARBINARY:
                    return new LargeVarBinaryArrowVectorConverter(vector);
                case LARGEVARCHAR:
                    return new LargeVarCharArrowVectorConverter(vector);
                case LIST:
                    // A list's elements live in one child data vector, so one element accessor
                    // serves every list in the column.
                    final ListVector listVector = (ListVector) vector;
                    ColumnAccessor elementAccessor = getAccessor(listVector.getDataVector(), 0);
                    return new ListArrowVectorConverter(vector, elementAccessor);
                case MAP:
                    // An Arrow map is stored as a list of struct entries whose children are named
                    // key and value, and they are read here by those names.
                    MapVector mapVector = (MapVector) vector;
                    StructVector mapDataVector = (StructVector) mapVector.getDataVector();
                    ColumnAccessor keysAccessor = getAccessor(mapDataVector.getChild("key"), 0);
                    ColumnAccessor valuesAccessor = getAccessor(mapDataVector.getChild("value"), 0);

                    return new MapArrowVectorConverter(mapVector, keysAccessor, valuesAccessor);
                case SMALLINT:
                    return new SmallIntArrowVectorConverter(vector);
                case STRUCT:
                    final StructVector structVector = (StructVector) vector;

                    // LinkedHashMap keeps the children in the order the loop puts them.
                    final Map<String, ColumnAccessor> childrenAccessors = new LinkedHashMap<>();

                    // Children are keyed by field name, in field order.
                    for (String fieldName : structVector.getChildFieldNames()) {
                        childrenAccessors.put(fieldName, getAccessor(structVector.getChild(fieldName), 0));
                    }
                    return new StructArrowVectorConverter(vector, childrenAccessors);
                // All eight timestamp variants, with or without a zone in the type, share one
                // converter that gets this iterator's zone.
                case TIMESTAMPSEC:
                case TIMESTAMPSECTZ:
                case TIMESTAMPMILLI:
                case TIMESTAMPMILLITZ:
                case TIMESTAMPMICRO:
                case TIMESTAMPMICROTZ:
                case TIMESTAMPNANO:
                case TIMESTAMPNANOTZ:
                    return new TimeStampArrowVectorConverter(vector, zoneId);
                case TINYINT:
                    return new TinyIntArrowVectorConverter(vector);
                case VARBINARY:
                    return new VarBinaryArrowVectorConverter(vector);
                case VARCHAR:
                    return new VarCharArrowVectorConverter(vector);
            }

            // Reached for any minor type not listed above, such as a null or union vector. For
            // nested children the reported index is 0, not the parent column's index.
            throw new SafeIllegalArgumentException(
                    "Unsupported Arrow type", SafeArg.of("type", vector.getMinorType()), SafeArg.of("columIndex", index));
        }
    }
}
