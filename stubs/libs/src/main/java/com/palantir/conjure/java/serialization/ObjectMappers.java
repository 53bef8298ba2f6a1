// Stand-in for conjure-java-jackson-serialization (com.palantir.conjure.java.serialization): client mappers.
package com.palantir.conjure.java.serialization;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

public final class ObjectMappers {
    private ObjectMappers() {}

    /** JSON mapper for clients: Optional, java.time and Guava types; unknown properties are ignored. */
    public static ObjectMapper newClientObjectMapper() {
        return configure(new ObjectMapper(new JsonFactory()));
    }

    /** The same mapper over the Smile binary format. */
    public static ObjectMapper newSmileClientObjectMapper() {
        return configure(new ObjectMapper(new SmileFactory()));
    }

    /**
     * Registers just three modules, fewer than the real client mapper does.
     */
    private static ObjectMapper configure(ObjectMapper mapper) {
        return mapper.registerModule(new Jdk8Module())
                .registerModule(new JavaTimeModule())
                .registerModule(new GuavaModule())
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE);
    }
}
