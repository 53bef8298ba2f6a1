// Stand-in for conjure keystores (com.palantir.conjure.java.config.ssl): trust managers from configured stores.
package com.palantir.conjure.java.config.ssl;

import com.palantir.conjure.java.api.config.ssl.SslConfiguration;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SslSocketFactories {
    private SslSocketFactories() {}

    /**
     * A trust manager that trusts the certificates of the configured trust store and the JVM's default
     * certificate authorities. An empty PEM file gives just the defaults.
     */
    public static X509TrustManager createX509TrustManager(SslConfiguration config) {
        try {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            int index = 0;
            for (X509Certificate certificate : loadTrustStore(config)) {
                store.setCertificateEntry("custom-" + index++, certificate);
            }
            for (X509Certificate certificate : defaultTrustManager().getAcceptedIssuers()) {
                store.setCertificateEntry("jvm-default-" + index++, certificate);
            }
            return trustManager(store);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalArgumentException("Cannot load the trust store " + config.trustStorePath(), e);
        }
    }

    /** A TLS socket factory that checks servers with the configured trust store and the JVM defaults. */
    public static SSLSocketFactory createSslSocketFactory(SslConfiguration config) {
        return createSslContext(createX509TrustManager(config)).getSocketFactory();
    }

    /** A TLS context whose server checks use the given trust manager. */
    public static SSLContext createSslContext(X509TrustManager trustManager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {trustManager}, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot create a TLS context", e);
        }
    }

    private static List<X509Certificate> loadTrustStore(SslConfiguration config)
            throws IOException, GeneralSecurityException {
        List<X509Certificate> certificates = new ArrayList<>();
        try (InputStream in = Files.newInputStream(config.trustStorePath())) {
            switch (config.trustStoreType()) {
                case PEM:
                    for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                        certificates.add((X509Certificate) certificate);
                    }
                    break;
                case PKCS12:
                case JKS:
                    KeyStore store = KeyStore.getInstance(config.trustStoreType().name());
                    store.load(in, null);
                    for (String alias : Collections.list(store.aliases())) {
                        Certificate certificate = store.getCertificate(alias);
                        if (certificate instanceof X509Certificate) {
                            certificates.add((X509Certificate) certificate);
                        }
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported trust store type " + config.trustStoreType());
            }
        }
        return certificates;
    }

    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        return trustManager(null);
    }

    private static X509TrustManager trustManager(KeyStore store) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }
}
