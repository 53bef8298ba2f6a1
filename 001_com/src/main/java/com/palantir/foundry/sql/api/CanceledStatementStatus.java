/*
 * Fieldless status value kept as one shared instance; it holds no data, so any two references are
 * the same object.
 */
package com.palantir.foundry.sql.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
public final class CanceledStatementStatus {
    private static final CanceledStatementStatus INSTANCE = new CanceledStatementStatus();

    private CanceledStatementStatus() {
    }

    @Override
    public String toString() {
        return "CanceledStatementStatus{" + '}';
    }

    /**
     * Jackson creator and public factory alike return INSTANCE, which the private constructor
     * keeps as the only object of this type.
     */
    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING
    )
    public static CanceledStatementStatus of() {
        return INSTANCE;
    }
}
