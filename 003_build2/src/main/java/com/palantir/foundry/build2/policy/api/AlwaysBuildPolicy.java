/*
 * Holds one shared instance that carries no data. The private constructor leaves of() as the only
 * way to get it, and Jackson maps any JSON object to that instance, ignoring its properties.
 */
package com.palantir.foundry.build2.policy.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.Safe;

@Safe
@JsonSerialize
@JsonIgnoreProperties(ignoreUnknown = true)
public final class AlwaysBuildPolicy {
    private static final AlwaysBuildPolicy INSTANCE = new AlwaysBuildPolicy();

    private AlwaysBuildPolicy() {}

    @Override
    @Safe
    public String toString() {
        return "AlwaysBuildPolicy" + "{" + "}";
    }

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public static AlwaysBuildPolicy of() {
        return INSTANCE;
    }
}
