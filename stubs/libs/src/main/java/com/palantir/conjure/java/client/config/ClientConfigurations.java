// Stand-in for conjure client-config (com.palantir.conjure.java.client.config): configurations with defaults.
package com.palantir.conjure.java.client.config;

import com.palantir.conjure.java.api.config.service.UserAgent;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.List;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public final class ClientConfigurations {
    static final Duration DEFAULT_CONNECT_TIMEOUT = Duration.ofSeconds(10);
    static final Duration DEFAULT_READ_TIMEOUT = Duration.ofMinutes(5);
    static final Duration DEFAULT_WRITE_TIMEOUT = Duration.ofMinutes(5);

    private ClientConfigurations() {}

    /**
     * A configuration for the given URIs, TLS and user agent; everything else takes the defaults: connect
     * timeout 10 s, read and write timeouts 5 min, the JVM's default proxy selector, no proxy credentials.
     */
    public static ClientConfiguration of(
            List<String> uris, SSLSocketFactory sslSocketFactory, X509TrustManager trustManager, UserAgent userAgent) {
        ProxySelector proxy = ProxySelector.getDefault() != null
                ? ProxySelector.getDefault()
                : ProxySelector.of(null);
        return ClientConfiguration.builder()
                .uris(uris)
                .sslSocketFactory(sslSocketFactory)
                .trustManager(trustManager)
                .userAgent(userAgent)
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT)
                .readTimeout(DEFAULT_READ_TIMEOUT)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT)
                .enableGcmCipherSuites(true)
                .proxy(proxy)
                .build();
    }
}
