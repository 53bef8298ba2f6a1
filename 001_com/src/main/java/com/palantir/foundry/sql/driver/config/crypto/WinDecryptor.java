/*
 * Single-instance enum that forwards data, entropy and flags to JNA's
 * Crypt32Util.cryptUnprotectData with a null prompt struct.
 */
package com.palantir.foundry.sql.driver.config.crypto;

import com.sun.jna.platform.win32.Crypt32Util;

public enum WinDecryptor {

    INSTANCE;

    public byte[] decrypt(byte[] data, byte[] optionalEntropy, int flags) {
        return Crypt32Util.cryptUnprotectData(data, optionalEntropy, flags, null);
    }
}
