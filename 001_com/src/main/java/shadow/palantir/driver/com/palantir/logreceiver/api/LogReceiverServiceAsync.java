/*
 * Provides an asynchronous client for one endpoint that POSTs a `WrappedTelemetryBatch` to "/logs"
 * with an Authorization header and expects an empty response. The `Channel` overload uses the
 * channel directly when it is already an `EndpointChannelFactory`. Otherwise it wraps the channel
 * so each endpoint is bound through the runtime's clients. Both overloads end in the
 * `EndpointChannelFactory` overload, which builds the serializer, channel and deserializer once
 * and reuses them on every `logs` call. `Factory` is referenced by the `@DialogueService`
 * annotation and delegates to that same overload.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import com.google.common.util.concurrent.ListenableFuture;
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

@DialogueService(LogReceiverServiceAsync.Factory.class)
public interface LogReceiverServiceAsync {
    @ClientEndpoint(
            method = "POST",
            path = "/logs"
    )
    ListenableFuture<Void> logs(AuthHeader authHeader, WrappedTelemetryBatch body);

    static LogReceiverServiceAsync of(EndpointChannelFactory _endpointChannelFactory, final ConjureRuntime _runtime) {
        return new LogReceiverServiceAsync() {
            private final PlainSerDe _plainSerDe = _runtime.plainSerDe();
            // The anonymous `TypeMarker` subclass carries the generic type `WrappedTelemetryBatch`
            // to the body serializer.
            private final Serializer<WrappedTelemetryBatch> logsSerializer = _runtime.bodySerDe()
                    .serializer(new TypeMarker<WrappedTelemetryBatch>() {
                    });
            // Resolved once when the client is created; with the wrapping factory below, this is
            // the single point where `bind` runs.
            private final EndpointChannel logsChannel = _endpointChannelFactory.endpoint(DialogueLogReceiverEndpoints.logs);
            private final Deserializer<Void> logsDeserializer = _runtime.bodySerDe().emptyBodyDeserializer();

            // Each call builds a new request, so calls share no request state, only the serializer
            // and channel fields.
            public ListenableFuture<Void> logs(AuthHeader authHeader, WrappedTelemetryBatch body) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.body(logsSerializer.serialize(body));
                // The response is read with the empty-body deserializer, so the returned future
                // yields no value.
                return _runtime.clients().call(logsChannel, _request.build(), logsDeserializer);
            }

            public String toString() {
                return "LogReceiverServiceAsync{_endpointChannelFactory=" + _endpointChannelFactory + ", runtime=" + _runtime + '}';
            }
        };
    }

    static LogReceiverServiceAsync of(Channel _channel, final ConjureRuntime _runtime) {
        return _channel instanceof EndpointChannelFactory ? of((EndpointChannelFactory)_channel, _runtime) : of(new EndpointChannelFactory() {
            public EndpointChannel endpoint(com.palantir.dialogue.Endpoint endpoint) {
                return _runtime.clients().bind(_channel, endpoint);
            }
        }, _runtime);
    }

    /**
     * Lets Dialogue construct the client from the annotation by forwarding to `of`.
     */
    public static final class Factory implements DialogueServiceFactory<LogReceiverServiceAsync> {
        public Factory() {
        }

        public LogReceiverServiceAsync create(EndpointChannelFactory endpointChannelFactory, ConjureRuntime runtime) {
            return LogReceiverServiceAsync.of(endpointChannelFactory, runtime);
        }
    }
}
