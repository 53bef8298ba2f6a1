/*
 * Finds the proxy that Windows auto-proxy settings pick for a URL. The current user's IE config is
 * read through WinHttp, and tryGetAutoProxyOptions turns a PAC URL or the auto-detect flag into
 * lookup options. autoProxy then opens a short-lived WinHttp session to ask for the URL's proxy
 * string, and parsePacProxyList turns it into unresolved HTTP proxies, dropping SOCKS entries.
 * Only the first proxy is returned, and any RuntimeException is logged and becomes an empty
 * result.
 */
package com.palantir.foundry.sql.driver.proxy;

import com.palantir.logsafe.UnsafeArg;
import com.sun.jna.LastErrorException;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WTypes;
import com.sun.jna.platform.win32.WinDef;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Splitter;

public final class WindowsProxyUtils {

    private static final Logger log = LoggerFactory.getLogger(WindowsProxyUtils.class);

    /**
     * Used both as the lookup session's own access type and to recognise a direct-connection
     * answer.
     */
    static final int WINHTTP_ACCESS_TYPE_NO_PROXY = 1;

    private static final String H_SESSION_AGENT = "Foundry SQL Driver Proxy Configuration";
    private static final int DEFAULT_PROXY_PORT = 80;

    /**
     * Any run of semicolons or whitespace separates entries; empty strings are kept, so they also
     * reach tryParseProxy.
     */
    private static final Splitter PAC_PROXY_RESULT_LIST_SPLITTER =
            Splitter.onPattern("[;\\s]+").trimResults();

    private static final String PROXY_SCHEME_GROUP_NAME = "proxyScheme";
    private static final String SERVER_GROUP_NAME = "server";
    private static final String PORT_GROUP_NAME = "port";

    // Matches segments of the form [proxyScheme=][serverScheme://]server[:port]
    private static final Pattern WIN_PAC_PROXY_SEGMENT_PATTERN = Pattern.compile(
            "((?<" + PROXY_SCHEME_GROUP_NAME + ">.*)=)?((?<serverScheme>.*)://)?(?<" + SERVER_GROUP_NAME + ">[^:]*)(:(?<" + PORT_GROUP_NAME + ">.*))?");

    private WindowsProxyUtils() {}

    /**
     * On non-Windows hosts WinHttp.INSTANCE is null, so the first WinHttp call throws
     * NullPointerException, which the overload below turns into Optional.empty().
     */
    public static Optional<Proxy> getSystemProxy(String url) {
        return getSystemProxy(url, WinHttp.INSTANCE);
    }

    @VisibleForTesting
    static Optional<Proxy> getSystemProxy(String url, WinHttp winHttp) {
        log.info("Fetching Windows system proxy for url `{}`", UnsafeArg.of("url", url));
        try {
            Optional<Proxy> proxy = getProxyImpl(url, winHttp);
            log.info("Returning proxy {}", UnsafeArg.of("proxy", proxy));
            return proxy;
        } catch (LastErrorException ex) {
            log.error("Fetching windows proxy failed in a JNA call", ex);
            return Optional.empty();
        } catch (RuntimeException ex) {
            log.error("Fetching windows proxy failed", ex);
            return Optional.empty();
        }
    }

    private static Optional<Proxy> getProxyImpl(String url, WinHttp winHttp) {
        WinHttpCurrentUserIeProxyConfig ieProxyConfig = new WinHttpCurrentUserIeProxyConfig();
        winHttp.WinHttpGetIEProxyConfigForCurrentUser(ieProxyConfig);
        log.info("IE proxy config: {}", UnsafeArg.of("ieProxyConfig", ieProxyConfig));
        Optional<WinHttpAutoProxyOptions> maybeAutoProxyOptions = tryGetAutoProxyOptions(ieProxyConfig);
        // Only auto-proxy configuration is resolved; a fixed proxy is not supported here.
        if (maybeAutoProxyOptions.isPresent()) {
            // An empty parsed list gives Optional.empty(); otherwise only the first entry is used,
            // so entry order matters.
            return autoProxy(url, maybeAutoProxyOptions.get(), winHttp).stream().findFirst();
        }
        if (ieProxyConfig.lpszProxy != null) {
            log.warn("Using a fixed proxy is not supported");
            return Optional.empty();
        }
        log.info("No IE proxy set");
        return Optional.empty();
    }

