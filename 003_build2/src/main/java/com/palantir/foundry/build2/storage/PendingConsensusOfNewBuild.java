/*
 * An empty marker value with one shared instance: of() returns it, and Jackson also deserializes
 * through of() while ignoring any properties, so each deserialized value is that same instance.
 */
package com.palantir.foundry.build2.storage;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.Safe;

@Safe
@JsonSerialize
@JsonIgnoreProperties(
        ignoreUnknown = true)
public final class PendingConsensusOfNewBuild {
    private static final PendingConsensusOfNewBuild INSTANCE = new PendingConsensusOfNewBuild();

    private PendingConsensusOfNewBuild() {}

    @Safe
    @Override
    public String toString() {
        return "PendingConsensusOfNewBuild{" + "}";
    }

    @JsonCreator(
            mode = JsonCreator.Mode.PROPERTIES)
    public static PendingConsensusOfNewBuild of() {
        return INSTANCE;
    }
}
