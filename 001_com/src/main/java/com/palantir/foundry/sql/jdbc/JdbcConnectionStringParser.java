package com.palantir.foundry.sql.jdbc;

import com.palantir.foundry.sql.driver.config.CommonDriverConfig;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.foundry.sql.jdbc.config.JdbcIniFile;
import com.palantir.foundry.sql.jdbc.config.JdbcIniFileReader;
import com.palantir.logsafe.UnsafeArg;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.TreeMap;

import org.immutables.value.Value;
import org.slf4j.Logger;

/**
 * Reads a JDBC URL of the form {@code jdbc:foundrysql://host[:port][/path][?key=value[&key=value...]]}
 * together with the connection properties and the ini file {@value #INI_FILE_NAME} beside the
 * driver's jar. Setting names ignore case. A setting given in more than one place is taken from,
 * in rising order: the ini file's low-priority section, the connection properties, the URL, the
 * ini file's high-priority section. JDBC's {@code user} and {@code password} properties are the
 * user name and the token.
 */
public final class JdbcConnectionStringParser {
    private static final Logger log = DriverLoggerFactory.getLogger(JdbcConnectionStringParser.class);

    static final String URL_PREFIX = "jdbc:foundrysql:";
    static final String INI_FILE_NAME = "foundry-jdbc.ini";
    static final String AGENT_NAME = "foundry-jdbc";
    static final String USERNAME_KEY = "user";
    static final String TOKEN_KEY = "password";
    static final String LOG_DIRECTORY_KEY = "logDirectory";
    static final String NATIVE_LIB_TEMP_DIRECTORY_KEY = "nativeLibTempDirectory";

    private final JdbcIniFileReader iniFileReader;

    public JdbcConnectionStringParser(JdbcIniFileReader iniFileReader) {
        this.iniFileReader = iniFileReader;
    }

    public static boolean acceptsJdbcUri(String url) {
        return url.startsWith(URL_PREFIX);
    }

    /**
     * Empty when the URL is not this driver's. A URL of this driver that cannot be read, or settings
     * that do not make a valid configuration, end in an SQLException.
     */
    public Optional<JdbcConnectionStringConfig> tryParseJdbcUri(String url, Properties defaults) throws SQLException {
        if (url == null || !acceptsJdbcUri(url)) {
            return Optional.empty();
        }
        FoundryJdbcUri uri = parseUri(url);
        JdbcIniFile iniFile = iniFileReader.readConfigFile(INI_FILE_NAME);

        Map<String, String> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        parameters.putAll(iniFile.lowPriority());
        if (defaults != null) {
            defaults.stringPropertyNames().forEach(key -> parameters.put(key, defaults.getProperty(key)));
        }
        parameters.putAll(uri.parameters());
        parameters.putAll(iniFile.highPriority());

        String rawFoundryUrl = uri.hostPort().getRawAuthority() + uri.hostPort().getRawPath();
        try {
            return Optional.of(new JdbcConnectionStringConfig.Builder()
                    .common(CommonDriverConfig.of(parameters, rawFoundryUrl, AGENT_NAME, USERNAME_KEY, TOKEN_KEY))
                    .logDirectory(path(parameters, LOG_DIRECTORY_KEY))
                    .nativeLibTempDirectory(path(parameters, NATIVE_LIB_TEMP_DIRECTORY_KEY))
                    .build());
        } catch (RuntimeException e) {
            throw new SQLException("Invalid connection settings: " + e.getMessage(), e);
        }
    }

    private static Optional<Path> path(Map<String, String> parameters, String key) {
        return Optional.ofNullable(parameters.get(key)).filter(value -> !value.isEmpty()).map(Paths::get);
    }

    static FoundryJdbcUri parseUri(String url) throws SQLException {
        URI uri;
        try {
            uri = new URI(url.substring(URL_PREFIX.length()));
        } catch (URISyntaxException e) {
            throw new SQLException("Invalid URL: " + e.getMessage(), e);
        }
        if (uri.getScheme() != null || uri.getRawAuthority() == null) {
            log.warn("URL has no host: {}", UnsafeArg.of("url", url));
            throw new SQLException("Invalid URL, expected " + URL_PREFIX + "//host[:port][/path][?key=value&...]");
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                parameters.put(decode(key), decode(value));
            }
        }
        try {
            URI hostPort = new URI(null, uri.getAuthority(), uri.getPath(), null, null);
            return ImmutableFoundryJdbcUri.of(hostPort, parameters);
        } catch (URISyntaxException e) {
            throw new SQLException("Invalid URL: " + e.getMessage(), e);
        }
    }

    private static String decode(String text) throws SQLException {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new SQLException("Invalid URL encoding: " + e.getMessage(), e);
        }
    }

    /** The parts of a driver URL: where Foundry is, and the settings written into the URL. */
    @Value.Immutable
    interface FoundryJdbcUri {
        @Value.Parameter
        URI hostPort();

        @Value.Parameter
        Map<String, String> parameters();
    }
}
