/*
 * Drives the interactive OAuth sign-in against the AuthStub server through the driver's own
 * service clients. A Browser lambda stands in for a real browser: it sends the authorize request,
 * reads the redirect Location and requests that callback URL, so the flow's local server receives
 * the code. The shared clients are built once in @BeforeAll. The tests check that an access token
 * is cached, that a refused token leads to a refresh, that a failed refresh or a mismatched state
 * empties the CredentialStore, and that client-credentials tokens are reused until the server's
 * lifetime runs out.
 */
package com.palantir.foundry.sql.driver.auth.oauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.palantir.conjure.java.api.config.ssl.SslConfiguration;
import com.palantir.foundry.sql.driver.auth.AuthStub;
import com.palantir.foundry.sql.driver.auth.CredentialStore;
import com.palantir.foundry.sql.driver.clients.ServiceClients;
import com.palantir.foundry.sql.driver.clients.ServiceClientsFactory;
import com.palantir.foundry.sql.driver.clients.ServiceClientsLoader;
import com.palantir.foundry.sql.driver.config.CommonDriverConfig;
import com.palantir.foundry.sql.os.utils.TrustStores;
import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.palantir.tokens.auth.AuthHeader;
import com.palantir.tokens.auth.BearerToken;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The interactive OAuth flow (callback server, authorize with PKCE, code exchange, check-token,
 * refresh) against the stand-in's sign-in endpoints. A browser is a host program, so the test
 * supplies one that follows the authorize redirect to the driver's callback.
 */
class OauthFlowTest {
    /**
     * Built from the same config path the driver uses, so these clients point at the AuthStub
     * server with its certificate trusted.
     */
    private static ServiceClients serviceClients;
    private static HttpClient browserClient;

