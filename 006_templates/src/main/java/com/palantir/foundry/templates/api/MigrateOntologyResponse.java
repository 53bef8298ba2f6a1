/*
 * Represents a response with no fields: Jackson maps any JSON object, ignoring unknown keys, to
 * the one shared INSTANCE through of. Equality therefore relies on identity, and toString prints
 * empty braces.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.Safe;

@Safe
@JsonSerialize
@JsonIgnoreProperties(
        ignoreUnknown = true
)
public final class MigrateOntologyResponse {
    private static final MigrateOntologyResponse INSTANCE = new MigrateOntologyResponse();

    private MigrateOntologyResponse() {

    }

    @Safe
    public String toString() {
        return "MigrateOntologyResponse{"
            + "}";
    }

    @JsonCreator(
            mode = JsonCreator.Mode.PROPERTIES
    )
    public static MigrateOntologyResponse of() {
        return INSTANCE;
    }
}
