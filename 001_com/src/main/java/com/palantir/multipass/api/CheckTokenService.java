package com.palantir.multipass.api;

import com.palantir.multipass.api.response.CheckTokenResponse;
import com.palantir.tokens.auth.AuthHeader;

import javax.validation.constraints.NotNull;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("/")
public interface CheckTokenService {
    
    /**
     * Resolves to GET /oauth2/check_token. The token is passed only in the required Authorization
     * header.
     */
    @Path("oauth2/check_token")
    @GET
    @Produces("application/json")
    CheckTokenResponse checkToken(@HeaderParam("Authorization") @NotNull AuthHeader authHeader);
    
}
