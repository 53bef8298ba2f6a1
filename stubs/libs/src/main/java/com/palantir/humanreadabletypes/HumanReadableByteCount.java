// Stand-in for human-readable-types (com.palantir.humanreadabletypes): a byte count with a unit.
package com.palantir.humanreadabletypes;

/**
 * This stub offers only bytes and mebibytes and cannot parse text, unlike human-readable-types,
 * whose byte count also has other binary units and a valueOf parser.
 */
public final class HumanReadableByteCount {
    private static final long MEBIBYTE = 1024L * 1024L;

    private final long size;
    private final long unitBytes;
    private final String unitSuffix;

    private HumanReadableByteCount(long size, long unitBytes, String unitSuffix) {
        if (size < 0) {
            throw new IllegalArgumentException("Byte count cannot be negative: " + size);
        }
        this.size = size;
        this.unitBytes = unitBytes;
        this.unitSuffix = unitSuffix;
    }

    public static HumanReadableByteCount bytes(long size) {
        return new HumanReadableByteCount(size, 1L, "bytes");
    }

    public static HumanReadableByteCount mebibytes(long size) {
        return new HumanReadableByteCount(size, MEBIBYTE, "mebibytes");
    }

    /** The count in bytes; overflows fail. */
    public long toBytes() {
        return Math.multiplyExact(size, unitBytes);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HumanReadableByteCount && toBytes() == ((HumanReadableByteCount) other).toBytes();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(toBytes());
    }

    @Override
    public String toString() {
        return size + " " + unitSuffix;
    }
}
