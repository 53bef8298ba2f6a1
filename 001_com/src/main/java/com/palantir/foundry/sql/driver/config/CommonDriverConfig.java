/*
 * Turns a map of connection parameters, a server URL, a driver agent name and the keys that hold
 * the username and token into one immutable driver configuration. The static of method reads each
 * setting through the private getParam overloads. These treat an empty string as unset, pass every
 * value through WinCrypto.maybeDecrypt with APP_ENTROPY, then parse it and fall back to a default
 * where one is given. buildNetworkConfig gathers the network settings (URL, trust store, user
 * agents, proxy, timeouts) and buildAuthMethod gathers the credentials; both results go to the
 * generated builder. Building runs check, which rejects a negative stream count or a buffer size
 * outside zero to one gibibyte.
 */
package com.palantir.foundry.sql.driver.config;

import com.palantir.foundry.sql.api.SerializationProtocol;
import com.palantir.foundry.sql.api.SqlDialect;
import com.palantir.foundry.sql.api.types.Branch;
import com.palantir.foundry.sql.driver.auth.AuthMethod;
import com.palantir.foundry.sql.driver.clients.FixedProxySelector;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.foundry.sql.windows.crypto.WinCrypto;
import com.palantir.logsafe.DoNotLog;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalStateException;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.slf4j.Logger;

import com.google.common.base.Strings;
import com.palantir.conjure.java.api.config.service.BasicCredentials;
import com.palantir.conjure.java.api.config.service.UserAgent;
import com.palantir.conjure.java.api.config.ssl.SslConfiguration;
import com.palantir.humanreadabletypes.HumanReadableByteCount;
import com.palantir.tokens.auth.AuthHeader;
import com.palantir.tokens.auth.BearerToken;
import org.apache.commons.lang3.StringUtils;
import org.immutables.value.Value;

/**
 * Instances are kept out of logs because authMethod can hold a bearer token or a client secret.
 */
@DoNotLog
@Value.Immutable
public abstract class CommonDriverConfig {
    private static final Logger log = DriverLoggerFactory.getLogger(CommonDriverConfig.class);
    // entropy used to decrypt Windows-protected parameter values
    private static final byte[] APP_ENTROPY = "APP_ENTROPY_PLACEHOLDER".getBytes(StandardCharsets.US_ASCII);

    // 1_073_741_824 bytes
    private static final int MAX_STREAM_SIZE_BUFFER_BYTES = 1_024 * 1_024 * 1_024;

    /**
     * Set by buildAuthMethod to a bearer token, an OAuth flow setup or client credentials.
     */
    public abstract AuthMethod authMethod();

    public abstract SqlDialect sqlDialect();

    public abstract SerializationProtocol serializationProtocol();

    public abstract NetworkClientConfig networkClientConfig();

    /**
     * Filled from the "table" parameter; restrictedDataset below comes from "dataset".
     */
    public abstract Optional<String> restrictedTable();

    public abstract Optional<String> restrictedDataset();

    public abstract Optional<String> catalog();

    public abstract Optional<String> schema();

    public abstract Optional<Branch> branch();

    /**
     * Parsed from FailOnReadDelay as a whole number of seconds, so "5" gives five seconds; absent
     * when the parameter is missing or empty.
     */
    public abstract Optional<Duration> failOnReadDelay();

    /**
     * Each default in this group equals the fallback that of passes for the same parameter, so
     * leaving a parameter out gives the same value whether the config comes from of or straight
     * from the builder; this one is fed by enableSchemas.
     */
    @Value.Default
    public boolean reversedCatalogSchema() {
        return false;
    }

    @Value.Default
    public boolean enableStatementTracing() {
        return false;
    }

    @Value.Default
    public boolean reloadableStreams() {
        return false;
    }

    @Value.Default
    public boolean enableV2QueryApi() {
        return true;
    }

    @Value.Default
    public boolean enableV2QueryApiCompression() {
        return true;
    }

    /**
     * When present it must be zero or more; check enforces this at build time, so zero is
     * accepted.
     */
    public abstract Optional<Integer> numStreamsToBuffer();

    /**
     * Held as mebibytes; check converts to bytes and allows zero up to
     * MAX_STREAM_SIZE_BUFFER_BYTES, so 1024 (1,073,741,824 bytes) passes and 1025 fails.
     */
    public abstract Optional<HumanReadableByteCount> maxStreamSizeMbToBuffer();

    @Value.Default
    public boolean retryStreamsOnError() {
        return true;
    }

