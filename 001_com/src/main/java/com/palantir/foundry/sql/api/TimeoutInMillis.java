/*
 * Wraps the timeout in milliseconds as a `SafeLong`. It is made by `of` from a `SafeLong`, or by
 * `valueOf` from text. The constructor rejects null, but zero and negative numbers pass through
 * unchecked. Equality and hashing use the number, and JSON carries it unwrapped.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Safe;
import com.palantir.logsafe.Preconditions;

import com.palantir.conjure.java.lib.SafeLong;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Query timeout in milliseconds. JSON reads and writes it as the bare number.
 */
@Safe
public final class TimeoutInMillis {
    @Safe
    private final SafeLong value;

    private TimeoutInMillis(@Nonnull @Safe SafeLong value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    @Safe
    public SafeLong get() {
        return value;
    }

    @Override
    @Safe
    public String toString() {
        // Gives the decimal digits, for example "30000", which `valueOf` parses back to an equal
        // timeout.
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Compares numeric values, so "30000" and "030000" parsed through `valueOf` give equal
        // timeouts.
        return this == other || (other instanceof TimeoutInMillis && value.equals(((TimeoutInMillis) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * `SafeLong.valueOf` parses the text and rejects numbers outside the range a double holds
     * exactly, ±(2^53 − 1), so such a timeout fails before `of` is called.
     */
    public static TimeoutInMillis valueOf(@Safe String value) {
        return TimeoutInMillis.of(SafeLong.valueOf(value));
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static TimeoutInMillis of(@Nonnull @Safe SafeLong value) {
        return new TimeoutInMillis(value);
    }
}
