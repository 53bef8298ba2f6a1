/*
 * Holds one connection's HTTP client settings as an immutable value, built through the nested
 * Builder. Equality is by value, so the object can serve as the key under which
 * ServiceClientsLoader keeps one shared set of service clients. The builder starts every optional
 * setting empty and auto-detect off. build copies the builder's current values into a new
 * instance, checking only that the base URL and driver agent are set. equals and hashCode cover
 * all ten fields, so two connects with identical settings map to the same clients.
 */
package com.palantir.foundry.sql.driver.config;

import com.palantir.logsafe.DoNotLog;
import com.palantir.logsafe.Preconditions;

import java.net.ProxySelector;
import java.time.Duration;
import java.util.Objects;
import java.util.Optional;

import com.palantir.conjure.java.api.config.service.BasicCredentials;
import com.palantir.conjure.java.api.config.service.UserAgent;
import com.palantir.conjure.java.api.config.ssl.SslConfiguration;

/**
 * HTTP client settings of a connection: where Foundry is, how to trust it, how to reach it and how
 * long to wait. Equal settings are equal values, so they can share one set of service clients.
 */
@DoNotLog
public final class NetworkClientConfig {
    private final String baseUrl;
    private final Optional<SslConfiguration> sslConfig;
    private final UserAgent.Agent driverAgent;
    private final Optional<UserAgent.Agent> clientAgent;
    /**
     * An explicit proxy selector. When present it wins over auto-detection and the JVM default in
     * ServiceClientsLoader, and it takes part in equals through the selector's own equals.
     */
    private final Optional<ProxySelector> proxy;
    private final Optional<BasicCredentials> proxyCredentials;
    /**
     * When true and no explicit proxy is given, ServiceClientsLoader asks Windows for the proxy of
     * baseUrl. On other systems the flag does not change the selector, but it still makes two
     * configs unequal.
     */
    private final boolean enableProxyAutoDetect;
    /**
     * Empty timeouts are passed to the client factory as empty, leaving the choice of a default to
     * it.
     */
    private final Optional<Duration> connectTimeout;
    private final Optional<Duration> readTimeout;
    private final Optional<Duration> writeTimeout;

    /**
     * A missing baseUrl or driverAgent fails here with a null-check error naming the field. The
     * Optional fields are taken as the builder holds them, which is empty unless a setter replaced
     * them.
     */
    private NetworkClientConfig(Builder builder) {
        this.baseUrl = Preconditions.checkNotNull(builder.baseUrl, "baseUrl");
        this.sslConfig = builder.sslConfig;
        this.driverAgent = Preconditions.checkNotNull(builder.driverAgent, "driverAgent");
        this.clientAgent = builder.clientAgent;
        this.proxy = builder.proxy;
        this.proxyCredentials = builder.proxyCredentials;
        this.enableProxyAutoDetect = builder.enableProxyAutoDetect;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
    }

    /** Foundry's URL, with a scheme and a trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    public Optional<SslConfiguration> sslConfig() {
        return sslConfig;
    }

    public UserAgent.Agent driverAgent() {
        return driverAgent;
    }

    public Optional<UserAgent.Agent> clientAgent() {
        return clientAgent;
    }

    public Optional<ProxySelector> proxy() {
        return proxy;
    }

    public Optional<BasicCredentials> proxyCredentials() {
        return proxyCredentials;
    }

    public boolean enableProxyAutoDetect() {
        return enableProxyAutoDetect;
    }

    public Optional<Duration> connectTimeout() {
        return connectTimeout;
    }

    public Optional<Duration> readTimeout() {
        return readTimeout;
    }

    public Optional<Duration> writeTimeout() {
        return writeTimeout;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NetworkClientConfig)) {
            return false;
        }
        NetworkClientConfig that = (NetworkClientConfig) other;
        // Compares every field, including the proxy and its credentials, so configs that differ
        // only in one timeout get separate service clients. hashCode must stay over the same
        // fields, or the loader's map would miss equal keys.
        return baseUrl.equals(that.baseUrl)
                && sslConfig.equals(that.sslConfig)
                && driverAgent.equals(that.driverAgent)
                && clientAgent.equals(that.clientAgent)
                && proxy.equals(that.proxy)
                && proxyCredentials.equals(that.proxyCredentials)
                && enableProxyAutoDetect == that.enableProxyAutoDetect
                && connectTimeout.equals(that.connectTimeout)
                && readTimeout.equals(that.readTimeout)
                && writeTimeout.equals(that.writeTimeout);
    }

    @Override
    public int hashCode() {
        return Objects.hash(baseUrl, sslConfig, driverAgent, clientAgent, proxy, proxyCredentials,
                enableProxyAutoDetect, connectTimeout, readTimeout, writeTimeout);
    }

    @Override
    public String toString() {
        // Leaves out proxyCredentials, so the credentials never appear in this text.
        return "NetworkClientConfig{baseUrl=" + baseUrl + ", sslConfig=" + sslConfig + ", driverAgent=" + driverAgent
                + ", clientAgent=" + clientAgent + ", proxy=" + proxy + ", enableProxyAutoDetect="
                + enableProxyAutoDetect + ", connectTimeout=" + connectTimeout + ", readTimeout=" + readTimeout
                + ", writeTimeout=" + writeTimeout + "}";
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable and not synchronized. build can be called more than once, and each instance
     * snapshots the values set so far, so later setter calls don't change configs already built.
     */
    public static final class Builder {
        private String baseUrl;
        private Optional<SslConfiguration> sslConfig = Optional.empty();
        private UserAgent.Agent driverAgent;
        private Optional<UserAgent.Agent> clientAgent = Optional.empty();
        private Optional<ProxySelector> proxy = Optional.empty();
        private Optional<BasicCredentials> proxyCredentials = Optional.empty();
        /**
         * Defaults to false, so auto-detection is off unless a caller turns it on.
         */
        private boolean enableProxyAutoDetect;
        private Optional<Duration> connectTimeout = Optional.empty();
        private Optional<Duration> readTimeout = Optional.empty();
        private Optional<Duration> writeTimeout = Optional.empty();

        private Builder() {}

        public Builder baseUrl(String value) {
            this.baseUrl = value;
            return this;
        }

        public Builder sslConfig(Optional<SslConfiguration> value) {
            this.sslConfig = value;
            return this;
        }

        public Builder driverAgent(UserAgent.Agent value) {
            this.driverAgent = value;
            return this;
        }

        public Builder clientAgent(Optional<UserAgent.Agent> value) {
            this.clientAgent = value;
            return this;
        }

        public Builder proxy(Optional<ProxySelector> value) {
            this.proxy = value;
            return this;
        }

        public Builder proxyCredentials(Optional<BasicCredentials> value) {
            this.proxyCredentials = value;
            return this;
        }

        public Builder enableProxyAutoDetect(boolean value) {
            this.enableProxyAutoDetect = value;
            return this;
        }

        public Builder connectTimeout(Optional<Duration> value) {
            this.connectTimeout = value;
            return this;
        }

        public Builder readTimeout(Optional<Duration> value) {
            this.readTimeout = value;
            return this;
        }

        public Builder writeTimeout(Optional<Duration> value) {
            this.writeTimeout = value;
            return this;
        }

        public NetworkClientConfig build() {
            return new NetworkClientConfig(this);
        }
    }
}
