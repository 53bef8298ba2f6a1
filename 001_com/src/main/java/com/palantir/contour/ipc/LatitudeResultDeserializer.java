package com.palantir.contour.ipc;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a Latitude result body in any of its wire formats.
 */
public interface LatitudeResultDeserializer {
    /**
     * Picks the format from the body's first byte.
     */
    LatitudeResultDeserializer INSTANCE = DefaultLatitudeResultDeserializer.INSTANCE;

    LatitudeResultWrapper deserialize(InputStream stream) throws IOException;
}
