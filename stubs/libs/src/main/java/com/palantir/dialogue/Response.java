// Stand-in for the dialogue library (com.palantir.dialogue): an HTTP response whose body is read as a stream.
package com.palantir.dialogue;

import com.google.common.collect.ListMultimap;
import java.io.Closeable;
import java.io.InputStream;
import java.util.Optional;

public interface Response extends Closeable {
    /** The body; reading it to the end or closing the response releases the connection. */
    InputStream body();

    int code();

    /** Header values by name; names compare without regard to case. */
    ListMultimap<String, String> headers();

    default Optional<String> getFirstHeader(String name) {
        return headers().get(name).stream().findFirst();
    }

    @Override
    void close();
}
