/*
 * Extends a prepared statement with the status reported when execution began; its generated form
 * takes session id, statement id and this status as parameters in that order.
 */
package com.palantir.foundry.sql.driver.statement;

import com.palantir.foundry.sql.api.SessionId;
import com.palantir.foundry.sql.api.StatementId;
import com.palantir.foundry.sql.api.StatementStatus;

import org.immutables.value.Value;

@Value.Immutable
public interface RunningStatement extends PreparedStatement {

    @Value.Parameter
    StatementStatus initialStatus();

    static RunningStatement of(SessionId sessionId, StatementId statementId, StatementStatus initialStatus) {
        return ImmutableRunningStatement.of(sessionId, statementId, initialStatus);
    }
}
