// Stand-in for the remote services of the driver: a plain sign-in service (OAuth2 token, authorize, revoke, check).
package local.foundrysql.stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import local.foundrysql.stubserver.StubServer.Reply;
import local.foundrysql.stubserver.StubServer.ServiceError;

/**
 * Issues random tokens. Grants: client_credentials (id and secret checked), authorization_code (PKCE S256
 * verifier checked against the challenge given at authorize, redirect_uri must match) and refresh_token
 * (the old refresh token is used up). Access tokens it issues, and the static tokens, pass the SQL endpoints.
 */
final class SignIn {
    /**
     * One shared SecureRandom supplies every token and authorization code.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Refresh grants are stored with Instant.MAX, so they never expire and only removal ends them.
     */
    private record Grant(String clientId, String user, Instant expires) {}

    /**
     * Holds what authorize recorded, so the token exchange can check client, redirect_uri and PKCE
     * challenge against it.
     */
    private record Code(String clientId, String redirectUri, String challenge, Instant expires) {}

    /**
     * Confidential clients map id to secret; publicClients holds those registered with a null or
     * empty secret.
     */
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    private final Set<String> publicClients = ConcurrentHashMap.newKeySet();
    /**
     * requireUser accepts static tokens as "token-user" with no expiry; checkToken and revoke
     * never consult them.
     */
    private final Set<String> staticTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final String firstStaticToken = randomToken();
    /**
     * Volatile so a change from another thread applies to the next issue; tokens already issued
     * keep their expiry.
     */
    volatile long lifetimeSeconds = 3600;

    SignIn() {
        staticTokens.add(firstStaticToken);
    }

    String staticToken() {
        return firstStaticToken;
    }

    void addStaticToken(String token) {
        staticTokens.add(token);
    }

    void addClient(String id, String secret) {
        if (secret == null || secret.isEmpty()) {
            publicClients.add(id);
        } else {
            clients.put(id, secret);
        }
    }

    /** Returns the user behind an {@code Authorization: Bearer <token>} header, or throws a 401 error. */
    String requireUser(String authorization) {
        // The "Bearer " prefix is case-sensitive, and the token is trimmed.
        String token = authorization != null && authorization.startsWith("Bearer ")
                ? authorization.substring(7).trim() : null;
        if (token == null || token.isEmpty()) {
            throw unauthorized("Missing bearer token");
        }
        if (staticTokens.contains(token)) {
            return "token-user";
        }
        Grant grant = accessTokens.get(token);
        // Expired tokens stay in the map and are simply rejected here.
        if (grant == null || grant.expires().isBefore(Instant.now())) {
            throw unauthorized("Unknown or expired token");
        }
        return grant.user();
    }

