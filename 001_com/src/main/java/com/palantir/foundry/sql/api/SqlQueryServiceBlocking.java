/*
 * Provides a blocking Dialogue client for the same SQL query API, in which each call waits for the
 * response and returns the decoded value directly. of(EndpointChannelFactory, ConjureRuntime)
 * binds one channel per endpoint and builds body serializers and deserializers once, when the
 * instance is created. Each method then builds a Request with the Authorization header, a query-id
 * path parameter or a serialized body, and calls callBlocking. of(Channel, ...) wraps a plain
 * Channel so each endpoint is bound through the runtime, and Factory exposes the client to
 * Dialogue's service loading.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Unsafe;

import java.io.InputStream;
import java.util.Optional;

import com.google.errorprone.annotations.MustBeClosed;
import com.palantir.conjure.java.lib.internal.ClientEndpoint;
import com.palantir.dialogue.Channel;
import com.palantir.dialogue.ConjureRuntime;
import com.palantir.dialogue.Deserializer;
import com.palantir.dialogue.DialogueService;
import com.palantir.dialogue.DialogueServiceFactory;
import com.palantir.dialogue.Endpoint;
import com.palantir.dialogue.EndpointChannel;
import com.palantir.dialogue.EndpointChannelFactory;
import com.palantir.dialogue.PlainSerDe;
import com.palantir.dialogue.Request;
import com.palantir.dialogue.Serializer;
import com.palantir.dialogue.TypeMarker;
import com.palantir.tokens.auth.AuthHeader;

/**
 * The annotation points Dialogue at Factory, which is how the runtime knows to build this
 * interface.
 */
@DialogueService(SqlQueryServiceBlocking.Factory.class)
public interface SqlQueryServiceBlocking {
    @ClientEndpoint(method = "POST", path = "/queries/execute")
    SqlExecuteResponse execute(
            AuthHeader authHeader,
            SqlExecuteRequest request);

    @ClientEndpoint(method = "GET", path = "/queries/{queryId}/status")
    SqlGetStatusResponse getStatus(
            AuthHeader authHeader,
            QueryId queryId);

    @MustBeClosed
    @ClientEndpoint(method = "GET", path = "/queries/{queryId}/results")
    InputStream getResults(
            AuthHeader authHeader,
            QueryId queryId);

    /**
     * Omitting chunkToken means the request has no chunkToken query parameter; the token itself is
     * marked unsafe so logsafe keeps it out of safe logs.
     */
    @ClientEndpoint(method = "GET", path = "/queries/{queryId}/chunked")
    SqlGetResultsChunkedResponse getResultsChunked(
            AuthHeader authHeader,
            QueryId queryId,
            @Unsafe Optional<String> chunkToken);

    /**
     * Returns nothing; the call just blocks until the server answers and throws if the answer is
     * an error.
     */
    @ClientEndpoint(method = "PUT", path = "/queries/{queryId}/cancel")
    void cancel(
            AuthHeader authHeader,
            QueryId queryId);

    @ClientEndpoint(method = "POST", path = "/queries/describe")
    SqlDescribeResponse describe(
            AuthHeader authHeader,
            SqlDescribeRequest request);

