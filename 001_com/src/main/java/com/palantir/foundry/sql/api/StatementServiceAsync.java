/*
 * Builds asynchronous clients for SQL statement operations on top of the Dialogue runtime. Each
 * interface method puts the caller's Authorization header and a Session-Authorization header on
 * the request, adds one UUID path parameter, serializes the body, and passes the request to the
 * runtime, which hands back a ListenableFuture. The static factories first turn any Channel into
 * an EndpointChannelFactory. They then build an anonymous implementation whose final fields
 * resolve every serializer, deserializer and endpoint channel once and reuse them for all calls.
 * No mutable state is kept between calls.
 */
package com.palantir.foundry.sql.api;

import com.palantir.dialogue.Channel;
import com.palantir.dialogue.ConjureRuntime;
import com.palantir.dialogue.Deserializer;
import com.palantir.dialogue.Endpoint;
import com.palantir.dialogue.EndpointChannel;
import com.palantir.dialogue.EndpointChannelFactory;
import com.palantir.dialogue.PlainSerDe;
import com.palantir.dialogue.Request;
import com.palantir.dialogue.Serializer;
import com.palantir.dialogue.TypeMarker;
import com.palantir.tokens.auth.AuthHeader;

import java.io.InputStream;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Async client for the service that manages SQL statements that are part of sessions.
 */
public interface StatementServiceAsync {
    /**
     * Cancel a prepared statement.
     */
    ListenableFuture<Void> cancelStatement(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            StatementId statementId,
            CancelStatementRequest request);

    /**
     * Close a prepared statement.
     */
    ListenableFuture<Void> closeStatement(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            StatementId statementId,
            CloseStatementRequest request);

    /**
     * Returns the metadata of a prepared statement.
     */
    ListenableFuture<DescribeStatementResponse> describeStatement(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            StatementId statementId,
            DescribeStatementRequest request);

    /**
     * Execute a prepared statement.
     */
    @Deprecated
    ListenableFuture<ExecuteStatementResponse> executeStatement(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            StatementId statementId,
            ExecuteStatementRequest request);

    /**
     * Prepare a statement in the context of an open session.
     */
    @Deprecated
    ListenableFuture<PrepareStatementResponse> prepareStatement(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            SessionId sessionId,
            PrepareStatementRequest request);

    /**
     * Prepare and execute a statement in the context of an open session.
     */
    ListenableFuture<PrepareAndExecuteStatementResponse> prepareAndExecuteStatement(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            SessionId sessionId,
            PrepareAndExecuteStatementRequest request);

    /**
     * Returns the status of a previously executed or prepared statement.
     */
    ListenableFuture<GetStatusResponse> getStatus(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            StatementId statementId,
            GetStatusRequest request);

    /**
     * Returns the results of a previously executed or prepared statement.
     */
    ListenableFuture<InputStream> getResults(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            StatementId statementId,
            GetResultsRequest request);

    /**
     * Entry point for a plain Channel. Both branches end in the factory overload below, so there
     * is only one implementation to maintain.
     */
    static StatementServiceAsync of(Channel _channel, ConjureRuntime _runtime) {
        // A channel that already hands out per-endpoint channels is used directly, which avoids
        // wrapping it in a second layer of binding.
        if (_channel instanceof EndpointChannelFactory) {
            return of((EndpointChannelFactory) _channel, _runtime);
        }

        // Otherwise the channel is wrapped in a factory that binds it on demand. The inner of(...)
        // asks for each of its eight endpoints exactly once while initializing its fields, not
        // once per request.
        return of(new EndpointChannelFactory() {
            @Override
            public EndpointChannel endpoint(Endpoint endpoint) {
                // Binding pairs the shared channel with one endpoint description. The
                // EndpointChannel it returns is what call(...) later sends requests through.
                return _runtime.clients().bind(_channel, endpoint);
            }
        }, _runtime);
    }

