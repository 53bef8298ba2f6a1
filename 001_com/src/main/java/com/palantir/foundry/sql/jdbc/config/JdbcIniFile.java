package com.palantir.foundry.sql.jdbc.config;

import java.util.Map;

import org.immutables.value.Value;

/**
 * Settings from the driver's ini file: the low-priority section yields to settings given in the
 * URL or the connection properties, the high-priority section overrides them.
 */
@Value.Immutable
public interface JdbcIniFile {
    Map<String, String> highPriority();

    Map<String, String> lowPriority();

    static JdbcIniFile empty() {
        return builder().build();
    }

    static Builder builder() {
        return new Builder();
    }

    // Exposes the Immutables-generated builder
    final class Builder extends ImmutableJdbcIniFile.Builder {}
}
