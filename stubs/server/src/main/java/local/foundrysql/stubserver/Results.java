// Stand-in for the remote services of the driver: H2 results as schemas, Arrow streams and row JSON.
package local.foundrysql.stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.arrow.compression.CommonsCompressionFactory;
import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.*;
import org.apache.arrow.vector.complex.ListVector;
import org.apache.arrow.vector.compression.CompressionUtil;
import org.apache.arrow.vector.ipc.ArrowStreamWriter;
import org.apache.arrow.vector.ipc.message.IpcOption;
import org.apache.arrow.vector.types.*;
import org.apache.arrow.vector.types.pojo.*;

/** Column types, row values read from H2, and the wire forms the driver decodes. */
final class Results {
    /**
     * One root allocator for the class; writeArrow creates each batch root from it and frees those
     * vectors when its try block closes the root.
     */
    static final BufferAllocator ALLOCATOR = new RootAllocator();
    /**
     * Matches "(10, 2)" or "(10)"; the scale group is optional, so "NUMERIC(10)" gives precision
     * 10 and scale 0 in elementCol.
     */
    private static final Pattern PRECISION_SCALE = Pattern.compile("\\((\\d+)(?:,\\s*(\\d+))?\\)");

    private Results() {}

    /** One column: a FoundryFieldType name plus what the schema JSON and the Arrow field need. */
    record Col(String name, String type, int precision, int scale, Col element, boolean nullable) {}

    /** A fully read result: H2 rows held in memory, so tickets and retries can replay any row range. */
    record Table(List<Col> cols, List<Object[]> rows, long computedTime) {}

    // ---- H2 types to Foundry types ----

    static Col col(String name, int jdbcType, String typeName, int precision, int scale, boolean nullable) {
        // Any JDBC code not listed here, such as VARCHAR, CLOB or TIME, falls to STRING, so those
        // values travel as text.
        String type = switch (jdbcType) {
            case Types.BOOLEAN, Types.BIT -> "BOOLEAN";
            case Types.TINYINT -> "BYTE";
            case Types.SMALLINT -> "SHORT";
            case Types.INTEGER -> "INTEGER";
            case Types.BIGINT -> "LONG";
            case Types.REAL -> "FLOAT";
            case Types.FLOAT, Types.DOUBLE -> "DOUBLE";
            case Types.NUMERIC, Types.DECIMAL -> "DECIMAL";
            case Types.DATE -> "DATE";
            case Types.TIMESTAMP, Types.TIMESTAMP_WITH_TIMEZONE -> "TIMESTAMP";
            case Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB -> "BINARY";
            case Types.ARRAY -> "ARRAY";
            default -> "STRING";
        };
        if (type.equals("DECIMAL")) {
            // Arrow's 128-bit decimal holds at most 38 digits, so an unknown precision of 0 or one
            // above 38 becomes 38. Scale is then held in [0, p]: NUMERIC(10, 12) gets scale 10,
            // and a negative scale gets 0.
            int p = precision <= 0 || precision > 38 ? 38 : precision;
            return new Col(name, type, p, Math.max(0, Math.min(scale, p)), null, nullable);
        }
        // Non-decimal columns carry precision and scale 0; only an ARRAY column gets an element
        // column, parsed from its type name.
        return new Col(name, type, 0, 0, type.equals("ARRAY") ? elementCol(typeName) : null, nullable);
    }

    /**
     * Keys are H2 element type names after elementCol strips "ARRAY" and any "(p, s)"; DECIMAL
     * maps to NUMERIC, and both end as DECIMAL. Names not listed, such as CHARACTER VARYING,
     * become VARCHAR and so STRING.
     */
    private static final Map<String, Integer> ELEMENT_TYPES = Map.ofEntries(Map.entry("BOOLEAN", Types.BOOLEAN),
            Map.entry("TINYINT", Types.TINYINT), Map.entry("SMALLINT", Types.SMALLINT),
            Map.entry("INTEGER", Types.INTEGER), Map.entry("BIGINT", Types.BIGINT), Map.entry("REAL", Types.REAL),
            Map.entry("DOUBLE PRECISION", Types.DOUBLE), Map.entry("NUMERIC", Types.NUMERIC),
            Map.entry("DECIMAL", Types.NUMERIC), Map.entry("DATE", Types.DATE), Map.entry("TIMESTAMP", Types.TIMESTAMP),
            Map.entry("TIMESTAMP WITH TIME ZONE", Types.TIMESTAMP_WITH_TIMEZONE),
            Map.entry("BINARY VARYING", Types.VARBINARY));

