/*
 * Builds a TLS TrustContext from one merged set of trusted certificates. That set holds the
 * entries of an optional operating-system root store and the issuers accepted by a trust manager
 * built from a custom SslConfiguration, or from an empty temporary PEM file when none is given.
 * All certificates go into a fresh in-memory keystore. From that keystore comes an
 * X509TrustManager, and from it a TLS socket factory. The thread's context class loader is swapped
 * for the duration and always restored. Checked keystore and I/O failures are rethrown as
 * SafeRuntimeException.
 */
package com.palantir.foundry.sql.driver.ssl;

import com.palantir.conjure.java.api.config.ssl.SslConfiguration;
import com.palantir.conjure.java.config.ssl.SslSocketFactories;
import com.palantir.conjure.java.config.ssl.TrustContext;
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

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

/**
 * This class contains logic to load certificates.
 */
public final class TrustStores {
    private static final Logger log = LoggerFactory.getLogger(TrustStores.class);

    /**
     * Each constant holds a KeyStore type name passed to KeyStore.getInstance. If no installed
     * provider supports that type, loading fails with "Failed to load OS trust store".
     */
    public enum OsStoreId {
        WINDOWS("Windows-ROOT"),
        MAC("KeyChainStore");

        private final String storeId;

        OsStoreId(String storeId) {
            this.storeId = storeId;
        }
    }

    private TrustStores() {}

    /**
     * Takes optional custom certificates which are loaded together with the default Java certificates when present;
     * otherwise only the default Java certificates are used. OS certificates are added when an OS store is given.
     */
    public static TrustContext loadCertificates(
            Optional<OsStoreId> osStoreId, Optional<SslConfiguration> maybeCustomCerts) {
        ClassLoader previousLoader = Thread.currentThread().getContextClassLoader();
        try {
            // Lookups through the thread's context class loader then resolve against this class's
            // loader. The previous loader is restored before return.
            Thread.currentThread().setContextClassLoader(TrustStores.class.getClassLoader());
            KeyStore combinedKeystore = KeyStore.getInstance(KeyStore.getDefaultType());

            // Create an empty key store in memory. Null can be passed to the stream and password param because we are
            // using an in memory keystore.
            combinedKeystore.load(null, null);

            // OS certificates are collected first, so they take the lowest aliases in the combined
            // store.
            List<X509Certificate> osCerts;
            if (osStoreId.isPresent()) {
                osCerts = loadOsCerts(osStoreId.get().storeId);
            } else {
                osCerts = Collections.emptyList();
            }

            List<X509Certificate> customAndJavaCerts;
            if (maybeCustomCerts.isPresent()) {
                customAndJavaCerts = loadCustomAndDefaultJavaCertificates(maybeCustomCerts.get());
            } else {
                // With no custom configuration, an empty temporary PEM file is fed to the same
                // loader so one code path yields the certificates. The file is then removed with
                // deleteQuietly, which does not throw if deletion fails.
                Path emptyFilePath = createEmptyPemFile();
                customAndJavaCerts =
                        loadCustomAndDefaultJavaCertificates(SslConfiguration.of(emptyFilePath)); // fallback
                FileUtils.deleteQuietly(emptyFilePath.toFile());
            }

            List<X509Certificate> allCerts = ImmutableList.<X509Certificate>builder()
                    .addAll(osCerts)
                    .addAll(customAndJavaCerts)
                    .build();

            // Aliases come from list positions, so entries never collide even when the same
            // certificate appears in both sources. For example, 2 OS and 3 other certificates
            // become cert-0 to cert-4, with OS entries first.
            for (int i = 0; i < allCerts.size(); i++) {
                combinedKeystore.setCertificateEntry("cert-" + i, allCerts.get(i));
            }

            X509TrustManager trustManager = createX509TrustManager(combinedKeystore);
            SSLSocketFactory socketFactory = createSslSocketFactory(trustManager);

            return TrustContext.of(socketFactory, trustManager);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            // Only checked exceptions are wrapped here; SafeRuntimeException thrown by the helpers
            // passes through unchanged.
            throw new SafeRuntimeException("Failed to build trust store", e);
        } finally {
            // Runs on success and on every exception, so the caller's thread never keeps this
            // class's loader.
            Thread.currentThread().setContextClassLoader(previousLoader);
        }
    }

    private static List<X509Certificate> loadCustomAndDefaultJavaCertificates(SslConfiguration customCerts) {

        log.info(
                "Loading custom certificates: {}",
                UnsafeArg.of("certificatesPath", customCerts.trustStorePath()));
        // The accepted issuers of a trust manager built from the configuration are taken as the
        // certificate list; the manager itself is not kept.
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

    /**
     * Reads every alias of the OS store and casts its certificate to X509Certificate, keeping the
     * store's enumeration order.
     */
    private static List<X509Certificate> loadOsCerts(String rootStoreId) throws KeyStoreException {
        KeyStore osRootStore = loadOsTrustStore(rootStoreId);

        List<X509Certificate> osCerts = new ArrayList<>(osRootStore.size());
        for (String alias : Collections.list(osRootStore.aliases())) {
            osCerts.add((X509Certificate) osRootStore.getCertificate(alias));
        }
        log.debug(
                "Loaded OS certificates: {}",
                UnsafeArg.of(
                        "certificates", Lists.transform(osCerts, cert -> cert.getSubjectX500Principal().getName())));
        return osCerts;
    }

    private static KeyStore loadOsTrustStore(String trustStoreId) {
        try {
            KeyStore rootStore = KeyStore.getInstance(trustStoreId);
            // Null stream and password are passed because these OS-backed store types take their
            // contents from the operating system rather than from a file.
            rootStore.load(null, null);
            return rootStore;
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            throw new SafeRuntimeException("Failed to load OS trust store", e);
        }
    }

    private static X509TrustManager createX509TrustManager(KeyStore keyStore) {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            // Only the first manager from the default-algorithm factory is used, and it is cast to
            // X509TrustManager.
            return (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            throw new SafeRuntimeException("Failed to create trust manager", e);
        }
    }

    private static SSLSocketFactory createSslSocketFactory(TrustManager trustManager) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // An empty key manager array means no client certificate is offered, and a null
            // SecureRandom selects the default source.
            sslContext.init(new KeyManager[0], new TrustManager[] {trustManager}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new SafeRuntimeException("Failed to create SslSocketFactory", e);
        }
    }

    /**
     * Creates a zero-byte file in the default temporary directory, with a ".pem" suffix.
     */
    private static Path createEmptyPemFile() {
        try {
            return Files.createTempFile("emptyFile", ".pem");
        } catch (IOException e) {
            throw new SafeRuntimeException("Failed to load empty certificates path", e);
        }
    }
}
