/*
 * Describes the token endpoint's JSON reply, mapping the snake_case fields onto the getters.
 * Jackson both reads and writes it through ImmutableTokenResponse.
 */
package com.palantir.foundry.sql.driver.auth.oauth.multipass;

import com.palantir.tokens.auth.BearerToken;

import java.time.Duration;

import org.immutables.value.Value;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(as = ImmutableTokenResponse.class)
@JsonDeserialize(as = ImmutableTokenResponse.class)
@Value.Immutable
public interface TokenResponse {
    @JsonProperty("access_token")
    BearerToken getAccessToken();

    @JsonProperty("refresh_token")
    BearerToken getRefreshToken();

    @JsonProperty("expires_in")
    Duration getExpiresIn();

    /**
     * Lets callers write new TokenResponse.Builder(); the parent builder's constructor throws
     * unless the instance is this type.
     */
    class Builder extends ImmutableTokenResponse.Builder {}
}
