package com.palantir.foundry.sql.driver.clients;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * Sends every connection through one configured proxy. Two selectors for the same proxy are equal,
 * so network settings that hold one compare by value.
 */
public final class FixedProxySelector extends ProxySelector {
    private final Proxy proxy;

    public FixedProxySelector(Proxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public List<Proxy> select(URI uri) {
        return List.of(proxy);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException ioe) {
        // There is no other proxy to fall back to; the failed call reports the error itself.
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FixedProxySelector && proxy.equals(((FixedProxySelector) other).proxy);
    }

    @Override
    public int hashCode() {
        return proxy.hashCode();
    }

    @Override
    public String toString() {
        return "FixedProxySelector{" + proxy + "}";
    }
}
