/*
 * Builds result bodies by hand and decodes them with two readers. The v2 reader is TicketDecoder,
 * which yields per-row column accessors. The v1 reader is LatitudeResultDeserializer, whose
 * streaming result rows are wrapped in LatitudeDriverRow. Each body is a one-character marker, 'A'
 * before Arrow IPC bytes and 'S' before row JSON, then the payload and, for Arrow, a closing 'E',
 * joined by stream(). One eight-column schema (integer, string, decimal, date, timestamp, array,
 * map, struct) is written both as JSON metadata and as an Arrow schema. Every path must yield the
 * same two rows: one fully populated, and one with only id set. Other cases cover empty results, a
 * missing closing marker, allocator cleanup after a cut stream, and LatitudeRow equality.
 */
package com.palantir.foundry.sql.driver.results;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.palantir.contour.ipc.GenericLatitudeRow;
import com.palantir.contour.ipc.LatitudeResultDeserializer;
import com.palantir.contour.ipc.LatitudeResultWrapper;
import com.palantir.contour.ipc.LatitudeRow;
import com.palantir.contour.ipc.StreamingTableLatitudeResult;
import com.palantir.contour.ipc.arrow.ContourArrowUtils;
import com.palantir.contour.ipc.util.CloseableIterator;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.schemas.api.types.FoundryFieldType;
import com.palantir.foundry.sql.api.Ticket;
import com.palantir.foundry.sql.driver.schema.SchemaConverter;
import com.palantir.foundry.sql.driver.schema.TimezoneConverter;
import com.palantir.foundry.sql.query.DecodedTicketStream;
import com.palantir.foundry.sql.query.TicketDecoder;
import com.palantir.foundry.sql.query.TicketStreamIterator;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import latitude.api.results.LatitudeResult;
import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.DateDayVector;
import org.apache.arrow.vector.DecimalVector;
import org.apache.arrow.vector.IntVector;
import org.apache.arrow.vector.TimeStampMicroTZVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.complex.ListVector;
import org.apache.arrow.vector.complex.MapVector;
import org.apache.arrow.vector.complex.StructVector;
import org.apache.arrow.vector.ipc.ArrowStreamWriter;
import org.apache.arrow.vector.types.DateUnit;
import org.apache.arrow.vector.types.TimeUnit;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.FieldType;
import org.apache.arrow.vector.types.pojo.Schema;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ResultDecodingTest {
    /**
     * The struct's sub-fields are listed z before a. The expected struct text {"z":"zz","a":5}
     * therefore checks that field order is kept, not sorted.
     */
    private static final String COLUMN_TYPES = "[{\"type\":\"INTEGER\",\"name\":\"id\"},"
            + "{\"type\":\"STRING\",\"name\":\"name\"},"
            + "{\"type\":\"DECIMAL\",\"name\":\"amount\",\"precision\":10,\"scale\":2},"
            + "{\"type\":\"DATE\",\"name\":\"day\"},"
            + "{\"type\":\"TIMESTAMP\",\"name\":\"ts\"},"
            + "{\"type\":\"ARRAY\",\"name\":\"tags\",\"arraySubtype\":{\"type\":\"STRING\"}},"
            + "{\"type\":\"MAP\",\"name\":\"attrs\",\"mapKeyType\":{\"type\":\"STRING\"},"
            + "\"mapValueType\":{\"type\":\"INTEGER\"}},"
            + "{\"type\":\"STRUCT\",\"name\":\"point\",\"subSchemas\":[{\"type\":\"STRING\",\"name\":\"z\"},"
            + "{\"type\":\"INTEGER\",\"name\":\"a\"}]}]";
    /**
     * Column order matches the Arrow schema in arrow(). rowCount is 2, and the empty-result cases
     * rewrite it to 0 by string replacement.
     */
    private static final String METADATA = "{\"computedTime\":1700000000000,\"rowCount\":2,"
            + "\"columns\":[\"id\",\"name\",\"amount\",\"day\",\"ts\",\"tags\",\"attrs\",\"point\"],"
            + "\"columnTypes\":" + COLUMN_TYPES + "}";
    /**
     * Microsecond precision survives the Arrow path. The JSON path carries epoch millis, so that
     * test compares against TS truncated to .123.
     */
    private static final Instant TS = Instant.parse("2024-03-01T10:15:30.123456Z");
    /**
     * A leap day, written to Arrow as epoch day 19782.
     */
    private static final LocalDate DAY = LocalDate.of(2024, 2, 29);

    private final BufferAllocator allocator = new RootAllocator();

    @AfterEach
    void close() {
        allocator.close();
    }

    @Test
    void v2ArrowStreamDecodesIntoDriverRows() throws Exception {
        // The body is 'A', then the Arrow stream with its empty middle batch, then 'E'.
        List<DriverRow> rows = readV2(stream('A', arrow(true), 'E'));

        assertEquals(2, rows.size());
        assertFirstRow(rows.get(0), TS);
        // The second row arrives after an empty batch, so this also checks that the empty batch
        // yields no row.
        assertAllNullButId(rows.get(1), 2);
    }

    @Test
    void v1ArrowStreamDecodesIntoDriverRows() throws Exception {
        List<DriverRow> rows = readV1(stream('A', arrow(true), 'E'));

        assertEquals(2, rows.size());
        assertFirstRow(rows.get(0), TS);
        assertAllNullButId(rows.get(1), 2);
    }

    @Test
    void v1RowJsonDecodesIntoDriverRows() throws Exception {
        // The decimal and date are JSON strings, and the timestamp is a number of epoch millis.
        String json = "{\"metadata\":" + METADATA + ",\"rows\":["
                + "[1,\"alpha\",\"12.34\",\"2024-02-29\"," + TS.toEpochMilli()
                + ",[\"x\",\"y\"],{\"k\":1},{\"z\":\"zz\",\"a\":5}],"
                + "[2,null,null,null,null,null,null,null]]}";
        List<DriverRow> rows = readV1(stream('S', json.getBytes(StandardCharsets.UTF_8)));

        assertEquals(2, rows.size());
        assertFirstRow(rows.get(0), TS.truncatedTo(ChronoUnit.MILLIS));
        assertAllNullButId(rows.get(1), 2);
    }

    @Test
    void emptyResultsHaveNoRows() throws Exception {
        // arrow(false) writes only the schema, carrying metadata with rowCount 0, and the
        // end-of-stream marker, with no batches.
        assertEquals(0, readV2(stream('A', arrow(false), 'E')).size());
        assertEquals(0, readV1(stream('A', arrow(false), 'E')).size());
        String json = "{\"metadata\":" + METADATA.replace("\"rowCount\":2", "\"rowCount\":0") + ",\"rows\":[]}";
        assertEquals(0, readV1(stream('S', json.getBytes(StandardCharsets.UTF_8))).size());
    }

    @Test
    void streamWithoutClosingMarkerFails() throws Exception {
        // Without the trailing 'E', the v2 reader fails with this end-of-stream message while the
        // v1 reader fails with an UncheckedIOException.
        SafeIllegalStateException v2 =
                assertThrows(SafeIllegalStateException.class, () -> readV2(stream('A', arrow(true))));
        assertTrue(v2.getMessage().contains("Unexpected end of ARROW stream"));
        assertThrows(UncheckedIOException.class, () -> readV1(stream('A', arrow(true))));
    }

    @Test
    void cutArrowStreamLeavesNoAllocatorOpen() {
        // The v1 reader takes child allocators from the shared root. Equal counts before and after
        // show that the failed read released whatever it opened.
        int before = ContourArrowUtils.ROOT_ALLOCATOR.getChildAllocators().size();
        // A marker with no Arrow bytes after it fails during deserialization.
        assertThrows(IOException.class, () -> readV1(stream('A', new byte[0])));
        assertEquals(before, ContourArrowUtils.ROOT_ALLOCATOR.getChildAllocators().size());
    }

    @Test
    void equalRowsHashAlike() {
        FoundryFieldSchema named = FoundryFieldSchema.builder()
                .type(FoundryFieldType.DECIMAL)
                .name("amount")
                .build();
        FoundryFieldSchema unnamed =
                FoundryFieldSchema.builder().type(FoundryFieldType.DECIMAL).build();
        // BigDecimal.equals treats 12.30 and 12.3 as different because their scales differ.
        LatitudeRow row = GenericLatitudeRow.of(List.of(new BigDecimal("12.30")), List.of(named));
        LatitudeRow same = GenericLatitudeRow.of(List.of(new BigDecimal("12.3")), List.of(unnamed));

        // The rows compare equal anyway, despite the different decimal scale and field name, and
        // their hash codes must agree for use in hash-based collections.
        assertEquals(row, same);
        assertEquals(row.hashCode(), same.hashCode());
    }

    private List<DriverRow> readV2(byte[] body) throws Exception {
        List<DriverRow> rows = new ArrayList<>();
        // Decodes in UTC so timestamps match the UTC instants in the assertions.
        TicketDecoder decoder = new TicketDecoder(allocator, ZoneOffset.UTC);
        try (DecodedTicketStream stream = decoder.decode(Ticket.of("ticket"), new ByteArrayInputStream(body));
                TicketStreamIterator iterator = stream.getIterator()) {
            // The schema is available from the stream before any row is read.
            assertEquals(8, stream.getSchema().size());
            // next() advances to the following row and returns false once the stream has no more.
            while (iterator.next()) {
                Object[] values = new Object[8];
                for (int i = 0; i < values.length; i++) {
                    // Each accessor reads its column at the iterator's current row index.
                    values[i] = iterator.getColumnAccessor(i).getObject(iterator.getCurrentRow());
                }
                rows.add(GenericDriverRow.of(values));
            }
        }
        return rows;
    }

    private static List<DriverRow> readV1(byte[] body) throws Exception {
        // The visitor returns only a streaming result; a non-streaming result fails the test with
        // an AssertionError.
        StreamingTableLatitudeResult result = LatitudeResultDeserializer.INSTANCE
                .deserialize(new ByteArrayInputStream(body))
                .accept(new LatitudeResultWrapper.Visitor<StreamingTableLatitudeResult>() {
                    @Override
                    public StreamingTableLatitudeResult visitLatitudeResult(LatitudeResult latitudeResult) {
                        throw new AssertionError("not a streaming result");
                    }

                    @Override
                    public StreamingTableLatitudeResult visitStreamingTableLatitudeResult(
                            StreamingTableLatitudeResult streaming) {
                        return streaming;
                    }
                });
        List<DriverRow> rows = new ArrayList<>();
        // Closing the row iterator in try-with-resources releases what it holds even if an
        // assertion or a read fails.
        try (CloseableIterator<LatitudeRow> iterator = result.rowIterator()) {
            while (iterator.hasNext()) {
                // The column types are converted to the driver's schema for each row, and each row
                // is read as UTC.
                rows.add(new LatitudeDriverRow(
                        SchemaConverter.INSTANCE.toFriendlySchema(result.getColumnTypes()),
                        iterator.next(),
                        TimezoneConverter.utc()));
            }
        }
        return rows;
    }

    /**
     * timestamp is a parameter because the JSON path keeps only milliseconds. Array, map and
     * struct values come back as JSON text.
     */
    private static void assertFirstRow(DriverRow row, Instant timestamp) {
        assertEquals(1, row.getInteger(0));
        assertEquals("alpha", row.getString(1));
        assertEquals(new BigDecimal("12.34"), row.getDecimal(2));
        assertEquals(DAY, row.getDate(3));
        assertEquals(timestamp, row.getTimestamp(4));
        assertEquals("[\"x\",\"y\"]", row.getArray(5));
        assertEquals("{\"k\":1}", row.getMap(6));
        assertEquals("{\"z\":\"zz\",\"a\":5}", row.getStruct(7));
    }

    private static void assertAllNullButId(DriverRow row, int id) {
        assertEquals(id, row.getInteger(0));
        // Columns 1 to 7 must all be null; the message names the failing column.
        for (int i = 1; i < 8; i++) {
            assertTrue(row.isNullAt(i), "column " + i);
        }
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low eight bits, so markers must be ASCII
     * characters.
     */
    private static byte[] stream(char marker, byte[] body, char... trailer) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(marker);
        out.writeBytes(body);
        for (char c : trailer) {
            out.write(c);
        }
        return out.toByteArray();
    }

    /** An Arrow IPC stream: row 1 in one batch, an empty batch, then row 2 (all null but id). */
    private byte[] arrow(boolean withRows) throws IOException {
        // The list's element field, which is nullable UTF-8.
        Field stringField = new Field("element", FieldType.nullable(ArrowType.Utf8.INSTANCE), null);
        // The map's entries are a non-null struct with a non-null key, the layout Arrow's Map type
        // expects. Map(false) declares that keys are not sorted.
        Field entries = new Field("entries", FieldType.notNullable(ArrowType.Struct.INSTANCE), List.of(
                new Field("key", FieldType.notNullable(ArrowType.Utf8.INSTANCE), null),
                new Field("value", FieldType.nullable(new ArrowType.Int(32, true)), null)));
        // The JSON metadata rides in the schema's custom metadata under the key "metadata", where
        // the v1 and v2 readers can take column types and row count.
        Schema schema = new Schema(List.of(
                        new Field("id", FieldType.nullable(new ArrowType.Int(32, true)), null),
                        new Field("name", FieldType.nullable(ArrowType.Utf8.INSTANCE), null),
                        new Field("amount", FieldType.nullable(new ArrowType.Decimal(10, 2, 128)), null),
                        new Field("day", FieldType.nullable(new ArrowType.Date(DateUnit.DAY)), null),
                        new Field("ts", FieldType.nullable(new ArrowType.Timestamp(TimeUnit.MICROSECOND, "UTC")), null),
                        new Field("tags", FieldType.nullable(ArrowType.List.INSTANCE), List.of(stringField)),
                        new Field("attrs", FieldType.nullable(new ArrowType.Map(false)), List.of(entries)),
                        new Field("point", FieldType.nullable(ArrowType.Struct.INSTANCE), List.of(
                                new Field("z", FieldType.nullable(ArrowType.Utf8.INSTANCE), null),
                                new Field("a", FieldType.nullable(new ArrowType.Int(32, true)), null)))),
                Map.of("metadata", withRows ? METADATA : METADATA.replace("\"rowCount\":2", "\"rowCount\":0")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing root and writer here frees their buffers before @AfterEach closes the allocator.
        try (VectorSchemaRoot root = VectorSchemaRoot.create(schema, allocator);
                ArrowStreamWriter writer = new ArrowStreamWriter(root, null, out)) {
            // start() writes the schema message. It comes before any batch, and it is all that
            // precedes end() when withRows is false.
            writer.start();
            if (withRows) {
                fillFirstRow(root);
                writer.writeBatch();
                // Allocating again and setting the row count to 0 writes an empty batch, which the
                // readers must skip.
                root.allocateNew();
                root.setRowCount(0);
                writer.writeBatch();
                // Fresh buffers let the second row be written at index 0 without the first row's
                // values.
                root.allocateNew();
                ((IntVector) root.getVector("id")).setSafe(0, 2);
                ((VarCharVector) root.getVector("name")).setNull(0);
                ((DecimalVector) root.getVector("amount")).setNull(0);
                ((DateDayVector) root.getVector("day")).setNull(0);
                ((TimeStampMicroTZVector) root.getVector("ts")).setNull(0);
                ((ListVector) root.getVector("tags")).setNull(0);
                ((MapVector) root.getVector("attrs")).setNull(0);
                ((StructVector) root.getVector("point")).setNull(0);
                // The row count is set after the values, so the batch writes exactly this one row.
                root.setRowCount(1);
                writer.writeBatch();
            }
            // end() writes Arrow's end-of-stream marker. The 'E' that stream() appends comes after
            // it.
            writer.end();
        }
        return out.toByteArray();
    }

    private static void fillFirstRow(VectorSchemaRoot root) {
        // allocateNew resets every vector so index 0 can be written.
        root.allocateNew();
        ((IntVector) root.getVector("id")).setSafe(0, 1);
        ((VarCharVector) root.getVector("name")).setSafe(0, utf8("alpha"));
        ((DecimalVector) root.getVector("amount")).setSafe(0, new BigDecimal("12.34"));
        ((DateDayVector) root.getVector("day")).setSafe(0, (int) DAY.toEpochDay());
        ((TimeStampMicroTZVector) root.getVector("ts")).setSafe(0, ChronoUnit.MICROS.between(Instant.EPOCH, TS));

        ListVector tags = (ListVector) root.getVector("tags");
        // startNewValue returns where row 0's elements begin, which is 0 here. endValue(0, 2) then
        // records two elements.
        int offset = tags.startNewValue(0);
        VarCharVector elements = (VarCharVector) tags.getDataVector();
        elements.setSafe(offset, utf8("x"));
        elements.setSafe(offset + 1, utf8("y"));
        tags.endValue(0, 2);

        MapVector attrs = (MapVector) root.getVector("attrs");
        int entry = attrs.startNewValue(0);
        StructVector entries = (StructVector) attrs.getDataVector();
        // Marks the entry struct at this index as non-null; without it the entry reads as null.
        entries.setIndexDefined(entry);
        ((VarCharVector) entries.getChild("key")).setSafe(entry, utf8("k"));
        ((IntVector) entries.getChild("value")).setSafe(entry, 1);
        attrs.endValue(0, 1);

        StructVector point = (StructVector) root.getVector("point");
        // The point struct likewise needs its row marked defined, or its children's values would
        // be read under a null struct.
        point.setIndexDefined(0);
        ((VarCharVector) point.getChild("z")).setSafe(0, utf8("zz"));
        ((IntVector) point.getChild("a")).setSafe(0, 5);
        // VectorSchemaRoot.setRowCount also sets the value count of every vector, children
        // included.
        root.setRowCount(1);
    }

    private static byte[] utf8(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
