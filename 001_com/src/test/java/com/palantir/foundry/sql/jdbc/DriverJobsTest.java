/*
 * Starts an in-process StubServer over TLS on loopback with one row per batch and two rows per
 * ticket, so even three-row results span several batches and tickets. Every test then goes through
 * DriverManager and the JDBC driver. start() builds a URL with the server port and a PEM exported
 * from a generated keystore. props() adds the user and the server's token, and each test appends
 * settings such as EnableV2QueryApi=false to switch between the v2 and v1 query paths. The tests
 * cover typed reads, prepared statements, cancel and timeouts, max rows and closing, database
 * metadata filters, error and log reporting, binary columns, and retry of a v2 ticket stream.
 */
package com.palantir.foundry.sql.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.foundry.sql.api.QueryId;
import com.palantir.foundry.sql.api.SerializationProtocol;
import com.palantir.foundry.sql.api.SqlDialect;
import com.palantir.foundry.sql.api.SqlExecuteRequestV2;
import com.palantir.foundry.sql.api.SqlExecuteResponseV2;
import com.palantir.foundry.sql.api.SqlGetStatusResponseV2;
import com.palantir.foundry.sql.api.SqlQuery;
import com.palantir.foundry.sql.api.SqlQueryServiceV2Blocking;
import com.palantir.foundry.sql.api.Ticket;
import com.palantir.foundry.sql.driver.clients.ServiceClientsFactory;
import com.palantir.foundry.sql.driver.clients.ServiceClientsLoader;
import com.palantir.foundry.sql.jdbc.config.JdbcIniFileReader;
import com.palantir.foundry.sql.query.FoundrySqlClient;
import com.palantir.foundry.sql.query.ResultIterator;
import com.palantir.tokens.auth.AuthHeader;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import local.foundrysql.stubserver.Keys;
import local.foundrysql.stubserver.StubServer;

/** The query and metadata jobs, each through DriverManager → driver → stand-in server (in-process, loopback). */
class DriverJobsTest {
    /**
     * Password for the keystore generated in start().
     */
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static StubServer server;
    private static String url;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        // The keystore is created in JUnit's temporary directory for this class.
        Path keystore = Keys.ensureKeystore(dir.resolve("server.p12"), PASSWORD);
        // Port 0 picks a free port. Three rows then come as three one-row batches across two
        // tickets, [1,2] and [3].
        server = StubServer.start(0, keystore, PASSWORD, null).rowsPerBatch(1).rowsPerTicket(2);
        Path pem = Keys.exportPem(keystore, PASSWORD, dir.resolve("server.pem"));
        // The URL already has '?', so every appended setting starts with '&'.
        url = "jdbc:foundrysql://127.0.0.1:" + server.port() + "?trustStorePath=" + pem;
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    private static Properties props() {
        Properties props = new Properties();
        props.setProperty("user", "tester");
        props.setProperty("password", server.token());
        return props;
    }

    private static Connection connect(String settings) throws SQLException {
        return DriverManager.getConnection(url + settings, props());
    }

    /**
     * Reads the rest of the result set, so the caller gets it positioned after the last row.
     */
    private static List<String> column(ResultSet rs, String label) throws SQLException {
        List<String> out = new ArrayList<>();
        while (rs.next()) {
            out.add(rs.getString(label));
        }
        return out;
    }

