package com.palantir.multipass.client.api;

import java.util.Map;

/**
 * A request to the OAuth2 token endpoint, sent as a form-url-encoded body.
 */
public interface TokenRequest {
    /** The form fields of the request, e.g. {@code grant_type} and {@code client_id}. */
    Map<String, String> getFormParameterMap();
}
