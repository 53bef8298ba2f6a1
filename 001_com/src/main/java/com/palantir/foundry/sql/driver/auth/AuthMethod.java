/*
 * Models the three ways the driver can authenticate as immutable value types that callers handle
 * through a visitor: each variant's accept calls the one visit method that matches it, so a new
 * Visitor implementation must cover all three. The Immutables annotations generate the Immutable*
 * classes that the static factories build.
 */
package com.palantir.foundry.sql.driver.auth;

import com.palantir.tokens.auth.AuthHeader;

import java.sql.SQLException;
import java.util.Optional;

import org.immutables.value.Value;

/**
 * How the driver authenticates: a fixed bearer token, the interactive OAuth flow, or OAuth client
 * credentials.
 */
public interface AuthMethod {

    <T> T accept(Visitor<T> visitor) throws SQLException;

    /**
     * Each method may throw SQLException, which accept passes on to its caller unchanged.
     */
    interface Visitor<T> {
        T visitToken(Token token) throws SQLException;

        T visitOAuth(OAuth oauth) throws SQLException;

        T visitClientCredentials(ClientCredentials clientCredentials) throws SQLException;
    }

    /**
     * Carries a ready header; TokenSupplierVisitor hands it back as is on every call.
     */
    @Value.Immutable
    interface Token extends AuthMethod {
        AuthHeader authHeader();

        @Override
        default <T> T accept(Visitor<T> visitor) throws SQLException {
            return visitor.visitToken(this);
        }

        static Token of(AuthHeader authHeader) {
            return ImmutableToken.of(authHeader);
        }
    }

    @Value.Immutable
    interface OAuth extends AuthMethod {
        String clientId();

        /**
         * May be empty, unlike the secret of ClientCredentials, which is required.
         */
        Optional<String> clientSecret();

        int redirectPort();

        @Override
        default <T> T accept(Visitor<T> visitor) throws SQLException {
            return visitor.visitOAuth(this);
        }

        static OAuth of(String clientId, Optional<String> clientSecret, int redirectPort) {
            // The generated builder fails if a required attribute is unset or given null.
            return ImmutableOAuth.builder()
                    .clientId(clientId)
                    .clientSecret(clientSecret)
                    .redirectPort(redirectPort)
                    .build();
        }
    }

    @Value.Immutable
    interface ClientCredentials extends AuthMethod {
        String clientId();

        String clientSecret();

        @Override
        default <T> T accept(Visitor<T> visitor) throws SQLException {
            return visitor.visitClientCredentials(this);
        }

        static ClientCredentials of(String clientId, String clientSecret) {
            return ImmutableClientCredentials.builder()
                    .clientId(clientId)
                    .clientSecret(clientSecret)
                    .build();
        }
    }
}
