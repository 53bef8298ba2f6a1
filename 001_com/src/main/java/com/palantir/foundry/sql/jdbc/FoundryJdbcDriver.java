/*
 * Implements the JDBC Driver entry point: loading the class registers one instance with
 * DriverManager, and connect turns a URL plus Properties into a FoundryJdbcConnection. connect
 * parses the URL into a config, sets up file logging and a native library temp directory, then
 * builds service clients, a token supplier, connection details, a query manager and a catalog
 * manager from the parsed common settings and hands them all to the connection. Temp directory
 * selection lives in a static helper that falls back to a subdirectory of the JVM temp directory.
 * Each instance carries a random id that serves only to tag its log lines.
 */
package com.palantir.foundry.sql.jdbc;

import com.palantir.foundry.sql.api.SqlMetadataServiceBlocking;
import com.palantir.foundry.sql.driver.auth.TokenSupplier;
import com.palantir.foundry.sql.driver.auth.TokenSupplierVisitor;
import com.palantir.foundry.sql.driver.catalog.CatalogManager;
import com.palantir.foundry.sql.driver.catalog.CatalogManagerFactory;
import com.palantir.foundry.sql.driver.clients.ServiceClients;
import com.palantir.foundry.sql.driver.clients.ServiceClientsFactory;
import com.palantir.foundry.sql.driver.clients.ServiceClientsLoader;
import com.palantir.foundry.sql.driver.connection.ConnectionDetails;
import com.palantir.foundry.sql.driver.logging.Args;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.foundry.sql.driver.schema.TimezoneConverter;
import com.palantir.foundry.sql.driver.statement.QueryManager;
import com.palantir.foundry.sql.driver.statement.QueryManagerFactory;
import com.palantir.foundry.sql.jdbc.config.JdbcIniFileReader;
import com.palantir.foundry.sql.jdbc.utils.FoundryJdbcConstants;
import com.palantir.foundry.sql.jdbc.utils.TempDirectoryUtils;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.time.ZoneOffset;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;

import org.slf4j.Logger;

public final class FoundryJdbcDriver implements Driver {
    private static final Logger log = DriverLoggerFactory.getLogger(FoundryJdbcDriver.class);
    private static final String JAVA_TEMP_DIRECTORY_PROPERTY = "java.io.tmpdir";
    private static final String DEFAULT_TEMP_SUB_DIRECTORY = "foundry-jdbc";

    private final JdbcConnectionStringParser jdbcConnectionStringParser;
    /**
     * Random per instance and used only in log messages, so log lines from separate driver
     * instances can be told apart, alongside the class loader and JVM name logged at construction.
     */
    private final UUID driverId;

    static {
        // Runs once when the class is loaded, so code that merely loads the class gets the driver
        // registered with DriverManager; a registration failure becomes an unchecked exception,
        // which makes class initialization fail.
        try {
            DriverManager.registerDriver(new FoundryJdbcDriver());
        } catch (SQLException e) {
            throw new SafeRuntimeException("Failed to register Foundry driver");
        }
    }

    public FoundryJdbcDriver() {
        this.jdbcConnectionStringParser = new JdbcConnectionStringParser(JdbcIniFileReader.INSTANCE);
        this.driverId = UUID.randomUUID();
        log.info(
                "Creating new driver instance {}. Classloader: {} JVM: {}",
                SafeArg.of("driverId", this.driverId),
                UnsafeArg.of("classLoader", FoundryJdbcDriver.class.getClassLoader()),
                UnsafeArg.of("jvm", ManagementFactory.getRuntimeMXBean().getName()));
    }

