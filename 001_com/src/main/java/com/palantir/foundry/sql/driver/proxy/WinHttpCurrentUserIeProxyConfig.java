/*
 * JNA mirror of the struct that WinHttpGetIEProxyConfigForCurrentUser fills; WindowsProxyUtils
 * reads its auto-detect flag, PAC URL and fixed-proxy fields.
 */
package com.palantir.foundry.sql.driver.proxy;

import com.sun.jna.Structure;
import com.sun.jna.platform.win32.WTypes;

import java.util.Arrays;
import java.util.List;

/**
 * Corresponds to WINHTTP_CURRENT_USER_IE_PROXY_CONFIG.
 */
public final class WinHttpCurrentUserIeProxyConfig extends Structure {

    public boolean fAutoDetect;

    public WTypes.LPWSTR lpszAutoConfigUrl;

    public WTypes.LPWSTR lpszProxy;

    public WTypes.LPWSTR lpszProxyBypass;

    /**
     * JNA lays out native memory in this order, so it must match the native struct.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("fAutoDetect", "lpszAutoConfigUrl", "lpszProxy", "lpszProxyBypass");
    }
}
