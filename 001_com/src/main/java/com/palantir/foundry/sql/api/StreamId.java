/*
 * Wraps the id string of one result stream. It is built through `of` or `valueOf`, both of which
 * reach a constructor that rejects null. It compares and hashes by exact text and is written to
 * JSON unwrapped.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Safe;
import com.palantir.logsafe.Preconditions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Id of one result stream of a query. JSON reads and writes it as the bare string.
 */
@Safe
public final class StreamId {
    @Safe
    private final String value;

    private StreamId(@Nonnull @Safe String value) {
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
        // Returns the bare id, so string concatenation gives the same text as `get`.
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Exact, case-sensitive string comparison of the two ids.
        return this == other || (other instanceof StreamId && value.equals(((StreamId) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Delegates to `of`, so the null rule applies here too.
     */
    public static StreamId valueOf(@Safe String value) {
        return StreamId.of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static StreamId of(@Nonnull @Safe String value) {
        return new StreamId(value);
    }
}
