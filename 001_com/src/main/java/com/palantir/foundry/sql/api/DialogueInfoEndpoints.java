/*
 * Describes a single endpoint for the Dialogue HTTP client: a GET on the fixed path info of
 * InfoService. The enum constant supplies the path rendering, HTTP method, service name, endpoint
 * name and version that the client uses when it makes the call.
 */
package com.palantir.foundry.sql.api;

import java.util.Optional;

import com.google.common.collect.ListMultimap;
import com.palantir.dialogue.Endpoint;
import com.palantir.dialogue.HttpMethod;
import com.palantir.dialogue.PathTemplate;
import com.palantir.dialogue.UrlBuilder;

/**
 * The endpoint of InfoService, which tells where the other services live.
 */
enum DialogueInfoEndpoints implements Endpoint {
    getInfo {
        private final PathTemplate pathTemplate = PathTemplate.builder()
                .fixed("info")
                .build();

        @Override
        public void renderPath(ListMultimap<String, String> _params, UrlBuilder _url) {
            // The template holds only the fixed segment info, so it takes no values from _params.
            pathTemplate.fill(_params, _url);
        }

        @Override
        public HttpMethod httpMethod() {
            return HttpMethod.GET;
        }

        @Override
        public String serviceName() {
            return "InfoService";
        }

        @Override
        public String endpointName() {
            return "getInfo";
        }

        @Override
        public String version() {
            return VERSION;
        }
    };

    /**
     * Read once, from the package's Implementation-Version manifest attribute; if that attribute
     * is absent, the version falls back to 0.0.0.
     */
    private static final String VERSION = Optional.ofNullable(
            DialogueInfoEndpoints.class.getPackage().getImplementationVersion())
            .orElse("0.0.0");
}
