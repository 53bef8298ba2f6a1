package com.palantir.foundry.sql.driver.proxy;

import com.palantir.foundry.sql.driver.utils.os.OsUtils;
import com.sun.jna.LastErrorException;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WTypes;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

/**
 * Loaded with Unicode options, and strings are passed as LPWSTR (UTF-16). INSTANCE is null off
 * Windows, so any call through it there throws NullPointerException.
 */
interface WinHttp extends StdCallLibrary {

    /** Null when not running on Windows. */
    WinHttp INSTANCE = OsUtils.isWindows()
            ? Native.load("winhttp", WinHttp.class, W32APIOptions.UNICODE_OPTIONS)
            : null;

    /**
     * This function is used by an application to initialize WinHTTP before a call to WinHttpConnect.
     */
    Pointer WinHttpOpen(
            WTypes.LPWSTR pwszUserAgent,
            WinDef.DWORD dwAccessType,
            WTypes.LPWSTR pwszProxyName,
            WTypes.LPWSTR pwszProxyBypass,
            WinDef.DWORD dwFlags)
            throws LastErrorException;

    /**
     * Closes a single HINTERNET handle.
     */
    boolean WinHttpCloseHandle(Pointer sessionHandle) throws LastErrorException;

    /**
     * Retrieves the configuration information associated with the current user so that applications can provide a
     * user interface for changing Internet Explorer settings.
     */
    boolean WinHttpGetIEProxyConfigForCurrentUser(WinHttpCurrentUserIeProxyConfig ieProxyConfig)
            throws LastErrorException;

    /**
     * Runs auto-proxy resolution for url and fills winHttpProxyInfo in place. Because
     * LastErrorException is declared, JNA throws it when the native call reports a Windows error.
     */
    boolean WinHttpGetProxyForUrl(
            Pointer sessionHandle,
            WTypes.LPWSTR url,
            WinHttpAutoProxyOptions autoProxyOptions,
            WinHttpProxyInfo winHttpProxyInfo)
            throws LastErrorException;
}
