// Stand-in for the remote services of the driver: the SQL service (queries, tickets, describe, metadata) over H2.
package local.foundrysql.stubserver;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;
import java.io.*;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.sql.*;
import java.time.*;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.*;
import local.foundrysql.stubserver.Results.Col;
import local.foundrysql.stubserver.Results.Table;
import local.foundrysql.stubserver.StubServer.Reply;
import local.foundrysql.stubserver.StubServer.Request;
import local.foundrysql.stubserver.StubServer.ServiceError;
import org.h2.tools.RunScript;

/** Runs SQL in an in-memory H2 database and answers in the driver's wire forms. */
final class SqlService implements AutoCloseable {
    private static final ObjectMapper JSON = StubServer.JSON;
    private static final ObjectMapper SMILE = new ObjectMapper(new SmileFactory());
    private static final Set<String> DATABASES_IN_USE = ConcurrentHashMap.newKeySet();
    private static final String HIDDEN_SCHEMA = "INFORMATION_SCHEMA";
    private static final int MAX_QUERIES_KEPT = 500;

    /** One query: run on its own H2 connection in the background; its rows are kept for streaming. */
    private static final class Query {
        final String id = UUID.randomUUID().toString();
        final String protocol;
        final CountDownLatch done = new CountDownLatch(1);
        volatile String state = "running";
        volatile String failureReason;
        volatile String error;
        volatile Table table;
        volatile Statement statement;
        volatile ArrayNode tickets;

        Query(String protocol) {
            this.protocol = protocol;
        }
    }

