// Stand-in for conjure client-config (com.palantir.conjure.java.client.config): how a client reaches a service.
package com.palantir.conjure.java.client.config;

import com.palantir.conjure.java.api.config.service.BasicCredentials;
import com.palantir.conjure.java.api.config.service.UserAgent;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/** Service URIs, TLS, proxy, timeouts and user agent; made with {@link ClientConfigurations#of} or a builder. */
public final class ClientConfiguration {
    /**
     * This stub carries only these settings. The library's configuration also holds retry,
     * backoff, node-selection, metrics and other client settings, none of which exist here.
     */
    private final List<String> uris;
    private final SSLSocketFactory sslSocketFactory;
    private final X509TrustManager trustManager;
    private final Optional<UserAgent> userAgent;
    private final Duration connectTimeout;
    private final Duration readTimeout;
    private final Duration writeTimeout;
    private final boolean enableGcmCipherSuites;
    private final ProxySelector proxy;
    private final Optional<BasicCredentials> proxyCredentials;

    private ClientConfiguration(Builder builder) {
        this.uris = List.copyOf(builder.uris);
        // A required builder field that was never set fails here with a NullPointerException
        // naming it. The library's generated builder instead throws IllegalStateException listing
        // the unset attributes.
        this.sslSocketFactory = Objects.requireNonNull(builder.sslSocketFactory, "sslSocketFactory");
        this.trustManager = Objects.requireNonNull(builder.trustManager, "trustManager");
        this.userAgent = builder.userAgent;
        this.connectTimeout = Objects.requireNonNull(builder.connectTimeout, "connectTimeout");
        this.readTimeout = Objects.requireNonNull(builder.readTimeout, "readTimeout");
        this.writeTimeout = Objects.requireNonNull(builder.writeTimeout, "writeTimeout");
        this.enableGcmCipherSuites = builder.enableGcmCipherSuites;
        this.proxy = Objects.requireNonNull(builder.proxy, "proxy");
        this.proxyCredentials = builder.proxyCredentials;
        if (uris.isEmpty()) {
            throw new IllegalArgumentException("A client configuration needs at least one URI");
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> uris() {
        return uris;
    }

    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    public X509TrustManager trustManager() {
        return trustManager;
    }

    public Optional<UserAgent> userAgent() {
        return userAgent;
    }

    public Duration connectTimeout() {
        return connectTimeout;
    }

    public Duration readTimeout() {
        return readTimeout;
    }

    public Duration writeTimeout() {
        return writeTimeout;
    }

    public boolean enableGcmCipherSuites() {
        return enableGcmCipherSuites;
    }

    public ProxySelector proxy() {
        return proxy;
    }

    public Optional<BasicCredentials> proxyCredentials() {
        return proxyCredentials;
    }

    @Override
    public String toString() {
        return "ClientConfiguration{uris=" + uris + ", userAgent=" + userAgent + ", connectTimeout=" + connectTimeout
                + ", readTimeout=" + readTimeout + ", writeTimeout=" + writeTimeout + ", proxy=" + proxy
                + ", proxyCredentials=" + proxyCredentials + "}";
    }

    public static final class Builder {
        private List<String> uris = List.of();
        private SSLSocketFactory sslSocketFactory;
        private X509TrustManager trustManager;
        private Optional<UserAgent> userAgent = Optional.empty();
        private Duration connectTimeout;
        private Duration readTimeout;
        private Duration writeTimeout;
        private boolean enableGcmCipherSuites;
        private ProxySelector proxy;
        private Optional<BasicCredentials> proxyCredentials = Optional.empty();

        private Builder() {}

        /** Copies every setting of the given configuration. */
        public Builder from(ClientConfiguration other) {
            this.uris = other.uris;
            this.sslSocketFactory = other.sslSocketFactory;
            this.trustManager = other.trustManager;
            this.userAgent = other.userAgent;
            this.connectTimeout = other.connectTimeout;
            this.readTimeout = other.readTimeout;
            this.writeTimeout = other.writeTimeout;
            this.enableGcmCipherSuites = other.enableGcmCipherSuites;
            this.proxy = other.proxy;
            this.proxyCredentials = other.proxyCredentials;
            return this;
        }

        public Builder uris(List<String> value) {
            this.uris = List.copyOf(value);
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory value) {
            this.sslSocketFactory = Objects.requireNonNull(value, "sslSocketFactory");
            return this;
        }

        public Builder trustManager(X509TrustManager value) {
            this.trustManager = Objects.requireNonNull(value, "trustManager");
            return this;
        }

        public Builder userAgent(UserAgent value) {
            this.userAgent = Optional.of(value);
            return this;
        }

        public Builder connectTimeout(Duration value) {
            this.connectTimeout = Objects.requireNonNull(value, "connectTimeout");
            return this;
        }

        public Builder readTimeout(Duration value) {
            this.readTimeout = Objects.requireNonNull(value, "readTimeout");
            return this;
        }

        public Builder writeTimeout(Duration value) {
            this.writeTimeout = Objects.requireNonNull(value, "writeTimeout");
            return this;
        }

        public Builder enableGcmCipherSuites(boolean value) {
            this.enableGcmCipherSuites = value;
            return this;
        }

        public Builder proxy(ProxySelector value) {
            this.proxy = Objects.requireNonNull(value, "proxy");
            return this;
        }

        /**
         * Here proxy credentials can be set only through an Optional, and the user agent only
         * through a plain value. The library's builder accepts both forms for its optional
         * settings.
         */
        public Builder proxyCredentials(Optional<? extends BasicCredentials> value) {
            this.proxyCredentials = value.map(BasicCredentials.class::cast);
            return this;
        }

        public ClientConfiguration build() {
            return new ClientConfiguration(this);
        }
    }
}
