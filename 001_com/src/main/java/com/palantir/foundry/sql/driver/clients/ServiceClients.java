/*
 * Holds one client per remote service plus the OAuth sign-in URL, all supplied through the nested
 * Builder. build hands the builder to the private constructor, which rejects any unset field, so
 * an instance never holds null and its accessors simply return the stored references.
 * TokenSupplierVisitor draws on it for the OAuth2 service, the token check service and the
 * authorize endpoint.
 */
package com.palantir.foundry.sql.driver.clients;

import com.palantir.foundry.sql.api.SqlMetadataServiceBlocking;
import com.palantir.foundry.sql.api.SqlQueryServiceAsync;
import com.palantir.foundry.sql.api.SqlQueryServiceBlocking;
import com.palantir.foundry.sql.api.SqlQueryServiceRetryableDriverClient;
import com.palantir.foundry.sql.api.SqlQueryServiceV2Blocking;
import com.palantir.foundry.sql.driver.auth.oauth.multipass.MultipassOAuth2Service;
import com.palantir.logsafe.Preconditions;
import com.palantir.multipass.api.CheckTokenService;

import shadow.palantir.driver.com.palantir.logreceiver.api.LogReceiverServiceAsync;

/**
 * The clients of the remote services one Foundry needs, built once per set of network settings and
 * shared by the connections that use them.
 */
public final class ServiceClients {
    private final SqlQueryServiceBlocking sqlQueryService;
    private final SqlQueryServiceRetryableDriverClient sqlQueryServiceRetryable;
    private final SqlQueryServiceAsync sqlQueryServiceAsync;
    private final SqlQueryServiceV2Blocking sqlQueryServiceV2;
    private final SqlMetadataServiceBlocking sqlMetadataServiceBlocking;
    private final MultipassOAuth2Service oauth2Service;
    private final CheckTokenService checkTokenService;
    private final LogReceiverServiceAsync logReceiver;
    private final String oauthAuthorizeEndpoint;

    /**
     * Only build calls this, so every instance passes through these checks; fields are read from
     * the builder once, and later changes to the builder do not affect the instance.
     */
    private ServiceClients(Builder builder) {
        // Checks run in field order, so when several fields are missing the exception names only
        // the first, here sqlQueryService if it too is unset.
        this.sqlQueryService = Preconditions.checkNotNull(builder.sqlQueryService, "sqlQueryService");
        this.sqlQueryServiceRetryable =
                Preconditions.checkNotNull(builder.sqlQueryServiceRetryable, "sqlQueryServiceRetryable");
        this.sqlQueryServiceAsync = Preconditions.checkNotNull(builder.sqlQueryServiceAsync, "sqlQueryServiceAsync");
        this.sqlQueryServiceV2 = Preconditions.checkNotNull(builder.sqlQueryServiceV2, "sqlQueryServiceV2");
        this.sqlMetadataServiceBlocking =
                Preconditions.checkNotNull(builder.sqlMetadataServiceBlocking, "sqlMetadataServiceBlocking");
        this.oauth2Service = Preconditions.checkNotNull(builder.oauth2Service, "oauth2Service");
        this.checkTokenService = Preconditions.checkNotNull(builder.checkTokenService, "checkTokenService");
        this.logReceiver = Preconditions.checkNotNull(builder.logReceiver, "logReceiver");
        // Held as a plain string; nothing here checks that it is a valid URL.
        this.oauthAuthorizeEndpoint =
                Preconditions.checkNotNull(builder.oauthAuthorizeEndpoint, "oauthAuthorizeEndpoint");
    }

    /**
     * Every accessor returns the same reference on each call; the fields are final and set once.
     */
    public SqlQueryServiceBlocking sqlQueryService() {
        return sqlQueryService;
    }

    public SqlQueryServiceRetryableDriverClient sqlQueryServiceRetryable() {
        return sqlQueryServiceRetryable;
    }

    public SqlQueryServiceAsync sqlQueryServiceAsync() {
        return sqlQueryServiceAsync;
    }

    public SqlQueryServiceV2Blocking sqlQueryServiceV2() {
        return sqlQueryServiceV2;
    }

    public SqlMetadataServiceBlocking sqlMetadataServiceBlocking() {
        return sqlMetadataServiceBlocking;
    }

    /**
     * Shared by the OAuth flow and the client credentials supplier built in TokenSupplierVisitor,
     * so both talk to the same OAuth2 client.
     */
    public MultipassOAuth2Service oauth2Service() {
        return oauth2Service;
    }

    public CheckTokenService checkTokenService() {
        return checkTokenService;
    }

    public LogReceiverServiceAsync logReceiver() {
        return logReceiver;
    }

    /** Where a browser signs in for the OAuth flow. */
    public String oauthAuthorizeEndpoint() {
        return oauthAuthorizeEndpoint;
    }

    /**
     * Each call returns a new, empty builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Builder fields stay null until their setter runs; build checks them, not the setters.
         */
        private SqlQueryServiceBlocking sqlQueryService;
        private SqlQueryServiceRetryableDriverClient sqlQueryServiceRetryable;
        private SqlQueryServiceAsync sqlQueryServiceAsync;
        private SqlQueryServiceV2Blocking sqlQueryServiceV2;
        private SqlMetadataServiceBlocking sqlMetadataServiceBlocking;
        private MultipassOAuth2Service oauth2Service;
        private CheckTokenService checkTokenService;
        private LogReceiverServiceAsync logReceiver;
        private String oauthAuthorizeEndpoint;

        /**
         * Private so builders come only from ServiceClients.builder().
         */
        private Builder() {}

        /**
         * Setters return this for chaining; calling one twice keeps the last value, and null is
         * accepted here and rejected only at build.
         */
        public Builder sqlQueryService(SqlQueryServiceBlocking value) {
            this.sqlQueryService = value;
            return this;
        }

        public Builder sqlQueryServiceRetryable(SqlQueryServiceRetryableDriverClient value) {
            this.sqlQueryServiceRetryable = value;
            return this;
        }

        public Builder sqlQueryServiceAsync(SqlQueryServiceAsync value) {
            this.sqlQueryServiceAsync = value;
            return this;
        }

        public Builder sqlQueryServiceV2(SqlQueryServiceV2Blocking value) {
            this.sqlQueryServiceV2 = value;
            return this;
        }

        public Builder sqlMetadataServiceBlocking(SqlMetadataServiceBlocking value) {
            this.sqlMetadataServiceBlocking = value;
            return this;
        }

        public Builder oauth2Service(MultipassOAuth2Service value) {
            this.oauth2Service = value;
            return this;
        }

        public Builder checkTokenService(CheckTokenService value) {
            this.checkTokenService = value;
            return this;
        }

        public Builder logReceiver(LogReceiverServiceAsync value) {
            this.logReceiver = value;
            return this;
        }

        public Builder oauthAuthorizeEndpoint(String value) {
            this.oauthAuthorizeEndpoint = value;
            return this;
        }

        /**
         * May be called more than once; each call makes a new instance from the builder's current
         * values, and the builder is not reset.
         */
        public ServiceClients build() {
            return new ServiceClients(this);
        }
    }
}
