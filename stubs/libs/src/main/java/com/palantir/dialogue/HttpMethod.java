// Stand-in for the dialogue library (com.palantir.dialogue): HTTP methods.
package com.palantir.dialogue;

public enum HttpMethod {
    DELETE,
    GET,
    HEAD,
    OPTIONS,
    PATCH,
    POST,
    PUT
}
