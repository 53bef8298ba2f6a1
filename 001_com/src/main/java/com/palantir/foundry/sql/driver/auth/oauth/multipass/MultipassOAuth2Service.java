/*
 * Provides a blocking client for two OAuth2 endpoints: one exchanges form parameters for a token,
 * the other revokes a token. The factory binds each endpoint to the given channel once, when the
 * anonymous instance is built, and keeps a matching deserializer beside it. Each call then builds
 * a form-url-encoded request and blocks on the runtime until the response body has been read.
 */
package com.palantir.foundry.sql.driver.auth.oauth.multipass;

import com.palantir.dialogue.Channel;
import com.palantir.dialogue.ConjureRuntime;
import com.palantir.dialogue.Deserializer;
import com.palantir.dialogue.EndpointChannel;
import com.palantir.dialogue.Request;
import com.palantir.dialogue.TypeMarker;
import com.palantir.multipass.client.api.TokenRequest;
import com.palantir.tokens.auth.BearerToken;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

public interface MultipassOAuth2Service {
    /**
     * Requests a token by sending the given form parameters as a form-url-encoded body.
     * @param formParameters form parameters for the request.
     * @return the token response.
     */
    TokenResponse token(Map<String, String> formParameters);

    /** Convenience method for {@link #token(Map)} */
    default TokenResponse token(TokenRequest tokenRequest) {
        // Delegates to the map overload, so both forms send the same form-url-encoded body.
        return token(tokenRequest.getFormParameterMap());
    }

    /** Revokes the provided token. */
    Void revokeToken(BearerToken token);

    static MultipassOAuth2Service of(Channel channel, ConjureRuntime runtime) {
        return new MultipassOAuth2Service() {
            // Endpoint bindings and deserializers are fields, so they are created once per service
            // instance rather than on every call.
            private final EndpointChannel tokenChannel = runtime.clients()
                    .bind(channel, MultipassOAuth2Endpoints.token);
            private final Deserializer<TokenResponse> tokenDeserializer =
                    runtime.bodySerDe().deserializer(new TypeMarker<TokenResponse>() {});

            private final EndpointChannel revokeTokenChannel = runtime.clients()
                    .bind(channel, MultipassOAuth2Endpoints.revokeToken);
            // Revocation reads no response body, so an empty-body deserializer is used and the
            // call yields Void.
            private final Deserializer<Void> revokeTokenDeserializer = runtime.bodySerDe()
                    .emptyBodyDeserializer();

            @Override
            public TokenResponse token(Map<String, String> tokenRequest) {
                Request request = Request.builder()
                        .body(new FormUrlEncodedRequestBody(tokenRequest))
                        .build();
                return runtime.clients().callBlocking(tokenChannel, request, tokenDeserializer);
            }

            @Override
            public Void revokeToken(BearerToken token) {
                // Sends the token's toString() result as the single form field "token".
                Request request = Request.builder()
                        .body(new FormUrlEncodedRequestBody(ImmutableMap.of(
                                "token", token.toString())))
                        .build();
                return runtime.clients().callBlocking(
                        revokeTokenChannel, request, revokeTokenDeserializer);
            }
        };
    }
}
