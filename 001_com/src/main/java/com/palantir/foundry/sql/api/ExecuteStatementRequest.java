package com.palantir.foundry.sql.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
public final class ExecuteStatementRequest {
    private static final ExecuteStatementRequest INSTANCE = new ExecuteStatementRequest();

    private ExecuteStatementRequest() {
    }

    @Override
    public String toString() {
        return "ExecuteStatementRequest{" + '}';
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING
    )
    public static ExecuteStatementRequest of() {
        return INSTANCE;
    }
}
