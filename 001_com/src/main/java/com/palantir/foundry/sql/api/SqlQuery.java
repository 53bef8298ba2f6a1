/*
 * Wraps the SQL text of a query. It is made by `of` or `valueOf`, which reject null, and it
 * compares by exact text. `@Unsafe` marks the class, the field, `get` and `toString` for
 * log-checking tools. No parsing or validation of the SQL happens here.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.Preconditions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * SQL text of a query; user data, so unsafe to log. JSON reads and writes it as the bare string.
 */
@Unsafe
public final class SqlQuery {
    @Unsafe
    private final String value;

    private SqlQuery(@Nonnull @Unsafe String value) {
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
        // Returns the SQL itself, so it carries the same `@Unsafe` mark as `get`.
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Plain string equality: "SELECT 1" and "select 1" count as different queries.
        return this == other || (other instanceof SqlQuery && value.equals(((SqlQuery) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Same path as `of`, including the null check.
     */
    public static SqlQuery valueOf(@Unsafe String value) {
        return SqlQuery.of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static SqlQuery of(@Nonnull @Unsafe String value) {
        return new SqlQuery(value);
    }
}
