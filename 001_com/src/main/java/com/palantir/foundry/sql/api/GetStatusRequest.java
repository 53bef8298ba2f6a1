package com.palantir.foundry.sql.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
public final class GetStatusRequest {
    private static final GetStatusRequest INSTANCE = new GetStatusRequest();

    private GetStatusRequest() {
    }

    @Override
    public String toString() {
        return "GetStatusRequest{" + '}';
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING
    )
    public static GetStatusRequest of() {
        return INSTANCE;
    }
}
