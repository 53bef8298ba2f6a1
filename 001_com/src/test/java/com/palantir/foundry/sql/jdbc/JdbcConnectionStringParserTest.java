/*
 * Tests how the parser turns a foundrysql URL, connection properties and an optional ini file into
 * driver config. Settings come from four layers, traced in one test: low-priority ini, then
 * properties, then URL query, then high-priority ini, each overriding the one before. The ini is
 * written into the folder FileUtils.getJarFolder gives for JdbcIniFileReader and deleted after
 * each test, so one test's file does not reach the next.
 */
package com.palantir.foundry.sql.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.palantir.foundry.sql.api.SqlDialect;
import com.palantir.foundry.sql.driver.auth.AuthMethod;
import com.palantir.foundry.sql.driver.config.CommonDriverConfig;
import com.palantir.foundry.sql.jdbc.config.JdbcIniFileReader;
import com.palantir.foundry.sql.os.utils.FileUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JdbcConnectionStringParserTest {
    private static final String TOKEN = "t".repeat(200);
    private static final Path INI = FileUtils.getJarFolder(JdbcIniFileReader.class)
            .resolve(JdbcConnectionStringParser.INI_FILE_NAME);

    private final JdbcConnectionStringParser parser = new JdbcConnectionStringParser(JdbcIniFileReader.INSTANCE);

    @AfterEach
    void removeIni() throws Exception {
        Files.deleteIfExists(INI);
    }

    /**
     * Takes alternating keys and values; an odd number of arguments throws on the missing value.
     */
    private static Properties props(String... keyValues) {
        Properties properties = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            properties.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return properties;
    }

    /**
     * orElseThrow turns a URL the parser does not accept into a NoSuchElementException, so only
     * accepted URLs belong here.
     */
    private JdbcConnectionStringConfig parse(String url, Properties properties) throws SQLException {
        return parser.tryParseJdbcUri(url, properties).orElseThrow();
    }

    @Test
    void acceptsOwnPrefixOnly() throws Exception {
        assertTrue(JdbcConnectionStringParser.acceptsJdbcUri("jdbc:foundrysql://127.0.0.1:8443"));
        assertFalse(JdbcConnectionStringParser.acceptsJdbcUri("jdbc:postgresql://127.0.0.1/db"));
        // A URL with another prefix yields an empty result rather than an exception.
        assertEquals(Optional.empty(), parser.tryParseJdbcUri("jdbc:h2:mem:x", props("password", TOKEN)));

        JdbcConnectionStringConfig config = parse("jdbc:foundrysql://127.0.0.1:8443", props("password", TOKEN));
        // With no scheme given the base URL becomes https, and a trailing slash is added.
        assertEquals("https://127.0.0.1:8443/", config.common().networkClientConfig().baseUrl());
        assertEquals(Optional.empty(), config.logDirectory());
    }

    @Test
    void iniLowUnderPropertiesUnderUrlUnderIniHigh_keysIgnoreCase() throws Exception {
        Files.writeString(INI, String.join("\n",
                "[low-priority]",
                "dialect=ANSI",
                "enablev2queryapi=false",
                "readTimeout=5",
                "[high-priority]",
                "CONNECTTIMEOUT=9",
                ""));
        // Query keys here are in mixed case and the property keys in lower case; both still match
        // the settings they name.
        JdbcConnectionStringConfig config = parse(
                "jdbc:foundrysql://127.0.0.1:8443/base?DIALECT=odbc&connectTimeout=7&logdirectory=/tmp/logs",
                props("dialect", "SPARK", "readtimeout", "6", "password", TOKEN));
        CommonDriverConfig common = config.common();

        // dialect is ANSI in the low ini, SPARK in the properties and odbc in the URL; the URL
        // wins, and the value odbc gives ODBC regardless of case.
        assertEquals(SqlDialect.ODBC, common.sqlDialect()); // URL over properties over low-priority ini
        // Nothing else sets enablev2queryapi, so the low-priority ini value is used.
        assertFalse(common.enableV2QueryApi()); // low-priority ini where nothing else sets it
        // readTimeout is 5 in the low ini and 6 in the properties, so 6; plain numbers are read as
        // seconds.
        assertEquals(Optional.of(Duration.ofSeconds(6)), common.networkClientConfig().readTimeout());
        // connectTimeout is 7 in the URL but 9 in the high-priority ini, which overrides even the
        // URL.
        assertEquals(Optional.of(Duration.ofSeconds(9)), common.networkClientConfig().connectTimeout());
        // The URL path /base is kept and gets the trailing slash.
        assertEquals("https://127.0.0.1:8443/base/", common.networkClientConfig().baseUrl());
        assertEquals(Optional.of(Paths.get("/tmp/logs")), config.logDirectory());
    }

    @Test
    void userAndPasswordAreUsernameAndToken() throws Exception {
        AuthMethod token = parse("jdbc:foundrysql://127.0.0.1:1", props("user", "me", "password", TOKEN))
                .common().authMethod();
        // Without authMethod the password is used as the bearer token.
        assertEquals(TOKEN, assertInstanceOf(AuthMethod.Token.class, token).authHeader().getBearerToken().getToken());

        // authMethod=ClientCredentials in the URL makes user the client id and password the client
        // secret.
        AuthMethod clientCredentials = parse(
                "jdbc:foundrysql://127.0.0.1:1?authMethod=ClientCredentials",
                props("user", "client-id", "password", "secret")).common().authMethod();
        assertEquals("client-id", assertInstanceOf(AuthMethod.ClientCredentials.class, clientCredentials).clientId());
        assertEquals("secret", ((AuthMethod.ClientCredentials) clientCredentials).clientSecret());
    }

    @Test
    void badSettingsEndInSqlException() {
        // A URL with the right prefix but no // after it throws SQLException instead of giving an
        // empty result.
        assertThrows(SQLException.class, () -> parse("jdbc:foundrysql:127.0.0.1", props("password", TOKEN)));
        // A timeout that is not a number also throws SQLException.
        assertThrows(SQLException.class,
                () -> parse("jdbc:foundrysql://127.0.0.1:1?connectTimeout=soon", props("password", TOKEN)));
    }

    @Test
    void timeoutsAndSchemeAreKeptAsGiven() throws Exception {
        // Builds the common config straight from a settings map and a base URL, skipping URL
        // parsing.
        CommonDriverConfig config = CommonDriverConfig.of(
                Map.of("password", TOKEN, "readTimeout", "4", "writeTimeout", "3"),
                "http://127.0.0.1:1", "foundry-jdbc", "user", "password");
        // An explicit http scheme is kept; only the trailing slash is added.
        assertEquals("http://127.0.0.1:1/", config.networkClientConfig().baseUrl());
        assertEquals(Optional.of(Duration.ofSeconds(3)), config.networkClientConfig().writeTimeout());
        assertEquals(Optional.of(Duration.ofSeconds(4)), config.networkClientConfig().readTimeout());
    }
}