    /**
     * All field initializers below run as soon as this anonymous class is instantiated. A failing
     * serializer lookup or endpoint binding therefore throws from of(...) itself, not on the first
     * request.
     */
    static StatementServiceAsync of(EndpointChannelFactory _endpointChannelFactory, ConjureRuntime _runtime) {
        return new StatementServiceAsync() {
            // Handles the plain text form of header and path values, separately from the body
            // codecs that follow.
            private final PlainSerDe _plainSerDe = _runtime.plainSerDe();
            // The anonymous TypeMarker subclass keeps the generic type argument available at
            // runtime despite erasure. That lets the runtime pick a body serializer for exactly
            // CancelStatementRequest.
            private final Serializer<CancelStatementRequest> cancelStatementSerializer = _runtime.bodySerDe().serializer(new TypeMarker<CancelStatementRequest>() {});
            private final EndpointChannel cancelStatementChannel = _endpointChannelFactory.endpoint(DialogueStatementEndpoints.cancelStatement);
            // Cancel and close return no content, so their deserializers expect an empty body and
            // produce a Void result.
            private final Deserializer<Void> cancelStatementDeserializer = _runtime.bodySerDe().emptyBodyDeserializer();
            private final Serializer<CloseStatementRequest> closeStatementSerializer = _runtime.bodySerDe().serializer(new TypeMarker<CloseStatementRequest>() {});
            private final EndpointChannel closeStatementChannel = _endpointChannelFactory.endpoint(DialogueStatementEndpoints.closeStatement);
            private final Deserializer<Void> closeStatementDeserializer = _runtime.bodySerDe().emptyBodyDeserializer();
            private final Serializer<DescribeStatementRequest> describeStatementSerializer = _runtime.bodySerDe().serializer(new TypeMarker<DescribeStatementRequest>() {});
            private final EndpointChannel describeStatementChannel = _endpointChannelFactory.endpoint(DialogueStatementEndpoints.describeStatement);
            // Endpoints that return data decode the response body into the declared response type
            // with the runtime's body codec.
            private final Deserializer<DescribeStatementResponse> describeStatementDeserializer = _runtime.bodySerDe().deserializer(new TypeMarker<DescribeStatementResponse>() {});
            private final Serializer<ExecuteStatementRequest> executeStatementSerializer = _runtime.bodySerDe().serializer(new TypeMarker<ExecuteStatementRequest>() {});
            private final EndpointChannel executeStatementChannel = _endpointChannelFactory.endpoint(DialogueStatementEndpoints.executeStatement);
            private final Deserializer<ExecuteStatementResponse> executeStatementDeserializer = _runtime.bodySerDe().deserializer(new TypeMarker<ExecuteStatementResponse>() {});
            private final Serializer<PrepareStatementRequest> prepareStatementSerializer = _runtime.bodySerDe().serializer(new TypeMarker<PrepareStatementRequest>() {});
            private final EndpointChannel prepareStatementChannel = _endpointChannelFactory.endpoint(DialogueStatementEndpoints.prepareStatement);
            private final Deserializer<PrepareStatementResponse> prepareStatementDeserializer = _runtime.bodySerDe().deserializer(new TypeMarker<PrepareStatementResponse>() {});
            private final Serializer<PrepareAndExecuteStatementRequest> prepareAndExecuteStatementSerializer = _runtime.bodySerDe().serializer(new TypeMarker<PrepareAndExecuteStatementRequest>() {});
            private final EndpointChannel prepareAndExecuteStatementChannel = _endpointChannelFactory.endpoint(DialogueStatementEndpoints.prepareAndExecuteStatement);
            private final Deserializer<PrepareAndExecuteStatementResponse> prepareAndExecuteStatementDeserializer = _runtime.bodySerDe().deserializer(new TypeMarker<PrepareAndExecuteStatementResponse>() {});
            private final Serializer<GetStatusRequest> getStatusSerializer = _runtime.bodySerDe().serializer(new TypeMarker<GetStatusRequest>() {});
            private final EndpointChannel getStatusChannel = _endpointChannelFactory.endpoint(DialogueStatementEndpoints.getStatus);
            private final Deserializer<GetStatusResponse> getStatusDeserializer = _runtime.bodySerDe().deserializer(new TypeMarker<GetStatusResponse>() {});
            private final Serializer<GetResultsRequest> getResultsSerializer = _runtime.bodySerDe().serializer(new TypeMarker<GetResultsRequest>() {});
            // getResults has a serializer and a channel but no stored deserializer. Its method
            // asks the runtime for a stream deserializer on each call.
            private final EndpointChannel getResultsChannel = _endpointChannelFactory.endpoint(DialogueStatementEndpoints.getResults);

            // Every endpoint method follows the same steps in the same order: new builder, two
            // headers, one path parameter, body, then dispatch. This one targets the cancel
            // endpoint and its future completes with a Void value.
            @Override
            public ListenableFuture<Void> cancelStatement(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    StatementId statementId,
                    CancelStatementRequest request) {
                // A fresh builder per call keeps requests independent, so headers and parameters
                // never carry over from an earlier call.
                Request.Builder _request = Request.builder();
                // The header value is the AuthHeader's string form. A null authHeader throws
                // NullPointerException here, before any network work starts.
                _request.putHeaderParams("Authorization", authHeader.toString());
                // The session token is unwrapped and written through the plain serializer into its
                // own header. Both credentials are sent on every request, and a null token fails
                // here with NullPointerException.
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                // The key has to match the placeholder name in the endpoint's path template. The
                // UUID is written in its standard hyphenated text form of 8-4-4-4-12 hex digits.
                _request.putPathParams("statementId", _plainSerDe.serializeUuid(statementId.get()));
                // The body is serialized on the calling thread. A request that cannot be
                // serialized throws here instead of failing the future.
                _request.body(cancelStatementSerializer.serialize(request));
                // Returns without waiting. Transport failures, server errors and decoding errors
                // all show up only through the returned future.
                return _runtime.clients().call(cancelStatementChannel, _request.build(), cancelStatementDeserializer);
            }

            // Same request shape as cancelStatement, aimed at the close endpoint. It also resolves
            // to an empty Void result.
            @Override
            public ListenableFuture<Void> closeStatement(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    StatementId statementId,
                    CloseStatementRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                _request.putPathParams("statementId", _plainSerDe.serializeUuid(statementId.get()));
                _request.body(closeStatementSerializer.serialize(request));
                return _runtime.clients().call(closeStatementChannel, _request.build(), closeStatementDeserializer);
            }

            // The future resolves to a DescribeStatementResponse decoded from the response body.
            @Override
            public ListenableFuture<DescribeStatementResponse> describeStatement(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    StatementId statementId,
                    DescribeStatementRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                _request.putPathParams("statementId", _plainSerDe.serializeUuid(statementId.get()));
                _request.body(describeStatementSerializer.serialize(request));
                return _runtime.clients().call(describeStatementChannel, _request.build(), describeStatementDeserializer);
            }

            // Runs an already prepared statement identified by statementId, using the same header
            // and path layout as the other statement-keyed methods.
            @Override
            public ListenableFuture<ExecuteStatementResponse> executeStatement(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    StatementId statementId,
                    ExecuteStatementRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                _request.putPathParams("statementId", _plainSerDe.serializeUuid(statementId.get()));
                _request.body(executeStatementSerializer.serialize(request));
                return _runtime.clients().call(executeStatementChannel, _request.build(), executeStatementDeserializer);
            }

            // One of only two methods keyed by a session rather than a statement. The response is
            // decoded into PrepareStatementResponse.
            @Override
            public ListenableFuture<PrepareStatementResponse> prepareStatement(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    SessionId sessionId,
                    PrepareStatementRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                // The path key switches to sessionId here, so it must match the placeholder in
                // this endpoint's template, not statementId.
                _request.putPathParams("sessionId", _plainSerDe.serializeUuid(sessionId.get()));
                _request.body(prepareStatementSerializer.serialize(request));
                return _runtime.clients().call(prepareStatementChannel, _request.build(), prepareStatementDeserializer);
            }

            // Also session-scoped; a single round trip that both prepares and runs the statement.
            @Override
            public ListenableFuture<PrepareAndExecuteStatementResponse> prepareAndExecuteStatement(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    SessionId sessionId,
                    PrepareAndExecuteStatementRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                _request.putPathParams("sessionId", _plainSerDe.serializeUuid(sessionId.get()));
                _request.body(prepareAndExecuteStatementSerializer.serialize(request));
                return _runtime.clients().call(prepareAndExecuteStatementChannel, _request.build(), prepareAndExecuteStatementDeserializer);
            }

            // Decodes a GetStatusResponse for the given statement. A caller that needs to wait for
            // completion calls this repeatedly.
            @Override
            public ListenableFuture<GetStatusResponse> getStatus(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    StatementId statementId,
                    GetStatusRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                _request.putPathParams("statementId", _plainSerDe.serializeUuid(statementId.get()));
                _request.body(getStatusSerializer.serialize(request));
                return _runtime.clients().call(getStatusChannel, _request.build(), getStatusDeserializer);
            }

            // Unlike the other methods, the future yields a raw InputStream rather than a decoded
            // object. The caller reads the stream and is responsible for closing it.
            @Override
            public ListenableFuture<InputStream> getResults(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    StatementId statementId,
                    GetResultsRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                _request.putPathParams("statementId", _plainSerDe.serializeUuid(statementId.get()));
                _request.body(getResultsSerializer.serialize(request));
                // The stream deserializer passes the response body through unread instead of
                // mapping it to a type. It is fetched from the runtime on each call rather than
                // cached in a field.
                return _runtime.clients().call(getResultsChannel, _request.build(), _runtime.bodySerDe().inputStreamDeserializer());
            }

            // Shows only the factory and the runtime. Credentials and ids are per-call parameters
            // that the instance never stores, so they cannot appear in this text.
            @Override
            public String toString() {
                return "StatementServiceAsync{" + "_endpointChannelFactory=" + _endpointChannelFactory + ", runtime=" + _runtime + '}';
            }
        };
    }
}
