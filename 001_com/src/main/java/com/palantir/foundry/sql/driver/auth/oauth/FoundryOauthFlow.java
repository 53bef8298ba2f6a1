/*
 * Obtains OAuth2 tokens either by exchanging a stored refresh token or by running a browser-based
 * authorization code exchange protected by a PKCE challenge. For a fresh flow, a random verifier
 * is created and a loopback callback server is started with a new state value. The browser is then
 * opened at an authorization URL carrying the hashed verifier, and the code that the callback
 * server yields is exchanged together with the raw verifier. The redirect URI is fixed at
 * construction from the port, and the callback server listens on that same port and path. Both
 * token requests include the client secret only when one was configured.
 */
package com.palantir.foundry.sql.driver.auth.oauth;

import com.palantir.foundry.sql.driver.auth.oauth.multipass.MultipassOAuth2Service;
import com.palantir.foundry.sql.driver.auth.oauth.multipass.TokenResponse;
import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.palantir.tokens.auth.BearerToken;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import org.apache.hc.core5.net.URIBuilder;

import com.google.common.collect.ImmutableMap;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

/**
 * Implementation of the OAuth2 authorization code flow with PKCE.
 *
 * Given a client id, endpoints, and a browser launcher, this client will perform the standard
 * auth code oauth exchange and return the parsed response.
 *
 * Handles callback from the browser via {@link OauthCallBackServer}.
 */
public final class FoundryOauthFlow {

    private static final String CLIENT_ID_KEY = "client_id";
    private static final String CLIENT_SECRET_KEY = "client_secret";
    private static final String GRANT_TYPE_KEY = "grant_type";
    private static final String REFRESH_TOKEN_KEY = "refresh_token";
    private static final String CODE_VERIFIER_KEY = "code_verifier";
    private static final String AUTHORIZATION_CODE_KEY = "code";
    private static final String REDIRECT_URI_KEY = "redirect_uri";
    private static final String TOKEN_SCOPE_KEY = "scope";
    private static final String STATE_KEY = "state";
    private static final String CODE_CHALLENGE_METHOD_KEY = "code_challenge_method";
    private static final String CODE_CHALLENGE_KEY = "code_challenge";
    private static final String RESPONSE_TYPE_KEY = "response_type";

    /**
     * The redirect URI built from this host goes into both the authorization URL and the code
     * exchange, and the two values must match for the exchange to succeed.
     */
    private static final String REDIRECT_HOST = "http://127.0.0.1";
    private static final String REDIRECT_PATH = "/foundrydriver/oauthredirect";
    private static final String TOKEN_SCOPE = "foundry-sql-server:query offline_access";
    private static final String CODE_CHALLENGE_METHOD = "S256";
    private static final String RESPONSE_TYPE = "code";
    private static final String AUTHORIZE_GRANT_TYPE = "authorization_code";
    private static final String REFRESH_GRANT_TYPE = "refresh_token";

    private static final HashFunction CODE_CHALLENGE_HASHER = Hashing.sha256();
    private static final Base64.Encoder CODE_CHALLENGE_ENCODER = Base64.getUrlEncoder().withoutPadding();

    private final String clientId;
    private final Optional<String> clientSecret;
    private final String authorizeEndpoint;
    private final int redirectPort;
    private final String redirectUri;
    private final MultipassOAuth2Service oAuth2Service;
    private final Browser browser;
    private final Supplier<String> stateSupplier;

