// Stand-in for the auth-tokens library (com.palantir.tokens.auth): a validated bearer token.
package com.palantir.tokens.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import java.util.regex.Pattern;

public final class BearerToken {
    private static final Pattern TOKEN = Pattern.compile("^[A-Za-z0-9\\-._~+/]+=*$");

    private final String token;

    private BearerToken(String token) {
        this.token = token;
    }

    @JsonCreator
    public static BearerToken valueOf(String token) {
        if (token == null || !TOKEN.matcher(token).matches()) {
            throw new IllegalArgumentException("Bearer token must be non-empty and match " + TOKEN.pattern());
        }
        return new BearerToken(token);
    }

    @JsonValue
    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof BearerToken && token.equals(((BearerToken) other).token));
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }

    @Override
    public String toString() {
        return token;
    }
}
