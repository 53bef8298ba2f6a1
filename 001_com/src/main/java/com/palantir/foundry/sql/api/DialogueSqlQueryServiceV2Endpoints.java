/*
 * Describes three endpoints of the service named SqlQueryServiceV2 for the Dialogue client. Each
 * enum constant supplies its HTTP method, its fixed path under v2/queries, its endpoint name and
 * the shared VERSION string. A client renders a request URL by letting the constant's PathTemplate
 * fill the UrlBuilder. Of the three, execute and getStream also report a server-request-context
 * tag.
 */
package com.palantir.foundry.sql.api;

import java.util.Optional;
import java.util.Set;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.palantir.dialogue.Endpoint;
import com.palantir.dialogue.HttpMethod;
import com.palantir.dialogue.PathTemplate;
import com.palantir.dialogue.UrlBuilder;

enum DialogueSqlQueryServiceV2Endpoints implements Endpoint {
    execute {
        // The template has no parameter segments, so the path is v2/queries/execute whatever
        // params are passed to renderPath.
        private final PathTemplate pathTemplate = PathTemplate.builder()
                .fixed("v2")
                .fixed("queries")
                .fixed("execute")
                .build();
        // Built once per constant and returned as-is by tags(); because it is an ImmutableSet,
        // callers cannot change it.
        private final ImmutableSet<String> tags = ImmutableSet.of("server-request-context");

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
            return "SqlQueryServiceV2";
        }

        @Override
        public String endpointName() {
            return "execute";
        }

        @Override
        public String version() {
            return VERSION;
        }

        @Override
        public Set<String> tags() {
            return tags;
        }
    },
    /**
     * Unlike the other two constants, this one does not override tags(), so it keeps the Endpoint
     * interface's default.
     */
    getStatus {
        private final PathTemplate pathTemplate = PathTemplate.builder()
                .fixed("v2")
                .fixed("queries")
                .fixed("status")
                .build();

        @Override
        public void renderPath(ListMultimap<String, String> _params, UrlBuilder _url) {
            pathTemplate.fill(_params, _url);
        }

        @Override
        public HttpMethod httpMethod() {
            // This constant uses GET, while execute and getStream use POST.
            return HttpMethod.GET;
        }

        @Override
        public String serviceName() {
            return "SqlQueryServiceV2";
        }

        @Override
        public String endpointName() {
            return "getStatus";
        }

        @Override
        public String version() {
            return VERSION;
        }
    },
    getStream {
        private final PathTemplate pathTemplate = PathTemplate.builder()
                .fixed("v2")
                .fixed("queries")
                .fixed("stream")
                .build();
        private final ImmutableSet<String> tags = ImmutableSet.of("server-request-context");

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
            return "SqlQueryServiceV2";
        }

        @Override
        public String endpointName() {
            return "getStream";
        }

        @Override
        public String version() {
            return VERSION;
        }

        @Override
        public Set<String> tags() {
            return tags;
        }
    };

    /**
     * Read once, when the class is initialised, from the Implementation-Version manifest attribute
     * of this package, with 0.0.0 as the fallback when the attribute is absent; the constant
     * bodies read it only inside methods, after initialisation has finished.
     */
    private static final String VERSION = Optional.ofNullable(
            DialogueSqlQueryServiceV2Endpoints.class.getPackage().getImplementationVersion())
            .orElse("0.0.0");
}
