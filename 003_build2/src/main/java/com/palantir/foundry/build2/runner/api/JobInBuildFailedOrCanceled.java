/*
 * Field-less marker value with one shared instance. of() always returns it, and Jackson's
 * property-mode creator turns any JSON object into that same instance. Equality is by identity,
 * which holds because every instance is INSTANCE.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.palantir.logsafe.Safe;

@Safe
@JsonSerialize
@JsonIgnoreProperties(ignoreUnknown = true)
public final class JobInBuildFailedOrCanceled {
    private static final JobInBuildFailedOrCanceled INSTANCE = new JobInBuildFailedOrCanceled();
    private JobInBuildFailedOrCanceled() {
        
    }

    @Safe
    @Override
    public String toString() {
        return "JobInBuildFailedOrCanceled{" + "}";
    }

    /**
     * No parameters, so unknown input properties are simply ignored.
     */
    @JsonCreator(
        mode = JsonCreator.Mode.PROPERTIES
    )
    public static JobInBuildFailedOrCanceled of() {
        return INSTANCE;
    }

}
