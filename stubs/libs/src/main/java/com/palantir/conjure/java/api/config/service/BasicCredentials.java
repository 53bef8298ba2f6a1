// Stand-in for conjure service-config (com.palantir.conjure.java.api.config.service): a username and password.
package com.palantir.conjure.java.api.config.service;

import java.util.Objects;

public final class BasicCredentials {
    private final String username;
    private final String password;

    private BasicCredentials(String username, String password) {
        this.username = Objects.requireNonNull(username, "username");
        this.password = Objects.requireNonNull(password, "password");
    }

    public static BasicCredentials of(String username, String password) {
        return new BasicCredentials(username, password);
    }

    public String username() {
        return username;
    }

    public String password() {
        return password;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BasicCredentials
                && username.equals(((BasicCredentials) other).username)
                && password.equals(((BasicCredentials) other).password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(username, password);
    }

    @Override
    public String toString() {
        return "BasicCredentials{username=" + username + ", password=<redacted>}";
    }
}
