// Stand-in for conjure-lib (com.palantir.conjure.java.lib): a long that fits a JSON double exactly.
package com.palantir.conjure.java.lib;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public final class SafeLong implements Comparable<SafeLong> {
    private static final long MAX = (1L << 53) - 1;

    private final long value;

    private SafeLong(long value) {
        if (value > MAX || value < -MAX) {
            throw new IllegalArgumentException("SafeLong out of range (+/-(2^53 - 1)): " + value);
        }
        this.value = value;
    }

    @JsonCreator
    public static SafeLong of(long value) {
        return new SafeLong(value);
    }

    public static SafeLong valueOf(String value) {
        return of(Long.parseLong(value));
    }

    @JsonValue
    public long longValue() {
        return value;
    }

    @Override
    public int compareTo(SafeLong other) {
        return Long.compare(value, other.value);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof SafeLong && value == ((SafeLong) other).value);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
