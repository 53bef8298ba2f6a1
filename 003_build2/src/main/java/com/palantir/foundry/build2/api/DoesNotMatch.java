/*
 * A marker value with no fields. of() always returns one shared instance, and the properties-mode
 * creator with no parameters turns any JSON object, with unknown keys ignored, into that instance.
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
public final class DoesNotMatch {
    private static final DoesNotMatch INSTANCE = new DoesNotMatch();

    private DoesNotMatch() {}

    @Override
    @Safe
    public String toString() {
        return "DoesNotMatch{}";
    }

    @JsonCreator(
            mode = JsonCreator.Mode.PROPERTIES)
    public static DoesNotMatch of() {
        return INSTANCE;
    }
}
