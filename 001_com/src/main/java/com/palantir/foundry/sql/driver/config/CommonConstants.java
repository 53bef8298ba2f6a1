/*
 * Holds the driver's shared constants: its version read from the package manifest, the string keys
 * for connection settings, and defaults for dialect, serialization protocol and redirect port.
 * Every member is static and final, so there is no state to manage.
 */
package com.palantir.foundry.sql.driver.config;

import com.palantir.foundry.sql.api.SerializationProtocol;
import com.palantir.foundry.sql.api.SqlDialect;

import java.util.Optional;

import com.palantir.sls.versions.SlsVersion;

public final class CommonConstants {

    /**
     * Private and empty so the class cannot be instantiated; its members are reached statically.
     */
    private CommonConstants() {}

    public static final String JDBC_REFRESH_TOKEN_CREDENTIAL_NAME = "Foundry_JDBC_Driver_OAuth";
    public static final String ODBC_REFRESH_TOKEN_CREDENTIAL_NAME = "Foundry_ODBC_Driver_OAuth";
    /**
     * getImplementationVersion reads the package's manifest Implementation-Version and returns
     * null when none is available, such as when classes run outside a packaged jar.
     * Optional.ofNullable then falls back to version 0.0.0. The value is fixed once at class
     * initialization.
     */
    public static final SlsVersion DRIVER_VERSION = Optional.ofNullable(
                    CommonConstants.class.getPackage().getImplementationVersion())
            .map(SlsVersion::valueOf)
            .orElseGet(() -> SlsVersion.valueOf("0.0.0"));

    /**
     * These are compile-time string constants, so other classes get the literal inlined; changing
     * a string requires recompiling those users.
     */
    public static final String BRANCH_KEY = "branch";
    public static final String CLIENT_AGENT_KEY = "userAgent";
    public static final String CLIENT_AGENT_VERSION_KEY = "userAgentVersion";

    public static final String SQL_DIALECT_KEY = "dialect";
    public static final String SERIALIZATION_PROTOCOL_KEY = "serializationProtocol";

    public static final String RESTRICTED_TABLE_KEY = "table";
    public static final String RESTRICTED_DATASET_KEY = "dataset";
    public static final String REVERSED_CATALOG_SCHEMA_KEY = "enableSchemas";

    public static final String CATALOG_KEY = "catalog";
    public static final String SCHEMA_KEY = "schema";

    public static final String TRUST_STORE_KEY = "trustStorePath";
    public static final String PROXY_HOST_KEY = "proxyHost";
    public static final String PROXY_PORT_KEY = "proxyPort";
    public static final String PROXY_USERNAME_KEY = "proxyUsername";
    public static final String PROXY_PASSWORD_KEY = "proxyPassword";
    public static final String ENABLE_PROXY_AUTO_DETECT_KEY = "enableProxyAutoDetect";
    public static final String CONNECT_TIMEOUT = "connectTimeout";
    public static final String READ_TIMEOUT = "readTimeout";
    public static final String WRITE_TIMEOUT = "writeTimeout";

    public static final String AUTH_METHOD_KEY = "authMethod";
    public static final String OAUTH_FLOW_AUTH = "OauthFlow";
    public static final String CLIENT_CREDENTIALS_AUTH = "ClientCredentials";
    public static final String OAUTH_CLIENT_ID_KEY = "oauthClientId";
    public static final String OAUTH_CLIENT_SECRET_KEY = "oauthClientSecret";
    public static final String OAUTH_REDIRECT_PORT_KEY = "oauthRedirectPort";

    /**
     * Typed as the API enums rather than strings, so these defaults can only name existing dialect
     * and protocol constants.
     */
    public static final SqlDialect DEFAULT_DIALECT = SqlDialect.ODBC;
    public static final SerializationProtocol DEFAULT_SERIALIZATION_PROTOCOL = SerializationProtocol.ARROW_V1;

    public static final int DEFAULT_REDIRECT_PORT = 30221;

    /**
     * These keys use upper camel case, unlike the lower camel case keys above, so a case-sensitive
     * lookup must use the exact spelling.
     */
    public static final String RELOADABLE_STREAMS_KEY = "ReloadableStreams";
    public static final String ENABLE_V2_QUERY_API_KEY = "EnableV2QueryApi";
    public static final String ENABLE_V2_QUERY_API_COMPRESSION_KEY = "EnableV2QueryApiCompression";
    public static final String NUM_STREAMS_TO_BUFFER_KEY = "NumStreamsToBuffer";
    public static final String MAX_STREAM_SIZE_MB_TO_BUFFER_KEY = "MaxStreamSizeInMbToBuffer";
    public static final String RETRY_STREAMS_ON_ERROR_KEY = "RetryStreamsOnError";
    public static final String FAIL_ON_READ_DELAY_SECONDS_KEY = "FailOnReadDelay";
    public static final String STATEMENT_TRACING_KEY = "EnableStatementTracing";
}
