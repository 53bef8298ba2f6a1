/*
 * Blocking client for one endpoint, GET /info, built on the Dialogue runtime. of(Channel,
 * ConjureRuntime) turns a plain channel into an EndpointChannelFactory that binds each endpoint to
 * that channel. It then delegates to of(EndpointChannelFactory, ConjureRuntime), which creates the
 * endpoint channel and the response deserializer once and reuses both on each getInfo call. The
 * Factory class lets the runtime build the client through the @DialogueService annotation.
 */
package com.palantir.foundry.sql.api;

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
import com.palantir.dialogue.TypeMarker;

@DialogueService(InfoServiceBlocking.Factory.class)
public interface InfoServiceBlocking {
    @ClientEndpoint(
            method = "GET",
            path = "/info"
    )
    GetInfoResponse getInfo();

    static InfoServiceBlocking of(final EndpointChannelFactory _endpointChannelFactory,
            final ConjureRuntime _runtime) {
        return new InfoServiceBlocking() {
            private final PlainSerDe _plainSerDe = _runtime.plainSerDe();

            // Bound once when the client is created, so each getInfo call reuses the same endpoint
            // channel.
            private final EndpointChannel getInfoChannel = _endpointChannelFactory.endpoint(DialogueInfoEndpoints.getInfo);

            // The anonymous TypeMarker subclass keeps the generic type GetInfoResponse available
            // at runtime for the deserializer.
            private final Deserializer<GetInfoResponse> getInfoDeserializer = _runtime.bodySerDe().deserializer(new TypeMarker<GetInfoResponse>() {});

            @Override
            public GetInfoResponse getInfo() {
                // The endpoint takes no parameters or body, so the request is left empty.
                Request.Builder _request = Request.builder();
                // Blocks the calling thread until the response arrives, then deserializes the body
                // into GetInfoResponse.
                return _runtime.clients().<GetInfoResponse>callBlocking(getInfoChannel, _request.build(), getInfoDeserializer);
            }

            @Override
            public String toString() {
                return "InfoServiceBlocking{" + "_endpointChannelFactory=" + _endpointChannelFactory + ", runtime=" + _runtime + "}";
            }
        };
    }

    static InfoServiceBlocking of(final Channel _channel, final ConjureRuntime _runtime) {
        // A channel that already implements EndpointChannelFactory is used as-is, skipping the
        // binding wrapper.
        if (_channel instanceof EndpointChannelFactory) {
            return of((EndpointChannelFactory) _channel, _runtime);
        }
        return of(new EndpointChannelFactory() {
            @Override
            public EndpointChannel endpoint(Endpoint endpoint) {
                // Binds the plain channel to each endpoint as the client asks for it, once per
                // endpoint at construction time.
                return _runtime.clients().bind(_channel, endpoint);
            }
        }, _runtime);
    }

    final class Factory implements DialogueServiceFactory<InfoServiceBlocking> {
        @Override
        public InfoServiceBlocking create(EndpointChannelFactory endpointChannelFactory,
                ConjureRuntime runtime) {
            return InfoServiceBlocking.of(endpointChannelFactory, runtime);
        }
    }
}
