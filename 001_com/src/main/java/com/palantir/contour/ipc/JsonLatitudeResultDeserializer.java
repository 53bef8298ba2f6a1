/*
 * Deserializes the whole stream with the shared Jackson mapper into a TableLatitudeResultV2, then
 * wraps it as a materialised result so callers get the same wrapper type as for streaming results.
 */
package com.palantir.contour.ipc;

import java.io.IOException;
import java.io.InputStream;

import latitude.api.results.TableLatitudeResultV2;

/**
 * Reads an unmarked body as one materialised table result.
 */
enum JsonLatitudeResultDeserializer implements LatitudeResultDeserializer {
    INSTANCE;

    @Override
    public LatitudeResultWrapper deserialize(InputStream stream) throws IOException {
        return LatitudeResultWrapper.of(
                ContourIpcJackson.OBJECT_MAPPER.readValue(stream, TableLatitudeResultV2.class));
    }
}