    @Test
    void queryReadsRowsOfSeveralTypesThroughV2V1AndReloadableV1() throws Exception {
        // Default (v2), v1, and v1 with reloadable streams must all return the same values. The
        // settings string labels failing assertions.
        for (String settings : List.of("", "&EnableV2QueryApi=false", "&EnableV2QueryApi=false&ReloadableStreams=true")) {
            try (Connection conn = connect(settings);
                    Statement st = conn.createStatement();
                    ResultSet rs = st.executeQuery("SELECT ID, BIG_VALUE, SMALL_VALUE, REAL_VALUE, DOUBLE_VALUE, "
                            + "AMOUNT, NAME, FLAG, DAY_VALUE, CREATED_AT, PAYLOAD FROM PUBLIC.TYPES_DEMO ORDER BY ID")) {
                assertTrue(rs.next(), settings);
                assertEquals(1, rs.getInt("ID"));
                assertEquals(9000000000L, rs.getLong(2));
                assertEquals(12, rs.getShort(3));
                assertEquals(1.5f, rs.getFloat(4));
                assertEquals(2.25, rs.getDouble(5));
                assertEquals(new BigDecimal("1234.56"), rs.getBigDecimal(6));
                assertEquals("alpha", rs.getString(7));
                assertTrue(rs.getBoolean(8));
                assertEquals("2024-01-15", rs.getObject(9, java.time.LocalDate.class).toString());
                // The value keeps its six fractional digits, so microseconds survive every path.
                assertEquals("2024-01-15T10:30:00.123456Z", rs.getTimestamp(10).toInstant().toString());
                assertEquals(2, rs.getBytes(11).length);
                assertTrue(rs.next());
                // A lower-case label finds the NAME column.
                assertEquals("beta", rs.getString("name"));
                assertTrue(rs.next());
                // The third row has a null NAME, so getString returns null and wasNull reports it.
                assertNull(rs.getString(7));
                assertTrue(rs.wasNull());
                // getLong returns 0 when the value is SQL NULL, so this holds whether BIG_VALUE is
                // 0 or null in the third row.
                assertEquals(0, rs.getLong(2));
                assertFalse(rs.next(), settings);
                // A BIGINT column reports the type name LONG.
                assertEquals(Types.BIGINT, rs.getMetaData().getColumnType(2));
                assertEquals("LONG", rs.getMetaData().getColumnTypeName(2));
            }
        }
    }

    @Test
    void rowIteratingJsonResultsDecodeThroughTheContourMapper() throws Exception {
        // Only the v1 path takes this serialization protocol.
        try (Connection conn = connect("&EnableV2QueryApi=false&serializationProtocol=ROW_ITERATING_JSON");
                Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT AMOUNT, NAME, DAY_VALUE FROM PUBLIC.TYPES_DEMO ORDER BY ID")) {
            assertTrue(rs.next());
            assertEquals(new BigDecimal("1234.56"), rs.getBigDecimal(1));
            assertEquals("alpha", rs.getString(2));
            assertEquals("2024-01-15", rs.getObject(3, java.time.LocalDate.class).toString());
        }
    }

