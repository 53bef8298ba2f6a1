package com.palantir.foundry.stats.util;

import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

import shadow.palantir.com.fasterxml.jackson.core.JsonGenerator;
import shadow.palantir.com.fasterxml.jackson.databind.JsonSerializer;
import shadow.palantir.com.fasterxml.jackson.databind.SerializerProvider;

public class BinarySerializer extends JsonSerializer<Serializable> {

    @Override
    public final void serialize(Serializable value, JsonGenerator gen, SerializerProvider serializers)
        throws IOException {
        gen.writeBinary(SerializationUtils.serialize(value));
    }
}
