/*
 * Immutable pairing of a session id with its auth token; the static factory builds the generated
 * ImmutableSession, which rejects null for either part.
 */
package com.palantir.foundry.sql.driver.session;

import com.palantir.foundry.sql.api.SessionAuthToken;
import com.palantir.foundry.sql.api.SessionId;

import org.immutables.value.Value;

/**
 * Value object representing a session
 */
@Value.Immutable
public interface Session {

    @Value.Parameter
    SessionId sessionId();

    @Value.Parameter
    SessionAuthToken sessionAuthToken();

    static Session of(SessionId sessionId, SessionAuthToken sessionAuthToken) {
        return ImmutableSession.of(sessionId, sessionAuthToken);
    }
}
