// Stand-in for conjure keystores (com.palantir.conjure.java.config.ssl): a socket factory and its trust manager.
package com.palantir.conjure.java.config.ssl;

import java.util.Objects;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustContext {
    private final SSLSocketFactory sslSocketFactory;
    private final X509TrustManager x509TrustManager;

    private TrustContext(SSLSocketFactory sslSocketFactory, X509TrustManager x509TrustManager) {
        this.sslSocketFactory = Objects.requireNonNull(sslSocketFactory, "sslSocketFactory");
        this.x509TrustManager = Objects.requireNonNull(x509TrustManager, "x509TrustManager");
    }

    public static TrustContext of(SSLSocketFactory sslSocketFactory, X509TrustManager x509TrustManager) {
        return new TrustContext(sslSocketFactory, x509TrustManager);
    }

    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    public X509TrustManager x509TrustManager() {
        return x509TrustManager;
    }
}
