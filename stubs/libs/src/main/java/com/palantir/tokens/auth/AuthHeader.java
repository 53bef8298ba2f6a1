// Stand-in for the auth-tokens library (com.palantir.tokens.auth): an Authorization header value.
package com.palantir.tokens.auth;

import java.util.Objects;

public final class AuthHeader {
    private final BearerToken token;

    private AuthHeader(BearerToken token) {
        this.token = Objects.requireNonNull(token, "token");
    }

    public static AuthHeader of(BearerToken token) {
        return new AuthHeader(token);
    }

    public static AuthHeader valueOf(String header) {
        String value = header.startsWith("Bearer ") ? header.substring("Bearer ".length()) : header;
        return of(BearerToken.valueOf(value));
    }

    public BearerToken getBearerToken() {
        return token;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof AuthHeader && token.equals(((AuthHeader) other).token));
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }

    @Override
    public String toString() {
        return "Bearer " + token.getToken();
    }
}
