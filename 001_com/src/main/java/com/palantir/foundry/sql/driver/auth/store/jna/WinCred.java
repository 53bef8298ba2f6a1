package com.palantir.foundry.sql.driver.auth.store.jna;

import com.sun.jna.LastErrorException;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

/**
 * The Windows credential store functions of Advapi32. Loaded with Unicode options, so strings
 * reach the W functions as UTF-16.
 */
public interface WinCred extends StdCallLibrary {

    WinCred INSTANCE = Native.load("Advapi32", WinCred.class, W32APIOptions.UNICODE_OPTIONS);

    /** CRED_TYPE_GENERIC. */
    int CRED_TYPE_GENERIC = 1;

    /** CRED_PERSIST_LOCAL_MACHINE: kept across logon sessions of this user on this computer. */
    int CRED_PERSIST_LOCAL_MACHINE = 2;

    boolean CredWriteW(Credential credential, int flags) throws LastErrorException;

    boolean CredReadW(String targetName, int type, int flags, PointerByReference credential)
            throws LastErrorException;

    void CredFree(Pointer buffer);

    /** Without LastErrorException: callers read the result and {@link Native#getLastError()}. */
    boolean CredDeleteW(String targetName, int type, int flags);

    /**
     * Corresponds to CREDENTIALW.
     */
    @Structure.FieldOrder({
        "flags",
        "type",
        "targetName",
        "comment",
        "lastWritten",
        "credentialBlobSize",
        "credentialBlob",
        "persist",
        "attributeCount",
        "attributes",
        "targetAlias",
        "userName"
    })
    class Credential extends Structure {
        public int flags;
        public int type;
        public String targetName;
        public String comment;
        public WinBase.FILETIME lastWritten;
        public int credentialBlobSize;
        public Pointer credentialBlob;
        public int persist;
        public int attributeCount;
        public Pointer attributes;
        public String targetAlias;
        public String userName;

        /** Keeps the blob's native memory alive while this structure is in use. */
        private Memory blobMemory;

        public Credential() {}

        /** Reads the structure that CredReadW returned. */
        public Credential(Pointer pointer) {
            super(pointer);
            read();
        }

        /** A generic credential holding the given bytes, persisted for this user on this computer. */
        public static Credential oauthCredential(String credentialName, byte[] blob) {
            Credential credential = new Credential();
            credential.type = CRED_TYPE_GENERIC;
            credential.targetName = credentialName;
            credential.persist = CRED_PERSIST_LOCAL_MACHINE;
            credential.credentialBlobSize = blob.length;
            if (blob.length > 0) {
                credential.blobMemory = new Memory(blob.length);
                credential.blobMemory.write(0, blob, 0, blob.length);
                credential.credentialBlob = credential.blobMemory;
            }
            return credential;
        }
    }
}
