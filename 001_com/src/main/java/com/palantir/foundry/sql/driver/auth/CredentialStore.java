package com.palantir.foundry.sql.driver.auth;

import com.palantir.tokens.auth.BearerToken;

import java.util.Optional;

/**
 * Holds the refresh token. OauthTokenSupplier puts each new one here and clears it when
 * authentication fails.
 */
public interface CredentialStore {

    /**
     * Get the token stored in this credential store.
     */
    Optional<BearerToken> get();

    /**
     * Store a new token in this credential store.
     */
    void put(BearerToken newToken);

    /**
     * Invalidate any credentials that exist in this credential store
     */
    void clear();
}
