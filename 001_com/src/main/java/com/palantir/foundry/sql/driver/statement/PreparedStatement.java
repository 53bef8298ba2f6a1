/*
 * Defines a statement prepared within a session as an immutable value, keyed by session and
 * statement ids, whose trace and prepare time are derived by the generated implementation rather
 * than supplied.
 */
package com.palantir.foundry.sql.driver.statement;

import com.palantir.foundry.sql.api.SessionId;
import com.palantir.foundry.sql.api.StatementId;
import com.palantir.tracing.DeferredTracer;

import java.time.Instant;

import org.immutables.value.Value;

@Value.Immutable
public interface PreparedStatement {

    @Value.Parameter
    SessionId sessionId();

    @Value.Parameter
    StatementId statementId();

    @Value.Derived
    default DeferredTracer trace() {
        return new DeferredTracer("foundry-sql-driver: statement");
    }

    @Value.Derived
    default Instant prepareTime() {
        // Derived values are computed once, when the generated instance is built, so this records
        // creation time and not the time of each call.
        return Instant.now();
    }

    static PreparedStatement of(SessionId sessionId, StatementId statementId) {
        return ImmutablePreparedStatement.of(sessionId, statementId);
    }
}
