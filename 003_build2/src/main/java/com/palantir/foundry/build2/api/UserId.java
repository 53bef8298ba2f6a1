/*
 * Wraps a user identifier string. It is written as a bare JSON string and read back from one
 * through of, compares equal and hashes by that string, and sorts by it. of and valueOf are the
 * only entry points, and both reject null.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
public final class UserId implements Comparable<UserId> {
    @Safe
    private final String value;

    private UserId(@Nonnull @Safe String value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    @Safe
    public String get() {
        return value;
    }

    @Override
    @Safe
    public String toString() {
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof UserId && equalTo((UserId) other));
    }

    private boolean equalTo(UserId other) {
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public int compareTo(UserId other) {
        // Uses plain String.compareTo, so ordering is case-sensitive by UTF-16 code unit. "Bob"
        // sorts before "alice" because 'B' (66) is below 'a' (97).
        return value.compareTo(other.get());
    }

    /**
     * Same as of; Jackson uses it for map keys. A null value is rejected by the constructor check.
     */
    public static UserId valueOf(@Safe String value) {
        return of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static UserId of(@Nonnull @Safe String value) {
        return new UserId(value);
    }
}
