/*
 * Fieldless request type with one shared instance; it holds no data, so every use is
 * interchangeable and serializes with no properties.
 */
package com.palantir.foundry.sql.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
public final class CancelStatementRequest {
    private static final CancelStatementRequest INSTANCE = new CancelStatementRequest();

    private CancelStatementRequest() {
    }

    @Override
    public String toString() {
        return "CancelStatementRequest{" + '}';
    }

    /**
     * Jackson creator and public factory; both hand back the single INSTANCE, which the private
     * constructor keeps unique.
     */
    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING
    )
    public static CancelStatementRequest of() {
        return INSTANCE;
    }
}
