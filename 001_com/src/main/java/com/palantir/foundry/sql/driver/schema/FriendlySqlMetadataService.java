/*
 * Wraps another SqlMetadataServiceBlocking and forwards every call to it. Catalog, schema and
 * table listings come back untouched. Column listings have their schema passed through
 * SchemaConverter.toFriendlySchema before being returned.
 */
package com.palantir.foundry.sql.driver.schema;

import com.palantir.foundry.sql.api.GetCatalogsPage;
import com.palantir.foundry.sql.api.GetCatalogsRequest;
import com.palantir.foundry.sql.api.GetColumnsRequest;
import com.palantir.foundry.sql.api.GetColumnsResponse;
import com.palantir.foundry.sql.api.GetSchemasPage;
import com.palantir.foundry.sql.api.GetSchemasRequest;
import com.palantir.foundry.sql.api.GetTablesPage;
import com.palantir.foundry.sql.api.GetTablesRequest;
import com.palantir.foundry.sql.api.SessionAuthToken;
import com.palantir.foundry.sql.api.SessionId;
import com.palantir.foundry.sql.api.SqlMetadataServiceBlocking;

import java.util.Optional;

import com.palantir.tokens.auth.AuthHeader;

/**
 * Utility wrapper class that preprocesses the unfriendly/unreadable types in the schema.
 */
public final class FriendlySqlMetadataService implements SqlMetadataServiceBlocking {
    /**
     * Receives every call; the wrapper holds no other state.
     */
    private final SqlMetadataServiceBlocking delegate;

    public FriendlySqlMetadataService(SqlMetadataServiceBlocking delegate) {
        this.delegate = delegate;
    }

    @Override
    public GetCatalogsPage getCatalogs(AuthHeader authHeader, GetCatalogsRequest request) {
        return delegate.getCatalogs(authHeader, request);
    }

    @Override
    public GetSchemasPage getSchemas(AuthHeader authHeader, GetSchemasRequest request) {
        return delegate.getSchemas(authHeader, request);
    }

    @Override
    public GetTablesPage getTables(AuthHeader authHeader, GetTablesRequest request) {
        return delegate.getTables(authHeader, request);
    }

    @Override
    public GetColumnsResponse getColumns(
            AuthHeader authHeader,
            Optional<SessionAuthToken> sessionAuthToken,
            Optional<SessionId> sessionId,
            GetColumnsRequest request) {
        // Passes all four arguments through unchanged, so session token and id handling stays with
        // the delegate.
        GetColumnsResponse response = delegate.getColumns(authHeader, sessionAuthToken, sessionId, request);
        // from copies every field of the delegate's response, then only the column list is
        // replaced, so other response data is kept as returned.
        return GetColumnsResponse.builder()
                .from(response)
                .columns(SchemaConverter.INSTANCE.toFriendlySchema(response.getColumns()))
                .build();
    }
}
