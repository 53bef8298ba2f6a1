/*
 * Builds blocking clients for SQL statement operations on top of the Dialogue runtime. Each method
 * builds the request the same way as the asynchronous client: Authorization and
 * Session-Authorization headers, one UUID path parameter, and a serialized body. The request then
 * goes through callBlocking, so the calling thread waits for the response. The static factories
 * turn any Channel into an EndpointChannelFactory, and construction resolves every serializer,
 * deserializer and endpoint channel once into final fields that all calls share.
 */
package com.palantir.foundry.sql.api;

import com.google.errorprone.annotations.MustBeClosed;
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

/**
 * Blocking client for the service that manages SQL statements that are part of sessions.
 */
public interface StatementServiceBlocking {
    /**
     * Cancel a prepared statement.
     */
    void cancelStatement(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            StatementId statementId,
            CancelStatementRequest request);

    /**
     * Close a prepared statement.
     */
    void closeStatement(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            StatementId statementId,
            CloseStatementRequest request);

    /**
     * Returns the metadata of a prepared statement.
     */
    DescribeStatementResponse describeStatement(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            StatementId statementId,
            DescribeStatementRequest request);

    /**
     * Execute a prepared statement.
     */
    @Deprecated
    ExecuteStatementResponse executeStatement(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            StatementId statementId,
            ExecuteStatementRequest request);

    /**
     * Prepare a statement in the context of an open session.
     */
    @Deprecated
    PrepareStatementResponse prepareStatement(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            SessionId sessionId,
            PrepareStatementRequest request);

    /**
     * Prepare and execute a statement in the context of an open session.
     */
    PrepareAndExecuteStatementResponse prepareAndExecuteStatement(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            SessionId sessionId,
            PrepareAndExecuteStatementRequest request);

    /**
     * Returns the status of a previously executed or prepared statement.
     */
    GetStatusResponse getStatus(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            StatementId statementId,
            GetStatusRequest request);

    /**
     * Returns the results of a previously executed or prepared statement.
     */
    @MustBeClosed
    InputStream getResults(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            StatementId statementId,
            GetResultsRequest request);

    /**
     * Entry point for a plain Channel. It normalizes the channel into a factory so that a single
     * implementation serves both overloads.
     */
    static StatementServiceBlocking of(Channel _channel, ConjureRuntime _runtime) {
        // Channels that can already produce per-endpoint channels are passed straight through,
        // with no extra binding wrapper.
        if (_channel instanceof EndpointChannelFactory) {
            return of((EndpointChannelFactory) _channel, _runtime);
        }

        // For any other channel, an anonymous factory binds the channel to each endpoint on
        // request. The inner of(...) invokes it once for each of its eight endpoint fields.
        return of(new EndpointChannelFactory() {
            @Override
            public EndpointChannel endpoint(Endpoint endpoint) {
                // The runtime joins the shared channel with one endpoint description. Every
                // blocking call for that endpoint goes through the resulting EndpointChannel.
                return _runtime.clients().bind(_channel, endpoint);
            }
        }, _runtime);
    }

