/*
 * Wraps one non-null string as a typed marking identifier that Jackson reads and writes as a bare
 * JSON string. Equality, hashing and ordering all delegate to that string.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class MarkingId implements Comparable<MarkingId> {
    private final String value;

    /**
     * Because the constructor is private, of and valueOf are the only entry points, and a null
     * value fails here.
     */
    private MarkingId(@Nonnull String value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    public String get() {
        return value;
    }

    @Override
    public String toString() {
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof MarkingId && equalTo((MarkingId) other));
    }

    private boolean equalTo(MarkingId other) {
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public int compareTo(MarkingId other) {
        // Ordering is String.compareTo, which is case-sensitive and compares by UTF-16 code unit,
        // so "B" sorts before "a".
        return value.compareTo(other.get());
    }

    /**
     * Same as of; Jackson uses it for map keys. A null value is rejected by the constructor check.
     */
    public static MarkingId valueOf(String value) {
        return of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static MarkingId of(@Nonnull String value) {
        return new MarkingId(value);
    }
}
