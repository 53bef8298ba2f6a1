package com.palantir.foundry.sql.driver.results;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.palantir.conjure.java.serialization.ObjectMappers;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

/**
 * Renders nested column values (lists, maps, structs) as the JSON text the driver hands out for
 * ARRAY, MAP and STRUCT columns: dates and timestamps as ISO strings, binary as base64.
 */
public final class JsonValues {
    private static final ObjectMapper MAPPER = ObjectMappers.newClientObjectMapper();

    private JsonValues() {}

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new SafeRuntimeException("Could not render nested value as JSON", e);
        }
    }
}
