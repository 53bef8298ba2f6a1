/*
 * Builds SqlQueryServiceRetryableDriverClient by hand, without generated endpoint code. A private
 * enum defines a single GET endpoint at queries/v2/{queryId}/results. A custom deserializer
 * returns the open Response instead of parsing its body, so the caller reads the bytes and must
 * close the response. An optional stream token is sent as a request header. Error replies are
 * decoded into exceptions and 204 replies are rejected, and in both cases the response is closed
 * before the exception leaves.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.util.Map;
import java.util.Optional;

import com.palantir.conjure.java.dialogue.serde.ErrorDecoder;
import com.palantir.dialogue.ConjureRuntime;
import com.palantir.dialogue.Deserializer;
import com.palantir.dialogue.DialogueServiceFactory;
import com.palantir.dialogue.Endpoint;
import com.palantir.dialogue.EndpointChannel;
import com.palantir.dialogue.EndpointChannelFactory;
import com.palantir.dialogue.HttpMethod;
import com.palantir.dialogue.PathTemplate;
import com.palantir.dialogue.Request;
import com.palantir.dialogue.Response;
import com.palantir.dialogue.UrlBuilder;
import com.palantir.tokens.auth.AuthHeader;

public final class SqlQueryServiceRetryableDriverClientDialogueServiceFactory
        implements DialogueServiceFactory<SqlQueryServiceRetryableDriverClient> {

    @Override
    public SqlQueryServiceRetryableDriverClient create(
            EndpointChannelFactory endpointChannelFactory, ConjureRuntime runtime) {
        return new SqlQueryServiceRetryableDriverClient() {

            private final EndpointChannel getResultsChannel =
                    endpointChannelFactory.endpoint(Endpoints.getResults);

            private final Deserializer<Response> getResultsDeserializer = new ResponseDeserializer();

            @Override
            public Response getResults(
                    AuthHeader authHeader,
                    QueryId queryId,
                    Optional<String> streamToken) {
                Request.Builder request = Request.builder();
                request.putHeaderParams("Authorization", authHeader.toString());
                // The raw query-id string goes straight into the path parameter map, which the
                // endpoint's template uses to fill {queryId}.
                request.putPathParams("queryId", queryId.get());

                if (streamToken.isPresent()) {
                    // The token travels as a header, not a query parameter; when it is absent, no
                    // header is sent.
                    request.putHeaderParams("X-Palantir-Stream-Token", streamToken.get());
                }
                // Blocks until headers arrive; on success the returned Response still holds the
                // unread body.
                return runtime.clients()
                        .callBlocking(getResultsChannel, request.build(), getResultsDeserializer);
            }
        };
    }

    private enum Endpoints implements Endpoint {
        getResults {
            // Renders segments in order, so queryId "q1" gives queries/v2/q1/results.
            private final PathTemplate pathTemplate = PathTemplate.builder()
                    .fixed("queries")
                    .fixed("v2")
                    .variable("queryId")
                    .fixed("results")
                    .build();

            @Override
            public void renderPath(Map<String, String> params, UrlBuilder url) {
                pathTemplate.fill(params, url);
            }

            @Override
            public HttpMethod httpMethod() {
                return HttpMethod.GET;
            }

            @Override
            public String serviceName() {
                // These names identify the endpoint to the Dialogue runtime; the service name
                // given here is not the interface's name.
                return "SqlQueryServiceRetryableClient";
            }

            @Override
            public String endpointName() {
                return "getResults";
            }

            @Override
            public String version() {
                return VERSION;
            }
        };

        /**
         * Read once from the package's Implementation-Version manifest entry; when no version is
         * recorded, "0.0.0" is used.
         */
        private static final String VERSION = Optional.ofNullable(
                        SqlQueryServiceRetryableDriverClient.class
                                .getPackage()
                                .getImplementationVersion())
                .orElse("0.0.0");
    }

    private static final class ResponseDeserializer implements Deserializer<Response> {
        @Override
        public Response deserialize(Response response) {
            // Stays true on every path except a successful return, so the finally block closes the
            // response whenever an exception is thrown.
            boolean closeResponse = true;
            try {
                if (ErrorDecoder.INSTANCE.isError(response)) {
                    throw ErrorDecoder.INSTANCE.decode(response);
                }
                // A 204 has no body, so it cannot stand in for the non-optional Response this call
                // promises.
                if (response.code() == 204) {
                    throw new SafeRuntimeException(
                            "Unable to deserialize non-optional response type from 204");
                }
                // From here on the caller owns the response and must close it.
                closeResponse = false;
                return response;
            } finally {
                if (closeResponse) {
                    response.close();
                }
            }
        }

        @Override
        public Optional<String> accepts() {
            // Declares application/octet-stream as the content type this deserializer accepts.
            return Optional.of("application/octet-stream");
        }

        @Override
        public String toString() {
            return "ResponseDeserializer{}";
        }
    }
}
