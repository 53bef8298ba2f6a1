// Stand-in for conjure-lib (com.palantir.conjure.java.lib): an immutable byte array, base64 in JSON.
package com.palantir.conjure.java.lib;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import java.util.Arrays;
import java.util.Base64;

public final class Bytes {
    private final byte[] bytes;

    private Bytes(byte[] bytes) {
        this.bytes = bytes;
    }

    @JsonCreator
    public static Bytes from(byte[] bytes) {
        return new Bytes(bytes.clone());
    }

    @JsonValue
    public byte[] asNewByteArray() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof Bytes && Arrays.equals(bytes, ((Bytes) other).bytes));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
