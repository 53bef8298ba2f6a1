// Stand-in for the dialogue library (com.palantir.dialogue): reads a value from a response.
package com.palantir.dialogue;

import java.util.Optional;

public interface Deserializer<T> {
    /** Reads the value, throwing the decoded error for an error response. */
    T deserialize(Response response);

    /** The Accept header value to send, if any. */
    default Optional<String> accepts() {
        return Optional.empty();
    }
}
