/*
 * Serializable marker value with no fields, where one shared instance stands for every value.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.Safe;

@JsonSerialize
@JsonIgnoreProperties(ignoreUnknown = true)
@Safe
public final class Void {
    private static final Void INSTANCE = new Void();

    private Void() {}

    @Override
    @Safe
    public String toString() {
        return "Void{}";
    }

    /**
     * Property-based creator with no properties: any JSON object, unknown properties ignored,
     * becomes the shared instance.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public static Void of() {
        return INSTANCE;
    }
}
