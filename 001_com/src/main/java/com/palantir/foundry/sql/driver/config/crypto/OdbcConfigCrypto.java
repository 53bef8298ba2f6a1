package com.palantir.foundry.sql.driver.config.crypto;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.io.BaseEncoding;

/**
 * Used to decrypt encrypted config values.
 *
 * <p>Only the "machine-level" prefix format is handled: the prefix is stripped and the remaining hex value is
 * decrypted.
 */
public final class OdbcConfigCrypto {

    private static final String ENCRYPTION_PREFIX = "enc:1:";
    private static final String MACHINE_ENCRYPTION_PREFIX = ENCRYPTION_PREFIX + "M:";
    private static final String _USER_ENCRYPTION_PREFIX = ENCRYPTION_PREFIX + "U:";

    private static final BaseEncoding HEX_ENCODING = BaseEncoding.base16();

    /** Charset used to decode the decrypted bytes into a Java String. */
    @VisibleForTesting
    static final Charset WINDOWS_CHARSET = StandardCharsets.UTF_16LE;

    /** Entropy passed to the decryptor. */
    @VisibleForTesting
    static final byte[] APP_ENTROPY = "APP-ENTROPY-PLACEHOLDER".getBytes(StandardCharsets.US_ASCII);

    private OdbcConfigCrypto() {}

    public static String maybeDecrypt(WinDecryptor winDecryptor, String value) {
        // Values without the shared "enc:1:" prefix are returned unchanged, so plain-text config
        // values pass straight through.
        if (!value.startsWith(ENCRYPTION_PREFIX)) {
            return value;
        }

        int crypt32Flags = 1;

        // Both prefixes are 8 characters long. The remainder must be upper-case hex of even
        // length, or decoding throws IllegalArgumentException.
        String valueWithoutPrefix = value.substring(MACHINE_ENCRYPTION_PREFIX.length());
        byte[] decrypted = winDecryptor.decrypt(toBytes(valueWithoutPrefix), APP_ENTROPY, crypt32Flags);
        // The decrypted bytes are read as UTF-16LE. Bytes in any other encoding give garbled text,
        // not an error.
        return new String(decrypted, WINDOWS_CHARSET);
    }

    private static byte[] toBytes(String value) {
        return HEX_ENCODING.decode(value);
    }
}