    private final String database;
    private final String url;
    private final Connection keeper;
    private final Map<String, Query> queries = new ConcurrentHashMap<>();
    private final ConcurrentLinkedQueue<String> queryOrder = new ConcurrentLinkedQueue<>();
    private final ExecutorService runner = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-sql");
        t.setDaemon(true);
        return t;
    });
    private final Algorithm ticketKey;
    volatile int pageSize = 2;
    volatile int rowsPerTicket = 10000;
    volatile int rowsPerBatch = 1000;

    SqlService(Path seedSql) throws IOException {
        String name = "FOUNDRY";
        for (int i = 2; !DATABASES_IN_USE.add(name); i++) {
            name = "FOUNDRY" + i;
        }
        this.database = name;
        this.url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        this.ticketKey = Algorithm.HMAC256(key);
        try {
            keeper = connect();
            try (Reader seed = seedSql == null
                    ? new InputStreamReader(SqlService.class.getResourceAsStream("/seed.sql"), StandardCharsets.UTF_8)
                    : Files.newBufferedReader(seedSql)) {
                RunScript.execute(keeper, seed);
            }
        } catch (SQLException e) {
            DATABASES_IN_USE.remove(name);
            throw new IOException("Cannot seed H2 database: " + e.getMessage(), e);
        }
    }

    private Connection connect() throws SQLException {
        Connection c = DriverManager.getConnection(url, "sa", "");
        try (Statement s = c.createStatement()) {
            s.execute("SET TIME ZONE 'UTC'");
        }
        return c;
    }

    @Override
    public void close() {
        runner.shutdownNow();
        try (Statement s = keeper.createStatement()) {
            s.execute("SHUTDOWN");
        } catch (SQLException e) {
            // already gone
        }
        DATABASES_IN_USE.remove(database);
    }

    // ---- execute, status, cancel ----

    Reply executeV2(Request req) {
        Query q = start(req.json());
        ObjectNode out = JSON.createObjectNode();
        out.set("status", status(q, true));
        return Reply.json(out);
    }

    Reply executeV1(Request req) {
        Query q = start(req.json());
        ObjectNode out = JSON.createObjectNode();
        out.put("queryId", q.id);
        out.set("status", status(q, false));
        return Reply.json(out);
    }

    Reply statusV2(Request req) {
        return statusReply(query(req.query().get("queryId")), true);
    }

    Reply statusV1(String id) {
        return statusReply(query(id), false);
    }

    private Reply statusReply(Query q, boolean v2) {
        await(q, 1000);
        ObjectNode out = JSON.createObjectNode();
        out.set("status", status(q, v2));
        return Reply.json(out);
    }

    Reply cancel(String id) {
        Query q = query(id);
        Statement s = q.statement;
        if (q.done.getCount() > 0 && s != null) {
            q.state = "canceled";
            try {
                s.cancel();
            } catch (SQLException e) {
                // the statement finished meanwhile
            }
        }
        return Reply.empty();
    }

    private Query start(JsonNode body) {
        String sql = body.path("query").asText(null);
        if (sql == null) {
            throw new ServiceError("INVALID_ARGUMENT", "Default:InvalidArgument", "query is required");
        }
        Query q = new Query(body.path("serializationProtocol").asText("ARROW_V1"));
        Connection conn = null;
        try {
            conn = connect();
            PreparedStatement ps = prepare(conn, sql, body);
            bind(ps, body.get("parameters"));
            if (body.path("timeout").canConvertToLong() && body.path("timeout").asLong() > 0) {
                ps.setQueryTimeout((int) Math.max(1, (body.path("timeout").asLong() + 999) / 1000));
            }
            q.statement = ps;
        } catch (SQLException | RuntimeException e) {
            closeQuietly(conn);
            throw e instanceof ServiceError se ? se : new ServiceError("INTERNAL", "Default:Internal", e.getMessage());
        }
        queries.put(q.id, q);
        queryOrder.add(q.id);
        while (queryOrder.size() > MAX_QUERIES_KEPT) {
            queries.remove(queryOrder.poll());
        }
        Connection c = conn;
        runner.execute(() -> run(q, c));
        await(q, 100);
        return q;
    }

    private static void run(Query q, Connection conn) {
        try (conn) {
            PreparedStatement ps = (PreparedStatement) q.statement;
            long now = System.currentTimeMillis();
            q.table = ps.execute() ? Results.read(ps.getResultSet(), now) : new Table(List.of(), List.of(), now);
            q.state = "ready";
        } catch (SQLException | RuntimeException e) {
            if (!q.state.equals("canceled")) {
                q.failureReason = e instanceof SQLTimeoutException ? "TIMED_OUT" : "FAILED_TO_EXECUTE";
                q.error = e.getMessage();
                q.state = "failed";
            }
        } finally {
            q.done.countDown();
        }
    }

    private ObjectNode status(Query q, boolean v2) {
        String state = q.state;
        ObjectNode union = JSON.createObjectNode();
        union.put("type", state);
        ObjectNode value = union.putObject(state);
        if (state.equals("running") && v2) {
            value.put("queryId", q.id);
        } else if (state.equals("failed")) {
            value.put("failureReason", q.failureReason).put("errorMessage", q.error);
        } else if (state.equals("ready") && v2) {
            value.put("deterministic", true).put("ordered", true).set("tickets", tickets(q));
        }
        return union;
    }

    // ---- v2 tickets and streams ----

    /** Tickets of rowsPerTicket rows each (one ticket, maybe empty, at least). Made once per query. */
    private synchronized ArrayNode tickets(Query q) {
        if (q.tickets == null) {
            ArrayNode out = JSON.createArrayNode();
            int rows = q.table.rows().size();
            int per = Math.max(1, rowsPerTicket);
            for (int from = 0; from == 0 || from < rows; from += per) {
                int to = Math.min(rows, from + per);
                ObjectNode t = out.addObject();
                t.put("ticket", ticket(q.id, from, to));
                t.put("estimatedSize", 256L + (long) (to - from) * Math.max(1, q.table.cols().size()) * 16);
            }
            q.tickets = out;
        }
        return q.tickets;
    }

    /** A JWT: claim "v1" = Base64(Smile {"queryId": id}) as the driver's TicketDecoder reads; "from"/"to" = row range. */
    private String ticket(String queryId, int from, int to) {
        try {
            byte[] content = SMILE.writeValueAsBytes(Map.of("queryId", queryId));
            return JWT.create()
                    .withClaim("v1", Base64.getEncoder().encodeToString(content))
                    .withClaim("from", from)
                    .withClaim("to", to)
                    .withIssuedAt(Instant.now())
                    .sign(ticketKey);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    Reply streamV2(Request req) throws IOException {
        String body = new String(req.body(), StandardCharsets.UTF_8).trim();
        String ticket = body.startsWith("\"") ? JSON.readTree(body).asText() : body;
        DecodedJWT jwt;
        String queryId;
        try {
            jwt = JWT.require(ticketKey).build().verify(ticket);
            queryId = SMILE.readTree(Base64.getDecoder().decode(jwt.getClaim("v1").asString())).path("queryId").asText();
        } catch (JWTVerificationException | IllegalArgumentException | NullPointerException e) {
            throw new ServiceError("INVALID_ARGUMENT", "FoundrySqlServer:InvalidQueryStream", "Bad ticket: " + e);
        }
        Query q = query(queryId);
        int from = jwt.getClaim("from").asInt();
        int to = jwt.getClaim("to").asInt();
        long offset = Long.parseLong(req.query().getOrDefault("rowOffset", "0"));
        if (offset < 0 || from + offset > to) {
            throw new ServiceError("INVALID_ARGUMENT", "FoundrySqlServer:InvalidStreamOffset",
                    "rowOffset " + offset + " outside the ticket's " + (to - from) + " rows");
        }
        boolean compress = Boolean.parseBoolean(req.query().get("compress"));
        int batch = Math.max(1, rowsPerBatch);
        return Reply.octets(Results.bytes(out ->
                Results.writeArrow(JSON, q.table, (int) (from + offset), to, batch, compress, out)));
    }

    // ---- v1 results ----

    /**
     * The whole result: 'S' + row JSON when ROW_ITERATING_JSON was asked for, else 'A' + Arrow + 'E' (uncompressed).
     * A stream token (header on /queries/v2/{id}/results) is the number of bytes the client already has; the
     * answer starts there.
     */
    Reply resultsV1(String id, String streamToken) throws IOException {
        Query q = query(id);
        await(q, 60_000);
        if (q.state.equals("failed")) {
            throw new ServiceError("INTERNAL", "FoundrySqlServer:QueryFailed", q.error, Map.of("queryId", id));
        } else if (q.state.equals("canceled")) {
            throw new ServiceError("INTERNAL", "FoundrySqlServer:QueryAborted", "Query was canceled",
                    Map.of("queryId", id));
        } else if (!q.state.equals("ready")) {
            throw new ServiceError("TIMEOUT", "FoundrySqlServer:QueryTimeout", "Query still running",
                    Map.of("queryId", id));
        }
        int batch = Math.max(1, rowsPerBatch);
        byte[] all = Results.bytes(out -> {
            if (q.protocol.equals("ROW_ITERATING_JSON")) {
                Results.writeRowJson(JSON, q.table, out);
            } else {
                Results.writeArrow(JSON, q.table, 0, q.table.rows().size(), batch, false, out);
            }
        });
        long skip = 0;
        if (streamToken != null && !streamToken.isEmpty()) {
            try {
                skip = Long.parseLong(streamToken.trim());
            } catch (NumberFormatException e) {
                skip = -1;
            }
            if (skip < 0 || skip > all.length) {
                throw new ServiceError("INVALID_ARGUMENT", "FoundrySqlServer:InvalidStreamOffset",
                        "Stream token " + streamToken + " outside the " + all.length + "-byte result");
            }
        }
        return Reply.octets(Arrays.copyOfRange(all, (int) skip, all.length));
    }

    // ---- describe ----

    Reply describe(Request req) {
        JsonNode body = req.json();
        ArrayNode schema = JSON.createArrayNode();
        try (Connection conn = connect();
                PreparedStatement ps = prepare(conn, body.path("query").asText(""), body)) {
            if (ps.getMetaData() != null) {
                for (Col c : Results.cols(ps.getMetaData())) {
                    schema.add(Results.fieldSchema(JSON, c));
                }
            }
        } catch (SQLException e) {
            throw new ServiceError("INTERNAL", "Default:Internal", e.getMessage());
        }
        ObjectNode out = JSON.createObjectNode();
        out.set("schema", schema);
        return Reply.json(out);
    }

    private static PreparedStatement prepare(Connection conn, String sql, JsonNode body) {
        try {
            return conn.prepareStatement(sql);
        } catch (SQLException e) {
            throw new ServiceError("INVALID_ARGUMENT", "FoundrySqlServer:QueryInvalid", e.getMessage(),
                    Map.of("sqlDialect", body.path("dialect").asText("ODBC")));
        }
    }

    // ---- parameters ----

    /** Binds {"type":"unnamedParameterValues","unnamedParameterValues":[{"type":"integer","integer":1},...]}. */
    private static void bind(PreparedStatement ps, JsonNode parameters) throws SQLException {
        JsonNode values = JSON.createArrayNode();
        if (parameters != null && !parameters.isNull()) {
            String type = parameters.path("type").asText();
            if (!type.equals("unnamedParameterValues") || !parameters.path(type).isArray()) {
                throw badParameters("Only unnamedParameterValues are supported, got " + type);
            }
            values = parameters.path(type);
        }
        int expected = ps.getParameterMetaData().getParameterCount();
        if (values.size() != expected) {
            throw badParameters("The query has " + expected + " parameters but " + values.size() + " were given");
        }
        for (int i = 0; i < values.size(); i++) {
            String type = values.get(i).path("type").asText();
            JsonNode v = values.get(i).get(type);
            if (v == null || v.isNull()) {
                throw badParameters("Parameter " + (i + 1) + " has no value for its type '" + type + "'");
            }
            try {
                bindOne(ps, i + 1, type, v);
            } catch (NumberFormatException | DateTimeParseException e) {
                throw badParameters("Parameter " + (i + 1) + " (" + type + "): " + e.getMessage());
            }
        }
    }

    private static void bindOne(PreparedStatement ps, int i, String type, JsonNode v) throws SQLException {
        switch (type) {
            case "string" -> ps.setString(i, v.asText());
            case "integer" -> ps.setInt(i, v.isNumber() ? v.intValue() : Integer.parseInt(v.asText()));
            case "long" -> ps.setLong(i, v.isNumber() ? v.longValue() : Long.parseLong(v.asText()));
            case "short", "byte" -> ps.setShort(i, v.isNumber() ? v.shortValue() : Short.parseShort(v.asText()));
            case "boolean" -> ps.setBoolean(i, v.isBoolean() ? v.booleanValue() : Boolean.parseBoolean(v.asText()));
            case "float" -> ps.setFloat(i, v.isNumber() ? v.floatValue() : Float.parseFloat(v.asText()));
            case "double" -> ps.setDouble(i, v.isNumber() ? v.doubleValue() : Double.parseDouble(v.asText()));
            case "decimal" -> ps.setBigDecimal(i, v.isNumber() ? v.decimalValue() : new BigDecimal(v.asText()));
            case "date" -> ps.setObject(i, v.isNumber()
                    ? Instant.ofEpochMilli(v.longValue()).atOffset(ZoneOffset.UTC).toLocalDate()
                    : LocalDate.parse(v.asText().substring(0, Math.min(10, v.asText().length()))));
            case "timestamp" -> ps.setObject(i, LocalDateTime.ofInstant(instant(v), ZoneOffset.UTC));
            default -> throw badParameters("Unsupported parameter type '" + type + "'");
        }
    }

    /** Epoch milliseconds, an ISO instant, an ISO date-time with offset, or one without (taken as UTC). */
    private static Instant instant(JsonNode v) {
        if (v.isNumber()) {
            return Instant.ofEpochMilli(v.longValue());
        }
        String s = v.asText();
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (DateTimeParseException e) {
            return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
        }
    }

    private static ServiceError badParameters(String message) {
        return new ServiceError("INVALID_ARGUMENT", "FoundrySqlServer:ParametersNotFound", message);
    }

    // ---- metadata ----

    Reply metadata(String kind, JsonNode body) throws SQLException {
        try (Connection conn = connect()) {
            DatabaseMetaData md = conn.getMetaData();
            return switch (kind) {
                case "catalogs" -> page(body, "catalogs", catalogs(md));
                case "schemas" -> page(body, "schemas", schemas(md, text(body, "catalogName")));
                case "tables" -> page(body, "tables", tables(md, body));
                case "columns" -> columns(md, body);
                default -> throw new ServiceError("NOT_FOUND", "Default:NotFound", "No metadata/" + kind);
            };
        }
    }

    private static List<ObjectNode> catalogs(DatabaseMetaData md) throws SQLException {
        List<ObjectNode> out = new ArrayList<>();
        try (ResultSet rs = md.getCatalogs()) {
            while (rs.next()) {
                out.add(JSON.createObjectNode().put("catalogName", rs.getString("TABLE_CAT")));
            }
        }
        return out;
    }

    private static List<ObjectNode> schemas(DatabaseMetaData md, String catalog) throws SQLException {
        List<ObjectNode> out = new ArrayList<>();
        try (ResultSet rs = md.getSchemas(catalog, null)) {
            while (rs.next()) {
                if (!HIDDEN_SCHEMA.equals(rs.getString("TABLE_SCHEM"))) {
                    out.add(JSON.createObjectNode()
                            .put("catalogName", rs.getString("TABLE_CATALOG"))
                            .put("schemaName", rs.getString("TABLE_SCHEM")));
                }
            }
        }
        return out;
    }

    private static List<ObjectNode> tables(DatabaseMetaData md, JsonNode body) throws SQLException {
        String schema = text(body, "schemaName");
        List<ObjectNode> out = new ArrayList<>();
        try (ResultSet rs = md.getTables(text(body, "catalogName"), escape(md, schema),
                escape(md, text(body, "tableName")), null)) {
            while (rs.next()) {
                if (schema != null || !HIDDEN_SCHEMA.equals(rs.getString("TABLE_SCHEM"))) {
                    out.add(JSON.createObjectNode()
                            .put("catalogName", rs.getString("TABLE_CAT"))
                            .put("schemaName", rs.getString("TABLE_SCHEM"))
                            .put("tableName", rs.getString("TABLE_NAME"))
                            .put("tableType", "TABLE"));
                }
            }
        }
        return out;
    }

    private static Reply columns(DatabaseMetaData md, JsonNode body) throws SQLException {
        String catalog = text(body, "catalogName");
        String schema = text(body, "schemaName");
        String table = text(body, "tableName");
        if (schema == null && table != null) {
            // The driver's table=/dataset= settings list one table under a placeholder catalog and an
            // empty schema; its name is then the qualified name [catalog.]schema.table.
            String[] parts = table.replace("\"", "").split("\\.");
            if (parts.length >= 2) {
                catalog = parts.length == 3 ? parts[0] : null;
                schema = parts[parts.length - 2];
                table = parts[parts.length - 1];
            }
        }
        if (schema == null || table == null) {
            throw new ServiceError("INVALID_ARGUMENT", "Default:InvalidArgument",
                    "catalogName, schemaName and tableName are required");
        }
        ArrayNode columns = JSON.createArrayNode();
        try (ResultSet rs = md.getColumns(catalog, escape(md, schema), escape(md, table), "%")) {
            while (rs.next()) {
                columns.add(Results.fieldSchema(JSON, Results.col(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"),
                        rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"),
                        rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls)));
            }
        }
        if (columns.isEmpty()) {
            throw new ServiceError("INVALID_ARGUMENT", "FoundrySqlServer:InvalidDatasetPathNotFound",
                    "No table " + catalog + "." + schema + "." + table);
        }
        ObjectNode out = JSON.createObjectNode();
        out.set("columns", columns);
        return Reply.json(out);
    }

    /** pageToken is the index of the first item; nextPageToken is absent on the last page. */
    private Reply page(JsonNode body, String field, List<ObjectNode> items) {
        int from;
        try {
            from = text(body, "pageToken") == null ? 0 : Integer.parseInt(text(body, "pageToken"));
        } catch (NumberFormatException e) {
            throw new ServiceError("INVALID_ARGUMENT", "Default:InvalidArgument", "Bad pageToken");
        }
        int to = Math.min(items.size(), Math.max(0, from) + Math.max(1, pageSize));
        ObjectNode out = JSON.createObjectNode();
        out.putArray(field).addAll(items.subList(Math.min(Math.max(0, from), to), to));
        if (to < items.size()) {
            out.put("nextPageToken", String.valueOf(to));
        }
        return Reply.json(out);
    }

    /** An exact name as a DatabaseMetaData pattern; null or "" means any. */
    private static String escape(DatabaseMetaData md, String name) throws SQLException {
        if (name == null) {
            return null;
        }
        String esc = md.getSearchStringEscape();
        return name.replace(esc, esc + esc).replace("%", esc + "%").replace("_", esc + "_");
    }

    private static String text(JsonNode body, String field) {
        JsonNode n = body.get(field);
        return n == null || n.isNull() || n.asText().isEmpty() ? null : n.asText();
    }

    // ---- helpers ----

    private Query query(String id) {
        Query q = id == null ? null : queries.get(id);
        if (q == null) {
            throw new ServiceError("NOT_FOUND", "Default:NotFound", "No query " + id, Map.of("queryId", "" + id));
        }
        return q;
    }

    private static void await(Query q, long millis) {
        try {
            q.done.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void closeQuietly(Connection c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (SQLException e) {
            // nothing to do
        }
    }
}
