/*
 * Gives time constraints their own UUID-valued identifier type, so it cannot be confused with
 * other UUID ids at compile time. It serializes as the plain UUID via get() and of(), and valueOf
 * parses the string form Jackson needs for map keys. equals, hashCode and compareTo all use the
 * wrapped UUID alone.
 */
package com.palantir.foundry.build2.api.constraints;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class TimeConstraintIdentifier implements Comparable<TimeConstraintIdentifier> {
    private final UUID value;

    private TimeConstraintIdentifier(@Nonnull UUID value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    public UUID get() {
        return value;
    }

    @Override
    public String toString() {
        // Yields the canonical lowercase UUID string, which valueOf accepts, so
        // valueOf(id.toString()) equals id.
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof TimeConstraintIdentifier && equalTo((TimeConstraintIdentifier) other));
    }

    private boolean equalTo(TimeConstraintIdentifier other) {
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public int compareTo(TimeConstraintIdentifier other) {
        // Ordering is UUID's signed comparison of the high then low 64 bits, not string order.
        return value.compareTo(other.get());
    }

    /**
     * Parses the canonical UUID string; used by Jackson for map keys. A malformed string
     * throws IllegalArgumentException.
     */
    public static TimeConstraintIdentifier valueOf(String value) {
        return of(UUID.fromString(value));
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static TimeConstraintIdentifier of(@Nonnull UUID value) {
        return new TimeConstraintIdentifier(value);
    }
}
