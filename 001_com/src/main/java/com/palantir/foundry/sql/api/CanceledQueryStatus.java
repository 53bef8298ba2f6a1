/*
 * Represents a canceled query, which carries no data: the private constructor and single shared
 * INSTANCE mean of(), which Jackson also uses to create it, always returns the same object.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Safe;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@Safe
@JsonSerialize
public final class CanceledQueryStatus {
    private static final CanceledQueryStatus INSTANCE = new CanceledQueryStatus();

    private CanceledQueryStatus() {}

    @Override
    @Safe
    public String toString() {
        return "CanceledQueryStatus{}";
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static CanceledQueryStatus of() {
        return INSTANCE;
    }

}
