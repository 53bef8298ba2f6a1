/*
 * Wraps a string as a typed identifier for an input, and Jackson writes and reads it as the bare
 * string through get() and of(). Only null is rejected, so an empty string is a valid value.
 * Equality, hashing and ordering use the wrapped string alone.
 */
package com.palantir.foundry.build2.api.constraints;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class InputIdentifier implements Comparable<InputIdentifier> {
    private final String value;

    private InputIdentifier(@Nonnull String value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    public String get() {
        return value;
    }

    @Override
    public String toString() {
        // Returns the same text Jackson writes, so of(x.toString()) equals x.
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof InputIdentifier && equalTo((InputIdentifier) other));
    }

    private boolean equalTo(InputIdentifier other) {
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public int compareTo(InputIdentifier other) {
        // String order is by UTF-16 code unit and case-sensitive, so "Z" sorts before "a".
        return value.compareTo(other.get());
    }

    /**
     * Same as of; Jackson uses it for map keys. A null value is rejected by the constructor check.
     */
    public static InputIdentifier valueOf(String value) {
        return of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static InputIdentifier of(@Nonnull String value) {
        return new InputIdentifier(value);
    }
}
