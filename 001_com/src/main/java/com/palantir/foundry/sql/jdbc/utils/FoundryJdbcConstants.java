package com.palantir.foundry.sql.jdbc.utils;

import com.palantir.foundry.sql.driver.config.CommonConstants;

/**
 * Version numbers the driver reports to JDBC hosts, taken from the driver's own version.
 */
public final class FoundryJdbcConstants {
    private FoundryJdbcConstants() {}

    public static int majorVersion() {
        return CommonConstants.DRIVER_VERSION.getMajorVersionNumber();
    }

    public static int minorVersion() {
        return CommonConstants.DRIVER_VERSION.getMinorVersionNumber();
    }
}
