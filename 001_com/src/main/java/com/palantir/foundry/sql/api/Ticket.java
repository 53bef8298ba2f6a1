/*
 * Wraps the ticket string as opaque text: nothing here parses or verifies it. `of` and `valueOf`
 * both reject null. Instances compare and hash by the exact string and are written to JSON
 * unwrapped.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Signed ticket (a JWT) that grants one result stream of a query. JSON reads and writes it as the bare string.
 */
public final class Ticket {
    private final String value;

    private Ticket(@Nonnull String value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    public String get() {
        return value;
    }

    @Override
    public String toString() {
        // Returns the full ticket text, the same as `get`.
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Two tickets are equal only when their strings match character for character.
        return this == other || (other instanceof Ticket && value.equals(((Ticket) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Delegates to `of`, which applies the null check.
     */
    public static Ticket valueOf(String value) {
        return Ticket.of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static Ticket of(@Nonnull String value) {
        return new Ticket(value);
    }
}
