/*
 * Fieldless request type backed by one shared instance; holding no data, every reference is
 * interchangeable and serializes with no properties.
 */
package com.palantir.foundry.sql.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
public final class CloseStatementRequest {
    private static final CloseStatementRequest INSTANCE = new CloseStatementRequest();

    private CloseStatementRequest() {
    }

    @Override
    public String toString() {
        return "CloseStatementRequest{" + '}';
    }

    /**
     * Jackson creator and public factory; each call returns the single INSTANCE, which the private
     * constructor keeps unique.
     */
    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING
    )
    public static CloseStatementRequest of() {
        return INSTANCE;
    }
}
