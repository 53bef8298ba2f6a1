// Stand-in for conjure ssl-config (com.palantir.conjure.java.api.config.ssl): where the trusted certificates are.
package com.palantir.conjure.java.api.config.ssl;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;

public final class SslConfiguration {
    private final Path trustStorePath;
    private final StoreType trustStoreType;

    private SslConfiguration(Path trustStorePath, StoreType trustStoreType) {
        this.trustStorePath = Objects.requireNonNull(trustStorePath, "trustStorePath");
        this.trustStoreType = Objects.requireNonNull(trustStoreType, "trustStoreType");
    }

    /** A trust store only; its type follows the file name (PEM, PKCS12, else JKS). */
    public static SslConfiguration of(Path trustStorePath) {
        // Unlike the library, where a trust store given alone defaults to JKS, this stub infers
        // the type from the file extension, so a path ending in .p12 becomes PKCS12 here.
        return new SslConfiguration(trustStorePath, StoreType.fromPath(trustStorePath));
    }

    public static SslConfiguration of(Path trustStorePath, StoreType trustStoreType) {
        return new SslConfiguration(trustStorePath, trustStoreType);
    }

    public Path trustStorePath() {
        return trustStorePath;
    }

    public StoreType trustStoreType() {
        return trustStoreType;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SslConfiguration
                && trustStorePath.equals(((SslConfiguration) other).trustStorePath)
                && trustStoreType == ((SslConfiguration) other).trustStoreType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(trustStorePath, trustStoreType);
    }

    @Override
    public String toString() {
        return "SslConfiguration{trustStorePath=" + trustStorePath + ", trustStoreType=" + trustStoreType + "}";
    }

    public enum StoreType {
        JKS,
        PEM,
        PKCS12;

        static StoreType fromPath(Path path) {
            Path fileName = path.getFileName();
            String name = fileName == null ? "" : fileName.toString().toLowerCase(Locale.ROOT);
            if (name.endsWith(".pem") || name.endsWith(".crt") || name.endsWith(".cer")) {
                return PEM;
            }
            if (name.endsWith(".p12") || name.endsWith(".pfx")) {
                return PKCS12;
            }
            return JKS;
        }
    }
}