    private static List<Proxy> autoProxy(
            String url, WinHttpAutoProxyOptions autoProxyOptions, WinHttp winHttp) {
        Pointer hSession =
                winHttp.WinHttpOpen(new WTypes.LPWSTR(H_SESSION_AGENT), new WinDef.DWORD(WINHTTP_ACCESS_TYPE_NO_PROXY), null, null, new WinDef.DWORD(0));

        WinHttpProxyInfo proxyInfo = new WinHttpProxyInfo();
        try {
            winHttp.WinHttpGetProxyForUrl(hSession, new WTypes.LPWSTR(url), autoProxyOptions, proxyInfo);
            log.info("Got proxy info for url: {}", UnsafeArg.of("proxyInfo", proxyInfo));
        } finally {
            // Closing in finally releases the session handle even when the lookup throws.
            winHttp.WinHttpCloseHandle(hSession);
        }

        // A direct answer becomes a single NO_PROXY entry, so the caller gets a present Optional,
        // not an empty one.
        if (proxyInfo.dwAccessType.intValue() == WINHTTP_ACCESS_TYPE_NO_PROXY) {
            return Collections.singletonList(Proxy.NO_PROXY);
        }
        String rawProxyList = proxyInfo.lpszProxy.getValue();
        List<Proxy> proxies = parsePacProxyList(rawProxyList);
        log.info("Parsed proxies: {}", UnsafeArg.of("proxies", proxies));
        return proxies;
    }

    private static Optional<WinHttpAutoProxyOptions> tryGetAutoProxyOptions(
            WinHttpCurrentUserIeProxyConfig ieProxyConfig) {
        // Defaults: no detection flags, no PAC URL, zeroed reserved fields, and automatic logon
        // allowed if the PAC server challenges.
        WinHttpAutoProxyOptions proxyOptions = new WinHttpAutoProxyOptions();
        proxyOptions.dwAutoDetectFlags = new WinDef.DWORD(0L);
        proxyOptions.lpszAutoConfigUrl = null;
        proxyOptions.lpvReserved = null;
        proxyOptions.dwReserved = new WinDef.DWORD(0L);
        proxyOptions.fAutoLogonIfChallenged = true;

        // A PAC URL takes precedence over auto-detect; a null pointer, a null string or a
        // whitespace-only URL counts as absent.
        if (ieProxyConfig.lpszAutoConfigUrl != null
                && ieProxyConfig.lpszAutoConfigUrl.getValue() != null
                && !ieProxyConfig.lpszAutoConfigUrl.getValue().trim().isEmpty()) {
            // WINHTTP_AUTOPROXY_CONFIG_URL
            proxyOptions.dwFlags = new WinDef.DWORD(2L);
            proxyOptions.lpszAutoConfigUrl = ieProxyConfig.lpszAutoConfigUrl;
            return Optional.of(proxyOptions);
        }

        if (ieProxyConfig.fAutoDetect) {
            // WINHTTP_AUTOPROXY_AUTO_DETECT with DHCP and DNS_A detection
            proxyOptions.dwFlags = new WinDef.DWORD(1L);
            proxyOptions.dwAutoDetectFlags = new WinDef.DWORD(3L);
            return Optional.of(proxyOptions);
        }

        // With neither setting, getProxyImpl falls through to its fixed-proxy and no-proxy checks.
        return Optional.empty();
    }

    @VisibleForTesting
    static List<Proxy> parsePacProxyList(String proxyList) {
        // Trace: "http=p.example:8080;socks=s.example:1080" splits into two segments; the first
        // becomes HTTP proxy p.example:8080 and the second is dropped as SOCKS.
        return PAC_PROXY_RESULT_LIST_SPLITTER.splitToStream(proxyList.trim())
                .map(WindowsProxyUtils::tryParseProxy)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    private static Optional<Proxy> tryParseProxy(String proxySegment) {
        Matcher matcher = WIN_PAC_PROXY_SEGMENT_PATTERN.matcher(proxySegment);
        if (!matcher.matches()) {
            log.warn(
                    "Proxy segment did not match pattern: {}", UnsafeArg.of("proxySegment", proxySegment));
            return Optional.empty();
        }
        // The comparison ignores case, and a missing prefix gives null, which never equals
        // "SOCKS".
        if ("SOCKS".equalsIgnoreCase(matcher.group(PROXY_SCHEME_GROUP_NAME))) {
            log.warn("Ignoring a SOCKS proxy: {}", UnsafeArg.of("socksProxy", proxySegment));
            return Optional.empty();
        }
        String server = matcher.group(SERVER_GROUP_NAME);
        Optional<String> port = Optional.ofNullable(matcher.group(PORT_GROUP_NAME));
        // A missing port defaults to 80. A non-numeric port throws NumberFormatException, which
        // getSystemProxy catches, so the whole result becomes empty. The address stays unresolved,
        // so no DNS lookup happens here.
        SocketAddress proxyAddress =
                InetSocketAddress.createUnresolved(server, port.map(Integer::valueOf).orElse(DEFAULT_PROXY_PORT));
        // Every accepted segment is typed HTTP, whatever its scheme prefix.
        return Optional.of(new Proxy(Proxy.Type.HTTP, proxyAddress));
    }
}
