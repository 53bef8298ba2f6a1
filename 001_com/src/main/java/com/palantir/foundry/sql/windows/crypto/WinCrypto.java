package com.palantir.foundry.sql.windows.crypto;

import com.palantir.foundry.sql.driver.config.crypto.WinDecryptor;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.sun.jna.Platform;

import java.nio.charset.StandardCharsets;

import com.google.common.io.BaseEncoding;

/**
 * Decrypts setting values that Windows protected (DPAPI) for this machine or user:
 * {@code enc:1:M:<hex>} or {@code enc:1:U:<hex>}. Any other value is returned as it is.
 */
public final class WinCrypto {

    private static final String ENCRYPTION_PREFIX = "enc:1:";
    private static final int PREFIX_LENGTH = (ENCRYPTION_PREFIX + "M:").length();
    private static final int CRYPTPROTECT_UI_FORBIDDEN = 1;

    private WinCrypto() {}

    public static String maybeDecrypt(String value, byte[] entropy) {
        if (!value.startsWith(ENCRYPTION_PREFIX)) {
            return value;
        }
        // Crypt32 exists only on Windows; elsewhere loading it fails with an Error.
        if (!Platform.isWindows()) {
            throw new SafeIllegalArgumentException("Encrypted setting values are only supported on Windows");
        }
        byte[] encrypted = BaseEncoding.base16().decode(value.substring(PREFIX_LENGTH));
        byte[] decrypted = WinDecryptor.INSTANCE.decrypt(encrypted, entropy, CRYPTPROTECT_UI_FORBIDDEN);
        return new String(decrypted, StandardCharsets.UTF_16LE);
    }
}