    @Override
    public Connection connect(String jdbcUrl, Properties defaults) throws SQLException {
        log.info("Creating new connection for driver: {}", SafeArg.of("driverId", this.driverId));

        Optional<JdbcConnectionStringConfig> maybeConnectionProperties =
                jdbcConnectionStringParser.tryParseJdbcUri(jdbcUrl, defaults);
        // A URL the parser doesn't accept yields null rather than an exception, which is how a
        // JDBC driver tells DriverManager to try the next registered driver.
        if (!maybeConnectionProperties.isPresent()) {
            log.warn("Couldn't parse JDBC URI");
            return null;
        }
        JdbcConnectionStringConfig properties = maybeConnectionProperties.get();

        // File logging is set on every connect, either to the configured directory or disabled
        // when the config names none.
        if (properties.logDirectory().isPresent()) {
            DriverLoggerFactory.initFileLogging(properties.logDirectory().get());
        } else {
            DriverLoggerFactory.disableFileLogging();
        }

        Optional<Path> maybeTempDirectory = getTemporaryDirectory(properties.nativeLibTempDirectory());
        // When no directory is configured and the default one can't be created, cleanup and both
        // system properties below are skipped.
        if (maybeTempDirectory.isPresent()) {
            Path tempDirectory = maybeTempDirectory.get();
            // Cleanup runs before the path is published through the system properties, so the
            // directory is tidied before anything else is pointed at it.
            TempDirectoryUtils.cleanupTempLibFiles(tempDirectory);
            log.info("Native lib temp directory: {}", UnsafeArg.of("tempDirectory", tempDirectory));
            // System properties are JVM-wide, so each connect call overwrites the jna.tmpdir and
            // ZstdTempFolder values set by earlier calls, including calls made through other
            // driver instances in the same JVM.
            System.setProperty("jna.tmpdir", tempDirectory.toString());
            System.setProperty("ZstdTempFolder", tempDirectory.toString());
        }

        ServiceClients serviceClients = ServiceClientsLoader.getInstance()
                .get(properties.common().networkClientConfig(), ServiceClientsFactory.INSTANCE);

        // The configured authentication method is turned into a TokenSupplier by a visitor that
        // receives the service clients and a fixed client name string.
        TokenSupplier tokenSupplier = properties
                .common()
                .authMethod()
                .accept(new TokenSupplierVisitor(serviceClients, "Foundry_JDBC_Driver_OAuth"));
        ConnectionDetails connection = ConnectionDetails.create(properties.common());
        log.info("Created connection: {}", Args.connectionId(connection.id()));

        // Both the timezone converter and the zone offset are UTC, so query setup does not depend
        // on the JVM default time zone.
        QueryManager queryManager = QueryManagerFactory.get(
                tokenSupplier, serviceClients, connection, properties.common(), TimezoneConverter.utc(), ZoneOffset.UTC);
        SqlMetadataServiceBlocking sqlMetadataService = serviceClients.sqlMetadataServiceBlocking();
        CatalogManager catalogManager =
                CatalogManagerFactory.get(properties.common(), tokenSupplier, sqlMetadataService);

        // The connection receives the same tokenSupplier and sqlMetadataService instances that the
        // query and catalog managers were built with.
        return new FoundryJdbcConnection(
                tokenSupplier,
                connection,
                queryManager,
                sqlMetadataService,
                catalogManager,
                properties.common().sqlDialect());
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        log.info("Checking URL");
        // A null URL throws instead of returning false.
        if (url == null) {
            throw new SQLException("Url is null");
        }
        return JdbcConnectionStringParser.acceptsJdbcUri(url);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        log.warn("Calling getPropertyInfo");
        // No connection properties are advertised; callers get an empty array whatever URL or
        // properties they pass.
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return FoundryJdbcConstants.majorVersion();
    }

    @Override
    public int getMinorVersion() {
        return FoundryJdbcConstants.minorVersion();
    }

    @Override
    public boolean jdbcCompliant() {
        return true;
    }

    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Unconditional, so callers that ask for a parent logger must handle this exception.
        throw new SQLFeatureNotSupportedException("Currently not supported in Foundry JDBC driver");
    }

    /**
     * Determine the temporary directory that will be used for extracting our native library.
     *
     * If a temp directory is provided, this value will be used.
     * Otherwise, we create and use the <code>foundry-jdbc</code> subdirectory inside the global Java temp directory.
     */
    private static Optional<Path> getTemporaryDirectory(Optional<Path> nativeLibTempDirectory) {
        if (nativeLibTempDirectory.isPresent()) {
            return Optional.of(nativeLibTempDirectory.get());
        }
        // Example: with java.io.tmpdir set to /tmp this resolves to /tmp/foundry-jdbc.
        Path javaTempDir = Paths.get(System.getProperty(JAVA_TEMP_DIRECTORY_PROPERTY));
        Path tempDir = javaTempDir.resolve(DEFAULT_TEMP_SUB_DIRECTORY);
        try {
            // createDirectories succeeds when the directory already exists, so repeated connects
            // reuse it; any failure, such as missing permissions, is logged only at debug level
            // and produces an empty result.
            Files.createDirectories(tempDir);
            return Optional.of(tempDir);
        } catch (Exception e) {
            log.debug("Failed creating temp dir", e);
        }
        return Optional.empty();
    }
}
