/*
 * Provides a blocking client for three SQL query HTTP endpoints: run a query, fetch its status,
 * and stream its results as raw bytes. Each call builds a Dialogue Request that always carries the
 * Authorization header, plus a serialized body and/or query parameters. It then hands the request
 * to the runtime's callBlocking with that endpoint's channel and decoder. Channels, serializers
 * and deserializers are created once per client instance and reused by every call. A client can be
 * built from an EndpointChannelFactory, from a plain Channel (wrapped so each endpoint is bound
 * through the runtime), or through the nested Factory that the DialogueService annotation names.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Safe;

import java.io.InputStream;
import java.util.Optional;

import com.google.errorprone.annotations.MustBeClosed;
import com.palantir.conjure.java.lib.SafeLong;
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
 * The annotation points Dialogue at the nested Factory, so the framework can create this client
 * from an EndpointChannelFactory and ConjureRuntime without calling of directly.
 */
@DialogueService(SqlQueryServiceV2Blocking.Factory.class)
public interface SqlQueryServiceV2Blocking {
    /** Execute a query. */
    @ClientEndpoint(method = "POST", path = "/v2/queries/execute")
    SqlExecuteResponseV2 execute(AuthHeader authHeader, SqlExecuteRequestV2 body);

    /** Return the current status of a query. */
    @ClientEndpoint(method = "GET", path = "/v2/queries/status")
    SqlGetStatusResponseV2 getStatus(AuthHeader authHeader, QueryId queryId);

    /**
     * Stream the results of a query for the given ticket.
     *
     * @param authHeader Auth token header.
     * @param compress Whether or not the response should be compressed.
     * @param rowOffset Offset of rows to return.
     * @param body Ticket identifying a set of query results.
     */
    @ClientEndpoint(method = "POST", path = "/v2/queries/stream")
    @MustBeClosed
    InputStream getStream(
            AuthHeader authHeader,
            @Safe Optional<Boolean> compress,
            @Safe Optional<SafeLong> rowOffset,
            Ticket body);

    /** Construct a client from an {@link EndpointChannelFactory} and {@link ConjureRuntime}. */
    static SqlQueryServiceV2Blocking of(EndpointChannelFactory _endpointChannelFactory, ConjureRuntime _runtime) {
        // All fields below are set when this anonymous instance is constructed, so endpoint
        // binding and serializer lookup happen once per client, not on each request.
        return new SqlQueryServiceV2Blocking() {

            // Turns query-parameter values (strings, booleans, SafeLongs) into their text form for
            // the URL.
            private final PlainSerDe _plainSerDe = _runtime.plainSerDe();

            private final Serializer<SqlExecuteRequestV2> executeSerializer =
                    _runtime.bodySerDe().serializer(new TypeMarker<SqlExecuteRequestV2>() {});

            // Channel bound to the execute endpoint's method and path; the status and stream
            // channels below are bound the same way.
            private final EndpointChannel executeChannel =
                    _endpointChannelFactory.endpoint(DialogueSqlQueryServiceV2Endpoints.execute);

            private final Deserializer<SqlExecuteResponseV2> executeDeserializer =
                    _runtime.bodySerDe().deserializer(new TypeMarker<SqlExecuteResponseV2>() {});

            private final EndpointChannel getStatusChannel =
                    _endpointChannelFactory.endpoint(DialogueSqlQueryServiceV2Endpoints.getStatus);

            private final Deserializer<SqlGetStatusResponseV2> getStatusDeserializer =
                    _runtime.bodySerDe().deserializer(new TypeMarker<SqlGetStatusResponseV2>() {});

            private final Serializer<Ticket> getStreamSerializer =
                    _runtime.bodySerDe().serializer(new TypeMarker<Ticket>() {});

            private final EndpointChannel getStreamChannel =
                    _endpointChannelFactory.endpoint(DialogueSqlQueryServiceV2Endpoints.getStream);

            @Override
            public SqlExecuteResponseV2 execute(AuthHeader authHeader, SqlExecuteRequestV2 body) {
                Request.Builder _request = Request.builder();
                // Headers
                _request.putHeaderParams("Authorization", authHeader.toString());

                // Body
                _request.body(executeSerializer.serialize(body));
                // Sends the request and waits; the response body is decoded into
                // SqlExecuteResponseV2 by executeDeserializer.
                return _runtime.clients().callBlocking(executeChannel, _request.build(), executeDeserializer);
            }

            @Override
            public SqlGetStatusResponseV2 getStatus(AuthHeader authHeader, QueryId queryId) {
                Request.Builder _request = Request.builder();
                // Headers
                _request.putHeaderParams("Authorization", authHeader.toString());

                // Query Params
                _request.putQueryParams("queryId", _plainSerDe.serializeString(queryId.get()));
                return _runtime.clients().callBlocking(getStatusChannel, _request.build(), getStatusDeserializer);
            }

            @Override
            public InputStream getStream(
                    AuthHeader authHeader, Optional<Boolean> compress, Optional<SafeLong> rowOffset, Ticket body) {
                Request.Builder _request = Request.builder();
                // Headers
                _request.putHeaderParams("Authorization", authHeader.toString());

                // Body
                _request.body(getStreamSerializer.serialize(body));

                // Query Params
                if (compress.isPresent()) {
                    _request.putQueryParams(
                            "compress", _plainSerDe.serializeBoolean(compress.get()));
                }
                if (rowOffset.isPresent()) {
                    _request.putQueryParams(
                            "rowOffset", _plainSerDe.serializeSafeLong(rowOffset.get()));
                }
                // The response is not decoded: the raw InputStream goes back to the caller, who
                // owns it and must close it, as the MustBeClosed annotation on the interface
                // method requires.
                return _runtime.clients()
                        .callBlocking(
                                getStreamChannel,
                                _request.build(),
                                _runtime.bodySerDe().inputStreamDeserializer());
            }

            @Override
            public String toString() {
                // Shows only the factory and runtime the client was built from, not its
                // per-endpoint channels.
                return "SqlQueryServiceV2Blocking{" + "_endpointChannelFactory=" + _endpointChannelFactory + ", runtime="
                        + _runtime + '}';
            }
        };
    }

    /** Construct a client from a raw {@link Channel} and {@link ConjureRuntime}. */
    static SqlQueryServiceV2Blocking of(Channel _channel, ConjureRuntime _runtime) {
        // A channel that already implements EndpointChannelFactory is used as-is, so no second
        // binding layer is added.
        if (_channel instanceof EndpointChannelFactory) {
            return of((EndpointChannelFactory) _channel, _runtime);
        }
        // Otherwise the raw channel is wrapped in a factory that the other of overload can use.
        return of(
                new EndpointChannelFactory() {
                    @Override
                    public EndpointChannel endpoint(Endpoint endpoint) {
                        // Each endpoint request binds the same raw channel to that endpoint
                        // through the runtime's clients.
                        return _runtime.clients().bind(_channel, endpoint);
                    }
                },
                _runtime);
    }

    /**
     * Entry point used through the DialogueService annotation; it only delegates to
     * of(EndpointChannelFactory, ConjureRuntime).
     */
    final class Factory implements DialogueServiceFactory<SqlQueryServiceV2Blocking> {
        @Override
        public SqlQueryServiceV2Blocking create(EndpointChannelFactory endpointChannelFactory, ConjureRuntime runtime) {
            return SqlQueryServiceV2Blocking.of(endpointChannelFactory, runtime);
        }
    }
}
