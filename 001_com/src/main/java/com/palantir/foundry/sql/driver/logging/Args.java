package com.palantir.foundry.sql.driver.logging;

import com.palantir.foundry.sql.api.QueryId;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.UnsafeArg;

import java.util.UUID;

/**
 * Log arguments with fixed key names, so the same value is always logged under the same key.
 */
public final class Args {

    private Args() {}

    /**
     * Unsafely includes the user SQL query in the logs.
     */
    @Unsafe
    public static Arg<String> query(String query) {
        // The SQL text is user data, so it is marked unsafe rather than safe.
        return UnsafeArg.of("query", query);
    }

    /**
     * The unique identifier for a given SQL query.
     */
    public static Arg<QueryId> queryId(QueryId queryId) {
        return SafeArg.of("queryId", queryId);
    }

    /**
     * The unique identifier for a given connection.
     */
    public static Arg<UUID> connectionId(UUID connectionId) {
        return SafeArg.of("connectionId", connectionId);
    }

    /**
     * The unique identifier for a given trace.
     */
    public static Arg<String> traceId(String traceId) {
        return SafeArg.of("traceId", traceId);
    }
}
