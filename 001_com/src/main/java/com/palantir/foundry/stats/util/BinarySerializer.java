/*
 * Writes any Serializable value into JSON as a Jackson binary value that holds its Java-serialized
 * bytes; BinaryDeserializer reads it back.
 */
package com.palantir.foundry.stats.util;

import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

public class BinarySerializer extends JsonSerializer<Serializable> {

    @Override
    public final void serialize(Serializable value, JsonGenerator gen, SerializerProvider serializers)
        throws IOException {
        gen.writeBinary(SerializationUtils.serialize(value));
    }
}
