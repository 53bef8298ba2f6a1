/*
 * Connects through DriverManager to the AuthStub server using URLs from AuthStub.url. Counting the
 * three rows of PUBLIC.TYPES_DEMO proves a connection works end to end. The tests check which URLs
 * the driver accepts, how ini-file sections rank against URL settings, that logDirectory sends the
 * driver's log to a file only for the connect that names it, and that a missing token or an
 * incomplete proxy setting ends in SQLException. The ini file sits on disk beside the driver
 * classes, so each test deletes it afterwards.
 */
package com.palantir.foundry.sql.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.palantir.foundry.sql.driver.auth.AuthStub;
import com.palantir.foundry.sql.jdbc.config.JdbcIniFileReader;
import com.palantir.foundry.sql.os.utils.FileUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The connect jobs, each through DriverManager against the stand-in server. */
class ConnectJobsTest {
    /**
     * The ini file lives in the folder FileUtils reports for the code holding JdbcIniFileReader,
     * under the parser's ini file name.
     */
    private static final Path INI = FileUtils.getJarFolder(JdbcIniFileReader.class)
            .resolve(JdbcConnectionStringParser.INI_FILE_NAME);

    @AfterEach
    void removeIni() throws Exception {
        // deleteIfExists, so tests that never wrote the file still pass here.
        Files.deleteIfExists(INI);
    }

    private static int countRows(String url) throws SQLException {
        // Empty Properties, so every setting comes from the URL or the ini file.
        try (Connection connection = DriverManager.getConnection(url, new Properties());
                Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery("SELECT ID FROM PUBLIC.TYPES_DEMO")) {
            int rows = 0;
            while (rs.next()) {
                rows++;
            }
            return rows;
        }
    }

    @Test
    void acceptsItsUrlAndDeclinesOthers() throws SQLException {
        String url = AuthStub.url("&password=" + AuthStub.SERVER.token());
        FoundryJdbcDriver driver = assertInstanceOf(FoundryJdbcDriver.class, DriverManager.getDriver(url));

        assertTrue(driver.acceptsURL(url));
        // JDBC drivers return null for URLs they do not handle, which lets DriverManager try the
        // next driver.
        assertNull(driver.connect("jdbc:postgresql://127.0.0.1/db", new Properties()));
        // No registered driver accepts this scheme, so DriverManager throws.
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:nosuchdriver://127.0.0.1"));
        assertEquals(3, countRows(url));
    }

    @Test
    void iniSettingsYieldToTheUrlOrOverrideIt() throws Exception {
        String token = AuthStub.SERVER.token();
        // The low-priority section supplies the token here because the URL has none.
        Files.writeString(INI, "[low-priority]\npassword=" + token + "\n");
        assertEquals(3, countRows(AuthStub.url(""))); // the token comes from the ini file alone

        Files.writeString(INI, "[low-priority]\npassword=wrong\n");
        assertEquals(3, countRows(AuthStub.url("&password=" + token))); // the URL wins over low priority

        Files.writeString(INI, "[high-priority]\npassword=" + token + "\n");
        assertEquals(3, countRows(AuthStub.url("&password=wrong"))); // high priority wins over the URL
    }

    @Test
    void logDirectoryGetsTheDriversLogUntilAConnectWithoutIt(@TempDir Path dir) throws Exception {
        String url = AuthStub.url("&password=" + AuthStub.SERVER.token());
        // The log directory applies to this connect only; the next connect omits it.
        countRows(url + "&logDirectory=" + dir);
        Path log = dir.resolve("foundry-jdbc.log");
        assertTrue(Files.readString(log).contains("Executing query: SELECT ID FROM PUBLIC.TYPES_DEMO"));

        countRows(url);
        String written = Files.readString(log);
        // Splitting with limit -1 keeps trailing empty strings, so pieces minus one counts
        // occurrences. "a Executing query b" gives 2 pieces, or 1 occurrence, so the second
        // connect wrote nothing here.
        assertEquals(1, written.split("Executing query", -1).length - 1, written);
    }

    @Test
    void missingTokenOrBadSettingEndsInTheDriversSqlException() {
        // No password anywhere, so connecting fails.
        assertThrows(SQLException.class, () -> DriverManager.getConnection(AuthStub.url("")));
        // proxyHost without proxyPort must fail, with a message naming the missing setting.
        SQLException proxy = assertThrows(SQLException.class, () -> DriverManager.getConnection(
                AuthStub.url("&proxyHost=127.0.0.1&password=" + AuthStub.SERVER.token())));
        assertTrue(proxy.getMessage().contains("proxyPort"), proxy.getMessage());
    }
}
