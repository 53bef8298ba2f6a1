/*
 * Asynchronous client for three session endpoints: open, get and close. of(EndpointChannelFactory,
 * ConjureRuntime) returns an implementation that creates its serializers, deserializers and bound
 * endpoint channels once, at construction, and reuses them on every call. Each call assembles a
 * Request from headers, path parameter and body, then hands it to the runtime's clients(), which
 * returns a ListenableFuture that completes with the decoded response. of(Channel, ConjureRuntime)
 * first adapts a plain Channel into a factory and then delegates.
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

import com.google.common.util.concurrent.ListenableFuture;

public interface SessionServiceAsync {
    ListenableFuture<OpenSessionResponse> openSession(AuthHeader authHeader, OpenSessionRequest request);

    ListenableFuture<GetSessionResponse> getSession(
            AuthHeader authHeader, SessionAuthToken sessionAuthorization, SessionId sessionId);

    ListenableFuture<Void> closeSession(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            SessionId sessionId,
            CloseSessionRequest request);

    /**
     * The anonymous class's field initializers run in textual order during construction, even
     * though they sit between the methods, so every channel is bound before any method can be
     * called.
     */
    static SessionServiceAsync of(final EndpointChannelFactory _endpointChannelFactory,
            final ConjureRuntime _runtime) {
        return new SessionServiceAsync() {
            private final PlainSerDe _plainSerDe = _runtime.plainSerDe();

            private final Serializer<OpenSessionRequest> openSessionSerializer =
                        _runtime.bodySerDe().serializer(new TypeMarker<OpenSessionRequest>() {});


            private final EndpointChannel openSessionChannel =
                        _endpointChannelFactory.endpoint(DialogueSessionEndpoints.openSession);

            private final Deserializer<OpenSessionResponse> openSessionDeserializer =
                        _runtime.bodySerDe().deserializer(new TypeMarker<OpenSessionResponse>() {});


            @Override
            public ListenableFuture<OpenSessionResponse> openSession(AuthHeader authHeader, OpenSessionRequest request) {
                Request.Builder _request = Request.builder();
                // The Authorization header carries authHeader.toString() as is; openSession sets
                // only this header plus the serialized body, with no session token or path
                // parameter.
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.body(openSessionSerializer.serialize(request));
                return _runtime.clients().call(openSessionChannel, _request.build(), openSessionDeserializer);
            }


            private final EndpointChannel getSessionChannel =
                        _endpointChannelFactory.endpoint(DialogueSessionEndpoints.getSession);

            private final Deserializer<GetSessionResponse> getSessionDeserializer =
                        _runtime.bodySerDe().deserializer(new TypeMarker<GetSessionResponse>() {});


            @Override
            public ListenableFuture<GetSessionResponse> getSession(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    SessionId sessionId) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                // getSession and closeSession send two credentials: the Authorization header and
                // the session token, serialized as plain text into Session-Authorization. The
                // session id travels as a UUID path parameter named sessionId.
                _request.putHeaderParams("Session-Authorization",
                                _plainSerDe.serializeString(sessionAuthorization.get()));
                _request.putPathParams("sessionId", _plainSerDe.serializeUuid(sessionId.get()));
                return _runtime.clients().call(getSessionChannel, _request.build(), getSessionDeserializer);
            }


            private final Serializer<CloseSessionRequest> closeSessionSerializer =
                        _runtime.bodySerDe().serializer(new TypeMarker<CloseSessionRequest>() {});


            private final EndpointChannel closeSessionChannel =
                        _endpointChannelFactory.endpoint(DialogueSessionEndpoints.closeSession);

            // closeSession expects no response body; the empty-body deserializer gives a
            // Future<Void> whose value on success can only be null.
            private final Deserializer<Void> closeSessionDeserializer =
                        _runtime.bodySerDe().emptyBodyDeserializer();


            @Override
            public ListenableFuture<Void> closeSession(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    SessionId sessionId,
                    CloseSessionRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.putHeaderParams("Session-Authorization",
                                _plainSerDe.serializeString(sessionAuthorization.get()));
                _request.putPathParams("sessionId", _plainSerDe.serializeUuid(sessionId.get()));
                _request.body(closeSessionSerializer.serialize(request));
                return _runtime.clients().call(closeSessionChannel, _request.build(), closeSessionDeserializer);
            }

            @Override
            public String toString() {
                return "SessionServiceAsync{"
                        + "_endpointChannelFactory=" + _endpointChannelFactory
                        + ", runtime=" + _runtime
                        + '}';
            }
        };
    }

    static SessionServiceAsync of(final Channel _channel, final ConjureRuntime _runtime) {
        // A channel that already implements EndpointChannelFactory is used directly. Otherwise
        // each endpoint is bound to the channel through clients().bind when the implementation's
        // field initializers ask for it.
        if (_channel instanceof EndpointChannelFactory) {
            return of((EndpointChannelFactory) _channel, _runtime);
        }

        return of(new EndpointChannelFactory() {
            @Override
            public EndpointChannel endpoint(Endpoint endpoint) {
                return _runtime.clients().bind(_channel, endpoint);
            }
        }, _runtime);
    }
}
