package com.palantir.foundry.sql.driver.clients;

import com.palantir.foundry.sql.driver.config.NetworkClientConfig;
import com.palantir.foundry.sql.driver.proxy.WindowsProxyUtils;
import com.palantir.foundry.sql.os.utils.SystemUtils;
import com.palantir.foundry.sql.os.utils.TrustStores;

import java.net.ProxySelector;
import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.palantir.conjure.java.api.config.service.UserAgent;
import com.palantir.conjure.java.config.ssl.TrustContext;

/**
 * Keeps one set of service clients per network settings for the whole process, so connections to
 * the same Foundry share their HTTP clients and the service discovery call is made once.
 */
public final class ServiceClientsLoader {
    private static final ServiceClientsLoader INSTANCE = new ServiceClientsLoader();

    private final Map<NetworkClientConfig, ServiceClients> clients = new ConcurrentHashMap<>();

    private ServiceClientsLoader() {}

    public static ServiceClientsLoader getInstance() {
        return INSTANCE;
    }

    /** A failed build is not kept, so the next connect tries again. */
    public ServiceClients get(NetworkClientConfig config, ServiceClientsFactory factory) throws SQLException {
        ServiceClients existing = clients.get(config);
        if (existing != null) {
            return existing;
        }
        synchronized (this) {
            existing = clients.get(config);
            if (existing != null) {
                return existing;
            }
            ServiceClients built = build(config, factory);
            clients.put(config, built);
            return built;
        }
    }

    private static ServiceClients build(NetworkClientConfig config, ServiceClientsFactory factory)
            throws SQLException {
        UserAgent userAgent = UserAgent.of(config.driverAgent());
        if (config.clientAgent().isPresent()) {
            userAgent = userAgent.addAgent(config.clientAgent().get());
        }
        TrustContext trustContext = TrustStores.loadCertificates(config.sslConfig());
        return factory.build(
                config.baseUrl(),
                userAgent,
                proxySelector(config),
                config.proxyCredentials(),
                trustContext.sslSocketFactory(),
                trustContext.x509TrustManager(),
                config.connectTimeout(),
                config.readTimeout(),
                config.writeTimeout());
    }

    /** A configured proxy wins; else, on Windows with auto-detect on, the system's; else the JVM's. */
    private static ProxySelector proxySelector(NetworkClientConfig config) {
        Optional<ProxySelector> detected = config.enableProxyAutoDetect() && SystemUtils.isWindows()
                ? WindowsProxyUtils.getSystemProxy(config.baseUrl()).map(FixedProxySelector::new)
                : Optional.empty();
        return config.proxy().or(() -> detected).orElseGet(ProxySelector::getDefault);
    }
}
