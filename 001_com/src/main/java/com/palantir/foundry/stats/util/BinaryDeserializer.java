/*
 * Reads a Jackson binary value (base64 in text JSON) and rebuilds an object from its bytes with
 * Java deserialization; it reverses BinarySerializer.
 */
package com.palantir.foundry.stats.util;

import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

public class BinaryDeserializer extends JsonDeserializer<Serializable> {

    @Override
    public final Serializable deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        return SerializationUtils.deserialize(jp.getBinaryValue());
    }
}
