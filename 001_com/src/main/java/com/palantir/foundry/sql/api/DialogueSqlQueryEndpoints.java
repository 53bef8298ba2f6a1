/*
 * Each enum constant describes one query call as a Dialogue endpoint, reporting its rendered path,
 * HTTP method, service name, endpoint name and version. execute and describe POST to fixed paths.
 * getStatus, getResults and getResultsChunked GET a path that embeds one query's id, and cancel
 * sends a PUT to such a path. The caller supplies that id as the queryId path parameter, and the
 * constant's template places it between queries and the trailing segment. The constants share no
 * state beyond the static VERSION string.
 */
package com.palantir.foundry.sql.api;

import java.util.Optional;

import com.google.common.collect.ListMultimap;
import com.palantir.dialogue.Endpoint;
import com.palantir.dialogue.HttpMethod;
import com.palantir.dialogue.PathTemplate;
import com.palantir.dialogue.UrlBuilder;

/**
 * Endpoints of SqlQueryService, the first query API; paths and methods as in the @ClientEndpoint
 * annotations of SqlQueryServiceBlocking. {queryId} is filled from the request's path parameters.
 */
enum DialogueSqlQueryEndpoints implements Endpoint {
    execute {
        // Fixed segments only, so execute always renders queries/execute and needs no path
        // parameter.
        private final PathTemplate pathTemplate = PathTemplate.builder()
                .fixed("queries")
                .fixed("execute")
                .build();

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
            return "SqlQueryService";
        }

        @Override
        public String endpointName() {
            return "execute";
        }

        @Override
        public String version() {
            return VERSION;
        }
    },
    getStatus {
        // The variable segment is filled from the queryId entry of the parameter map. With queryId
        // q1, the path becomes queries/q1/status.
        private final PathTemplate pathTemplate = PathTemplate.builder()
                .fixed("queries")
                .variable("queryId")
                .fixed("status")
                .build();

        @Override
        public void renderPath(ListMultimap<String, String> _params, UrlBuilder _url) {
            pathTemplate.fill(_params, _url);
        }

        @Override
        public HttpMethod httpMethod() {
            // GET, as for getResults and getResultsChunked; the three differ only in the last path
            // segment and the endpoint name.
            return HttpMethod.GET;
        }

        @Override
        public String serviceName() {
            return "SqlQueryService";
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
    getResults {
        // With queryId q1 this renders queries/q1/results. getResultsChunked below has the same
        // shape but ends in chunked, giving queries/q1/chunked.
        private final PathTemplate pathTemplate = PathTemplate.builder()
                .fixed("queries")
                .variable("queryId")
                .fixed("results")
                .build();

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
            return "SqlQueryService";
        }

        @Override
        public String endpointName() {
            return "getResults";
        }

        @Override
        public String version() {
            return VERSION;
        }
    },
    getResultsChunked {
        private final PathTemplate pathTemplate = PathTemplate.builder()
                .fixed("queries")
                .variable("queryId")
                .fixed("chunked")
                .build();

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
            return "SqlQueryService";
        }

        @Override
        public String endpointName() {
            return "getResultsChunked";
        }

        @Override
        public String version() {
            return VERSION;
        }
    },
    cancel {
        // Shares the queries/{queryId} prefix with the status and result calls; with queryId q1
        // the path is queries/q1/cancel.
        private final PathTemplate pathTemplate = PathTemplate.builder()
                .fixed("queries")
                .variable("queryId")
                .fixed("cancel")
                .build();

        @Override
        public void renderPath(ListMultimap<String, String> _params, UrlBuilder _url) {
            pathTemplate.fill(_params, _url);
        }

        @Override
        public HttpMethod httpMethod() {
            // The only PUT among these endpoints; every other call here is either a POST or a GET.
            return HttpMethod.PUT;
        }

        @Override
        public String serviceName() {
            return "SqlQueryService";
        }

        @Override
        public String endpointName() {
            return "cancel";
        }

        @Override
        public String version() {
            return VERSION;
        }
    },
    describe {
        // Like execute it has a fixed path, queries/describe, and takes no path parameter.
        private final PathTemplate pathTemplate = PathTemplate.builder()
                .fixed("queries")
                .fixed("describe")
                .build();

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
            return "SqlQueryService";
        }

        @Override
        public String endpointName() {
            return "describe";
        }

        @Override
        public String version() {
            return VERSION;
        }
    };

    /**
     * Manifest Implementation-Version of this package, or 0.0.0 when the attribute is absent. It
     * is set after every constant exists, and is read only later through version().
     */
    private static final String VERSION = Optional.ofNullable(
            DialogueSqlQueryEndpoints.class.getPackage().getImplementationVersion())
            .orElse("0.0.0");
}
