/*
 * A blocking HTTP client for four SQL metadata endpoints, built on the Dialogue library.
 * of(EndpointChannelFactory, runtime) returns an anonymous implementation that prepares, once per
 * client, a body serializer, an endpoint channel and a response deserializer for each endpoint.
 * Each call builds a Request with the Authorization header and the serialized body, adds
 * getColumns' optional session header and query parameter, then blocks in callBlocking until the
 * reply is deserialized. of(Channel, runtime) adapts a plain Channel by binding it per endpoint,
 * and Factory lets Dialogue construct the client through the @DialogueService annotation.
 */
package com.palantir.foundry.sql.api;

import java.util.Optional;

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
 * Blocking client for the SQL metadata endpoints: catalogs, schemas, tables and columns.
 */
@DialogueService(SqlMetadataServiceBlocking.Factory.class)
public interface SqlMetadataServiceBlocking {

    /**
     * List the available catalogs.
     */
    @ClientEndpoint(method = "POST", path = "/metadata/catalogs")
    GetCatalogsPage getCatalogs(AuthHeader authHeader, GetCatalogsRequest body);

    /**
     * List the available schemas.
     */
    @ClientEndpoint(method = "POST", path = "/metadata/schemas")
    GetSchemasPage getSchemas(AuthHeader authHeader, GetSchemasRequest body);

    /**
     * List the available tables.
     */
    @ClientEndpoint(method = "POST", path = "/metadata/tables")
    GetTablesPage getTables(AuthHeader authHeader, GetTablesRequest body);

    /**
     * List the available columns.
     */
    @ClientEndpoint(method = "POST", path = "/metadata/columns")
    GetColumnsResponse getColumns(
            AuthHeader authHeader,
            Optional<SessionAuthToken> sessionAuthToken,
            Optional<SessionId> sessionId,
            GetColumnsRequest body);