    /** H2 names array types like "INTEGER ARRAY" or "NUMERIC(10, 2) ARRAY[3]"; the element type comes from that text. */
    private static Col elementCol(String typeName) {
        // Example: "NUMERIC(10, 2) ARRAY[3]" loses " ARRAY[3]" to give "NUMERIC(10, 2)"; the
        // matcher then finds "(10, 2)", so p=10, s=2 and t becomes "NUMERIC". A null type name
        // gives "", which maps to STRING.
        String t = typeName == null ? "" : typeName.toUpperCase().replaceAll("\\s*ARRAY(\\[\\d+])?$", "").trim();
        Matcher m = PRECISION_SCALE.matcher(t);
        int p = 0;
        int s = 0;
        if (m.find()) {
            p = Integer.parseInt(m.group(1));
            s = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            t = t.substring(0, m.start()).trim();
        }
        // The element column has a null name, which fieldSchema leaves out and field replaces with
        // "element"; it is always nullable.
        return col(null, ELEMENT_TYPES.getOrDefault(t, Types.VARCHAR), t, p, s, true);
    }

    static List<Col> cols(ResultSetMetaData md) throws SQLException {
        List<Col> cols = new ArrayList<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            // JDBC columns are 1-based. Only columnNoNulls counts as not nullable;
            // columnNullableUnknown is treated as nullable.
            cols.add(col(md.getColumnLabel(i), md.getColumnType(i), md.getColumnTypeName(i), md.getPrecision(i),
                    md.getScale(i), md.isNullable(i) != ResultSetMetaData.columnNoNulls));
        }
        return cols;
    }

    /**
     * Reads the whole result set into memory and converts every value once through value, so later
     * writers only ever see the normalized Java types.
     */
    static Table read(ResultSet rs, long computedTime) throws SQLException {
        List<Col> cols = cols(rs.getMetaData());
        List<Object[]> rows = new ArrayList<>();
        while (rs.next()) {
            Object[] row = new Object[cols.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = value(rs.getObject(i + 1), cols.get(i));
            }
            rows.add(row);
        }
        return new Table(cols, rows, computedTime);
    }

    /** Turns what H2's getObject returns into the Java value the column type needs (Instant for timestamps). */
    static Object value(Object v, Col col) throws SQLException {
        // Null passes through for every type, array items included.
        if (v == null) {
            return null;
        }
        return switch (col.type()) {
            case "BOOLEAN" -> v instanceof Boolean ? v : Boolean.valueOf(v.toString());
            case "BYTE" -> ((Number) v).byteValue();
            case "SHORT" -> ((Number) v).shortValue();
            case "INTEGER" -> ((Number) v).intValue();
            case "LONG" -> ((Number) v).longValue();
            case "FLOAT" -> ((Number) v).floatValue();
            case "DOUBLE" -> ((Number) v).doubleValue();
            // Rescaling HALF_UP to the column scale makes every value's scale equal the Arrow
            // vector's, which the decimal vector checks on set. With scale 2, 1.005 becomes 1.01
            // and 7 becomes 7.00.
            case "DECIMAL" -> (v instanceof BigDecimal d ? d : new BigDecimal(v.toString()))
                    .setScale(col.scale(), RoundingMode.HALF_UP);
            case "DATE" -> v instanceof java.sql.Date d ? d.toLocalDate() : LocalDate.parse(v.toString());
            case "TIMESTAMP" -> timestamp(v);
            case "BINARY" -> v instanceof byte[] ? v : v.toString().getBytes(StandardCharsets.UTF_8);
            case "ARRAY" -> {
                // Accepts either a java.sql.Array or a plain Object[]; each item is converted
                // recursively with the element column, so nested nulls stay null.
                Object[] items = v instanceof java.sql.Array a ? (Object[]) a.getArray() : (Object[]) v;
                List<Object> list = new ArrayList<>();
                for (Object item : items) {
                    list.add(value(item, col.element()));
                }
                yield list;
            }
            // STRING and all unlisted types: byte arrays are decoded as UTF-8, anything else goes
            // through toString.
            default -> v instanceof byte[] b ? new String(b, StandardCharsets.UTF_8) : v.toString();
        };
    }

    /** TIMESTAMP WITH TIME ZONE keeps its instant; a TIMESTAMP without zone is taken as UTC. */
    private static Instant timestamp(Object v) {
        // Timestamp and LocalDateTime values are read as UTC wall-clock time, so no JVM time zone
        // enters; text that Instant.parse cannot read throws DateTimeParseException.
        if (v instanceof OffsetDateTime o) {
            return o.toInstant();
        } else if (v instanceof java.sql.Timestamp t) {
            return t.toLocalDateTime().toInstant(ZoneOffset.UTC);
        } else if (v instanceof LocalDateTime l) {
            return l.toInstant(ZoneOffset.UTC);
        }
        return Instant.parse(v.toString());
    }

    // ---- schema JSON (FoundryFieldSchema, TableLatitudeResultMetadata) ----

    static ObjectNode fieldSchema(ObjectMapper json, Col col) {
        // customMetadata is always an empty object; precision and scale appear only for DECIMAL,
        // and arraySubtype recurses for array elements.
        ObjectNode n = json.createObjectNode();
        n.put("type", col.type());
        if (col.name() != null) {
            n.put("name", col.name());
        }
        n.put("nullable", col.nullable());
        n.putObject("customMetadata");
        if (col.type().equals("DECIMAL")) {
            n.put("precision", col.precision());
            n.put("scale", col.scale());
        }
        if (col.element() != null) {
            n.set("arraySubtype", fieldSchema(json, col.element()));
        }
        return n;
    }

    /**
     * rowCount is passed in rather than taken from the table, so an Arrow range reports the rows
     * in that range, not the full result.
     */
    static ObjectNode metadata(ObjectMapper json, Table table, int rowCount) {
        ObjectNode n = json.createObjectNode();
        n.put("computedTime", table.computedTime());
        n.put("rowCount", rowCount);
        ArrayNode names = n.putArray("columns");
        ArrayNode types = n.putArray("columnTypes");
        for (Col c : table.cols()) {
            names.add(c.name());
            types.add(fieldSchema(json, c));
        }
        return n;
    }

    // ---- 'S' row-iterating JSON ----

    static void writeRowJson(ObjectMapper json, Table table, OutputStream out) throws IOException {
        // The row form sends the whole table as one JSON object, with rowCount equal to the total
        // row count.
        ObjectNode body = json.createObjectNode();
        body.set("metadata", metadata(json, table, table.rows().size()));
        ArrayNode rows = body.putArray("rows");
        for (Object[] row : table.rows()) {
            ArrayNode r = rows.addArray();
            for (int i = 0; i < row.length; i++) {
                r.add(json.valueToTree(jsonValue(row[i], table.cols().get(i))));
            }
        }
        // The marker byte goes out first; Jackson closes its target after writeValue by default,
        // so NoCloseStream keeps out open for the caller.
        out.write('S');
        json.writeValue(new NoCloseStream(out), body);
    }

    private static Object jsonValue(Object v, Col col) {
        if (v == null) {
            return null;
        }
        return switch (col.type()) {
            // Decimals go as plain strings, so 1E+3 becomes "1000". Dates are ISO text and
            // timestamps are epoch milliseconds, dropping any sub-millisecond part. Binary is
            // standard padded base64, and arrays are converted item by item.
            case "DECIMAL" -> ((BigDecimal) v).toPlainString();
            case "DATE" -> v.toString();
            case "TIMESTAMP" -> ((Instant) v).toEpochMilli();
            case "BINARY" -> Base64.getEncoder().encodeToString((byte[]) v);
            case "ARRAY" -> ((List<?>) v).stream().map(item -> jsonValue(item, col.element())).toList();
            default -> v;
        };
    }

    // ---- 'A' Arrow stream ----

    static Field field(Col col, String name) {
        // Every Arrow field is declared nullable, whatever Col.nullable says.
        ArrowType type;
        List<Field> children = null;
        switch (col.type()) {
            case "BOOLEAN" -> type = ArrowType.Bool.INSTANCE;
            case "BYTE" -> type = new ArrowType.Int(8, true);
            case "SHORT" -> type = new ArrowType.Int(16, true);
            case "INTEGER" -> type = new ArrowType.Int(32, true);
            case "LONG" -> type = new ArrowType.Int(64, true);
            case "FLOAT" -> type = new ArrowType.FloatingPoint(FloatingPointPrecision.SINGLE);
            case "DOUBLE" -> type = new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE);
            case "DECIMAL" -> type = new ArrowType.Decimal(col.precision(), col.scale(), 128);
            case "DATE" -> type = new ArrowType.Date(DateUnit.DAY);
            // A UTC timezone with microsecond units makes Arrow allocate a TimeStampMicroTZVector,
            // the class that set writes into.
            case "TIMESTAMP" -> type = new ArrowType.Timestamp(TimeUnit.MICROSECOND, "UTC");
            case "BINARY" -> type = ArrowType.Binary.INSTANCE;
            case "ARRAY" -> {
                type = ArrowType.List.INSTANCE;
                // The list's single child field is named "element" and is built recursively from
                // the element column.
                children = List.of(field(col.element(), "element"));
            }
            default -> type = ArrowType.Utf8.INSTANCE;
        }
        return new Field(name, new FieldType(true, type, null), children);
    }

    /**
     * Writes 'A', an Arrow IPC stream of rows [from, to) whose schema carries the result metadata JSON
     * under the key "metadata", then 'E'. No zero-row batch is written: an empty range is schema + end.
     */
    static void writeArrow(ObjectMapper json, Table table, int from, int to, int rowsPerBatch, boolean compress,
            OutputStream out) throws IOException {
        List<Field> fields = new ArrayList<>();
        for (int i = 0; i < table.cols().size(); i++) {
            Col c = table.cols().get(i);
            // Columns without a name are called "c" plus their index, for example "c0".
            fields.add(field(c, c.name() == null ? "c" + i : c.name()));
        }
        // A reversed range reports 0 rows: from=10, to=4 gives max(0, -6) = 0, and the batch loop
        // below writes nothing.
        String meta = json.writeValueAsString(metadata(json, table, Math.max(0, to - from)));
        Schema schema = new Schema(fields, Map.of("metadata", meta));
        out.write('A');
        // Closing the writer and root at the end of this block does not close out, thanks to
        // NoCloseStream, so 'E' can still follow. With compress set, batches are LZ4 frame
        // compressed.
        try (VectorSchemaRoot root = VectorSchemaRoot.create(schema, ALLOCATOR);
                ArrowStreamWriter writer = compress
                        ? new ArrowStreamWriter(root, null, Channels.newChannel(new NoCloseStream(out)),
                                IpcOption.DEFAULT, CommonsCompressionFactory.INSTANCE,
                                CompressionUtil.CodecType.LZ4_FRAME)
                        : new ArrowStreamWriter(root, null, Channels.newChannel(new NoCloseStream(out)))) {
            writer.start();
            // rowsPerBatch must be positive. Example: from=0, to=250 and rowsPerBatch=100 give
            // batches [0,100), [100,200) and [200,250), of 100, 100 and 50 rows.
            for (int start = from; start < to; start += rowsPerBatch) {
                int end = Math.min(to, start + rowsPerBatch);
                // Vectors are reallocated for each batch, so rows are indexed from 0 within the
                // batch (r - start).
                root.allocateNew();
                for (int c = 0; c < fields.size(); c++) {
                    FieldVector vector = root.getVector(c);
                    for (int r = start; r < end; r++) {
                        set(vector, r - start, table.rows().get(r)[c]);
                    }
                    // Each vector's value count must be set before the root's row count for the
                    // batch to be written consistently.
                    vector.setValueCount(end - start);
                }
                root.setRowCount(end - start);
                writer.writeBatch();
            }
            writer.end();
        }
        out.write('E');
    }

    /**
     * Nulls are set through the vector's base family. Non-null values are cast to the exact boxed
     * type that value produced (Byte for TinyInt, Short for SmallInt), so a mismatched column type
     * throws ClassCastException.
     */
    private static void set(FieldVector vector, int i, Object v) {
        if (v == null) {
            if (vector instanceof BaseFixedWidthVector f) {
                f.setNull(i);
            } else if (vector instanceof BaseVariableWidthVector b) {
                b.setNull(i);
            } else if (vector instanceof ListVector l) {
                l.setNull(i);
            }
        } else if (vector instanceof BitVector b) {
            // The setSafe calls grow buffers as needed, since allocateNew gives only a default
            // capacity.
            b.setSafe(i, (Boolean) v ? 1 : 0);
        } else if (vector instanceof TinyIntVector t) {
            t.setSafe(i, (Byte) v);
        } else if (vector instanceof SmallIntVector s) {
            s.setSafe(i, (Short) v);
        } else if (vector instanceof IntVector n) {
            n.setSafe(i, (Integer) v);
        } else if (vector instanceof BigIntVector n) {
            n.setSafe(i, (Long) v);
        } else if (vector instanceof Float4Vector f) {
            f.setSafe(i, (Float) v);
        } else if (vector instanceof Float8Vector f) {
            f.setSafe(i, (Double) v);
        } else if (vector instanceof DecimalVector d) {
            d.setSafe(i, (BigDecimal) v);
        } else if (vector instanceof DateDayVector d) {
            d.setSafe(i, (int) ((LocalDate) v).toEpochDay());
        } else if (vector instanceof TimeStampMicroTZVector t) {
            Instant at = (Instant) v;
            // Micros are seconds × 1,000,000 plus nanos / 1000: 1.5 s after the epoch gives
            // 1,500,000. Before the epoch, -0.5 s is second -1 with nano 500,000,000, giving
            // -500,000. The exact methods throw ArithmeticException instead of wrapping.
            t.setSafe(i, Math.addExact(Math.multiplyExact(at.getEpochSecond(), 1_000_000L), at.getNano() / 1000));
        } else if (vector instanceof VarBinaryVector b) {
            b.setSafe(i, (byte[]) v);
        } else if (vector instanceof VarCharVector s) {
            s.setSafe(i, v.toString().getBytes(StandardCharsets.UTF_8));
        } else if (vector instanceof ListVector l) {
            List<?> items = (List<?>) v;
            // startNewValue returns the position in the shared child vector where this row's items
            // begin; items go at offset+k, and endValue records the item count.
            int offset = l.startNewValue(i);
            FieldVector data = l.getDataVector();
            for (int k = 0; k < items.size(); k++) {
                set(data, offset + k, items.get(k));
            }
            l.endValue(i, items.size());
        } else {
            // Reached only for a vector class that field never produces.
            throw new IllegalStateException("No writer for " + vector.getClass().getSimpleName());
        }
    }

    /**
     * Buffers any writer's whole output in memory and returns it as a byte array.
     */
    static byte[] bytes(IoWriter writer) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(out);
        return out.toByteArray();
    }

    interface IoWriter {
        void write(OutputStream out) throws IOException;
    }

    /** Keeps Arrow's channel and Jackson from closing the stream we still append 'E' to. */
    private static final class NoCloseStream extends java.io.FilterOutputStream {
        NoCloseStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // FilterOutputStream otherwise writes arrays one byte at a time; this passes them
            // straight through.
            out.write(b, off, len);
        }

        @Override
        public void close() throws IOException {
            // Close only flushes, so the wrapped stream stays open.
            flush();
        }
    }
}
