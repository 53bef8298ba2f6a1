/*
 * Wraps the query id string that the server issued, so it can't be passed where some other string
 * is expected. `of` and `valueOf` both go through the private constructor, which rejects null.
 * `equals` and `hashCode` look only at the wrapped text, so two instances built from equal strings
 * behave as the same map key.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Safe;
import com.palantir.logsafe.Preconditions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Id of a SQL query as the server issued it. JSON reads and writes it as the bare string.
 */
@Safe
public final class QueryId {
    @Safe
    private final String value;

    /**
     * `checkNotNull` throws on null, so every instance holds a value and no other method needs a
     * null check.
     */
    private QueryId(@Nonnull @Safe String value) {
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
        return this == other || (other instanceof QueryId && value.equals(((QueryId) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Delegates to `of`, so both ways of building an id apply the same null check.
     */
    public static QueryId valueOf(@Safe String value) {
        return QueryId.of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static QueryId of(@Nonnull @Safe String value) {
        return new QueryId(value);
    }
}
