/*
 * Stateless marker with one shared instance; of() returns that instance for every caller,
 * including Jackson deserialization, so every value obtained through of() is the same object.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Safe;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@Safe
@JsonSerialize
public final class ReadyQueryStatus {
    private static final ReadyQueryStatus INSTANCE = new ReadyQueryStatus();

    private ReadyQueryStatus() {}

    @Override
    @Safe
    public String toString() {
        return "ReadyQueryStatus{}";
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING
    )
    public static ReadyQueryStatus of() {
        return INSTANCE;
    }
}
