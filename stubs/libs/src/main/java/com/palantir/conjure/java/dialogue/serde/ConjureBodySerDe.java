// Stand-in for dialogue serde (com.palantir.conjure.java.dialogue.serde): bodies in the runtime's encodings, errors decoded.
package com.palantir.conjure.java.dialogue.serde;

import com.palantir.dialogue.BodySerDe;
import com.palantir.dialogue.Deserializer;
import com.palantir.dialogue.RequestBody;
import com.palantir.dialogue.Response;
import com.palantir.dialogue.Serializer;
import com.palantir.dialogue.TypeMarker;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;

final class ConjureBodySerDe implements BodySerDe {
    private static final String BINARY = "application/octet-stream";

    /** The first encoding writes bodies; any of them may read one. */
    private final List<Encoding> encodings;

    ConjureBodySerDe(List<Encoding> encodings) {
        this.encodings = List.copyOf(encodings);
    }

    @Override
    public <T> Serializer<T> serializer(TypeMarker<T> type) {
        Encoding encoding = encodings.get(0);
        Encoding.Serializer<T> serializer = encoding.serializer(type);
        return value -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                serializer.serialize(value, bytes);
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to serialize the request body", e);
            }
            return new BytesBody(bytes.toByteArray(), encoding.getContentType());
        };
    }

    @Override
    public <T> Deserializer<T> deserializer(TypeMarker<T> type) {
        boolean optional = isOptional(type.getType());
        // Only the first encoding is advertised in this stub, while real dialogue's Accept value
        // lists every configured encoding with its weight.
        String accepts = encodings.get(0).getContentType();
        return new Deserializer<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public T deserialize(Response response) {
                try (response) {
                    throwIfError(response);
                    Encoding encoding = encodingFor(response);
                    InputStream body = response.body();
                    byte[] bytes = body.readAllBytes();
                    if (bytes.length == 0) {
                        if (optional) {
                            return (T) Optional.empty();
                        }
                        throw new IllegalStateException("Unable to deserialize a non-optional type from an empty body "
                                + "(status " + response.code() + ")");
                    }
                    return encoding.deserializer(type).deserialize(new ByteArrayInputStream(bytes));
                } catch (IOException e) {
                    throw new UncheckedIOException("Failed to deserialize the response body", e);
                }
            }

            @Override
            public Optional<String> accepts() {
                return Optional.of(accepts);
            }
        };
    }

    @Override
    public Deserializer<Void> emptyBodyDeserializer() {
        return response -> {
            try (response) {
                throwIfError(response);
                response.body().transferTo(OutputStream.nullOutputStream());
                return null;
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to read the response body", e);
            }
        };
    }

    @Override
    public Deserializer<InputStream> inputStreamDeserializer() {
        return new Deserializer<InputStream>() {
            @Override
            public InputStream deserialize(Response response) {
                throwIfError(response);
                // Closing the stream closes the response.
                return new FilterInputStream(response.body()) {
                    @Override
                    public void close() throws IOException {
                        try {
                            super.close();
                        } finally {
                            response.close();
                        }
                    }
                };
            }

            @Override
            public Optional<String> accepts() {
                return Optional.of(BINARY);
            }
        };
    }

    private static void throwIfError(Response response) {
        if (ErrorDecoder.INSTANCE.isError(response)) {
            throw ErrorDecoder.INSTANCE.decode(response);
        }
    }

    private Encoding encodingFor(Response response) {
        Optional<String> contentType = response.getFirstHeader("Content-Type");
        if (contentType.isPresent()) {
            for (Encoding encoding : encodings) {
                if (encoding.supportsContentType(contentType.get())) {
                    return encoding;
                }
            }
        }
        return encodings.get(0);
    }

    private static boolean isOptional(Type type) {
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        return raw == Optional.class;
    }

    private static final class BytesBody implements RequestBody {
        private final byte[] bytes;
        private final String contentType;

        BytesBody(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }

        @Override
        public void writeTo(OutputStream output) throws IOException {
            output.write(bytes);
        }

        @Override
        public String contentType() {
            return contentType;
        }

        @Override
        public OptionalLong contentLength() {
            return OptionalLong.of(bytes.length);
        }
    }
}
