/*
 * Empty data type with a single shared instance: the no-property JSON creator returns INSTANCE,
 * and ignoreUnknown lets any JSON object, whatever its fields, map to it.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.Safe;

@Safe
@JsonSerialize
@JsonIgnoreProperties(
        ignoreUnknown = true)
public final class Matches {
    private Matches() {}

    @Override
    @Safe
    public String toString() {
        return "Matches{" + "}";
    }

    private static final Matches INSTANCE = new Matches();

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public static Matches of() {
        return INSTANCE;
    }
}
