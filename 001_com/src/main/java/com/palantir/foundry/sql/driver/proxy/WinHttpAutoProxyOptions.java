package com.palantir.foundry.sql.driver.proxy;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.WTypes;
import com.sun.jna.platform.win32.WinDef;

import java.util.Arrays;
import java.util.List;

/**
 * Corresponds to WINHTTP_AUTOPROXY_OPTIONS.
 */
public final class WinHttpAutoProxyOptions extends Structure {

    public WinDef.DWORD dwFlags;

    public WinDef.DWORD dwAutoDetectFlags;

    public WTypes.LPWSTR lpszAutoConfigUrl;

    public Pointer lpvReserved;

    public WinDef.DWORD dwReserved;

    /** A Java boolean is a 4-byte BOOL in JNA. */
    public boolean fAutoLogonIfChallenged;

    @Override
    protected List<String> getFieldOrder() {
        // Must keep the native WINHTTP_AUTOPROXY_OPTIONS field order.
        return Arrays.asList(
                "dwFlags",
                "dwAutoDetectFlags",
                "lpszAutoConfigUrl",
                "lpvReserved",
                "dwReserved",
                "fAutoLogonIfChallenged");
    }
}
