/*
 * Blocking client for three session endpoints: open, get and close. of(EndpointChannelFactory,
 * ConjureRuntime) returns an implementation that prepares its serializers, deserializers and bound
 * endpoint channels once, when it is constructed. Each method assembles a Request with the needed
 * headers, path parameter and body and passes it to the runtime's clients().callBlocking, which
 * returns the decoded result to the caller. of(Channel, ConjureRuntime) turns a plain Channel into
 * a factory before delegating.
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

public interface SessionServiceBlocking {
    OpenSessionResponse openSession(AuthHeader authHeader, OpenSessionRequest request);

    GetSessionResponse getSession(
            AuthHeader authHeader, SessionAuthToken sessionAuthorization, SessionId sessionId);

    void closeSession(
            AuthHeader authHeader,
            SessionAuthToken sessionAuthorization,
            SessionId sessionId,
            CloseSessionRequest request);

    /**
     * The field initializers placed between methods run in order at construction, so the three
     * endpoint channels are bound once and shared by all calls on this instance.
     */
    static SessionServiceBlocking of(final EndpointChannelFactory _endpointChannelFactory,
            final ConjureRuntime _runtime) {
        return new SessionServiceBlocking() {
            private final PlainSerDe _plainSerDe = _runtime.plainSerDe();

            private final Serializer<OpenSessionRequest> openSessionSerializer =
                        _runtime.bodySerDe().serializer(new TypeMarker<OpenSessionRequest>() {});


            private final EndpointChannel openSessionChannel =
                        _endpointChannelFactory.endpoint(DialogueSessionEndpoints.openSession);

            private final Deserializer<OpenSessionResponse> openSessionDeserializer =
                        _runtime.bodySerDe().deserializer(new TypeMarker<OpenSessionResponse>() {});


            @Override
            public OpenSessionResponse openSession(AuthHeader authHeader, OpenSessionRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.body(openSessionSerializer.serialize(request));
                // callBlocking waits on the calling thread and returns the decoded body itself
                // rather than a future.
                return _runtime.clients().callBlocking(openSessionChannel, _request.build(), openSessionDeserializer);
            }


            private final EndpointChannel getSessionChannel =
                        _endpointChannelFactory.endpoint(DialogueSessionEndpoints.getSession);

            private final Deserializer<GetSessionResponse> getSessionDeserializer =
                        _runtime.bodySerDe().deserializer(new TypeMarker<GetSessionResponse>() {});


            @Override
            public GetSessionResponse getSession(
                    AuthHeader authHeader,
                    SessionAuthToken sessionAuthorization,
                    SessionId sessionId) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                // Besides Authorization, session calls send the session token as plain text in
                // Session-Authorization and the session id as a UUID path parameter named
                // sessionId.
                _request.putHeaderParams("Session-Authorization",
                                _plainSerDe.serializeString(sessionAuthorization.get()));
                _request.putPathParams("sessionId", _plainSerDe.serializeUuid(sessionId.get()));
                return _runtime.clients().callBlocking(getSessionChannel, _request.build(), getSessionDeserializer);
            }


            private final Serializer<CloseSessionRequest> closeSessionSerializer =
                        _runtime.bodySerDe().serializer(new TypeMarker<CloseSessionRequest>() {});


            private final EndpointChannel closeSessionChannel =
                        _endpointChannelFactory.endpoint(DialogueSessionEndpoints.closeSession);

            // The response has no body, so this deserializer yields Void, and closeSession
            // discards it.
            private final Deserializer<Void> closeSessionDeserializer =
                        _runtime.bodySerDe().emptyBodyDeserializer();


            @Override
            public void closeSession(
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
                // The call still waits for the server's reply even though its result is dropped.
                _runtime.clients().callBlocking(closeSessionChannel, _request.build(), closeSessionDeserializer);
            }

            @Override
            public String toString() {
                return "SessionServiceBlocking{"
                        + "_endpointChannelFactory=" + _endpointChannelFactory
                        + ", runtime=" + _runtime
                        + '}';
            }
        };
    }

    static SessionServiceBlocking of(final Channel _channel, final ConjureRuntime _runtime) {
        // A channel that is already an EndpointChannelFactory is used as is; otherwise
        // clients().bind attaches each endpoint to the channel as the implementation is
        // constructed.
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
