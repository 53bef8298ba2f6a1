package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Nothing in this API reads or sets a field of this type, so it has none: it ignores incoming
 * properties, writes {}, and every deserialized or created value is the same shared instance.
 */
@JsonSerialize
@JsonIgnoreProperties(
        ignoreUnknown = true)
public final class IncrementalSpec {
    private IncrementalSpec() {}

    @Override
    public String toString() {
        return "IncrementalSpec{" + "}";
    }

    private static final IncrementalSpec INSTANCE = new IncrementalSpec();

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public static IncrementalSpec of() {
        return INSTANCE;
    }
}
