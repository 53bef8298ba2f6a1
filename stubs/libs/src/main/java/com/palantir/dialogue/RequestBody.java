// Stand-in for the dialogue library (com.palantir.dialogue): the body of a request.
package com.palantir.dialogue;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.OptionalLong;

public interface RequestBody extends Closeable {
    /** Writes the whole body; may be called more than once. */
    void writeTo(OutputStream output) throws IOException;

    /** The Content-Type header value. */
    String contentType();

    /** The length in bytes when known in advance. */
    default OptionalLong contentLength() {
        return OptionalLong.empty();
    }

    @Override
    default void close() {}
}
