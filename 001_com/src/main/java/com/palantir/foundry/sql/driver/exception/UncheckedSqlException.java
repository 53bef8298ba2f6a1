package com.palantir.foundry.sql.driver.exception;

import java.sql.SQLException;

/**
 * Carries a SQL failure through code that may only throw unchecked exceptions (visitors, iterators); the caller
 * turns it back into a SQLException.
 */
public final class UncheckedSqlException extends RuntimeException {
    public UncheckedSqlException(String message) {
        super(message);
    }

    public SQLException toSqlException() {
        return new SQLException(getMessage(), this);
    }
}