    /**
     * Computed from the client agent rather than set by callers. The agent name is upper-cased
     * with Locale.ENGLISH so the result does not depend on the default locale, then matched to a
     * ClientApp constant; a name matching no constant, or no client agent at all, gives UNKNOWN.
     */
    @Value.Derived
    public ClientApp clientApp() {
        return networkClientConfig()
                .clientAgent()
                .map(agent -> {
                    try {
                        return ClientApp.valueOf(agent.name().toUpperCase(Locale.ENGLISH));
                    } catch (IllegalArgumentException e) {
                        return ClientApp.UNKNOWN;
                    }
                })
                .orElse(ClientApp.UNKNOWN);
    }

    /**
     * Immutables runs this during build, so an out-of-range value makes build throw instead of
     * returning a config.
     */
    @Value.Check
    final void check() {
        Preconditions.checkArgument(numStreamsToBuffer().isEmpty() || numStreamsToBuffer().get() >= 0,
                "Invalid config value", SafeArg.of("config", "NumStreamsToBuffer"));

        Preconditions.checkArgument(
                maxStreamSizeMbToBuffer().isEmpty()
                        || maxStreamSizeMbToBuffer().get().toBytes() >= 0
                                && maxStreamSizeMbToBuffer().get().toBytes() <= MAX_STREAM_SIZE_BUFFER_BYTES,
                "Invalid config value", SafeArg.of("config", "MaxStreamSizeInMbToBuffer"));
    }

    /**
     * Builds the driver config from the given connection parameters.
     */
    public static CommonDriverConfig of(
            Map<String, String> caseInsensitiveConnectionParameters,
            String rawFoundryUrl,
            String agentName,
            String usernameKey,
            String tokenKey)
            throws SQLException {
        // Only the key set is logged, not the values, which can include tokens and secrets.
        log.info(
                "Driver config keys that have been set: {}",
                UnsafeArg.of("properties", caseInsensitiveConnectionParameters.keySet()));

        Optional<Branch> branch = getParam(caseInsensitiveConnectionParameters, "branch")
                .map(Branch::of);

        // SqlDialect.valueOf is case-sensitive, and a name matching no constant throws an
        // unchecked IllegalArgumentException rather than SQLException; the same holds for
        // serializationProtocol below.
        SqlDialect dialect = getParam(
                caseInsensitiveConnectionParameters, "dialect", SqlDialect::valueOf, CommonConstants.DEFAULT_DIALECT);

        SerializationProtocol serializationProtocol = getParam(
                caseInsensitiveConnectionParameters,
                "serializationProtocol",
                SerializationProtocol::valueOf,
                CommonConstants.DEFAULT_SERIALIZATION_PROTOCOL);

        NetworkClientConfig networkConfig =
                buildNetworkConfig(rawFoundryUrl, agentName, caseInsensitiveConnectionParameters);

        AuthMethod authMethod =
                buildAuthMethod(caseInsensitiveConnectionParameters, usernameKey, tokenKey);

        // A numeric parameter that fails to parse, such as FailOnReadDelay or NumStreamsToBuffer,
        // throws NumberFormatException out of this method before build is reached.
        return CommonDriverConfig.builder()
                .networkClientConfig(networkConfig)
                .authMethod(authMethod)
                .restrictedTable(getParam(caseInsensitiveConnectionParameters, "table"))
                .restrictedDataset(getParam(caseInsensitiveConnectionParameters, "dataset"))
                .catalog(getParam(caseInsensitiveConnectionParameters, "catalog"))
                .schema(getParam(caseInsensitiveConnectionParameters, "schema"))
                .reversedCatalogSchema(
                        getBooleanParam(caseInsensitiveConnectionParameters, "enableSchemas", false))
                .branch(branch)
                .sqlDialect(dialect)
                .serializationProtocol(serializationProtocol)
                .failOnReadDelay(getParam(
                        caseInsensitiveConnectionParameters,
                        "FailOnReadDelay",
                        value -> Duration.ofSeconds(Integer.parseInt(value))))
                .enableStatementTracing(getBooleanParam(
                        caseInsensitiveConnectionParameters, "EnableStatementTracing", false))
                .reloadableStreams(getBooleanParam(
                        caseInsensitiveConnectionParameters, "ReloadableStreams", false))
                .enableV2QueryApi(getBooleanParam(
                        caseInsensitiveConnectionParameters, "EnableV2QueryApi", true))
                .enableV2QueryApiCompression(getBooleanParam(
                        caseInsensitiveConnectionParameters, "EnableV2QueryApiCompression", true))
                .numStreamsToBuffer(getIntParam(caseInsensitiveConnectionParameters, "NumStreamsToBuffer"))
                .maxStreamSizeMbToBuffer(getParam(
                        caseInsensitiveConnectionParameters,
                        "MaxStreamSizeInMbToBuffer",
                        val -> HumanReadableByteCount.mebibytes(Integer.valueOf(val))))
                .retryStreamsOnError(
                        getBooleanParam(caseInsensitiveConnectionParameters, "RetryStreamsOnError", true))
                .build();
    }

