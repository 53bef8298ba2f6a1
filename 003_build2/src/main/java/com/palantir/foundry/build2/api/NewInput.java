/*
 * Field-less marker type: every JSON object, with unknown properties ignored, deserialises through
 * of() to one shared INSTANCE.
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
public final class NewInput {
    private NewInput() {}

    @Override
    @Safe
    public String toString() {
        return "NewInput{" + "}";
    }

    private static final NewInput INSTANCE = new NewInput();

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public static NewInput of() {
        return INSTANCE;
    }
}
