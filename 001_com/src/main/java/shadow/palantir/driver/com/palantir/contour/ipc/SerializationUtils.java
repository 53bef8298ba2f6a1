package shadow.palantir.driver.com.palantir.contour.ipc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;

import latitude.api.SerializationProtocol;

public final class SerializationUtils {
    private SerializationUtils() {}

    /**
     * A magic byte prepended to the raw bytes transmitted on the wire.
     */
    public static final char ROW_ITERATING_JSON_STREAM = 'S';

    /**
     * A magic byte prepended to the raw bytes transmitted on the wire.
     */
    public static final char ARROW_STREAM = 'A';

    /**
     * Processes the stream accepting a {@link ProtocolAwareStreamProcessor}. This function inspects the first byte to
     * differentiate between serialization formats, and dispatches accordingly.
     */
    public static <T> T getFormatAndProcess(
            InputStream inputStream, ProtocolAwareStreamProcessor<T> streamProcessor) throws IOException {
        // For the two marker bytes, the byte is consumed, and the processor receives the stream
        // positioned just after it.
        int firstByte = inputStream.read();
        char first = (char) firstByte;
        if (first == ROW_ITERATING_JSON_STREAM) {
            return streamProcessor.accept(inputStream, SerializationProtocol.ROW_ITERATING_JSON);
        } else if (first == ARROW_STREAM) {
            return streamProcessor.accept(inputStream, SerializationProtocol.ARROW);
        }

        // Any other first byte belongs to the plain JSON payload, for example '{'. It is pushed
        // back in front of the rest so the processor sees the whole document.
        if (firstByte == -1) {
            return streamProcessor.accept(inputStream, SerializationProtocol.JSON);
        }
        SequenceInputStream input = new SequenceInputStream(new ByteArrayInputStream(new byte[] {(byte) first}), inputStream);
        return streamProcessor.accept(input, SerializationProtocol.JSON);
    }

    /**
     * The output is buffered fully in memory. An IOException from the serializer is rethrown
     * unchecked.
     */
    public static byte[] serialize(Serializer streamProcessor) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            streamProcessor.accept(stream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        return stream.toByteArray();
    }

    @FunctionalInterface
    public interface Serializer {
        void accept(OutputStream outputStream) throws IOException;
    }

    @FunctionalInterface
    public interface ProtocolAwareStreamProcessor<T> {
        T accept(InputStream inputStream, SerializationProtocol serializationProtocol) throws IOException;
    }
}