    private static NetworkClientConfig buildNetworkConfig(
            String rawFoundryUrl, String driverAgentName, Map<String, String> parameters) {
        // ensure a trailing slash and a scheme, https unless http is given
        String cleanFoundryUrl = StringUtils.prependIfMissing(
                StringUtils.appendIfMissing(rawFoundryUrl, "/"), "https://", "http://");

        // A trust store path becomes the SSL configuration; without it sslConfig stays empty.
        Optional<Path> trustStorePath = getParam(parameters, "trustStorePath", Paths::get);
        Optional<SslConfiguration> sslConfig = trustStorePath.map(SslConfiguration::of);

        // The driver agent always carries DRIVER_VERSION, whereas the client agent exists only
        // when userAgent is set, taking version 0.0.0 if userAgentVersion is missing.
        UserAgent.Agent driverAgent = UserAgent.Agent.of(driverAgentName, CommonConstants.DRIVER_VERSION.getValue());
        Optional<String> clientAgentName = getParam(parameters, "userAgent");
        Optional<String> clientAgentVersion = getParam(parameters, "userAgentVersion");
        Optional<UserAgent.Agent> clientAgent =
                clientAgentName.map(name -> UserAgent.Agent.of(name, clientAgentVersion.orElse("0.0.0")));

        // proxy related config
        Optional<String> maybeProxyHost = getParam(parameters, "proxyHost");
        // proxyHost without proxyPort throws SafeIllegalStateException; proxyPort given alone is
        // ignored.
        Optional<ProxySelector> proxySelector = maybeProxyHost.map(proxyHost -> {
            String proxyPort = getParam(parameters, "proxyPort")
                    .orElseThrow(() ->
                            new SafeIllegalStateException("If proxyHost is set then proxyPort must also be set"));
            return buildProxySelector(proxyHost, proxyPort);
        });

        Optional<String> maybeProxyUsername = getParam(parameters, "proxyUsername");
        // Likewise proxyUsername without proxyPassword throws, and a password given alone is
        // ignored.
        Optional<BasicCredentials> proxyCredentials = maybeProxyUsername.map(username -> {
            String password = getParam(parameters, "proxyPassword")
                    .orElseThrow(() -> new SafeIllegalStateException(
                            "If proxyUsername is set then proxyPassword must also be set"));
            return BasicCredentials.of(username, password);
        });

        // Boolean.valueOf gives true only for "true" in any case, so any other non-empty value
        // turns auto-detect off, while a missing or empty value keeps the default of true.
        boolean enableProxyAutoDetect = getParam(parameters, "enableProxyAutoDetect", Boolean::valueOf, true);

        // timeout settings, given in seconds
        Optional<Duration> connectTimeout = getParam(parameters, "connectTimeout", CommonDriverConfig::toDuration);
        // Each timeout is absent unless set and counts whole seconds, so readTimeout "30" gives
        // thirty seconds.
        Optional<Duration> readTimeout = getParam(parameters, "readTimeout", CommonDriverConfig::toDuration);
        Optional<Duration> writeTimeout = getParam(parameters, "writeTimeout", CommonDriverConfig::toDuration);

        return NetworkClientConfig.builder()
                .baseUrl(cleanFoundryUrl)
                .sslConfig(sslConfig)
                .driverAgent(driverAgent)
                .clientAgent(clientAgent)
                .proxy(proxySelector)
                .proxyCredentials(proxyCredentials)
                .enableProxyAutoDetect(enableProxyAutoDetect)
                .connectTimeout(connectTimeout)
                .readTimeout(readTimeout)
                .writeTimeout(writeTimeout)
                .build();
    }