    @BeforeAll
    static void clients() throws Exception {
        // Lookups in this map ignore key case.
        Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // The server's token serves as the password. trustStorePath names the server's PEM so the
        // clients accept its certificate.
        params.put("password", AuthStub.SERVER.token());
        params.put("trustStorePath", AuthStub.PEM.toString());
        CommonDriverConfig config = CommonDriverConfig.of(
                params, "127.0.0.1:" + AuthStub.SERVER.port() + "/", "foundry-jdbc", "user", "password");
        serviceClients = ServiceClientsLoader.getInstance()
                .get(config.networkClientConfig(), ServiceClientsFactory.INSTANCE);
        // The browser client trusts the same PEM through its own TLS context.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[] {
            TrustStores.loadCertificates(Optional.of(SslConfiguration.of(AuthStub.PEM))).x509TrustManager()
        }, null);
        // Redirects are never followed automatically, so the Location header can be read and
        // rewritten before the callback request.
        browserClient = HttpClient.newBuilder().sslContext(tls).followRedirects(HttpClient.Redirect.NEVER).build();
    }

    /** Opens the authorize URL and follows its redirect, with the state changed when asked. */
    private static Browser browser(AtomicInteger opened, boolean tamperState) {
        // Counts the opening at once, then makes the requests on a new thread, so the call returns
        // immediately as opening a real browser would.
        return uri -> {
            opened.incrementAndGet();
            new Thread(() -> {
                try {
                    HttpResponse<Void> authorize = browserClient.send(
                            HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.discarding());
                    String location = authorize.headers().firstValue("Location").orElseThrow();
                    if (tamperState) {
                        // For example "...?code=abc&state=xyz" becomes "...?code=abc&state=other",
                        // so the callback's state no longer matches what the flow sent.
                        location = location.replaceAll("state=[^&]*", "state=other");
                    }
                    browserClient.send(HttpRequest.newBuilder(URI.create(location)).build(),
                            HttpResponse.BodyHandlers.discarding());
                } catch (IOException | InterruptedException e) {
                    // This is thrown on the background thread, so it reaches that thread's
                    // uncaught-exception handler and not the test.
                    throw new RuntimeException(e);
                }
            }).start();
        };
    }

    private static FoundryOauthFlow flow(Browser browser) throws IOException {
        // Binding port 0 finds a free port. The socket closes right away so the flow can bind that
        // port for its callback server.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The last argument yields a fresh random string on each call.
        return new FoundryOauthFlow(AuthStub.PUBLIC_CLIENT_ID, Optional.empty(),
                serviceClients.oauthAuthorizeEndpoint(), port, serviceClients.oauth2Service(), browser,
                () -> UUID.randomUUID().toString());
    }

    @Test
    void signsInChecksAndRefreshesTheToken() throws Exception {
        AtomicInteger opened = new AtomicInteger();
        MemoryStore store = new MemoryStore();
        OauthTokenSupplier supplier =
                new OauthTokenSupplier(flow(browser(opened, false)), store, serviceClients.checkTokenService());

        // The first call signs in through the browser and leaves a refresh token in the store.
        AuthHeader first = supplier.get();
        BearerToken firstRefresh = store.get().orElseThrow();
        assertEquals(first, supplier.get()); // cached, and check-token accepts it
        assertEquals(1, opened.get());

        // Revoking the access token on the server makes the next check-token call refuse it.
        serviceClients.oauth2Service().revokeToken(first.getBearerToken());
        AuthHeader refreshed = supplier.get(); // check-token refuses it, so the stored refresh token is used
        assertNotEquals(first, refreshed);
        // The refresh also replaces the stored refresh token with a new one.
        assertNotEquals(firstRefresh, store.get().orElseThrow());
        assertEquals(1, opened.get());
        // checkToken throws if the server refuses the token, so returning normally means the
        // refreshed token is valid.
        serviceClients.checkTokenService().checkToken(refreshed);
    }

    @Test
    void failedSignInsClearTheStoreAndTheNextCallOpensTheBrowser() throws Exception {
        AtomicInteger opened = new AtomicInteger();
        MemoryStore store = new MemoryStore();
        // The server does not know this refresh token, so refreshing with it fails.
        store.put(BearerToken.valueOf("unknown-refresh-token"));
        OauthTokenSupplier supplier =
                new OauthTokenSupplier(flow(browser(opened, false)), store, serviceClients.checkTokenService());
        assertThrows(SafeRuntimeException.class, supplier::get); // refresh refused
        assertEquals(Optional.empty(), store.get());
        // A refused refresh ends the call with an exception; it does not fall back to opening the
        // browser.
        assertEquals(0, opened.get());

        // This supplier shares the store and counter with the first one, so the effects of both
        // show in the same values.
        OauthTokenSupplier tampered =
                new OauthTokenSupplier(flow(browser(opened, true)), store, serviceClients.checkTokenService());
        // The tampered sign-in opens the browser once, so opened is now 1.
        assertThrows(SafeRuntimeException.class, tampered::get); // callback with another state
        assertEquals(Optional.empty(), store.get());

        supplier.get();
        // Goes from 1 after the tampered sign-in to 2 here, since the store was empty and a fresh
        // sign-in was needed.
        assertEquals(2, opened.get());
        assertTrue(store.get().isPresent());
    }

    @Test
    void clientCredentialsTokenIsReusedUntilItExpires() throws Exception {
        ClientCredentialsTokenSupplier supplier = new ClientCredentialsTokenSupplier(
                serviceClients.oauth2Service(), AuthStub.CLIENT_ID, AuthStub.CLIENT_SECRET);
        // With a 1-second lifetime, the 1100 ms sleep below outlasts the first token.
        AuthStub.SERVER.tokenLifetimeSeconds(1);
        try {
            AuthHeader first = supplier.get();
            assertEquals(first, supplier.get());
            Thread.sleep(1100);
            assertNotEquals(first, supplier.get());
        } finally {
            // Restores the long lifetime, since the AuthStub server is shared with other tests.
            AuthStub.SERVER.tokenLifetimeSeconds(3600);
        }
    }

    /**
     * Keeps the single refresh token in a plain field: put replaces it and clear empties it. The
     * tests use it from one thread.
     */
    private static final class MemoryStore implements CredentialStore {
        private Optional<BearerToken> token = Optional.empty();

        @Override
        public Optional<BearerToken> get() {
            return token;
        }

        @Override
        public void put(BearerToken newToken) {
            token = Optional.of(newToken);
        }

        @Override
        public void clear() {
            token = Optional.empty();
        }
    }
}
