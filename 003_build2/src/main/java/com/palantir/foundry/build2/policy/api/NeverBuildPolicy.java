/*
 * Keeps one shared instance with no fields behind a private constructor, so of() and Jackson
 * deserialization both return it. Any properties in the incoming JSON are ignored, and toString
 * shows empty braces.
 */
package com.palantir.foundry.build2.policy.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.Safe;

@Safe
@JsonSerialize
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NeverBuildPolicy {
    private static final NeverBuildPolicy INSTANCE = new NeverBuildPolicy();

    private NeverBuildPolicy() {}

    @Override
    @Safe
    public String toString() {
        return "NeverBuildPolicy" + "{" + "}";
    }

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public static NeverBuildPolicy of() {
        return INSTANCE;
    }
}
