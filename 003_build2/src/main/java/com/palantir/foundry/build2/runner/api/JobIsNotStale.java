/*
 * Field-less marker with a single shared instance. of() returns it, and Jackson's property-mode
 * creator maps any JSON object to it. Identity equality therefore holds for all values.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.Safe;

@Safe
@JsonSerialize
@JsonIgnoreProperties(ignoreUnknown = true)
public final class JobIsNotStale {
    private static final JobIsNotStale INSTANCE = new JobIsNotStale();
    private JobIsNotStale() {
        
    }

    @Safe
    @Override
    public String toString() {
        return "JobIsNotStale{" + "}";
    }

    /**
     * Takes no properties; unknown ones are ignored.
     */
    @JsonCreator(
        mode = JsonCreator.Mode.PROPERTIES
    )
    public static JobIsNotStale of() {
        return INSTANCE;
    }

}
