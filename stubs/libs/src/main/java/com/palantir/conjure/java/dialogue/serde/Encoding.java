// Stand-in for dialogue serde (com.palantir.conjure.java.dialogue.serde): a body format.
package com.palantir.conjure.java.dialogue.serde;

import com.palantir.dialogue.TypeMarker;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Encoding {
    <T> Serializer<T> serializer(TypeMarker<T> type);

    <T> Deserializer<T> deserializer(TypeMarker<T> type);

    /** The Content-Type this encoding writes, e.g. application/json. */
    String getContentType();

    /** Whether a body of the given Content-Type can be read. */
    boolean supportsContentType(String contentType);

    interface Serializer<T> {
        void serialize(T value, OutputStream output) throws IOException;
    }

    interface Deserializer<T> {
        T deserialize(InputStream input) throws IOException;
    }
}
