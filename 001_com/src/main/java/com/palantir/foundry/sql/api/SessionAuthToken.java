/*
 * Wraps the session secret in its own type so it can't be swapped with another string. It is built
 * only through `of` or `valueOf`, both of which reach a constructor that rejects null. It compares
 * by exact text and is written to JSON as the plain string. `@DoNotLog` is placed on the class,
 * the field and both accessors.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.DoNotLog;
import com.palantir.logsafe.Preconditions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Secret sent in the Session-Authorization header of session calls. JSON reads and writes it as the bare string.
 */
@DoNotLog
public final class SessionAuthToken {
    @DoNotLog
    private final String value;

    private SessionAuthToken(@Nonnull @DoNotLog String value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    @DoNotLog
    public String get() {
        return value;
    }

    @Override
    @DoNotLog
    public String toString() {
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Exact string comparison: tokens that differ by even one character are not equal.
        return this == other || (other instanceof SessionAuthToken && value.equals(((SessionAuthToken) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Delegates to `of`, so it shares the null check.
     */
    public static SessionAuthToken valueOf(@DoNotLog String value) {
        return SessionAuthToken.of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static SessionAuthToken of(@Nonnull @DoNotLog String value) {
        return new SessionAuthToken(value);
    }
}
