/*
 * Builds an asynchronous Dialogue client for the single POST /logs endpoint, whose calls return
 * futures. The factory overload creates an implementation that resolves its serializer, endpoint
 * channel and deserializer once, when the client is built, and reuses them on every call. The
 * Channel overload adapts a plain channel into an endpoint factory, and Factory lets the
 * DialogueService annotation create clients through the same path.
 */
package com.palantir.logreceiver.api;

import com.palantir.conjure.java.lib.internal.ClientEndpoint;
import com.palantir.dialogue.Channel;
import com.palantir.dialogue.ConjureRuntime;
import com.palantir.dialogue.Deserializer;
import com.palantir.dialogue.DialogueService;
import com.palantir.dialogue.DialogueServiceFactory;
import com.palantir.dialogue.EndpointChannel;
import com.palantir.dialogue.EndpointChannelFactory;
import com.palantir.dialogue.PlainSerDe;
import com.palantir.dialogue.Request;
import com.palantir.dialogue.Serializer;
import com.palantir.dialogue.TypeMarker;
import com.palantir.tokens.auth.AuthHeader;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Consumes logs, contains a single POST endpoint
 */
@DialogueService(LogReceiverServiceAsync.Factory.class)
public interface LogReceiverServiceAsync {
    /**
     * Sends a batch of logs to the receiver.
     */
    @ClientEndpoint(method = "POST", path = "/logs")
    ListenableFuture<Void> logs(AuthHeader authHeader, WrappedTelemetryBatch logBatch);

    static LogReceiverServiceAsync of(EndpointChannelFactory _endpointChannelFactory, ConjureRuntime _runtime) {
        return new LogReceiverServiceAsync() {
            private final PlainSerDe _plainSerDe = _runtime.plainSerDe();

            // Created once per client and reused for every batch sent.
            private final Serializer<WrappedTelemetryBatch> logsSerializer =
                    _runtime.bodySerDe().serializer(new TypeMarker<WrappedTelemetryBatch>() {});

            // Bound to the logs endpoint description when the client is built, so each call skips
            // the lookup.
            private final EndpointChannel logsChannel =
                    _endpointChannelFactory.endpoint(DialogueLogReceiverEndpoints.logs);

            // The endpoint returns no body, so the future completes with a null Void.
            private final Deserializer<Void> logsDeserializer =
                    _runtime.bodySerDe().emptyBodyDeserializer();

            @Override
            public ListenableFuture<Void> logs(AuthHeader authHeader, WrappedTelemetryBatch logBatch) {
                Request.Builder _request = Request.builder();
                // The header value is the auth header's string form; a null authHeader throws
                // NullPointerException here, before any request is sent.
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.body(logsSerializer.serialize(logBatch));

                // Sends the built request over the bound channel; the returned future completes
                // once the response has been decoded by the empty-body deserializer.
                return _runtime.clients().<Void>call(logsChannel, _request.build(), logsDeserializer);
            }

            @Override
            public String toString() {
                // Shows the factory and runtime the client was built from, not its per-endpoint
                // state.
                return "LogReceiverServiceAsync{"
                        + "_endpointChannelFactory=" + _endpointChannelFactory + ", runtime=" + _runtime
                        + '}';
            }
        };
    }

    /**
     * Binds each endpoint to the given channel, unless the channel already acts as an endpoint channel factory.
     */
    static LogReceiverServiceAsync of(Channel _channel, ConjureRuntime _runtime) {
        // A channel that is already a factory is used directly so it can supply its own endpoint
        // channels.
        if (_channel instanceof EndpointChannelFactory) {
            return of((EndpointChannelFactory) _channel, _runtime);
        } else {
            return of(
                    new EndpointChannelFactory() {
                        @Override
                        public EndpointChannel endpoint(com.palantir.dialogue.Endpoint endpoint) {
                            // Binds the plain channel to one endpoint; the client's field
                            // initializer calls this once for the logs endpoint.
                            return _runtime.clients().bind(_channel, endpoint);
                        }
                    },
                    _runtime);
        }
    }

    /**
     * Lets the DialogueService annotation build clients; it only delegates to the factory
     * overload.
     */
    final class Factory implements DialogueServiceFactory<LogReceiverServiceAsync> {
        @Override
        public LogReceiverServiceAsync create(EndpointChannelFactory endpointChannelFactory, ConjureRuntime runtime) {
            return LogReceiverServiceAsync.of(endpointChannelFactory, runtime);
        }
    }
}
