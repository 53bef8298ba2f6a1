/*
 * Builds the set of remote service clients the driver uses, all sharing one JSON Conjure runtime
 * and the same proxy, TLS, user agent and timeout settings. The build method derives the SQL
 * server and log receiver URLs from the Foundry base URL. It then makes a blocking discovery call
 * through the SQL server configuration to learn the Multipass API endpoint, and only after that
 * configures the Multipass clients. Every client comes from the static get method, which pairs a
 * client interface with a fresh Apache HTTP channel. The clients and the derived OAuth authorize
 * URL are packed into one ServiceClients value.
 */
package com.palantir.foundry.sql.driver.clients;

import com.palantir.foundry.sql.api.GetInfoResponse;
import com.palantir.foundry.sql.api.InfoServiceBlocking;
import com.palantir.foundry.sql.api.SqlMetadataServiceBlocking;
import com.palantir.foundry.sql.api.SqlQueryServiceAsync;
import com.palantir.foundry.sql.api.SqlQueryServiceBlocking;
import com.palantir.foundry.sql.api.SqlQueryServiceRetryableDriverClient;
import com.palantir.foundry.sql.api.SqlQueryServiceV2Blocking;
import com.palantir.foundry.sql.driver.exception.ExceptionUtils;
import com.palantir.foundry.sql.driver.schema.FriendlySqlMetadataService;
import com.palantir.foundry.sql.driver.auth.oauth.multipass.MultipassOAuth2Service;
import com.palantir.multipass.api.CheckTokenService;

import java.net.ProxySelector;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Optional;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import com.google.common.collect.ImmutableList;
import com.palantir.conjure.java.api.config.service.BasicCredentials;
import com.palantir.conjure.java.api.config.service.UserAgent;
import com.palantir.conjure.java.client.config.ClientConfiguration;
import com.palantir.conjure.java.client.config.ClientConfigurations;
import com.palantir.conjure.java.dialogue.serde.DefaultConjureRuntime;
import com.palantir.conjure.java.dialogue.serde.Encodings;
import com.palantir.dialogue.ConjureRuntime;
import com.palantir.dialogue.hc5.ApacheHttpClientChannels;
import shadow.palantir.driver.com.palantir.logreceiver.api.LogReceiverServiceAsync;

/**
 * Single-constant enum, so INSTANCE is the one factory; all of its fields are static, so it holds
 * no per-instance state.
 */
public enum ServiceClientsFactory {
    INSTANCE;

    private static final String SQL_SERVER_API_PATH = "foundry-sql-server/api";
    private static final String LOG_RECEIVER_API_PATH = "log-receiver/api";
    private static final String MULTIPASS_AUTHORIZE_PATH = "/oauth2/authorize";

    /**
     * Created once at class load and handed to every client made by get, so all clients encode and
     * decode with JSON only.
     */
    private static final ConjureRuntime CONJURE_RUNTIME = DefaultConjureRuntime.builder()
            .encodings(Encodings.json())
            .build();

