package com.palantir.foundry.sql.driver.utils.os;

import com.palantir.foundry.sql.os.utils.SystemUtils;

/**
 * Operating-system checks for the Windows-only parts of the driver (credential store, proxy
 * detection).
 */
public final class OsUtils {
    private OsUtils() {}

    public static boolean isWindows() {
        return SystemUtils.isWindows();
    }
}
