// Stand-in for the remote services of the driver: SQL server, sign-in and log receiver over HTTPS on loopback.
package local.foundrysql.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS server on 127.0.0.1 answering what the driver calls:
 * <ul>
 *   <li>{@code /foundry-sql-server/api/...}: info, v1/v2 queries, describe, metadata (SQL runs in H2);</li>
 *   <li>{@code /multipass/api/oauth2/...}: authorize, token, revoke_token, check_token;</li>
 *   <li>{@code /log-receiver/api/logs}: keeps and prints what arrives.</li>
 * </ul>
 *
 * <p>Keystore (PKCS12, self-signed, valid for 127.0.0.1 and localhost), as {@link Keys#ensureKeystore} runs it:
 * <pre>
 * keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
 *   -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore stub.p12 -storepass changeit -keypass changeit
 * keytool -exportcert -rfc -alias stub -keystore stub.p12 -storepass changeit -file stub.pem
 * </pre>
 *
 * <p>Start: {@code java -cp <classpath> local.foundrysql.stubserver.StubServer <port|0> <keystore> <password>
 * <seed.sql|-> [--client id:secret]... [--token token]}.
 */
public final class StubServer implements AutoCloseable {
    static final ObjectMapper JSON = new ObjectMapper();
    private static final String SQL = "/foundry-sql-server/api/";
    private static final String MULTIPASS = "/multipass/api/oauth2/";
    private static final String LOGS = "/log-receiver/api/logs";

    private final HttpsServer http;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final String baseUrl;
    final SignIn signIn = new SignIn();
    private final SqlService sql;
    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port, Path keystore, char[] password, Path seedSql) throws IOException {
        this.sql = new SqlService(seedSql);
        try {
            KeyStore ks = KeyStore.getInstance(keystore.toFile(), password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            sql.close();
            throw new IOException("Cannot load keystore " + keystore, e);
        }
        http.setExecutor(threads);
        http.createContext("/", this::handle);
        http.start();
        this.baseUrl = "https://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts the server. {@code seedSql} null runs the bundled seed.sql. Port 0 picks a free port. */
    public static StubServer start(int port, Path keystore, char[] password, Path seedSql) throws IOException {
        return new StubServer(port, keystore, password, seedSql);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** {@code https://127.0.0.1:<port>}: the driver's URL setting points here. */
    public String baseUrl() {
        return baseUrl;
    }

    /** A bearer token the SQL endpoints accept (made at start). */
    public String token() {
        return signIn.staticToken();
    }

    /** Adds a bearer token the SQL endpoints accept. */
    public StubServer addToken(String token) {
        signIn.addStaticToken(token);
        return this;
    }

    /** Registers an OAuth client; a null or empty secret makes a public client (authorization_code with PKCE only). */
    public StubServer addClient(String clientId, String clientSecret) {
        signIn.addClient(clientId, clientSecret);
        return this;
    }

    /** Lifetime of issued access tokens ({@code expires_in}), 3600 s by default. */
    public StubServer tokenLifetimeSeconds(long seconds) {
        signIn.lifetimeSeconds = seconds;
        return this;
    }

    /** Metadata page size (default 2, so listings page). */
    public StubServer pageSize(int n) {
        sql.pageSize = n;
        return this;
    }

    /** Rows per v2 ticket (default 10000) and rows per Arrow record batch (default 1000). */
    public StubServer rowsPerTicket(int n) {
        sql.rowsPerTicket = n;
        return this;
    }

    public StubServer rowsPerBatch(int n) {
        sql.rowsPerBatch = n;
        return this;
    }

    /** The bodies the log receiver got, in arrival order. */
    public List<String> logs() {
        synchronized (logs) {
            return List.copyOf(logs);
        }
    }

    @Override
    public void close() {
        http.stop(0);
        threads.shutdownNow();
        sql.close();
    }

    // ---- HTTP ----

    /** A reply: status, content type, body and extra headers. */
    record Reply(int status, String contentType, byte[] body, Map<String, String> headers) {
        static Reply json(Object value) {
            try {
                return new Reply(200, "application/json", JSON.writeValueAsBytes(value), Map.of());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        static Reply octets(byte[] body) {
            return new Reply(200, "application/octet-stream", body, Map.of());
        }

        static Reply empty() {
            return new Reply(204, null, new byte[0], Map.of());
        }
    }

    /** A Conjure error: answered as {errorCode, errorName, errorInstanceId, parameters}. */
    static final class ServiceError extends RuntimeException {
        final String code;
        final String name;
        final Map<String, String> parameters;

        ServiceError(String code, String name, String message, Map<String, String> parameters) {
            super(name + ": " + message);
            this.code = code;
            this.name = name;
            this.parameters = new LinkedHashMap<>(parameters);
            this.parameters.put("userFriendlyMessage", message);
        }

        ServiceError(String code, String name, String message) {
            this(code, name, message, Map.of());
        }

        int status() {
            return switch (code) {
                case "UNAUTHORIZED" -> 401;
                case "PERMISSION_DENIED" -> 403;
                case "NOT_FOUND" -> 404;
                case "CONFLICT" -> 409;
                case "INVALID_ARGUMENT", "CUSTOM_CLIENT" -> 400;
                // Any code not listed above gets 500 in this stub, REQUEST_ENTITY_TOO_LARGE
                // included, whereas the Conjure error specification maps REQUEST_ENTITY_TOO_LARGE
                // to 413; FAILED_PRECONDITION, TIMEOUT, INTERNAL and CUSTOM_SERVER give 500 in
                // both.
                default -> 500;
            };
        }
    }

    /** What handlers see of a request. */
    record Request(String method, Map<String, String> query, Map<String, String> headers, byte[] body) {
        JsonNode json() {
            try {
                return body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
            } catch (IOException e) {
                throw new ServiceError("INVALID_ARGUMENT", "Default:InvalidArgument", "Body is not JSON: " + e);
            }
        }

        Map<String, String> form() {
            return parseQuery(new String(body, StandardCharsets.UTF_8));
        }

        String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try (InputStream in = ex.getRequestBody()) {
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            String rawPath = ex.getRequestURI().getRawPath();
            Request req = new Request(ex.getRequestMethod(), parseQuery(ex.getRequestURI().getRawQuery()), headers,
                    in.readAllBytes());
            reply = route(rawPath, req);
        } catch (ServiceError e) {
            reply = error(e);
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(new ServiceError("INTERNAL", "Default:Internal", String.valueOf(e)));
        }
        reply.headers().forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        if (reply.contentType() != null) {
            ex.getResponseHeaders().add("Content-Type", reply.contentType());
        }
        boolean noBody = reply.body().length == 0;
        ex.sendResponseHeaders(reply.status(), noBody ? -1 : reply.body().length);
        if (!noBody) {
            ex.getResponseBody().write(reply.body());
        }
        ex.close();
    }

    private Reply route(String rawPath, Request req) throws Exception {
        String m = req.method();
        if (rawPath.startsWith(SQL)) {
            List<String> p = segments(rawPath.substring(SQL.length()));
            String path = String.join("/", p);
            if (m.equals("GET") && path.equals("info")) {
                return Reply.json(info());
            }
            signIn.requireUser(req.header("Authorization"));
            if (p.size() >= 2 && p.get(0).equals("v2") && p.get(1).equals("queries")) {
                return switch (m + " " + path) {
                    case "POST v2/queries/execute" -> sql.executeV2(req);
                    case "GET v2/queries/status" -> sql.statusV2(req);
                    case "POST v2/queries/stream" -> sql.streamV2(req);
                    default -> notFound(m, rawPath);
                };
            }
            if (p.size() >= 2 && p.get(0).equals("queries")) {
                if (m.equals("POST") && path.equals("queries/execute")) {
                    return sql.executeV1(req);
                }
                if (m.equals("POST") && path.equals("queries/describe")) {
                    return sql.describe(req);
                }
                if (m.equals("GET") && p.size() == 4 && p.get(1).equals("v2") && p.get(3).equals("results")) {
                    return sql.resultsV1(p.get(2), streamToken(req));
                }
                String action = p.size() == 3 ? m + " " + p.get(2) : "";
                if (action.equals("GET status")) {
                    return sql.statusV1(p.get(1));
                } else if (action.equals("GET results")) {
                    return sql.resultsV1(p.get(1), null);
                } else if (action.equals("PUT cancel")) {
                    return sql.cancel(p.get(1));
                }
            }
            if (m.equals("POST") && p.size() == 2 && p.get(0).equals("metadata")) {
                return sql.metadata(p.get(1), req.json());
            }
            return notFound(m, rawPath);
        }
        if (rawPath.startsWith(MULTIPASS)) {
            return switch (m + " " + rawPath.substring(MULTIPASS.length())) {
                case "GET authorize" -> signIn.authorize(req.query());
                case "POST token" -> signIn.token(req.form());
                case "POST revoke_token" -> signIn.revoke(req.form());
                case "GET check_token" -> signIn.checkToken(req.header("Authorization"));
                default -> notFound(m, rawPath);
            };
        }
        if (rawPath.equals(LOGS) && m.equals("POST")) {
            signIn.requireUser(req.header("Authorization"));
            String body = new String(req.body(), StandardCharsets.UTF_8);
            logs.add(body);
            System.out.println("[log-receiver] " + body);
            return Reply.empty();
        }
        return notFound(m, rawPath);
    }

    private static String streamToken(Request req) {
        String token = req.header("X-Palantir-Stream-Token");
        return token != null ? token : req.header("X-com.palantir-Stream-Token");
    }

    private ObjectNode info() {
        ObjectNode services = JSON.createObjectNode();
        services.putObject("compass").put("apiEndpoint", baseUrl + "/compass/api");
        services.putObject("multipass").put("apiEndpoint", baseUrl + "/multipass/api");
        ObjectNode n = JSON.createObjectNode();
        n.set("services", services);
        return n;
    }

    private static Reply notFound(String method, String path) {
        throw new ServiceError("NOT_FOUND", "Default:NotFound", "No endpoint " + method + " " + path);
    }

    private static Reply error(ServiceError e) {
        ObjectNode n = JSON.createObjectNode();
        n.put("errorCode", e.code);
        n.put("errorName", e.name);
        n.put("errorInstanceId", UUID.randomUUID().toString());
        ObjectNode params = n.putObject("parameters");
        e.parameters.forEach(params::put);
        Reply json = Reply.json(n);
        return new Reply(e.status(), json.contentType(), json.body(), Map.of());
    }

    private static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    // ---- command line ----

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: StubServer <port|0> <keystore> <password> <seed.sql|-> "
                    + "[--client id:secret]... [--token token]");
            System.exit(2);
        }
        char[] password = args[2].toCharArray();
        Path keystore = Path.of(args[1]);
        Keys.ensureKeystore(keystore, password);
        Path pem = Keys.exportPem(keystore, password, Path.of(keystore + ".pem"));
        Path seed = args[3].equals("-") ? null : Path.of(args[3]);
        if (seed != null && !Files.exists(seed)) {
            throw new IOException("No seed file " + seed);
        }
        StubServer server = start(Integer.parseInt(args[0]), keystore, password, seed);
        for (int i = 4; i + 1 < args.length; i += 2) {
            if (args[i].equals("--client")) {
                String[] idSecret = args[i + 1].split(":", 2);
                server.addClient(idSecret[0], idSecret.length > 1 ? idSecret[1] : null);
            } else if (args[i].equals("--token")) {
                server.addToken(args[i + 1]);
            }
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        System.out.println("Stub server listening on " + server.baseUrl());
        System.out.println("Certificate (PEM, for trustStorePath): " + pem);
        System.out.println("Accepted token: " + server.token());
    }
}