    public FoundryOauthFlow(
            String clientId,
            Optional<String> clientSecret,
            String authorizeEndpoint,
            int redirectPort,
            MultipassOAuth2Service oAuth2Service,
            Browser browser,
            Supplier<String> stateSupplier) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.authorizeEndpoint = authorizeEndpoint;
        this.redirectPort = redirectPort;
        this.redirectUri = String.format("%s:%s%s", REDIRECT_HOST, redirectPort, REDIRECT_PATH);
        this.oAuth2Service = oAuth2Service;
        this.browser = browser;
        this.stateSupplier = stateSupplier;
    }

    /**
     * Exchanges a refresh token for a new {@link com.palantir.tokens.auth.BearerToken}
     *
     * @param refreshToken the refresh token
     * @return the tokens response
     */
    public TokenResponse refresh(BearerToken refreshToken) {
        ImmutableMap.Builder<String, String> tokenArgsBuilder =
                ImmutableMap.<String, String>builder() // specify type explicitly for conditional put step below
                        .put(CLIENT_ID_KEY, clientId)
                        .put(GRANT_TYPE_KEY, REFRESH_GRANT_TYPE)
                        .put(REFRESH_TOKEN_KEY, refreshToken.getToken());
        // The secret is appended only when present, so public clients send just the id, grant type
        // and refresh token.
        clientSecret.ifPresent(secret -> tokenArgsBuilder.put(CLIENT_SECRET_KEY, secret));
        return oAuth2Service.token(tokenArgsBuilder.build());
    }

    /**
     * Performs a complete new auth flow by opening the signin portal in a browser and handling the callback.
     *
     * @return the tokens response
     */
    public TokenResponse freshOauthFlow() {
        // Two random UUID strings give a 72-character verifier of hex digits and hyphens, which
        // fits the 43 to 128 character length PKCE allows.
        String codeVerifier = UUID.randomUUID().toString() + UUID.randomUUID().toString();
        // The same verifier is used twice: hashed into the challenge during authorize, then sent
        // raw to token so the server can check that it matches that challenge.
        String authorizationCode = authorize(codeVerifier);
        return token(authorizationCode, codeVerifier);
    }

    // Uses the auth code flow to get an authorization code
    private String authorize(String codeVerifier) {
        // A new state is taken for each flow, and the callback server fails the wait if the
        // redirect carries any other value.
        String state = stateSupplier.get();
        try {
            // The server is bound and started before the browser opens, so the redirect cannot
            // arrive before anything is listening; try-with-resources stops it once the callback
            // returns or fails.
            try (OauthCallBackServer callBackServer = new OauthCallBackServer(REDIRECT_PATH, redirectPort, state)) {
                URI authorizationUrl =
                        buildAuthorizationUrl(clientId, authorizeEndpoint, redirectUri, codeVerifier, state);
                browser.browse(authorizationUrl);
                // Blocks until the browser redirect arrives or the server's wait times out.
                return callBackServer.awaitCallback();
            }
        } catch (Exception e) {
            // Timeouts, interruptions, invalid callbacks, URI syntax errors and browser failures
            // are all rethrown here as one unchecked exception.
            throw new SafeRuntimeException("Failed to authorize", e);
        }
    }

    // Exchanges an authorization code for an access token
    private TokenResponse token(String authorizationCode, String codeVerifier) {
        ImmutableMap.Builder<String, String> tokenRequestBuilder =
                ImmutableMap.<String, String>builder() // specify type explicitly for conditional put step below
                        .put(CLIENT_ID_KEY, clientId)
                        .put(GRANT_TYPE_KEY, AUTHORIZE_GRANT_TYPE)
                        .put(CODE_VERIFIER_KEY, codeVerifier)
                        .put(AUTHORIZATION_CODE_KEY, authorizationCode)
                        .put(REDIRECT_URI_KEY, redirectUri);
        clientSecret.ifPresent(secret -> tokenRequestBuilder.put(CLIENT_SECRET_KEY, secret));
        // The redirect_uri sent here equals the one in the authorization URL, because both are
        // read from the same field.
        return oAuth2Service.token(tokenRequestBuilder.build());
    }

    private static URI buildAuthorizationUrl(
            String clientId, String authorizeEndpoint, String redirectUri, String codeVerifier, String state)
            throws URISyntaxException {
        String codeChallenge = codeChallenge(codeVerifier);
        // URIBuilder percent-encodes each value, so the space in the scope string and the
        // characters in the redirect URI are escaped in the final query.
        return new URIBuilder(authorizeEndpoint)
                .addParameter(CLIENT_ID_KEY, clientId)
                .addParameter(TOKEN_SCOPE_KEY, TOKEN_SCOPE)
                .addParameter(STATE_KEY, state)
                .addParameter(CODE_CHALLENGE_METHOD_KEY, CODE_CHALLENGE_METHOD)
                .addParameter(CODE_CHALLENGE_KEY, codeChallenge)
                .addParameter(REDIRECT_URI_KEY, redirectUri)
                .addParameter(RESPONSE_TYPE_KEY, RESPONSE_TYPE)
                .build();
    }

    /**
     * Convert the code verifier to the code challenge by SHA 256 hashing it, then base64 url-encoding it
     * without padding.
     */
    private static String codeChallenge(String codeVerifier) {
        // SHA-256 over the verifier's UTF-8 bytes yields 32 bytes.
        byte[] hashed = CODE_CHALLENGE_HASHER
                .hashString(codeVerifier, StandardCharsets.UTF_8)
                .asBytes();
        // 32 bytes encode to 43 URL-safe base64 characters once the single padding character is
        // dropped.
        return new String(CODE_CHALLENGE_ENCODER.encode(hashed), StandardCharsets.UTF_8);
    }
}
