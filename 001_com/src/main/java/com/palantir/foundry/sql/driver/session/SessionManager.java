/*
 * Contract for opening a session from an auth header and configuration, then closing it with the
 * Session that opening returned.
 */
package com.palantir.foundry.sql.driver.session;

import com.palantir.foundry.sql.api.SessionConfiguration;
import com.palantir.tokens.auth.AuthHeader;

import java.sql.SQLException;

/**
 * Abstraction for managing a session
 */
public interface SessionManager {

    Session openSession(AuthHeader authHeader, SessionConfiguration sessionConfig) throws SQLException;

    void closeSession(AuthHeader authHeader, Session session);
}
