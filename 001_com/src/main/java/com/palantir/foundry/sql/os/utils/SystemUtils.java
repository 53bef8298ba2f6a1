package com.palantir.foundry.sql.os.utils;

import java.util.Locale;

/**
 * Which operating system the driver runs on, from the {@code os.name} system property.
 */
public final class SystemUtils {
    private SystemUtils() {}

    public static boolean isWindows() {
        return osName().startsWith("windows");
    }

    public static boolean isMac() {
        return osName().startsWith("mac");
    }

    private static String osName() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    }
}
