package com.palantir.foundry.sql.driver.auth.store;

import com.palantir.foundry.sql.driver.auth.CredentialStore;
import com.palantir.foundry.sql.driver.auth.store.jna.WinCred;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.exceptions.SafeRuntimeException;
import com.palantir.tokens.auth.BearerToken;
import com.sun.jna.LastErrorException;
import com.sun.jna.Native;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one refresh token per credential name in the Windows credential store through JNA.
 */
public final class WindowsCredentialStore implements CredentialStore {
    private static final Logger log = LoggerFactory.getLogger(WindowsCredentialStore.class);
    private static final Charset CREDENTIAL_ENCODING_CHARSET = StandardCharsets.UTF_8;

    private final String credentialName;

    public WindowsCredentialStore(String credentialName) {
        this.credentialName = credentialName;
    }

    /**
     * Saves refresh token into the Windows credential store.
     */
    @Override
    public void put(BearerToken refreshToken) {
        // Stored as UTF-8 bytes, and get() decodes with the same charset, so the two must change
        // together.
        byte[] credentialBytes = refreshToken.getToken().getBytes(CREDENTIAL_ENCODING_CHARSET);
        WinCred.Credential credential = WinCred.Credential.oauthCredential(credentialName, credentialBytes);
        try {
            // Update or write new credentials. "flags" option is reserved and should be set to 0.
            WinCred.INSTANCE.CredWriteW(credential, 0);

            log.debug("Stored oauth credentials");
        } catch (LastErrorException e) {
            log.error("Failed to write refresh token", e);
            // Rethrown after logging so the caller sees the write failure.
            throw e;
        }
    }

    /**
     * Fetches refresh token from the Windows credential store. If the credential store does not contain a refresh
     * token, this function returns {@link Optional#empty()} instead of throwing exception. An empty stored token
     * is treated as a failure.
     */
    @Override
    public Optional<BearerToken> get() {
        // CredReadW fills this with memory owned by Windows, which the finally block releases.
        PointerByReference credentialPointer = new PointerByReference();
        try {
            // "flags" option is reserved and should be set to 0. "type" 1 is a generic credential.
            WinCred.INSTANCE.CredReadW(credentialName, 1, 0, credentialPointer);

            // Parse refresh token out of the credential. Contents lifecycle is managed by CredFree.
            WinCred.Credential credential = new WinCred.Credential(credentialPointer.getValue());
            if (credential.credentialBlobSize == 0) {
                // Treat empty refresh token as a failure.
                throw new SafeRuntimeException("Stored refresh token is empty");
            }

            // The bytes are copied out here because CredFree in the finally block releases the
            // native buffer.
            byte[] credentialBytes = credential.credentialBlob.getByteArray(0L, credential.credentialBlobSize);
            String refreshToken = new String(credentialBytes, CREDENTIAL_ENCODING_CHARSET);

            log.debug("Read oauth credentials");
            return Optional.of(BearerToken.valueOf(refreshToken));
        } catch (LastErrorException e) {
            // 1168 is ERROR_NOT_FOUND.
            if (e.getErrorCode() == 1168) {
                // Treat missing refresh token as a no-op.
                log.debug("Refresh token not found", e);
                return Optional.empty();
            }
            // Any native error other than not-found reaches the caller.
            throw e;
        } finally {
            // Frees only when CredReadW set the pointer, and also runs after the empty-token
            // exception.
            if (credentialPointer.getValue() != null) {
                WinCred.INSTANCE.CredFree(credentialPointer.getValue());
            }
        }
    }

    /**
     * Deletes refresh token from the Windows credential store.
     */
    @Override
    public void clear() {
        // "flags" option is reserved and should be set to 0. "type" 1 is a generic credential.
        boolean success = WinCred.INSTANCE.CredDeleteW(credentialName, 1, 0);
        // A failed delete is only logged, never thrown, so clear() does not fail the caller, even
        // when no credential exists.
        if (!success) {
            log.warn(
                    "Failed to deleted stored Oauth credential - {}",
                    UnsafeArg.of("nativeError", Native.getLastError()));
        } else {
            log.debug("Deleted stored oauth credential");
        }
    }
}