    @Test
    void preparedStatementBindsEachSetterTypeAndDescribesBeforeExecution() throws Exception {
        try (Connection conn = connect("");
                PreparedStatement ps = conn.prepareStatement("SELECT CAST(? AS VARCHAR) S, CAST(? AS INT) I, "
                        + "CAST(? AS BIGINT) L, CAST(? AS SMALLINT) SH, CAST(? AS SMALLINT) B, CAST(? AS BOOLEAN) F, "
                        + "CAST(? AS REAL) R, CAST(? AS DOUBLE) D, CAST(? AS DECIMAL(10,2)) M, CAST(? AS DATE) DT, "
                        + "CAST(? AS TIMESTAMP) TS, CAST(? AS VARCHAR) O -- comment with ?")) {
            // The ? inside the -- comment is not a parameter, so the count is 12, not 13.
            assertEquals(12, ps.getParameterMetaData().getParameterCount());
            assertNull(ps.getMetaData(), "no describe until every parameter is set");
            // A value containing a quote must come back unchanged.
            ps.setString(1, "it's");
            ps.setInt(2, 7);
            ps.setLong(3, 9000000000L);
            ps.setShort(4, (short) -3);
            ps.setByte(5, (byte) 5);
            ps.setBoolean(6, true);
            ps.setFloat(7, 0.5f);
            ps.setDouble(8, 2.5);
            ps.setBigDecimal(9, new BigDecimal("12.34"));
            ps.setDate(10, Date.valueOf("2024-02-29"));
            ps.setTimestamp(11, Timestamp.from(java.time.Instant.parse("2024-02-29T12:00:00Z")));
            ps.setObject(12, "object");
            // Once every parameter is set, describing works, and column names come from the
            // aliases.
            ResultSetMetaData described = ps.getMetaData();
            assertEquals(12, described.getColumnCount());
            assertEquals("I", described.getColumnName(2));
            assertEquals(Types.INTEGER, described.getColumnType(2));
            assertEquals(Types.DATE, described.getColumnType(10));
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals("it's", rs.getString(1));
                assertEquals(7, rs.getInt(2));
                assertEquals(9000000000L, rs.getLong(3));
                assertEquals(-3, rs.getShort(4));
                assertEquals(5, rs.getByte(5));
                assertTrue(rs.getBoolean(6));
                assertEquals(0.5f, rs.getFloat(7));
                assertEquals(2.5, rs.getDouble(8));
                assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(9));
                assertEquals("2024-02-29", rs.getObject(10, java.time.LocalDate.class).toString());
                assertEquals("2024-02-29T12:00:00Z", rs.getTimestamp(11).toInstant().toString());
                assertEquals("object", rs.getString(12));
            }
            // Index 13 is beyond the 12 parameters.
            assertThrows(SQLException.class, () -> ps.setInt(13, 1));
        }
    }

    @Test
    void cancelRunningV1QueryMaxRowsAndClosing() throws Exception {
        try (Connection conn = connect("&EnableV2QueryApi=false")) {
            Statement slow = conn.createStatement();
            // The slow query runs on another thread so this thread can cancel it.
            CompletableFuture<Void> run = CompletableFuture.runAsync(() -> {
                try {
                    slow.executeQuery("SELECT SUM(X) FROM SYSTEM_RANGE(1, 3000000000)");
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            });
            // Waits so the query is running on the server when the cancel arrives.
            Thread.sleep(1500);
            slow.cancel();
            Exception e = assertThrows(Exception.class, () -> run.get(30, TimeUnit.SECONDS));
            // get wraps the failure in an ExecutionException. Its cause is the RuntimeException
            // around the SQLException, whose message includes the SQLException's text.
            assertTrue(e.getCause().getMessage().contains("cancelled"), e.getCause().getMessage());

            Statement st = conn.createStatement();
            // With max rows 2, only the first two customers, 100 and 101, come back.
            st.setMaxRows(2);
            ResultSet rs = st.executeQuery("SELECT CUSTOMER_ID FROM PUBLIC.CUSTOMERS ORDER BY 1");
            assertTrue(rs.isBeforeFirst());
            assertEquals(List.of("100", "101"), column(rs, "CUSTOMER_ID"));
            // isBeforeFirst is true only when an unread result set has at least one row.
            assertFalse(st.executeQuery("SELECT 1 WHERE 1 = 0").isBeforeFirst(), "an empty result has no first row");
            rs.close();
            assertTrue(rs.isClosed());
            assertThrows(SQLException.class, rs::next);
            ResultSet open = st.executeQuery("SELECT 1");
            st.close();
            // Closing a statement closes its open result set.
            assertTrue(open.isClosed(), "closing the statement closes its result set");
            assertThrows(SQLException.class, () -> st.executeQuery("SELECT 1"));
        }
        // A separate connection, so closing it does not touch the one used above.
        Connection conn = connect("");
        conn.close();
        assertTrue(conn.isClosed());
        assertThrows(SQLException.class, conn::createStatement);
    }

    @Test
    void databaseMetadataWithPatternsAndCatalogSettings() throws Exception {
        try (Connection conn = connect("")) {
            DatabaseMetaData md = conn.getMetaData();
            assertEquals(List.of("FOUNDRY"), column(md.getCatalogs(), "TABLE_CAT"));
            assertEquals(List.of("PUBLIC", "SALES"),
                    column(md.getSchemas("FOUNDRY", "%"), "TABLE_SCHEM").stream().sorted().toList());
            // A null catalog applies no catalog filter. "SAL%" is a LIKE pattern matching the
            // SALES schema.
            assertEquals(List.of("ORDERS"), column(md.getTables(null, "SAL%", "%", null), "TABLE_NAME"));
            // In the Java source the string is TYPES\_DEMO, where the escaped underscore matches
            // only a literal underscore.
            assertEquals(List.of("TYPES_DEMO"), column(md.getTables("FOUNDRY", "PUBLIC", "TYPES\\_DEMO", null),
                    "TABLE_NAME"));
            // Tables matching CUST% and columns matching %NAME leave just FULL_NAME.
            assertEquals(List.of("FULL_NAME"), column(md.getColumns(null, "PUBLIC", "CUST%", "%NAME"), "COLUMN_NAME"));
        }
        // With the table setting, metadata lists only that one qualified table and its four
        // columns.
        try (Connection conn = connect("&table=PUBLIC.CUSTOMERS")) {
            assertEquals(List.of("PUBLIC.CUSTOMERS"), column(conn.getMetaData().getTables(null, null, "%", null),
                    "TABLE_NAME"));
            assertEquals(4, column(conn.getMetaData().getColumns(null, null, "%", "%"), "COLUMN_NAME").size());
        }
        try (Connection conn = connect("&dataset=SALES.ORDERS")) {
            assertEquals(List.of("SALES.ORDERS"), column(conn.getMetaData().getTables(null, null, "%", null),
                    "TABLE_NAME"));
            // A pattern the configured dataset does not match lists nothing.
            assertEquals(List.of(), column(conn.getMetaData().getTables(null, null, "X%", null), "TABLE_NAME"));
        }
        // catalog and schema settings narrow the schemas and tables to SALES.
        try (Connection conn = connect("&catalog=FOUNDRY&schema=SALES")) {
            assertEquals(List.of("SALES"), column(conn.getMetaData().getSchemas(), "TABLE_SCHEM"));
            assertEquals(List.of("ORDERS"), column(conn.getMetaData().getTables(null, null, "%", null), "TABLE_NAME"));
        }
        // With enableSchemas, schema names appear as catalogs and the original catalog appears as
        // their schema, so SALES is queried as a catalog.
        try (Connection conn = connect("&enableSchemas=true")) {
            DatabaseMetaData md = conn.getMetaData();
            assertTrue(column(md.getCatalogs(), "TABLE_CAT").contains("SALES"));
            assertEquals(List.of("FOUNDRY"), column(md.getSchemas("SALES", null), "TABLE_SCHEM"));
            ResultSet tables = md.getTables("SALES", "FOUNDRY", "%", null);
            assertTrue(tables.next());
            assertEquals("SALES", tables.getString("TABLE_CAT"));
            assertEquals("ORDERS", tables.getString("TABLE_NAME"));
            assertEquals(5, column(md.getColumns("SALES", null, "ORDERS", null), "COLUMN_NAME").size());
        }
    }

    @Test
    void failingSqlGivesServerMessageAndResultsReachLogReceiver() throws Exception {
        try (Connection conn = connect("&EnableV2QueryApi=false&FailOnReadDelay=1");
                Statement st = conn.createStatement()) {
            // The server's error text, which names the missing table, reaches the SQLException.
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM NO_SUCH_TABLE"));
            assertTrue(e.getMessage().contains("NO_SUCH_TABLE"), e.getMessage());

            ResultSet rs = st.executeQuery("SELECT CUSTOMER_ID FROM PUBLIC.CUSTOMERS");
            assertEquals(3, column(rs, "CUSTOMER_ID").size());
            ResultSet slow = st.executeQuery("SELECT CUSTOMER_ID FROM PUBLIC.CUSTOMERS");
            assertTrue(slow.next());
            // Waiting 2.5 seconds between reads exceeds the read delay allowed by
            // FailOnReadDelay=1.
            Thread.sleep(2500);
            assertThrows(SQLException.class, slow::next, "a read delay over FailOnReadDelay fails the read");
        }
        // The server receives the result logs asynchronously, so this polls for up to 10 seconds
        // for the error entry before asserting.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && !server.logs().toString().contains("Error whilst loading results")) {
            Thread.sleep(100);
        }
        String logs = server.logs().toString();
        assertTrue(logs.contains("Finished loading results"), logs);
        assertTrue(logs.contains("Error whilst loading results"), logs);
    }

    @Test
    void statusesRunningUntilReadyAndFailedEndInSqlException() throws Exception {
        for (String settings : List.of("", "&EnableV2QueryApi=false")) {
            try (Connection conn = connect(settings); Statement st = conn.createStatement()) {
                // still running at the first status answers, then ready
                ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM SYSTEM_RANGE(1, 30000000)");
                // The result arrives only after the status has moved from running to ready.
                assertTrue(rs.next());
                assertEquals(30000000L, rs.getLong(1));
                // fails while running on the server: the failed status carries the server's message
                SQLException e = assertThrows(SQLException.class,
                        () -> st.executeQuery("SELECT 10 / (X - 2) FROM SYSTEM_RANGE(1, 3)"));
                // The row with X = 2 divides 10 by zero, so the query fails partway through on the
                // server.
                assertTrue(e.getMessage().contains("FAILED_TO_EXECUTE") && e.getMessage().contains("Division by zero"),
                        settings + e.getMessage());
                // the statement's query timeout reaches the server, which stops the query
                st.setQueryTimeout(1);
                // The preemptive 30-second limit turns a timeout that never reaches the server
                // into a failure instead of a hang.
                SQLException timedOut = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> assertThrows(
                        SQLException.class, () -> st.executeQuery("SELECT SUM(X) FROM SYSTEM_RANGE(1, 3000000000)")));
                assertTrue(timedOut.getMessage().contains("TIMED_OUT"), settings + timedOut.getMessage());
            }
        }
    }

    @Test
    void binaryColumnReadsAsBase64TextThroughV2AndV1() throws Exception {
        for (String settings : List.of("", "&EnableV2QueryApi=false")) {
            try (Connection conn = connect(settings);
                    Statement st = conn.createStatement();
                    ResultSet rs = st.executeQuery("SELECT PAYLOAD FROM PUBLIC.TYPES_DEMO ORDER BY ID")) {
                // Two-byte values come back as four Base64 characters with padding, and the null
                // in the third row stays null.
                assertEquals(Arrays.asList("yv4=", "AP8=", null), column(rs, "PAYLOAD"), settings);
            }
        }
    }

    @Test
    void v2RetryAfterTheNextTicketFailsToOpenReadsThatTicketFromItsFirstRow() throws Exception {
        // Builds a real v2 client from the same URL and properties the driver parses, so it
        // reaches this server with the same TLS settings.
        SqlQueryServiceV2Blocking real = ServiceClientsLoader.getInstance().get(
                new JdbcConnectionStringParser(JdbcIniFileReader.INSTANCE).tryParseJdbcUri(url, props()).orElseThrow()
                        .common().networkClientConfig(), ServiceClientsFactory.INSTANCE).sqlQueryServiceV2();
        // Counts getStream calls, so the second one can be made to fail.
        AtomicInteger streams = new AtomicInteger();
        // the second ticket's stream fails once to open, as a dropped connection would
        SqlQueryServiceV2Blocking flaky = new SqlQueryServiceV2Blocking() {
            @Override
            public SqlExecuteResponseV2 execute(AuthHeader auth, SqlExecuteRequestV2 body) {
                return real.execute(auth, body);
            }

            @Override
            public SqlGetStatusResponseV2 getStatus(AuthHeader auth, QueryId queryId) {
                return real.getStatus(auth, queryId);
            }

            @Override
            public InputStream getStream(AuthHeader auth, Optional<Boolean> compress, Optional<SafeLong> rowOffset,
                    Ticket ticket) {
                // Only the second call fails; later calls, including the retry, pass through to
                // the real stream. Five rows at two per ticket give tickets [1,2], [3,4] and [5],
                // so the failure hits the second ticket.
                if (streams.incrementAndGet() == 2) {
                    throw new IllegalStateException("connection dropped");
                }
                return real.getStream(auth, compress, rowOffset, ticket);
            }
        };
        List<Object> values = new ArrayList<>();
        try (BufferAllocator allocator = new RootAllocator()) {
            // Runnable::run executes any submitted task on the calling thread.
            FoundrySqlClient client = new FoundrySqlClient(() -> AuthHeader.valueOf(server.token()), flaky, Runnable::run,
                    allocator, false, Optional.empty(), Optional.empty(), true, SerializationProtocol.ARROW_V1,
                    SqlDialect.ANSI, List.of(), ZoneOffset.UTC);
            try (ResultIterator rows = client.execute(
                    SqlQuery.of("SELECT X FROM SYSTEM_RANGE(1, 5)"), Optional.empty(), Optional.empty())) {
                while (rows.next()) {
                    values.add(rows.getColumnAccessor(0).getObject(rows.getCurrentColumnAccessorIndex()));
                }
            }
        }
        // All five values, in order and with none repeated, show that the retry neither skipped
        // nor reread rows.
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L), values);
    }
}
