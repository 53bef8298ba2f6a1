/*
 * Describes, for the Dialogue client, the single call of CheckTokenService: a GET to the fixed
 * path oauth2/check_token with no path parameters.
 */
package com.palantir.multipass.api;

import java.util.Optional;

import com.google.common.collect.ListMultimap;
import com.palantir.dialogue.Endpoint;
import com.palantir.dialogue.HttpMethod;
import com.palantir.dialogue.PathTemplate;
import com.palantir.dialogue.UrlBuilder;

/**
 * The endpoint of CheckTokenService, relative to the multipass API endpoint.
 */
enum CheckTokenEndpoints implements Endpoint {
    checkToken {
        // Two fixed segments and no placeholders; the same template serves every call.
        private final PathTemplate pathTemplate =
                PathTemplate.builder().fixed("oauth2").fixed("check_token").build();

        @Override
        public void renderPath(ListMultimap<String, String> _params, UrlBuilder _url) {
            pathTemplate.fill(_params, _url);
        }

        @Override
        public HttpMethod httpMethod() {
            return HttpMethod.GET;
        }

        @Override
        public String serviceName() {
            return "CheckTokenService";
        }

        @Override
        public String endpointName() {
            return "checkToken";
        }

        @Override
        public String version() {
            return VERSION;
        }
    };

    /**
     * Implementation-Version from the jar manifest, or "0.0.0" when the package has none;
     * version() reads it at call time, after class setup, though the constant is created earlier.
     */
    private static final String VERSION = Optional.ofNullable(
                    CheckTokenEndpoints.class.getPackage().getImplementationVersion())
            .orElse("0.0.0");
}