    static SqlQueryServiceBlocking of(
            EndpointChannelFactory _endpointChannelFactory, ConjureRuntime _runtime) {
        return new SqlQueryServiceBlocking() {

            // Used to turn query ids and chunk tokens into plain strings for path and query
            // parameters.
            private final PlainSerDe _plainSerDe = _runtime.plainSerDe();

            // Built once per client so repeated calls skip type resolution; each paired channel is
            // already bound to its endpoint.
            private final Serializer<SqlExecuteRequest> executeSerializer =
                    _runtime.bodySerDe().serializer(new TypeMarker<SqlExecuteRequest>() {});

            private final EndpointChannel executeChannel =
                    _endpointChannelFactory.endpoint(DialogueSqlQueryEndpoints.execute);

            private final Deserializer<SqlExecuteResponse> executeDeserializer =
                    _runtime.bodySerDe().deserializer(new TypeMarker<SqlExecuteResponse>() {});

            private final EndpointChannel getStatusChannel =
                    _endpointChannelFactory.endpoint(DialogueSqlQueryEndpoints.getStatus);

            private final Deserializer<SqlGetStatusResponse> getStatusDeserializer =
                    _runtime.bodySerDe().deserializer(new TypeMarker<SqlGetStatusResponse>() {});

            // No deserializer is stored for getResults, because each call fetches the input-stream
            // deserializer from the runtime.
            private final EndpointChannel getResultsChannel =
                    _endpointChannelFactory.endpoint(DialogueSqlQueryEndpoints.getResults);

            private final EndpointChannel getResultsChunkedChannel =
                    _endpointChannelFactory.endpoint(DialogueSqlQueryEndpoints.getResultsChunked);

            private final Deserializer<SqlGetResultsChunkedResponse>getResultsChunkedDeserializer =
                    _runtime.bodySerDe().deserializer(new TypeMarker<SqlGetResultsChunkedResponse>() {});

            private final EndpointChannel cancelChannel =
                    _endpointChannelFactory.endpoint(DialogueSqlQueryEndpoints.cancel);

            // cancel has no response body to decode, so an empty-body deserializer is enough.
            private final Deserializer<Void> cancelDeserializer =
                    _runtime.bodySerDe().emptyBodyDeserializer();

            private final Serializer<SqlDescribeRequest> describeSerializer =
                    _runtime.bodySerDe().serializer(new TypeMarker<SqlDescribeRequest>() {});

            private final EndpointChannel describeChannel =
                    _endpointChannelFactory.endpoint(DialogueSqlQueryEndpoints.describe);

            private final Deserializer<SqlDescribeResponse> describeDeserializer =
                    _runtime.bodySerDe().deserializer(new TypeMarker<SqlDescribeResponse>() {});

            @Override
            public SqlExecuteResponse execute(
                AuthHeader authHeader,
                    SqlExecuteRequest request) {
                Request.Builder _request = Request.builder();
                // The Authorization header holds authHeader's string form; every method sets it
                // the same way.
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.body(executeSerializer.serialize(request));

                // callBlocking holds the calling thread until the reply is deserialized, so this
                // must not run where blocking is not allowed.
                return _runtime
                        .clients()
                        .callBlocking(executeChannel, _request.build(), executeDeserializer);
            }

            @Override
            public SqlGetStatusResponse getStatus(
                    AuthHeader authHeader,
                    QueryId queryId) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                // The query id's underlying value becomes the {queryId} segment, for example
                // /queries/{queryId}/status.
                _request.putPathParams("queryId", _plainSerDe.serializeString(queryId.get()));

                return _runtime
                        .clients()
                        .callBlocking(getStatusChannel, _request.build(), getStatusDeserializer);
            }

            @Override
            public InputStream getResults(
                    AuthHeader authHeader,
                    QueryId queryId) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putPathParams("queryId", _plainSerDe.serializeString(queryId.get()));

                // The input-stream deserializer hands back the body without buffering or parsing
                // it; closing it is the caller's duty, as @MustBeClosed states.
                return _runtime
                        .clients()
                        .callBlocking(getResultsChannel, _request.build(),   _runtime.bodySerDe().inputStreamDeserializer());
            }

            @Override
            public SqlGetResultsChunkedResponse getResultsChunked(
                    AuthHeader authHeader,
                    QueryId queryId,
                    Optional<String> chunkToken) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putPathParams("queryId", _plainSerDe.serializeString(queryId.get()));
                // A token is added as a query parameter only when present, so the first request
                // for a query can pass Optional.empty().
                if (chunkToken.isPresent()) {
                    _request.putQueryParams(
                        "chunkToken", _plainSerDe.serializeString(chunkToken.get()));
                }

                return _runtime
                        .clients()
                        .callBlocking(getResultsChunkedChannel, _request.build(), getResultsChunkedDeserializer);
            }

            @Override
            public void cancel(
                    AuthHeader authHeader,
                    QueryId queryId) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putPathParams("queryId", _plainSerDe.serializeString(queryId.get()));

                // The result of callBlocking is discarded; its only effect is to wait and to throw
                // on an error reply.
                _runtime.clients().callBlocking(cancelChannel, _request.build(), cancelDeserializer);
            }

            @Override
            public SqlDescribeResponse describe(
                    AuthHeader authHeader,
                    SqlDescribeRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.body(describeSerializer.serialize(request));

                return _runtime
                        .clients()
                        .callBlocking(describeChannel, _request.build(), describeDeserializer);
            }

            @Override
            public java.lang.String toString() {
                // Prints only the factory and runtime, not tokens or request data.
                return "SqlQueryServiceBlocking{_endpointChannelFactory=" + _endpointChannelFactory + ", runtime=" + _runtime + '}';
            }
        };
    }

    static SqlQueryServiceBlocking of(Channel _channel, ConjureRuntime _runtime) {
        // A channel that is already an EndpointChannelFactory is used as is, so its own endpoint
        // binding applies; a plain channel is wrapped instead.
        if (_channel instanceof EndpointChannelFactory) {
            return of((EndpointChannelFactory) _channel, _runtime);
        }
        return of(
                new EndpointChannelFactory() {
                    @Override
                    public EndpointChannel endpoint(Endpoint endpoint) {
                        // Called once for each endpoint while the client's channel fields are
                        // initialized.
                        return _runtime.clients().bind(_channel, endpoint);
                    }
                },
                _runtime);
    }

    final class Factory implements DialogueServiceFactory<SqlQueryServiceBlocking> {
        @Override
        public SqlQueryServiceBlocking create(
                EndpointChannelFactory endpointChannelFactory, ConjureRuntime runtime) {
            return of(endpointChannelFactory, runtime);
        }
    }
}
