/*
 * Detects which serialization format a stream uses and passes it to the matching deserializer. The
 * choice is plain JSON, row-iterating JSON or Arrow, made through a throwing visitor over
 * SerializationProtocol.
 */
package com.palantir.contour.ipc;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import latitude.api.SerializationProtocol;

enum DefaultLatitudeResultDeserializer implements LatitudeResultDeserializer {
    INSTANCE;

    @Override
    public LatitudeResultWrapper deserialize(InputStream stream) throws IOException {
        // The one buffered instance is used for both detection and decoding. Whatever getFormat
        // has read into the buffer stays available to the chosen deserializer; passing the raw
        // stream on instead would lose those buffered bytes.
        BufferedInputStream bufferedInputStream = new BufferedInputStream(stream, 1);
        return SerializationUtils.getFormat(bufferedInputStream).accept(
                new SerializationProtocol.ThrowingVisitor<LatitudeResultWrapper, IOException>() {
                    @Override
                    public LatitudeResultWrapper visitJson() throws IOException {
                        return JsonLatitudeResultDeserializer.INSTANCE.deserialize(bufferedInputStream);
                    }

                    @Override
                    public LatitudeResultWrapper visitRowIteratingJson() throws IOException {
                        return RowIteratingJsonStreamTableLatitudeResultDeserializer.INSTANCE
                                .deserialize(bufferedInputStream);
                    }

                    @Override
                    public LatitudeResultWrapper visitArrow() throws IOException {
                        return ArrowTableLatitudeResultDeserializer.INSTANCE.deserialize(bufferedInputStream);
                    }
                });
    }
}
