/*
 * Wraps a non-null string marked DoNotLog as a distinct type, which Jackson serializes as the bare
 * string and creates from one through of. Equality, hashing and ordering all delegate to the
 * wrapped string.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.DoNotLog;
import com.palantir.logsafe.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@DoNotLog
public final class SharedSecret implements Comparable<SharedSecret> {
    @DoNotLog
    private final String value;

    private SharedSecret(@Nonnull @DoNotLog String value) {
        // Both of and valueOf reach this check, so no instance holds null.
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
        // Yields the same text as get().
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof SharedSecret && equalTo((SharedSecret) other));
    }

    private boolean equalTo(SharedSecret other) {
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public int compareTo(SharedSecret other) {
        // Orders by the string's natural lexicographic order; a null other throws at the get()
        // call.
        return value.compareTo(other.get());
    }

    public static SharedSecret valueOf(@DoNotLog String value) {
        return of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static SharedSecret of(@Nonnull @DoNotLog String value) {
        return new SharedSecret(value);
    }
}