    public ServiceClients build(
            String foundryBaseUrl,
            UserAgent agent,
            ProxySelector proxy,
            Optional<BasicCredentials> proxyCredentials,
            SSLSocketFactory sslSocketFactory,
            X509TrustManager x509TrustManager,
            Optional<Duration> connectTimeout,
            Optional<Duration> readTimeout,
            Optional<Duration> writeTimeout)
            throws SQLException {
        String sqlServerApiUrl = foundryBaseUrl + SQL_SERVER_API_PATH;
        String logReceiverApiUri = foundryBaseUrl + LOG_RECEIVER_API_PATH;

        ClientConfiguration sqlServerClientConfiguration = buildClientConfiguration(
                sqlServerApiUrl,
                agent,
                proxy,
                proxyCredentials,
                sslSocketFactory,
                x509TrustManager,
                connectTimeout,
                readTimeout,
                writeTimeout);

        ClientConfiguration logReceiverClientConfiguration = buildClientConfiguration(
                logReceiverApiUri,
                agent,
                proxy,
                proxyCredentials,
                sslSocketFactory,
                x509TrustManager,
                connectTimeout,
                readTimeout,
                writeTimeout);

        // This remote call must come before the Multipass configuration, because that client's URL
        // is only known from the discovery response; a SQLException from it ends build before any
        // client is returned.
        GetInfoResponse serviceEndpoints = getServiceEndpoints(sqlServerClientConfiguration);

        String multipassApiEndpoint =
                serviceEndpoints.getServices().getMultipass().getApiEndpoint();

        ClientConfiguration multipassClientConfiguration = buildClientConfiguration(
                multipassApiEndpoint,
                agent,
                proxy,
                proxyCredentials,
                sslSocketFactory,
                x509TrustManager,
                connectTimeout,
                readTimeout,
                writeTimeout);

        return ServiceClients.builder()
                .sqlQueryService(get(SqlQueryServiceBlocking.class, sqlServerClientConfiguration))
                .sqlQueryServiceRetryable(
                        get(SqlQueryServiceRetryableDriverClient.class, sqlServerClientConfiguration))
                .sqlQueryServiceAsync(get(SqlQueryServiceAsync.class, sqlServerClientConfiguration))
                .sqlQueryServiceV2(get(SqlQueryServiceV2Blocking.class, sqlServerClientConfiguration))
                .sqlMetadataServiceBlocking(new FriendlySqlMetadataService(
                        get(SqlMetadataServiceBlocking.class, sqlServerClientConfiguration)))
                .oauth2Service(get(MultipassOAuth2Service.class, multipassClientConfiguration))
                .checkTokenService(get(CheckTokenService.class, multipassClientConfiguration))
                .logReceiver(get(LogReceiverServiceAsync.class, logReceiverClientConfiguration))
                .oauthAuthorizeEndpoint(multipassApiEndpoint + MULTIPASS_AUTHORIZE_PATH)
                .build();
    }

    /**
     * Starts from the defaults ClientConfigurations.of gives for one URL with the given TLS
     * settings and user agent, then turns on GCM cipher suites and sets the proxy and its optional
     * credentials.
     */
    private static ClientConfiguration buildClientConfiguration(
            String serviceUrl,
            UserAgent agent,
            ProxySelector proxy,
            Optional<BasicCredentials> proxyCredentials,
            SSLSocketFactory sslSocketFactory,
            X509TrustManager x509TrustManager,
            Optional<Duration> connectTimeout,
            Optional<Duration> readTimeout,
            Optional<Duration> writeTimeout) {
        ClientConfiguration.Builder builder = ClientConfiguration.builder()
                .from(ClientConfigurations.of(
                        ImmutableList.of(serviceUrl), sslSocketFactory, x509TrustManager, agent))
                .enableGcmCipherSuites(true)
                .proxy(proxy)
                .proxyCredentials(proxyCredentials);

        // An empty Optional keeps the timeout copied from those defaults; only present values
        // override it.
        connectTimeout.ifPresent(builder::connectTimeout);
        readTimeout.ifPresent(builder::readTimeout);
        writeTimeout.ifPresent(builder::writeTimeout);

        return builder.build();
    }

    /**
     * Each call creates a new HTTP channel for the configuration and passes the class, that
     * channel and the shared runtime to Reflection.callStaticFactoryMethod. It casts the result to
     * T, and Class.cast throws ClassCastException if the object is not a T.
     */
    public static <T> T get(Class<T> clientClass, ClientConfiguration clientConfiguration) {
        return clientClass.cast(Reflection.callStaticFactoryMethod(
                clientClass, ApacheHttpClientChannels.create(clientConfiguration), CONJURE_RUNTIME));
    }

    private static GetInfoResponse getServiceEndpoints(ClientConfiguration sqlServerClientConfiguration)
            throws SQLException {
        // Built from the SQL server configuration, so discovery uses the same base path and
        // settings as the SQL clients.
        InfoServiceBlocking infoService = get(InfoServiceBlocking.class, sqlServerClientConfiguration);
        return ExceptionUtils.handleRemoteCall(
                infoService::getInfo, "Unable to connect to Foundry discovery service");
    }
}
