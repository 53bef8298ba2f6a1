package com.palantir.foundry.sql.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
public final class GetResultsRequest {
    private static final GetResultsRequest INSTANCE = new GetResultsRequest();

    private GetResultsRequest() {
    }

    @Override
    public String toString() {
        return "GetResultsRequest{" + '}';
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING
    )
    public static GetResultsRequest of() {
        return INSTANCE;
    }
}