    /**
     * The authMethod parameter is compared ignoring case; only OauthFlow and ClientCredentials
     * take the OAuth branch, and any other value, including none, falls through to token auth.
     */
    @DoNotLog
    private static AuthMethod buildAuthMethod(
            Map<String, String> params, String usernameKey, String tokenKey) throws SQLException {
        String authMethod = getParam(params, "authMethod").orElse("");
        if (authMethod.equalsIgnoreCase("OauthFlow") || authMethod.equalsIgnoreCase("ClientCredentials")) {
            Optional<String> clientSecretField = getParam(params, "oauthClientSecret");
            Optional<String> passwordField = getParam(params, tokenKey);
            // Setting both oauthClientSecret and the tokenKey value throws; when only the tokenKey
            // value is set, it serves as the client secret.
            Preconditions.checkState(
                    passwordField.isEmpty() || clientSecretField.isEmpty(),
                    "Token and client secret values cannot both be specified");
            Optional<String> clientSecret = clientSecretField.or(() -> passwordField);

            // The client id follows the secret's source. With oauthClientSecret it must come from
            // oauthClientId, and with the tokenKey value it must come from usernameKey. With
            // neither, oauthClientId is tried first, then usernameKey. Example: only usernameKey
            // and tokenKey set gives the id from usernameKey and the secret from tokenKey.
            Optional<String> maybeClientId;
            if (clientSecretField.isPresent()) {
                maybeClientId = getParam(params, "oauthClientId");
            } else if (passwordField.isPresent()) {
                maybeClientId = getParam(params, usernameKey);
            } else {
                maybeClientId = getParam(params, "oauthClientId").or(() -> getParam(params, usernameKey));
            }

            String clientId =
                    maybeClientId.orElseThrow(() -> new SQLException("Client ID must be specified if using OAuth"));
            if (authMethod.equalsIgnoreCase("OauthFlow")) {
                // The OAuth flow may run without a secret; a non-numeric oauthRedirectPort throws
                // NumberFormatException.
                int redirectPort =
                        getParam(params, "oauthRedirectPort").map(Integer::valueOf).orElse(CommonConstants.DEFAULT_REDIRECT_PORT);
                return AuthMethod.OAuth.of(clientId, clientSecret, redirectPort);
            } else {
                // Unlike the OAuth flow, client credentials cannot proceed without a secret.
                Preconditions.checkState(
                        clientSecret.isPresent(),
                        "Client secret is required for client credentials auth");
                return AuthMethod.ClientCredentials.of(clientId, clientSecret.get());
            }
        }

        // An empty token counts as unset through getParam and so ends in
        // SQLInvalidAuthorizationSpecException.
        AuthHeader authHeader = getParam(params, tokenKey)
                .map(token -> AuthHeader.of(BearerToken.valueOf(token)))
                .orElseThrow(() -> new SQLInvalidAuthorizationSpecException("Authentication token is not set"));
        validateTokenLength(authHeader);
        return AuthMethod.Token.of(authHeader);
    }

    /**
     * Only logs and never rejects: a 120-character token logs an error with its length but is
     * still used, so the failure shows up at authentication, while a 200-character token logs only
     * at debug.
     */
    private static void validateTokenLength(AuthHeader authHeader) {
        int bearerTokenLength = authHeader.getBearerToken().getToken().length();
        if (bearerTokenLength < 160) {
            log.error(
                    "Passed a token that has been shortened to length {} and is therefore invalid. "
                            + "This can occur when using client programs that truncate stored passwords, "
                            + "and it will result in a failure to authenticate.",
                    SafeArg.of("tokenLength", bearerTokenLength));
        } else {
            log.debug("Passed a token of length {}", SafeArg.of("tokenLength", bearerTokenLength));
        }
    }

    private static ProxySelector buildProxySelector(String host, String port) {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, Integer.parseInt(port)));
        return new FixedProxySelector(proxy);
    }

    /**
     * parseBoolean treats "yes" or "1" as false, so such a value overrides a default of true; only
     * a missing or empty value yields the default.
     */
    private static boolean getBooleanParam(Map<String, String> parameters, String key, boolean defaultValue) {
        return getParam(parameters, key, Boolean::parseBoolean, defaultValue);
    }

    private static Optional<Integer> getIntParam(Map<String, String> parameters, String key) {
        return getParam(parameters, key, Integer::valueOf);
    }

    /**
     * Returns the string that maybeDecrypt produces, with empty values dropped.
     */
    private static Optional<String> getParam(Map<String, String> parameters, String key) {
        return getParam(parameters, key, Function.identity());
    }

    private static <T> T getParam(
            Map<String, String> parameters, String key, Function<String, T> mapper, T defaultvalue) {
        return getParam(parameters, key, mapper).orElse(defaultvalue);
    }

    /**
     * The order matters. Emptiness is tested before maybeDecrypt, so blank values count as unset,
     * and the mapper runs on what maybeDecrypt returns. A missing or empty key gives an empty
     * Optional without calling the mapper.
     */
    private static <T> Optional<T> getParam(Map<String, String> parameters, String key, Function<String, T> mapper) {
        return Optional.ofNullable(parameters.get(key))
                .map(Strings::emptyToNull)
                .map(value -> WinCrypto.maybeDecrypt(value, APP_ENTROPY))
                .map(mapper);
    }

    /**
     * Whole seconds only, so "45" gives 45 seconds; a fractional value throws
     * NumberFormatException.
     */
    private static Duration toDuration(String value) {
        return Duration.ofSeconds(Integer.valueOf(value));
    }

    /**
     * Returns the subclass so callers can build a config without naming the generated class.
     */
    public static Builder builder() {
        return new Builder();
    }

    // Exposes the Immutables-generated builder
    public static final class Builder extends ImmutableCommonDriverConfig.Builder {}
}
