package com.palantir.foundry.sql.jdbc;

import com.palantir.foundry.sql.driver.config.CommonDriverConfig;

import java.nio.file.Path;
import java.util.Optional;

import org.immutables.value.Value;

/**
 * Everything a JDBC URL with its properties and the ini file configure: the settings shared by
 * the drivers, plus where the driver writes its log and unpacks its native libraries.
 */
@Value.Immutable
public interface JdbcConnectionStringConfig {
    CommonDriverConfig common();

    Optional<Path> logDirectory();

    Optional<Path> nativeLibTempDirectory();

    // Exposes the Immutables-generated builder
    final class Builder extends ImmutableJdbcConnectionStringConfig.Builder {}
}
