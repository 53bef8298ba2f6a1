/*
 * Wraps one non-null string as a typed branch value that Jackson reads and writes as a bare JSON
 * string. Equality, hashing and ordering all go straight to that string, and @Unsafe marks it for
 * logsafe as data that must not be logged as safe.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Unsafe;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
public final class Branch implements Comparable<Branch> {
    @Unsafe
    private final String value;

    /**
     * The constructor is private, so of and valueOf are the only ways in, and a null string fails
     * here before any instance exists.
     */
    private Branch(@Nonnull @Unsafe String value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    @Unsafe
    public String get() {
        return value;
    }

    @Override
    @Unsafe
    public String toString() {
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof Branch && equalTo((Branch) other));
    }

    private boolean equalTo(Branch other) {
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public int compareTo(Branch other) {
        // Ordering is String.compareTo on the raw text, which is case-sensitive: "Main" sorts
        // before "main" because 'M' is 77 and 'm' is 109.
        return value.compareTo(other.get());
    }

    /**
     * Same as of; Jackson uses it for map keys. A null value is rejected by the constructor check.
     */
    public static Branch valueOf(@Unsafe String value) {
        return of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static Branch of(@Nonnull @Unsafe String value) {
        return new Branch(value);
    }
}
