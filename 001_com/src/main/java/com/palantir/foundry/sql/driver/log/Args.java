/*
 * Static factories that build SafeArg log arguments under fixed key names for session, statement
 * and trace ids, so every log line labels these values the same way.
 */
package com.palantir.foundry.sql.driver.log;

import com.palantir.foundry.sql.api.SessionId;
import com.palantir.foundry.sql.api.StatementId;
import com.palantir.logsafe.SafeArg;

/***
 * Helper methods for constructing {@link com.palantir.logsafe.Arg} objects with common Arg names.
 */
public final class Args {

    private Args() {}

    public static SafeArg<SessionId> sessionId(SessionId sessionId) {
        return SafeArg.of("sessionId", sessionId);
    }

    public static SafeArg<StatementId> statementId(StatementId statementId) {
        return SafeArg.of("statementId", statementId);
    }

    public static SafeArg<String> traceId(String traceId) {
        return SafeArg.of("traceId", traceId);
    }
}
