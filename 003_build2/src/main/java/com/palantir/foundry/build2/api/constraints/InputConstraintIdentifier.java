/*
 * Wraps a UUID as a distinct identifier type, so it cannot be passed where another UUID-based
 * identifier is expected. Jackson writes it as the bare UUID through get() and reads it back
 * through of(), while valueOf covers the string form used for map keys. Equality, hashing and
 * ordering all delegate to the wrapped UUID, so they stay consistent with each other.
 */
package com.palantir.foundry.build2.api.constraints;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class InputConstraintIdentifier implements Comparable<InputConstraintIdentifier> {
    private final UUID value;

    private InputConstraintIdentifier(@Nonnull UUID value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    public UUID get() {
        return value;
    }

    @Override
    public String toString() {
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof InputConstraintIdentifier && equalTo((InputConstraintIdentifier) other));
    }

    private boolean equalTo(InputConstraintIdentifier other) {
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public int compareTo(InputConstraintIdentifier other) {
        // UUID.compareTo compares the two 64-bit halves as signed longs, so an id beginning with
        // hex 8 sorts before one beginning with 0, unlike string order.
        return value.compareTo(other.get());
    }

    /**
     * Parses the canonical UUID string; used by Jackson for map keys. A malformed string
     * throws IllegalArgumentException.
     */
    public static InputConstraintIdentifier valueOf(String value) {
        return of(UUID.fromString(value));
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static InputConstraintIdentifier of(@Nonnull UUID value) {
        return new InputConstraintIdentifier(value);
    }
}
