// Stand-in for dialogue serde (com.palantir.conjure.java.dialogue.serde): the JSON encoding.
package com.palantir.conjure.java.dialogue.serde;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.palantir.conjure.java.serialization.ObjectMappers;
import com.palantir.dialogue.TypeMarker;
import java.util.Locale;

/**
 * Only JSON is offered here; the real class also provides Smile and CBOR encodings.
 */
public final class Encodings {
    private Encodings() {}

    /** JSON with the client object mapper; values are written and read as the marker's full generic type. */
    public static Encoding json() {
        return new JsonEncoding(ObjectMappers.newClientObjectMapper());
    }

    private static final class JsonEncoding implements Encoding {
        private static final String CONTENT_TYPE = "application/json";

        private final ObjectMapper mapper;

        private JsonEncoding(ObjectMapper mapper) {
            this.mapper = mapper;
        }

        @Override
        public <T> Serializer<T> serializer(TypeMarker<T> type) {
            ObjectWriter writer = mapper.writerFor(mapper.constructType(type.getType()));
            return (value, output) -> writer.writeValue(output, value);
        }

        @Override
        public <T> Deserializer<T> deserializer(TypeMarker<T> type) {
            JavaType javaType = mapper.constructType(type.getType());
            ObjectReader reader = mapper.readerFor(javaType);
            return input -> reader.readValue(input);
        }

        @Override
        public String getContentType() {
            return CONTENT_TYPE;
        }

        @Override
        public boolean supportsContentType(String contentType) {
            String mediaType = contentType.split(";", 2)[0].trim().toLowerCase(Locale.ROOT);
            return mediaType.equals(CONTENT_TYPE) || mediaType.endsWith("+json");
        }

        @Override
        public String toString() {
            return "Encodings.json()";
        }
    }
}