    /**
     * Field initializers run when this anonymous client is created. Lookup or binding failures
     * therefore surface from of(...) rather than from the first call.
     */
    static StatementServiceBlocking of(EndpointChannelFactory _endpointChannelFactory, ConjureRuntime _runtime) {
        return new StatementServiceBlocking() {
            // Converts header values and UUID path values to text, separately from the body
            // codecs.
            private final PlainSerDe _plainSerDe = _runtime.plainSerDe();
            // The empty anonymous TypeMarker subclass captures the generic type at runtime. That
            // lets the runtime select a serializer for exactly this request type.
            private final Serializer<CancelStatementRequest> cancelStatementSerializer = _runtime.bodySerDe().serializer(new TypeMarker<CancelStatementRequest>() {});
            private final EndpointChannel cancelStatementChannel = _endpointChannelFactory.endpoint(DialogueStatementEndpoints.cancelStatement);
            // Cancel and close expect a response with no body, and their results are discarded by
            // the void methods.
            private final Deserializer<Void> cancelStatementDeserializer = _runtime.bodySerDe().emptyBodyDeserializer();
            private final Serializer<CloseStatementRequest> closeStatementSerializer = _runtime.bodySerDe().serializer(new TypeMarker<CloseStatementRequest>() {});
            private final EndpointChannel closeStatementChannel = _endpointChannelFactory.endpoint(DialogueStatementEndpoints.closeStatement);
            private final Deserializer<Void> closeStatementDeserializer = _runtime.bodySerDe().emptyBodyDeserializer();
            private final Serializer<DescribeStatementRequest> describeStatementSerializer = _runtime.bodySerDe().serializer(new TypeMarker<DescribeStatementRequest>() {});
            private final EndpointChannel describeStatementChannel = _endpointChannelFactory.endpoint(DialogueStatementEndpoints.describeStatement);
            // Typed deserializers map the response body to the declared response class for the
            // methods that return a value.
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
            // getResults stores no deserializer. A stream deserializer is requested from the
            // runtime on each call instead.
            private final EndpointChannel getResultsChannel = _endpointChannelFactory.endpoint(DialogueStatementEndpoints.getResults);

            // Every method runs the same steps in order: new builder, Authorization header,
            // Session-Authorization header, one path parameter, body, then a blocking dispatch.
            @Override
            public void cancelStatement(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    StatementId statementId,
                    CancelStatementRequest request) {
                // A new builder for each call keeps request state from being shared across calls
                // or threads.
                Request.Builder _request = Request.builder();
                // The header carries the AuthHeader's string form. A null authHeader throws
                // NullPointerException here, before any request is sent.
                _request.putHeaderParams("Authorization", authHeader.toString());
                // The unwrapped session token travels in its own header next to Authorization. A
                // null token throws NullPointerException before dispatch.
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                // The key has to match the endpoint's path placeholder. The UUID is rendered in
                // its standard 8-4-4-4-12 hyphenated hex form.
                _request.putPathParams("statementId", _plainSerDe.serializeUuid(statementId.get()));
                // Serialization runs on the calling thread before dispatch, so an unserializable
                // body throws from this method.
                _request.body(cancelStatementSerializer.serialize(request));
                // The decoded Void is ignored, but callBlocking still waits for the response and
                // reports a failed call by throwing instead of returning.
                _runtime.clients().callBlocking(cancelStatementChannel, _request.build(), cancelStatementDeserializer);
            }

            // Same layout as cancelStatement, aimed at the close endpoint; it returns nothing and
            // blocks until the server answers.
            @Override
            public void closeStatement(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    StatementId statementId,
                    CloseStatementRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                _request.putPathParams("statementId", _plainSerDe.serializeUuid(statementId.get()));
                _request.body(closeStatementSerializer.serialize(request));
                _runtime.clients().callBlocking(closeStatementChannel, _request.build(), closeStatementDeserializer);
            }

            // Returns the decoded DescribeStatementResponse once the call completes, or throws if
            // the call fails.
            @Override
            public DescribeStatementResponse describeStatement(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    StatementId statementId,
                    DescribeStatementRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                _request.putPathParams("statementId", _plainSerDe.serializeUuid(statementId.get()));
                _request.body(describeStatementSerializer.serialize(request));
                return _runtime.clients().callBlocking(describeStatementChannel, _request.build(), describeStatementDeserializer);
            }

            // Executes an already prepared statement by statementId and returns the decoded
            // ExecuteStatementResponse.
            @Override
            public ExecuteStatementResponse executeStatement(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    StatementId statementId,
                    ExecuteStatementRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                _request.putPathParams("statementId", _plainSerDe.serializeUuid(statementId.get()));
                _request.body(executeStatementSerializer.serialize(request));
                return _runtime.clients().callBlocking(executeStatementChannel, _request.build(), executeStatementDeserializer);
            }

            // This is one of only two methods keyed by a session rather than a statement. It
            // blocks until the PrepareStatementResponse arrives.
            @Override
            public PrepareStatementResponse prepareStatement(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    SessionId sessionId,
                    PrepareStatementRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                // The path key here is sessionId, which must match this endpoint's template
                // placeholder.
                _request.putPathParams("sessionId", _plainSerDe.serializeUuid(sessionId.get()));
                _request.body(prepareStatementSerializer.serialize(request));
                return _runtime.clients().callBlocking(prepareStatementChannel, _request.build(), prepareStatementDeserializer);
            }

            // Also session-scoped: one blocking round trip that prepares the statement and then
            // runs it.
            @Override
            public PrepareAndExecuteStatementResponse prepareAndExecuteStatement(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    SessionId sessionId,
                    PrepareAndExecuteStatementRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                _request.putPathParams("sessionId", _plainSerDe.serializeUuid(sessionId.get()));
                _request.body(prepareAndExecuteStatementSerializer.serialize(request));
                return _runtime.clients().callBlocking(prepareAndExecuteStatementChannel, _request.build(), prepareAndExecuteStatementDeserializer);
            }

            // Returns a single decoded status snapshot. Any waiting for a statement to finish is
            // left to repeated calls by the caller.
            @Override
            public GetStatusResponse getStatus(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    StatementId statementId,
                    GetStatusRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                _request.putPathParams("statementId", _plainSerDe.serializeUuid(statementId.get()));
                _request.body(getStatusSerializer.serialize(request));
                return _runtime.clients().callBlocking(getStatusChannel, _request.build(), getStatusDeserializer);
            }

            // The returned stream is open on return, and the interface marks it MustBeClosed.
            // Callers should read it inside try-with-resources or close it themselves.
            @Override
            public InputStream getResults(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    StatementId statementId,
                    GetResultsRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putHeaderParams("Session-Authorization", _plainSerDe.serializeString(sessionAuthorization.get()));
                _request.putPathParams("statementId", _plainSerDe.serializeUuid(statementId.get()));
                _request.body(getResultsSerializer.serialize(request));
                // The stream deserializer returns the response body without decoding it into a
                // type.
                return _runtime.clients().callBlocking(getResultsChannel, _request.build(), _runtime.bodySerDe().inputStreamDeserializer());
            }

            // Shows only the factory and the runtime. Per-call credentials and ids are never held
            // by the instance, so they cannot leak through this string.
            @Override
            public String toString() {
                return "StatementServiceBlocking{" + "_endpointChannelFactory=" + _endpointChannelFactory + ", runtime=" + _runtime + '}';
            }
        };
    }
}
