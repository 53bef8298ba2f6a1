package com.palantir.multipass.api.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The reply of the check-token endpoint. A 2xx reply means the token is valid; callers read
 * nothing from its body, so every field in it is ignored.
 */
@JsonSerialize
@JsonIgnoreProperties(ignoreUnknown = true)
public final class CheckTokenResponse {
    private static final CheckTokenResponse INSTANCE = new CheckTokenResponse();

    private CheckTokenResponse() {}

    @Override
    public String toString() {
        return "CheckTokenResponse{}";
    }

    @JsonCreator
    public static CheckTokenResponse of() {
        return INSTANCE;
    }
}
