/*
 * Immutable record of an executed query's id and its first status. The trace and executeTime
 * values are derived once when the instance is built. So executeTime is the build instant, and
 * each instance gets its own DeferredTracer.
 */
package com.palantir.foundry.sql.driver.statement;

import com.palantir.foundry.sql.api.QueryId;
import com.palantir.foundry.sql.api.QueryStatus;
import com.palantir.logsafe.Unsafe;

import java.time.Instant;

import com.palantir.tracing.DeferredTracer;
import org.immutables.value.Value;

@Unsafe
@Value.Immutable
public interface ExecutedQuery {
    QueryId queryId();

    QueryStatus initialStatus();

    @Value.Derived
    default DeferredTracer trace() {
        return new DeferredTracer("foundry-sql-driver: query");
    }

    @Value.Derived
    default Instant executeTime() {
        return Instant.now();
    }

    static ExecutedQuery of(QueryId queryId, QueryStatus initialStatus) {
        return ImmutableExecutedQuery.builder()
                .queryId(queryId)
                .initialStatus(initialStatus)
                .build();
    }
}
