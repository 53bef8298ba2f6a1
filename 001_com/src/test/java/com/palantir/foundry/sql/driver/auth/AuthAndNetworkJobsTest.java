/*
 * Runs the driver's authentication and connection paths end to end through DriverManager against
 * the server from AuthStub, where the queried table holds three rows. Most tests open a connection
 * with a different mix of URL and property settings. Each then either counts rows to show requests
 * went through or expects a particular SQLException. Two tests call code directly instead:
 * certificate loading must leave the thread's context class loader as the caller set it, and
 * AuthMethod values must not print their secrets.
 */
package com.palantir.foundry.sql.driver.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.palantir.foundry.sql.driver.ssl.TrustStores;
import com.palantir.tokens.auth.AuthHeader;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.Statement;
import java.util.Base64;
import java.util.Optional;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The auth and network jobs, most through DriverManager against the stand-in server. */
class AuthAndNetworkJobsTest {

    /**
     * Runs one query and counts rows by stepping the ResultSet; tests expect 3 when the connection
     * works. try-with-resources closes the result set before the statement.
     */
    private static int countRows(Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery("SELECT ID FROM PUBLIC.TYPES_DEMO")) {
            int rows = 0;
            while (rs.next()) {
                rows++;
            }
            return rows;
        }
    }

    /**
     * Builds the user and password Properties that DriverManager hands to the driver alongside the
     * URL.
     */
    private static Properties userAndPassword(String user, String password) {
        Properties properties = new Properties();
        properties.setProperty("user", user);
        properties.setProperty("password", password);
        return properties;
    }

    @Test
    void tokenFromPasswordPropertyOrUrl() throws SQLException {
        // First path: the server's token goes in the password property, and an empty settings
        // suffix leaves only trustStorePath in the URL.
        try (Connection connection = DriverManager.getConnection(
                AuthStub.url(""), userAndPassword("someone", AuthStub.SERVER.token()))) {
            assertEquals(3, countRows(connection));
        }
        // Second path: the same token goes in the URL as a password parameter, with no Properties
        // argument.
        try (Connection connection = DriverManager.getConnection(AuthStub.url("&password=" + AuthStub.SERVER.token()))) {
            assertEquals(3, countRows(connection));
        }
    }

    @Test
    void clientCredentialsGetAToken_aWrongSecretFails() throws SQLException {
        // Settings shared by both connections below; only the client secret appended to them
        // differs.
        String settings = "&authMethod=ClientCredentials&oauthClientId=" + AuthStub.CLIENT_ID;
        try (Connection connection =
                DriverManager.getConnection(AuthStub.url(settings + "&oauthClientSecret=" + AuthStub.CLIENT_SECRET))) {
            assertEquals(3, countRows(connection));
        }
        // With the wrong secret the connection still opens; the failure appears at the first
        // query, as SQLInvalidAuthorizationSpecException.
        try (Connection connection = DriverManager.getConnection(AuthStub.url(settings + "&oauthClientSecret=wrong"))) {
            assertThrows(SQLInvalidAuthorizationSpecException.class, () -> countRows(connection));
        }
    }

    @Test
    void oauthFlowIsRefusedOffWindows() {
        // Expects a non-Windows host: there the OAuth flow fails inside getConnection itself, with
        // exactly this message.
        SQLException e = assertThrows(
                SQLFeatureNotSupportedException.class,
                () -> DriverManager.getConnection(
                        AuthStub.url("&authMethod=OauthFlow&oauthClientId=" + AuthStub.PUBLIC_CLIENT_ID)));
        assertEquals("OAuth is only supported on Windows", e.getMessage());
    }

    @Test
    void fixedProxyWithCredentialsCarriesTheRequests() throws Exception {
        // The proxy is opened first and closed last by try-with-resources, so it outlives the
        // connection that uses it.
        try (ConnectProxy proxy = new ConnectProxy();
                Connection connection = DriverManager.getConnection(AuthStub.url("&proxyHost=127.0.0.1&proxyPort="
                        + proxy.port() + "&proxyUsername=proxy-user&proxyPassword=proxy-pw&password="
                        + AuthStub.SERVER.token()))) {
            assertEquals(3, countRows(connection));
            // Builds the expected Basic credentials: the Base64 of user, colon and password,
            // encoded as UTF-8.
            String credentials = Base64.getEncoder().encodeToString("proxy-user:proxy-pw".getBytes(StandardCharsets.UTF_8));
            // At least one recorded request head must be a CONNECT to the server's port that
            // carries those credentials; on failure the supplier prints every head.
            assertTrue(proxy.requestHeads.stream().anyMatch(head ->
                    head.startsWith("CONNECT 127.0.0.1:" + AuthStub.SERVER.port() + " ")
                            && head.contains("Basic " + credentials)), proxy.requestHeads::toString);
        }
    }

    @Test
    void withoutTrustStorePathTheStandInsCertificateIsRefused() {
        // The URL is built by hand without trustStorePath, and connecting must fail with a message
        // from the discovery step because the server's certificate is not accepted.
        String url = "jdbc:foundrysql://127.0.0.1:" + AuthStub.SERVER.port() + "/?password=" + AuthStub.SERVER.token();
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
        assertTrue(e.getMessage().contains("Unable to connect to Foundry discovery service"), e::getMessage);
    }

    @Test
    void loadingCertificatesKeepsTheCallersContextClassLoader() throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        // A fresh loader with no URLs, parented on the current one, gives a distinct object that
        // assertSame can tell apart.
        try (URLClassLoader callers = new URLClassLoader(new URL[0], original)) {
            thread.setContextClassLoader(callers);
            // Each of the two TrustStores classes is called with empty options and must leave the
            // caller's loader on the thread, checked by identity.
            TrustStores.loadCertificates(Optional.empty(), Optional.empty());
            assertSame(callers, thread.getContextClassLoader());
            com.palantir.foundry.sql.os.utils.TrustStores.loadCertificates(Optional.empty());
            assertSame(callers, thread.getContextClassLoader());
        } finally {
            // Restores the loader even when an assertion fails, so later code on this thread sees
            // the loader it started with.
            thread.setContextClassLoader(original);
        }
    }

    @Test
    void authMethodsDoNotPrintTheirSecrets() {
        // Joins the toString of all three AuthMethod kinds, each given the same secret string;
        // that string must appear nowhere in the result.
        String printed = AuthMethod.ClientCredentials.of("client", "s3cret") + " "
                + AuthMethod.OAuth.of("client", Optional.of("s3cret"), 8080) + " "
                + AuthMethod.Token.of(AuthHeader.valueOf("s3cret"));
        assertFalse(printed.contains("s3cret"), printed);
    }

    @Test
    void encryptedSettingsAreWindowsOnly() {
        SQLException e = assertThrows(
                SQLException.class,
                () -> DriverManager.getConnection(AuthStub.url("&password=enc:1:M:00FF")));
        assertTrue(e.getMessage().contains("only supported on Windows"), e::getMessage);
    }
}
