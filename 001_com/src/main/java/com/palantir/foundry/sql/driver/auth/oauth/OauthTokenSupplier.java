package com.palantir.foundry.sql.driver.auth.oauth;

import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.foundry.sql.driver.auth.CredentialStore;
import com.palantir.foundry.sql.driver.auth.TokenSupplier;
import com.palantir.foundry.sql.driver.auth.oauth.multipass.TokenResponse;
import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.palantir.multipass.api.CheckTokenService;
import com.palantir.tokens.auth.AuthHeader;
import com.palantir.tokens.auth.BearerToken;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.annotations.VisibleForTesting;

/**
 * A token supplier to fetch a new or refreshed Foundry token. The supplied token can be used
 * to authenticate and make requests to a Foundry WebService.
 * <p>
 * Also performs the initial oauth flow if no existing refresh token currently exists.
 */
public final class OauthTokenSupplier implements TokenSupplier {

    private static final Logger log = LoggerFactory.getLogger(OauthTokenSupplier.class);

    private static OauthTokenSupplier instance;
    private final FoundryOauthFlow oauthFlow;
    private final CredentialStore credentialStore;
    private final CheckTokenService checkTokenService;
    private CachedAccessToken cachedAccessToken = CachedAccessToken.empty();

    /**
     * Returns the shared instance of this class, creating it from the given {@link FoundryOauthFlow},
     * {@link CredentialStore} and {@link CheckTokenService} on first use.
     */
    public static synchronized OauthTokenSupplier getInstance(
            FoundryOauthFlow oauthFlow,
            CredentialStore credentialStore,
            CheckTokenService checkTokenService) {
        // One instance per JVM. Later calls return it and ignore their arguments.
        if (instance != null) {
            return instance;
        }
        instance = new OauthTokenSupplier(oauthFlow, credentialStore, checkTokenService);
        return instance;
    }

    @VisibleForTesting
    OauthTokenSupplier(
            FoundryOauthFlow oauthFlow, CredentialStore credentialStore, CheckTokenService checkTokenService) {
        this.oauthFlow = oauthFlow;
        this.credentialStore = credentialStore;
        this.checkTokenService = checkTokenService;
    }

    @Override
    public synchronized AuthHeader get() {
        Optional<BearerToken> maybeAccessToken = cachedAccessToken.get();
        if (maybeAccessToken.isPresent()) {
            try {
                AuthHeader authHeader = AuthHeader.of(maybeAccessToken.get());
                // The cached token is checked with the server on every call, because it can be
                // rejected before its computed expiry.
                checkTokenService.checkToken(authHeader);
                return authHeader;
            } catch (RemoteException e) {
                log.warn("Cached token is unexpectedly invalid, refreshing...", e);

                // invalidate the cached token and try to refresh and get a new one
                cachedAccessToken = CachedAccessToken.empty();
            }
        }

        try {
            Optional<BearerToken> existingRefreshToken = credentialStore.get();
            // A stored refresh token is tried first, and the browser flow runs only when none is
            // stored. A failed refresh clears the store below, so the next call opens the browser
            // instead.
            TokenResponse tokenResponse = existingRefreshToken
                    .map(oauthFlow::refresh)
                    .orElseGet(oauthFlow::freshOauthFlow);
            // Replaces the refresh token just used, since the response carries the one to use
            // next.
            credentialStore.put(tokenResponse.getRefreshToken());
            cachedAccessToken = new CachedAccessToken(tokenResponse.getAccessToken(), tokenResponse.getExpiresIn());
            return AuthHeader.of(tokenResponse.getAccessToken());
        } catch (Exception e) {
            log.error("OAuth authentication failed", e);
            credentialStore.clear();
            throw new SafeRuntimeException("OAuth authentication failed", e);
        }
    }
}
