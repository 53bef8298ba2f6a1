/*
 * Fieldless status value held as one shared instance; it carries no data, so every reference is
 * the same object.
 */
package com.palantir.foundry.sql.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
public final class CompletedStatementStatus {
    private static final CompletedStatementStatus INSTANCE = new CompletedStatementStatus();

    private CompletedStatementStatus() {
    }

    @Override
    public String toString() {
        return "CompletedStatementStatus{" + '}';
    }

    /**
     * Jackson creator and public factory alike return INSTANCE, and the private constructor keeps
     * any second instance from being made.
     */
    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING
    )
    public static CompletedStatementStatus of() {
        return INSTANCE;
    }
}
