/*
 * Describes the two OAuth2 calls as Dialogue endpoints, each a POST on a fixed path with no path
 * parameters: token at oauth2/token and revokeToken at oauth2/revoke_token. Each constant keeps
 * its own path template and reports the same service name and a version read from the package.
 */
package com.palantir.foundry.sql.driver.auth.oauth.multipass;

import java.util.Optional;

import com.google.common.collect.ListMultimap;
import com.palantir.dialogue.Endpoint;
import com.palantir.dialogue.HttpMethod;
import com.palantir.dialogue.PathTemplate;
import com.palantir.dialogue.UrlBuilder;

/**
 * The OAuth2 endpoints of MultipassOAuth2Service, relative to the multipass API endpoint.
 */
enum MultipassOAuth2Endpoints implements Endpoint {
    token {
        private final PathTemplate pathTemplate =
                PathTemplate.builder().fixed("oauth2").fixed("token").build();

        @Override
        public void renderPath(ListMultimap<String, String> _params, UrlBuilder _url) {
            // The template has only fixed segments, so the parameters add nothing and the URL just
            // gains oauth2 and token.
            pathTemplate.fill(_params, _url);
        }

        @Override
        public HttpMethod httpMethod() {
            return HttpMethod.POST;
        }

        @Override
        public String serviceName() {
            return "MultipassOAuth2Service";
        }

        @Override
        public String endpointName() {
            return "token";
        }

        @Override
        public String version() {
            return VERSION;
        }
    },
    revokeToken {
        private final PathTemplate pathTemplate =
                PathTemplate.builder().fixed("oauth2").fixed("revoke_token").build();

        @Override
        public void renderPath(ListMultimap<String, String> _params, UrlBuilder _url) {
            pathTemplate.fill(_params, _url);
        }

        @Override
        public HttpMethod httpMethod() {
            return HttpMethod.POST;
        }

        @Override
        public String serviceName() {
            return "MultipassOAuth2Service";
        }

        @Override
        public String endpointName() {
            return "revokeToken";
        }

        @Override
        public String version() {
            return VERSION;
        }
    };

    /**
     * Read from the package manifest's implementation version, falling back to 0.0.0 when the
     * package has none. Initialized after the enum constants, but version() reads it only when
     * called.
     */
    private static final String VERSION = Optional.ofNullable(
                    MultipassOAuth2Endpoints.class.getPackage().getImplementationVersion())
            .orElse("0.0.0");
}
