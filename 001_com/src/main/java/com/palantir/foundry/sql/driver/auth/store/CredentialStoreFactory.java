package com.palantir.foundry.sql.driver.auth.store;

import com.palantir.foundry.sql.driver.auth.CredentialStore;
import com.palantir.foundry.sql.driver.utils.os.OsUtils;

import java.sql.SQLFeatureNotSupportedException;

import com.google.common.annotations.VisibleForTesting;

/**
 * A single stateless instance.
 */
public enum CredentialStoreFactory {
    INSTANCE;

    /**
     * Returns platform-specific credential store for persisting refresh tokens.
     * @param credentialNamePrefix the value used as a prefix for the credential name that refresh token is stored as
     * @param oauthClientId the value used as a suffix for the credential name that refresh token is stored as
     */
    public CredentialStore get(String credentialNamePrefix, String oauthClientId)
            throws SQLFeatureNotSupportedException {
        String credentialName = credentialName(credentialNamePrefix, oauthClientId);

        // Only Windows has a store here, so on every other OS callers get
        // SQLFeatureNotSupportedException and cannot persist tokens.
        if (OsUtils.isWindows()) {
            return new WindowsCredentialStore(credentialName);
        }

        throw new SQLFeatureNotSupportedException("OAuth is only supported on Windows");
    }

    /**
     * Constructs the credential name used to store a refresh token. Refresh tokens are stored with a credential name
     * based off OAuth client id.
     */
    @VisibleForTesting
    String credentialName(String credentialNamePrefix, String oauthClientId) {
        // Prefix and client id are joined by a hyphen with no escaping, so "a" and "b" give "a-b".
        return String.format("%s-%s", credentialNamePrefix, oauthClientId);
    }
}
