/*
 * Supplies bearer headers for a client that signs in with its own id and secret, posting a
 * client_credentials grant to the OAuth2 service and keeping the returned token with its lifetime
 * in a cache that later calls check first.
 */
package com.palantir.foundry.sql.driver.auth.oauth;

import com.palantir.foundry.sql.driver.auth.TokenSupplier;
import com.palantir.foundry.sql.driver.auth.oauth.multipass.MultipassOAuth2Service;
import com.palantir.foundry.sql.driver.auth.oauth.multipass.TokenResponse;
import com.palantir.tokens.auth.AuthHeader;
import com.palantir.tokens.auth.BearerToken;

import java.util.Optional;

import com.google.common.collect.ImmutableMap;

/**
 * Gets an access token with the OAuth2 client credentials grant and reuses it until it nears
 * expiry. A failed token request throws, e.g. RemoteException for a rejected secret.
 */
public final class ClientCredentialsTokenSupplier implements TokenSupplier {

    private final MultipassOAuth2Service oAuth2Service;
    private final String clientId;
    private final String clientSecret;
    /**
     * Starts empty, so the first get always makes a token request.
     */
    private CachedAccessToken cachedAccessToken = CachedAccessToken.empty();

    public ClientCredentialsTokenSupplier(
            MultipassOAuth2Service oAuth2Service, String clientId, String clientSecret) {
        this.oAuth2Service = oAuth2Service;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public synchronized AuthHeader get() {
        Optional<BearerToken> cached = cachedAccessToken.get();
        if (cached.isPresent()) {
            return AuthHeader.of(cached.get());
        }
        TokenResponse tokenResponse = oAuth2Service.token(ImmutableMap.of(
                "grant_type", "client_credentials",
                "client_id", clientId,
                "client_secret", clientSecret));
        cachedAccessToken = new CachedAccessToken(tokenResponse.getAccessToken(), tokenResponse.getExpiresIn());
        return AuthHeader.of(tokenResponse.getAccessToken());
    }
}
