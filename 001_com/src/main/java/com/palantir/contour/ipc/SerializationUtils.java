package com.palantir.contour.ipc;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import latitude.api.SerializationProtocol;

public final class SerializationUtils {

    // Marker to indicate JSON row-iterating serialization as opposed to standard JSON serialization
    public static final char ROW_ITERATING_JSON_STREAM = 'S';

    // Marker to indicate ARROW serialization
    public static final char ARROW_STREAM = 'A';

    // Util class - we should never be constructing this object
    private SerializationUtils() {}

    public static SerializationProtocol getFormat(BufferedInputStream stream) throws IOException {
        // Reads the leading format marker. Plain JSON carries no marker, so the stream is rewound
        // to leave its first byte in place.
        stream.mark(1);
        // On an empty stream read() returns -1, which casts to a char that matches neither marker,
        // so empty input is treated as JSON.
        char marker = (char) stream.read();
        SerializationProtocol protocol;
        if (marker == ROW_ITERATING_JSON_STREAM) {
            protocol = SerializationProtocol.ROW_ITERATING_JSON;
        } else if (marker == ARROW_STREAM) {
            protocol = SerializationProtocol.ARROW;
        } else {
            protocol = SerializationProtocol.JSON;
            stream.reset();
        }

        return protocol;
    }

    /**
     * The whole output is buffered in memory. An IOException from the serializer is rethrown
     * unchecked, so callers need not handle it.
     */
    public static byte[] serialize(Serializer serializer) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            serializer.accept(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    @FunctionalInterface
    public interface Serializer {
        void accept(OutputStream out) throws IOException;
    }
}
