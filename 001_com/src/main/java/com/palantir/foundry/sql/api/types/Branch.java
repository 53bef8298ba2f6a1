/*
 * Wraps a branch name as a value type: the constructor rejects null, equality and hash follow the
 * string, and both JSON and toString give the bare name.
 */
package com.palantir.foundry.sql.api.types;

import com.palantir.logsafe.Safe;
import com.palantir.logsafe.Preconditions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Name of a dataset branch to read from. JSON reads and writes it as the bare string.
 */
@Safe
public final class Branch {
    @Safe
    private final String value;

    private Branch(@Nonnull @Safe String value) {
        // Every route to an instance passes here, so of(null) and valueOf(null) fail at once
        // rather than later in equals or hashCode.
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
        // Two branches are equal only when their names match exactly, case included.
        return this == other || (other instanceof Branch && value.equals(((Branch) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    public static Branch valueOf(@Safe String value) {
        return Branch.of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static Branch of(@Nonnull @Safe String value) {
        return new Branch(value);
    }
}
