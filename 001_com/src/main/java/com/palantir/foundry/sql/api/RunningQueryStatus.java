/*
 * Represents a running query as a stateless singleton; of always returns the one shared instance
 * and is the factory Jackson is told to use, so the inherited identity equals holds between all
 * values obtained from it.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Safe;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@Safe
@JsonSerialize
public final class RunningQueryStatus {
    private static final RunningQueryStatus INSTANCE = new RunningQueryStatus();

    private RunningQueryStatus() {}

    @Override
    @Safe
    public String toString() {
        return "RunningQueryStatus{}";
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static RunningQueryStatus of() {
        return INSTANCE;
    }
}
