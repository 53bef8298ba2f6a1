/*
 * Turns an AuthMethod into the TokenSupplier that service calls use, wiring each variant to the
 * shared service clients. Static tokens become a method reference, OAuth gets a browser-based flow
 * plus a credential store looked up from the prefix and client id, and client credentials get a
 * supplier that requests tokens from the OAuth2 service.
 */
package com.palantir.foundry.sql.driver.auth;

import com.palantir.foundry.sql.driver.auth.oauth.Browser;
import com.palantir.foundry.sql.driver.auth.oauth.ClientCredentialsTokenSupplier;
import com.palantir.foundry.sql.driver.auth.oauth.FoundryOauthFlow;
import com.palantir.foundry.sql.driver.auth.oauth.OauthTokenSupplier;
import com.palantir.foundry.sql.driver.auth.store.CredentialStoreFactory;
import com.palantir.foundry.sql.driver.clients.ServiceClients;

import java.sql.SQLException;
import java.util.UUID;

/**
 * Builds the token supplier for an {@link AuthMethod}, on the given service clients.
 */
public final class TokenSupplierVisitor implements AuthMethod.Visitor<TokenSupplier> {

    private final ServiceClients serviceClients;
    private final String credentialNamePrefix;

    /**
     * @param credentialNamePrefix prefix of the name under which the OAuth refresh token is stored
     */
    public TokenSupplierVisitor(ServiceClients serviceClients, String credentialNamePrefix) {
        this.serviceClients = serviceClients;
        this.credentialNamePrefix = credentialNamePrefix;
    }

    @Override
    public TokenSupplier visitToken(AuthMethod.Token token) {
        // The header is fixed, so every call returns the same one and nothing refreshes it.
        return token::authHeader;
    }

    /**
     * Throws SQLFeatureNotSupportedException where the OS has no credential store for the refresh
     * token.
     */
    @Override
    public TokenSupplier visitOAuth(AuthMethod.OAuth oauth) throws SQLException {
        // Looked up by the name prefix together with the client id, before any flow is built.
        CredentialStore credentialStore = CredentialStoreFactory.INSTANCE.get(credentialNamePrefix, oauth.clientId());
        FoundryOauthFlow oauthFlow = new FoundryOauthFlow(
                oauth.clientId(),
                oauth.clientSecret(),
                serviceClients.oauthAuthorizeEndpoint(),
                oauth.redirectPort(),
                serviceClients.oauth2Service(),
                Browser.desktop(),
                () -> UUID.randomUUID().toString());
        return OauthTokenSupplier.getInstance(oauthFlow, credentialStore, serviceClients.checkTokenService());
    }

    @Override
    public TokenSupplier visitClientCredentials(AuthMethod.ClientCredentials clientCredentials) {
        // A new supplier each visit, so its cached access token is not shared with suppliers built
        // earlier.
        return new ClientCredentialsTokenSupplier(
                serviceClients.oauth2Service(), clientCredentials.clientId(), clientCredentials.clientSecret());
    }
}
