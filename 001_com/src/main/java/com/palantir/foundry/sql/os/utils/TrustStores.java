package com.palantir.foundry.sql.os.utils;

import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.palantir.conjure.java.api.config.ssl.SslConfiguration;
import com.palantir.conjure.java.config.ssl.SslSocketFactories;
import com.palantir.conjure.java.config.ssl.TrustContext;
import org.apache.commons.io.FileUtils;

/**
 * Builds the trust material for TLS from the OS root store, custom certificates and the JVM
 * defaults, all merged into one in-memory keystore.
 */
public final class TrustStores {
    private static final Logger log = DriverLoggerFactory.getLogger(TrustStores.class);

    @VisibleForTesting
    enum OsStoreId {
        /**
         * Each storeId is a KeyStore type name that is passed straight to KeyStore.getInstance.
         */
        WINDOWS("Windows-ROOT"),
        MAC("KeyChainStore"),
        /**
         * No provider offers this type, so KeyStore.getInstance throws and the OS-store failure
         * path runs, which yields an empty OS list.
         */
        INVALID_ID_FOR_TESTING("NotARealStore");

        private final String storeId;

        OsStoreId(String storeId) {
            this.storeId = storeId;
        }
    }

    /**
     * This method loads the trust stores to build the TrustContext, based on the operating system,
     * as well as optional additional certificates. When on windows and mac, these stores will become
     * Windows-ROOT and KeyChainStore respectively. If on Linux, this will use the default java trust store. We
     * will include any additional custom certificates, followed by the Java defaults.
     *
     * @return An instance of TrustContext containing the user's trust manager and SSL socket factory
     */
    public static TrustContext loadCertificates(Optional<SslConfiguration> customCerts) {
        if (SystemUtils.isWindows()) {
            return loadCertificates(Optional.of(OsStoreId.WINDOWS), customCerts);
        } else if (SystemUtils.isMac()) {
            return loadCertificates(Optional.of(OsStoreId.MAC), customCerts);
        }
        // No OS-specific store is pulled in on other systems
        return loadCertificates(Optional.empty(), customCerts);
    }

    @VisibleForTesting
    static TrustContext loadCertificates(Optional<OsStoreId> osStoreId, Optional<SslConfiguration> maybeCustomCerts) {
        ClassLoader previousLoader = Thread.currentThread().getContextClassLoader();
        try {
            // Lookups that go through the context class loader then resolve against the loader
            // that holds this class and its shaded libraries. The previous loader is restored
            // before return.
            Thread.currentThread().setContextClassLoader(TrustStores.class.getClassLoader());
            KeyStore combinedKeystore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A keystore must be loaded before setCertificateEntry accepts entries; a null stream
            // gives an empty store.
            combinedKeystore.load(null, null);

            // OS certificates should go to the top
            List<X509Certificate> osCerts =
                    osStoreId.isPresent() ? tryLoadOsCerts(osStoreId.get().storeId) : List.of();
            List<X509Certificate> customAndJavaCerts;

            if (maybeCustomCerts.isPresent()) {
                customAndJavaCerts = loadCustomAndDefaultJavaCertificates(maybeCustomCerts.get());
            } else {
                // Use an empty .pem file so that the default Java certificates are loaded
                // through the same logic as custom certificates
                Path emptyFilePath = createEmptyPemFile();
                // Failures inside this step are not caught as OS-store failures are; they end the
                // whole call with the exception below.
                customAndJavaCerts = loadCustomAndDefaultJavaCertificates(SslConfiguration.of(emptyFilePath));
                FileUtils.deleteQuietly(emptyFilePath.toFile());
            }

            List<X509Certificate> allCerts =
                    ImmutableList.<X509Certificate>builder().addAll(osCerts).addAll(customAndJavaCerts).build();

            // Load the certificates into a keystore
            for (int i = 0; i < allCerts.size(); i++) {
                // The aliases are unique by index, so no entry overwrites another. A certificate
                // present in both sources is stored twice under two aliases.
                combinedKeystore.setCertificateEntry("cert-" + i, allCerts.get(i));
            }

            X509TrustManager trustManager = createX509TrustManager(combinedKeystore);
            SSLSocketFactory socketFactory = createSslSocketFactory(trustManager);
            return TrustContext.of(socketFactory, trustManager);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            throw new SafeRuntimeException("Failed to build trust store", e);
        } finally {
            Thread.currentThread().setContextClassLoader(previousLoader);
        }
    }

    private static List<X509Certificate> loadCustomAndDefaultJavaCertificates(SslConfiguration customCerts) {
        log.info("Loading custom certificates: {}", UnsafeArg.of("certificatesPath", customCerts.trustStorePath()));

        // The trust manager's accepted issuers serve as the whole non-OS set. With the empty PEM
        // file only the JVM defaults remain.
        X509Certificate[] customX509Certificates =
                SslSocketFactories.createX509TrustManager(customCerts).getAcceptedIssuers();
        log.debug(
                "Loaded custom and JVM default certificates: {}",
                UnsafeArg.of(
                        "certificates",
                        Arrays.stream(customX509Certificates)
                                .map(cert -> cert.getSubjectX500Principal().getName())
                                .collect(Collectors.toList())));
        return Arrays.asList(customX509Certificates);
    }

    private static List<X509Certificate> tryLoadOsCerts(String rootStoreId) {
        try {
            return loadOsCerts(rootStoreId);
        } catch (Exception e) {
            log.warn("Failed to load OS trust store. Will ignore error and rely on Java certs.", e);
            return List.of();
        }
    }

    private static List<X509Certificate> loadOsCerts(String rootStoreId)
            throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
        KeyStore osRootStore = loadOsTrustStore(rootStoreId);
        List<X509Certificate> osCerts = new ArrayList<>(osRootStore.size());
        for (String alias : Collections.list(osRootStore.aliases())) {
            osCerts.add((X509Certificate) osRootStore.getCertificate(alias));
        }
        log.debug(
                "Loaded OS certificates: {}",
                UnsafeArg.of(
                        "certificates",
                        osCerts.stream()
                                .map(cert -> cert.getSubjectX500Principal().getName())
                                .collect(Collectors.toList())));
        return osCerts;
    }

    /**
     * Loads an OS trust store.
     *
     * @param trustStoreId one of the supported, OS-specific trust store types
     */
    private static KeyStore loadOsTrustStore(String trustStoreId)
            throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
        KeyStore rootStore = KeyStore.getInstance(trustStoreId);
        // No stream or password is given, so the OS provider supplies the entries itself.
        rootStore.load(null, null);
        return rootStore;
    }

    private static X509TrustManager createX509TrustManager(KeyStore keyStore) {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            return (X509TrustManager)
                    trustManagerFactory.getTrustManagers()[0]; // safe as at least one TrustManager is defined
        } catch (GeneralSecurityException e) {
            throw new SafeRuntimeException("Failed to create trust manager", e);
        }
    }

    private static SSLSocketFactory createSslSocketFactory(TrustManager trustManager) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.3");
            // An empty KeyManager array means no client certificate is offered. A null
            // SecureRandom selects the default source.
            sslContext.init(new KeyManager[] {}, new TrustManager[] {trustManager}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new SafeRuntimeException("Failed to create SslSocketFactory", e);
        }
    }

    private static Path createEmptyPemFile() {
        try {
            return Files.createTempFile("emptyFile", ".pem");
        } catch (IOException e) {
            throw new SafeRuntimeException("Failed to load empty certificates path", e);
        }
    }

    private TrustStores() {}
}
