/*
 * Fieldless request type with one shared instance; it carries no data, so each use is
 * interchangeable and serializes without properties.
 */
package com.palantir.foundry.sql.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
public final class CloseSessionRequest {
    private static final CloseSessionRequest INSTANCE = new CloseSessionRequest();

    private CloseSessionRequest() {
    }

    @Override
    public String toString() {
        return "CloseSessionRequest{" + '}';
    }

    /**
     * Jackson creator and factory; both return INSTANCE, and the private constructor keeps any
     * other instance from being made.
     */
    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING
    )
    public static CloseSessionRequest of() {
        return INSTANCE;
    }
}
