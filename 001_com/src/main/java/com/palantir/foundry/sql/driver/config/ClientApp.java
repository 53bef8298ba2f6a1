package com.palantir.foundry.sql.driver.config;

/**
 * The client tool a connection comes from, as named by the {@code userAgent} setting (upper-cased).
 * No tool has a name of its own yet, so every connection is UNKNOWN.
 */
public enum ClientApp {
    UNKNOWN
}
