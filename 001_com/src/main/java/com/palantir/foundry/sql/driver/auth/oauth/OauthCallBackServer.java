/*
 * Listens once on the loopback interface for the OAuth redirect, answers the browser with a fixed
 * HTML page, and hands the authorization code to a blocked caller through a settable future. The
 * constructor binds and starts the server, so it must run before the browser is sent to the
 * authorization URL. awaitCallback then waits on the future for up to two minutes, and close stops
 * the server. The handler completes the future with the code only when the request's state equals
 * the expected one; otherwise it fails the future. The future can be completed once, so later
 * callbacks change nothing.
 */
package com.palantir.foundry.sql.driver.auth.oauth;

import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.net.URLEncodedUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

/**
 * A single use (i.e. non-reused) local server that is used as the target of the oauth redirect. After receiving a
 * callback with an authorization code, this server returns html to the browser closing the authorization code flow from
 * the browser side.
 *
 * The authorization code is then made available via the {@link OauthCallBackServer#awaitCallback()} method.
 */
final class OauthCallBackServer implements AutoCloseable {

    private static final Logger log = LoggerFactory.getLogger(OauthCallBackServer.class);
    private static final int MAX_QUEUED_CONNECTIONS = 1;
    private static final int AUTHORIZATION_TIMEOUT_MINUTES = 2;
    private static final String AUTHORIZATION_CODE_QUERY_PARAMETER = "code";
    private static final String STATE_QUERY_PARAMETER = "state";

    @VisibleForTesting
    static final String AUTHORIZE_COMPLETE_HTML_RESPONSE =
            "<html><body>Please return to the app.</body></html>";

    /**
     * The handler completes this on the server thread while awaitCallback blocks on it from the
     * caller's thread.
     */
    private final SettableFuture<String> authorizationCode = SettableFuture.create();
    private final HttpServer server;
    private final String expectedState;

    OauthCallBackServer(String redirectPath, int port, String expectedState) throws IOException {
        // Binding to the loopback address accepts connections from the local machine only, with a
        // backlog of one.
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 1);
        this.expectedState = expectedState;
        server.createContext(redirectPath, new RedirectHandler());
        // The handler runs on the server's own dispatch thread, so requests are handled one at a
        // time.
        server.setExecutor(MoreExecutors.directExecutor()); // do not need concurrency on this
        server.start();
    }

    // Used to await the callback of the authorization code and map to a synchronous call.
    String awaitCallback() throws SQLException {
        log.info("Awaiting oauth callback");
        try {
            return authorizationCode.get(AUTHORIZATION_TIMEOUT_MINUTES, TimeUnit.MINUTES);
        } catch (TimeoutException e) {
            throw new SQLException("Timed out waiting for oauth callback", e);
        } catch (InterruptedException e) {
            throw new SQLException("Interrupted whilst waiting for oauth callback", e);
        } catch (ExecutionException e) {
            // The cause is the exception the handler set, so its message (for example "Received
            // invalid state") is carried into the SQLException.
            throw new SQLException("Received an invalid callback: " + e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        log.info("Stopping oauth callback server");
        // Open/active connections are closed immediately.
        server.stop(0);
    }

    class RedirectHandler implements HttpHandler {

        @Override
        public void handle(final HttpExchange exchange) throws IOException {
            // Parameters are decoded from the request URI's query; a repeated parameter name makes
            // toMap throw before any response is written.
            Map<String, String> queryParams = URLEncodedUtils.parse(
                            exchange.getRequestURI(), StandardCharsets.UTF_8)
                    .stream()
                    .collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue));
            // The page is ASCII, so its character count equals the UTF-8 byte count written below.
            exchange.sendResponseHeaders(200, AUTHORIZE_COMPLETE_HTML_RESPONSE.length());
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(AUTHORIZE_COMPLETE_HTML_RESPONSE.getBytes(StandardCharsets.UTF_8));
            }
            exchange.close();
            // The browser gets the same page whether or not the callback is valid; the outcome
            // reaches only the waiting caller.
            Optional<String> state = Optional.ofNullable(queryParams.get(STATE_QUERY_PARAMETER));
            if (!state.isPresent()) {
                authorizationCode.setException(new SafeRuntimeException("State not present"));
                return;
            }
            // A state that differs from the one placed in the authorization URL fails the wait
            // instead of passing on the code.
            if (!expectedState.equals(state.get())) {
                authorizationCode.setException(new SafeRuntimeException("Received invalid state"));
                return;
            }
            Optional<String> authCode = Optional.ofNullable(queryParams.get(AUTHORIZATION_CODE_QUERY_PARAMETER));
            if (authCode.isPresent()) {
                authorizationCode.set(authCode.get());
            } else {
                authorizationCode.setException(new SafeRuntimeException("Authorization code not present"));
            }
        }
    }
}
