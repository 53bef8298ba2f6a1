/*
 * A field-less marker value: the private constructor leaves one shared instance, returned by of(),
 * which Jackson also calls for any JSON object because unknown properties are ignored.
 */
package com.palantir.foundry.schemas.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.Safe;

@Safe
@JsonSerialize
@JsonIgnoreProperties(ignoreUnknown = true)
public final class PrimaryKeyResolutionUnique {

    private PrimaryKeyResolutionUnique() {}

    @Override
    @Safe
    public String toString() {
        return "PrimaryKeyResolutionUnique{}";
    }

    private static final PrimaryKeyResolutionUnique INSTANCE = new PrimaryKeyResolutionUnique();

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public static PrimaryKeyResolutionUnique of() {
        return INSTANCE;
    }
}
