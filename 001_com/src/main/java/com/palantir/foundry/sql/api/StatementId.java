/*
 * Wraps a statement `UUID`. `of` takes the `UUID` itself, and `valueOf` parses its text form
 * first. The constructor rejects null, equality and hashing use the `UUID`, and JSON carries the
 * UUID as a string.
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
 * Id of a prepared statement within a session. JSON reads and writes it as the bare UUID.
 */
@Safe
public final class StatementId {
    @Safe
    private final UUID value;

    private StatementId(@Nonnull @Safe UUID value) {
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
        // Produces the lowercase, hyphenated text that `valueOf` parses back into an equal id.
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Compares the underlying `UUID` values, not text, so the letter case of the parsed input
        // does not matter.
        return this == other || (other instanceof StatementId && value.equals(((StatementId) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * `UUID.fromString` throws `IllegalArgumentException` on malformed text, so `of` never sees a
     * bad value.
     */
    public static StatementId valueOf(@Safe String value) {
        return StatementId.of(UUID.fromString(value));
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static StatementId of(@Nonnull @Safe UUID value) {
        return new StatementId(value);
    }
}
