/*
 * Wraps a session `UUID`. Instances come from `of` with a `UUID`, or from `valueOf` with the
 * UUID's text form. They compare by `UUID` and are written to JSON as the UUID string. The
 * constructor rejects null, so every id holds a value.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Safe;
import com.palantir.logsafe.Preconditions;

import java.util.UUID;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Id of a server-side session. JSON reads and writes it as the bare UUID.
 */
@Safe
public final class SessionId {
    @Safe
    private final UUID value;

    private SessionId(@Nonnull @Safe UUID value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    @Safe
    public UUID get() {
        return value;
    }

    @Override
    @Safe
    public String toString() {
        // Gives the lowercase, hyphenated form that `valueOf` accepts back unchanged.
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // `UUID` equality compares the 128-bit value, so ids parsed from upper- or lowercase text
        // compare equal.
        return this == other || (other instanceof SessionId && value.equals(((SessionId) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * `UUID.fromString` throws `IllegalArgumentException` on text that is not in UUID form, for
     * example "abc", before `of` is reached.
     */
    public static SessionId valueOf(@Safe String value) {
        return SessionId.of(UUID.fromString(value));
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static SessionId of(@Nonnull @Safe UUID value) {
        return new SessionId(value);
    }
}
