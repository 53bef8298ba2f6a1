package com.palantir.foundry.sql.driver.statement;

/** Where a reloaded result stream resumes: the number of bytes of the result already read. */
public final class StreamToken {
    private final long bytesRead;

    private StreamToken(long bytesRead) {
        this.bytesRead = bytesRead;
    }

    public static StreamToken of(long bytesRead) {
        return new StreamToken(bytesRead);
    }

    public String serialize() {
        return Long.toString(bytesRead);
    }

    @Override
    public String toString() {
        return "StreamToken{" + bytesRead + "}";
    }
}
