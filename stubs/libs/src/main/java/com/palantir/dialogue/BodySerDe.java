// Stand-in for the dialogue library (com.palantir.dialogue): request and response bodies.
package com.palantir.dialogue;

import java.io.InputStream;

public interface BodySerDe {
    /** Writes values of the marker's full type in the runtime's encoding. */
    <T> Serializer<T> serializer(TypeMarker<T> type);

    /** Reads values of the marker's full type; an error response is thrown as its decoded exception. */
    <T> Deserializer<T> deserializer(TypeMarker<T> type);

    /** Expects an empty body and returns null. */
    Deserializer<Void> emptyBodyDeserializer();

    /** Hands over the open body; the caller closes it. */
    Deserializer<InputStream> inputStreamDeserializer();
}
