package com.palantir.foundry.stats.aggregation;

import com.palantir.foundry.stats.aggregation.aggregates.Aggregate;

import java.io.IOException;
import java.util.Base64;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

/**
 * Writes an aggregate as the Base64 text of its serialize() bytes, the form AggregateDeserializer
 * reads back.
 */
public final class AggregateSerializer extends JsonSerializer<Aggregate<?, ?>> {

    @Override
    public void serialize(Aggregate<?, ?> value, JsonGenerator gen, SerializerProvider serializers)
            throws IOException {
        gen.writeString(Base64.getEncoder().encodeToString(value.serialize()));
    }
}
