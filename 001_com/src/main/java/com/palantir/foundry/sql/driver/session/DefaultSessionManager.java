/*
 * Opens and closes remote SQL sessions. openSession sends the configuration through the blocking
 * session service and turns the response's id and auth token into a Session. closeSession passes
 * that same id and token, with the caller's auth header, to the asynchronous service. No state is
 * kept between calls, so the caller must hold the returned Session and hand it back to close it.
 */
package com.palantir.foundry.sql.driver.session;

import com.palantir.foundry.sql.api.CloseSessionRequest;
import com.palantir.foundry.sql.api.OpenSessionRequest;
import com.palantir.foundry.sql.api.OpenSessionResponse;
import com.palantir.foundry.sql.api.SessionConfiguration;
import com.palantir.foundry.sql.api.SessionServiceAsync;
import com.palantir.foundry.sql.api.SessionServiceBlocking;
import com.palantir.foundry.sql.driver.exception.ExceptionUtils;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.tokens.auth.AuthHeader;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of Session Manager. Responsible for opening new sessions and closing old sessions
 */
public final class DefaultSessionManager implements SessionManager {

    private static final Logger log = LoggerFactory.getLogger(DefaultSessionManager.class);

    private final SessionServiceBlocking sessionService;
    private final SessionServiceAsync sessionAsync;

    public DefaultSessionManager(SessionServiceBlocking sessionService, SessionServiceAsync sessionAsync) {
        this.sessionService = sessionService;
        this.sessionAsync = sessionAsync;
    }

    @Override
    public Session openSession(AuthHeader authHeader, SessionConfiguration sessionConfig) throws SQLException {
        log.info("Opening session with configuration {}", UnsafeArg.of("configuration", sessionConfig));
        OpenSessionRequest openSessionRequest =
                OpenSessionRequest.builder().configuration(sessionConfig).build();
        // Any SQLException thrown by openSession comes from this wrapper around the remote call,
        // which is given the message "Failed to open connection".
        OpenSessionResponse sessionResponse = ExceptionUtils.handleRemoteCall(
                () -> sessionService.openSession(authHeader, openSessionRequest), "Failed to open connection");
        log.info("Opened session {}", SafeArg.of("SessionId", sessionResponse.getSessionId()));
        return Session.of(sessionResponse.getSessionId(), sessionResponse.getSessionAuthToken());
    }

    @Override
    public void closeSession(AuthHeader authHeader, Session session) {
        log.info("Closing session {}", SafeArg.of("sessionId", session.sessionId()));
        // The value returned by the asynchronous call is discarded, so closing neither waits for
        // nor reports the server's outcome.
        sessionAsync.closeSession(authHeader, session.sessionAuthToken(), session.sessionId(), CloseSessionRequest.of());
    }
}
