/*
 * Declares a GET endpoint at oauth2/check_token that takes an Authorization header and returns a
 * CheckTokenResponse. The static factory returns a Dialogue-backed blocking client. That client
 * binds its endpoint channel and response deserializer once, when it is created, and reuses them
 * on every call.
 */
package com.palantir.multipass.api;

import com.palantir.dialogue.Channel;
import com.palantir.dialogue.ConjureRuntime;
import com.palantir.dialogue.Deserializer;
import com.palantir.dialogue.EndpointChannel;
import com.palantir.dialogue.Request;
import com.palantir.dialogue.TypeMarker;
import com.palantir.multipass.api.response.CheckTokenResponse;
import com.palantir.tokens.auth.AuthHeader;

import javax.validation.constraints.NotNull;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("/")
public interface CheckTokenService {
    
    @Path("oauth2/check_token")
    @GET
    @Produces("application/json")
    CheckTokenResponse checkToken(@HeaderParam("Authorization") @NotNull AuthHeader authHeader);
    
    /** A client of the multipass API endpoint; a non-2xx reply throws RemoteException. */
    static CheckTokenService of(Channel channel, ConjureRuntime runtime) {
        return new CheckTokenService() {
            // Binding is done once per client instance, so each call only builds a request and
            // sends it.
            private final EndpointChannel checkTokenChannel =
                    runtime.clients().bind(channel, CheckTokenEndpoints.checkToken);
            private final Deserializer<CheckTokenResponse> checkTokenDeserializer =
                    runtime.bodySerDe().deserializer(new TypeMarker<CheckTokenResponse>() {});

            @Override
            public CheckTokenResponse checkToken(AuthHeader authHeader) {
                // The header value is authHeader.toString(), and the request carries no body or
                // other parameters.
                Request request = Request.builder()
                        .putHeaderParams("Authorization", authHeader.toString())
                        .build();
                // Blocks the calling thread until the reply arrives, then decodes the body with
                // the deserializer prepared above.
                return runtime.clients().callBlocking(checkTokenChannel, request, checkTokenDeserializer);
            }
        };
    }
}
