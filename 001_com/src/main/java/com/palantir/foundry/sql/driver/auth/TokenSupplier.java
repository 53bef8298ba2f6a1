package com.palantir.foundry.sql.driver.auth;

import com.palantir.tokens.auth.AuthHeader;

/**
 * Gives the auth header for each service call.
 */
@FunctionalInterface
public interface TokenSupplier {
    AuthHeader get();
}
