/*
 * JNA mirror of the struct that WinHttpGetProxyForUrl fills; autoProxy reads the access type first
 * and parses the proxy string only otherwise.
 */
package com.palantir.foundry.sql.driver.proxy;

import com.sun.jna.Structure;
import com.sun.jna.platform.win32.WTypes;
import com.sun.jna.platform.win32.WinDef;

import java.util.Arrays;
import java.util.List;

/**
 * Corresponds to WINHTTP_PROXY_INFO.
 */
public final class WinHttpProxyInfo extends Structure {

    public WinDef.DWORD dwAccessType;

    public WTypes.LPWSTR lpszProxy;

    public WTypes.LPWSTR lpszProxyBypass;

    /**
     * This order sets the native field offsets and must match the struct.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("dwAccessType", "lpszProxy", "lpszProxyBypass");
    }
}