    Reply authorize(Map<String, String> q) {
        String clientId = q.get("client_id");
        // Checks run in a fixed order (response_type, client, PKCE, redirect_uri), so the first
        // failing one sets the OAuth error.
        if (!"code".equals(q.get("response_type"))) {
            throw invalid("invalid_request", "response_type must be code");
        }
        if (clientId == null || !(clients.containsKey(clientId) || publicClients.contains(clientId))) {
            throw invalid("invalid_client", "Unknown client_id");
        }
        if (!"S256".equals(q.get("code_challenge_method")) || isBlank(q.get("code_challenge"))) {
            throw invalid("invalid_request", "PKCE code_challenge with code_challenge_method=S256 is required");
        }
        String redirect = q.get("redirect_uri");
        if (isBlank(redirect)) {
            throw invalid("invalid_request", "redirect_uri is required");
        }
        String code = randomToken();
        // A code lives 300 seconds.
        codes.put(code, new Code(clientId, redirect, q.get("code_challenge"), Instant.now().plusSeconds(300)));
        // An existing query string is extended with '&': "/cb?x=1" becomes "/cb?x=1&code=<code>",
        // then "&state=<state>" if a state was given.
        StringBuilder location = new StringBuilder(redirect).append(redirect.contains("?") ? '&' : '?')
                .append("code=").append(URLEncoder.encode(code, StandardCharsets.UTF_8));
        if (q.get("state") != null) {
            location.append("&state=").append(URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8));
        }
        return new Reply(302, null, new byte[0], Map.of("Location", location.toString()));
    }

    Reply token(Map<String, String> form) {
        String clientId = form.get("client_id");
        String secret = form.get("client_secret");
        // String.valueOf turns a missing grant_type into "null", which reaches the default case.
        String grantType = String.valueOf(form.get("grant_type"));
        switch (grantType) {
            case "client_credentials": {
                // Public clients have no stored secret, so clients.get returns null and never
                // equals a secret: client_credentials works only for confidential clients.
                if (clientId == null || secret == null || !Objects.equals(clients.get(clientId), secret)) {
                    throw unauthorized("Wrong client id or secret");
                }
                return issue(clientId, "client:" + clientId);
            }
            case "authorization_code": {
                checkClient(clientId, secret);
                // The code is removed before any check, so it is single-use even when this
                // exchange fails.
                Code code = codes.remove(String.valueOf(form.get("code")));
                if (code == null || code.expires().isBefore(Instant.now()) || !code.clientId().equals(clientId)) {
                    throw invalid("invalid_grant", "Unknown, used or expired code");
                }
                if (!code.redirectUri().equals(form.get("redirect_uri"))) {
                    throw invalid("invalid_grant", "redirect_uri differs from the one given at authorize");
                }
                String verifier = form.get("code_verifier");
                // The verifier is hashed with challenge (SHA-256, unpadded base64url) and compared
                // to the stored S256 challenge.
                if (verifier == null || !challenge(verifier).equals(code.challenge())) {
                    throw invalid("invalid_grant", "code_verifier does not match code_challenge");
                }
                return issue(clientId, "user:" + clientId);
            }
            case "refresh_token": {
                checkClient(clientId, secret);
                // Removing the refresh token first makes it one-time; issue returns a new pair,
                // while the old access token stays valid until it expires.
                Grant grant = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
                if (grant == null || !grant.clientId().equals(clientId)) {
                    throw invalid("invalid_grant", "Unknown or used refresh token");
                }
                return issue(clientId, grant.user());
            }
            default:
                throw invalid("unsupported_grant_type", "Unsupported grant_type " + grantType);
        }
    }

    /**
     * Always answers empty, whether or not the token was known.
     */
    Reply revoke(Map<String, String> form) {
        String token = form.get("token");
        if (token != null) {
            accessTokens.remove(token);
            refreshTokens.remove(token);
        }
        return Reply.empty();
    }

    Reply checkToken(String authorization) {
        // Unlike requireUser, there is no trim and no static-token check; a missing header looks
        // up "" and fails.
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        Grant grant = accessTokens.get(token);
        if (grant == null || grant.expires().isBefore(Instant.now())) {
            throw unauthorized("Unknown or expired token");
        }
        return Reply.json(StubServer.JSON.createObjectNode());
    }

    private void checkClient(String clientId, String secret) {
        if (clientId == null) {
            throw invalid("invalid_client", "client_id is required");
        }
        if (clients.containsKey(clientId)) {
            if (secret != null && !secret.equals(clients.get(clientId))) {
                throw unauthorized("Wrong client secret");
            }
        } else if (!publicClients.contains(clientId)) {
            throw unauthorized("Unknown client_id");
        }
    }

    private Reply issue(String clientId, String user) {
        String access = randomToken();
        String refresh = randomToken();
        Instant expires = Instant.now().plusSeconds(lifetimeSeconds);
        accessTokens.put(access, new Grant(clientId, user, expires));
        refreshTokens.put(refresh, new Grant(clientId, user, Instant.MAX));
        ObjectNode n = StubServer.JSON.createObjectNode();
        n.put("access_token", access);
        n.put("refresh_token", refresh);
        // expires_in reports the lifetime in force at issue time, matching the stored expiry.
        n.put("expires_in", lifetimeSeconds);
        n.put("token_type", "Bearer");
        return Reply.json(n);
    }

    static String challenge(String verifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 192 characters of URL-safe base64: fits the driver's bearer-token pattern and its 160-character hint. */
    private static String randomToken() {
        // 144 bytes are 48 groups of 3, giving 48 × 4 = 192 base64 characters with no '=' padding.
        byte[] bytes = new byte[144];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private static ServiceError unauthorized(String message) {
        return new ServiceError("UNAUTHORIZED", "Default:Unauthorized", message);
    }

    private static ServiceError invalid(String oauthError, String message) {
        // The extra "error" parameter carries the OAuth error code, such as invalid_grant,
        // alongside the service error.
        return new ServiceError("INVALID_ARGUMENT", "Default:InvalidArgument", message, Map.of("error", oauthError));
    }
}
