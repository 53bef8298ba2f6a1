/*
 * Stateless status marker with one shared instance: the constructor is private, and of(), which
 * Jackson also uses as its creator, always returns INSTANCE.
 */
package com.palantir.foundry.sql.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
public final class PreparedStatementStatus {
    private static final PreparedStatementStatus INSTANCE = new PreparedStatementStatus();

    private PreparedStatementStatus() {}

    @Override
    public String toString() {
        return "PreparedStatementStatus{}";
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static PreparedStatementStatus of() {
        return INSTANCE;
    }
}