    /**
     * Every serializer, channel and deserializer below is created once here, when the client is
     * constructed, and then reused by all calls. The endpoint definitions come from
     * DialogueSqlMetadataEndpoints.
     */
    static SqlMetadataServiceBlocking of(EndpointChannelFactory _endpointChannelFactory, ConjureRuntime _runtime) {
        return new SqlMetadataServiceBlocking() {
            // Turns header and query values into strings. It is used only by getColumns, for the
            // session token and session id.
            private final PlainSerDe _plainSerDe = _runtime.plainSerDe();

            // The anonymous TypeMarker subclass captures the full generic type so the runtime can
            // choose a body serializer for it. Each request and response type below gets the same
            // treatment.
            private final Serializer<GetCatalogsRequest> getCatalogsSerializer =
                    _runtime.bodySerDe().serializer(new TypeMarker<GetCatalogsRequest>() {});

            // Asks the factory for the channel of this one endpoint. In the Channel-based of(),
            // that request triggers a runtime bind for the endpoint.
            private final EndpointChannel getCatalogsChannel =
                    _endpointChannelFactory.endpoint(DialogueSqlMetadataEndpoints.getCatalogs);

            private final Deserializer<GetCatalogsPage> getCatalogsDeserializer =
                    _runtime.bodySerDe().deserializer(new TypeMarker<GetCatalogsPage>() {});

            private final Serializer<GetSchemasRequest> getSchemasSerializer =
                    _runtime.bodySerDe().serializer(new TypeMarker<GetSchemasRequest>() {});

            private final EndpointChannel getSchemasChannel =
                    _endpointChannelFactory.endpoint(DialogueSqlMetadataEndpoints.getSchemas);

            private final Deserializer<GetSchemasPage> getSchemasDeserializer =
                    _runtime.bodySerDe().deserializer(new TypeMarker<GetSchemasPage>() {});

            private final Serializer<GetTablesRequest> getTablesSerializer =
                    _runtime.bodySerDe().serializer(new TypeMarker<GetTablesRequest>() {});

            private final EndpointChannel getTablesChannel =
                    _endpointChannelFactory.endpoint(DialogueSqlMetadataEndpoints.getTables);

            private final Deserializer<GetTablesPage> getTablesDeserializer =
                    _runtime.bodySerDe().deserializer(new TypeMarker<GetTablesPage>() {});

            private final Serializer<GetColumnsRequest> getColumnsSerializer =
                    _runtime.bodySerDe().serializer(new TypeMarker<GetColumnsRequest>() {});

            private final EndpointChannel getColumnsChannel =
                    _endpointChannelFactory.endpoint(DialogueSqlMetadataEndpoints.getColumns);

            private final Deserializer<GetColumnsResponse> getColumnsDeserializer =
                    _runtime.bodySerDe().deserializer(new TypeMarker<GetColumnsResponse>() {});

            @Override
            public GetCatalogsPage getCatalogs(AuthHeader authHeader, GetCatalogsRequest request) {
                Request.Builder _request = Request.builder();
                // The AuthHeader's string form becomes the Authorization header value. All four
                // methods set it.
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.body(getCatalogsSerializer.serialize(request));
                // Sends on this endpoint's channel and blocks the calling thread until the
                // response arrives, decoding it with the matching deserializer into a
                // GetCatalogsPage.
                return _runtime.clients().<GetCatalogsPage>callBlocking(getCatalogsChannel, _request.build(),
                        getCatalogsDeserializer);
            }

            @Override
            public GetSchemasPage getSchemas(AuthHeader authHeader, GetSchemasRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.body(getSchemasSerializer.serialize(request));
                // Follows the same flow as getCatalogs, using the schema-specific serializer,
                // channel and deserializer. Pairing one endpoint's serializer with another's
                // channel would post the wrong body type to that path.
                return _runtime.clients().<GetSchemasPage>callBlocking(getSchemasChannel, _request.build(),
                        getSchemasDeserializer);
            }

            @Override
            public GetTablesPage getTables(AuthHeader authHeader, GetTablesRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                _request.body(getTablesSerializer.serialize(request));
                // Uses the tables serializer, channel and deserializer, with the same
                // header-then-body-then-blocking-call order.
                return _runtime.clients().<GetTablesPage>callBlocking(getTablesChannel, _request.build(),
                        getTablesDeserializer);
            }

            @Override
            public GetColumnsResponse getColumns(
                    AuthHeader authHeader,
                    Optional<SessionAuthToken> sessionAuthToken,
                    Optional<SessionId> sessionId,
                    GetColumnsRequest request) {
                Request.Builder _request = Request.builder();
                _request.putHeaderParams("Authorization", authHeader.toString());
                // The header is added only when a token is present, so an empty Optional sends no
                // Session-Authorization header at all. The double get unwraps the Optional and
                // then the token's string value.
                if (sessionAuthToken.isPresent()) {
                    _request.putHeaderParams(
                            "Session-Authorization", _plainSerDe.serializeString(sessionAuthToken.get().get()));
                }
                if (sessionId.isPresent()) {
                    // When present, the session's UUID is sent as the sessionId query parameter in
                    // its string form from serializeUuid.
                    _request.putQueryParams("sessionId", _plainSerDe.serializeUuid(sessionId.get().get()));
                }
                _request.body(getColumnsSerializer.serialize(request));
                // Blocks until the columns reply arrives and decodes it as GetColumnsResponse.
                return _runtime.clients().<GetColumnsResponse>callBlocking(
                        getColumnsChannel, _request.build(), getColumnsDeserializer);
            }

            @Override
            public String toString() {
                // Shows only the factory and runtime, never request data or credentials.
                return "SqlMetadataServiceBlocking{"
                        + "_endpointChannelFactory=" + _endpointChannelFactory + ", "
                        + "runtime=" + _runtime
                        + "}";
            }
        };
    }

    static SqlMetadataServiceBlocking of(Channel _channel, ConjureRuntime _runtime) {
        // A Channel that is already an EndpointChannelFactory is used directly, skipping the
        // per-endpoint binding wrapper below.
        if (_channel instanceof EndpointChannelFactory) {
            return of((EndpointChannelFactory) _channel, _runtime);
        }

        // Otherwise the channel is wrapped so that each endpoint() call binds it to that endpoint
        // through the runtime. The client's field initializers make these calls, once per
        // endpoint, during construction.
        return of(
                new EndpointChannelFactory() {
                    @Override
                    public EndpointChannel endpoint(Endpoint endpoint) {
                        return _runtime.clients().bind(_channel, endpoint);
                    }
                },
                _runtime);
    }

    final class Factory implements DialogueServiceFactory<SqlMetadataServiceBlocking> {

        @Override
        public SqlMetadataServiceBlocking create(EndpointChannelFactory endpointChannelFactory, ConjureRuntime runtime) {
            return SqlMetadataServiceBlocking.of(endpointChannelFactory, runtime);
        }
    }
}
