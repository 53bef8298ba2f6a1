package com.palantir.foundry.sql.driver.statement;

import java.util.List;

import org.immutables.value.Value;

/**
 * A query with its {@code ?} placeholders counted. A {@code ?} counts only outside quoted text ('...'), quoted
 * identifiers ("..." and `...`), line comments (-- to the end of the line) and block comments. The SQL is sent as
 * given.
 */
@Value.Immutable
public abstract class ParameterizedQuery {
    public abstract String sql();

    public abstract int numUniqueParams();

    public abstract boolean hasNamedParameters();

    public abstract List<String> parameterNames();

    public static ParameterizedQuery of(String sql) {
        int count = 0;
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"' || c == '`') {
                int close = sql.indexOf(c, i + 1);
                // A doubled quote inside quoted text closes and reopens it, which skips the same way.
                i = close < 0 ? sql.length() : close + 1;
            } else if (sql.startsWith("--", i)) {
                int end = sql.indexOf('\n', i);
                i = end < 0 ? sql.length() : end + 1;
            } else if (sql.startsWith("/*", i)) {
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? sql.length() : end + 2;
            } else {
                if (c == '?') {
                    count++;
                }
                i++;
            }
        }
        return ImmutableParameterizedQuery.builder()
                .sql(sql)
                .numUniqueParams(count)
                .hasNamedParameters(false)
                .build();
    }
}
