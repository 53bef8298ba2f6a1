/*
 * Turns a JSON string token of Base64 text into an aggregate by decoding it to bytes and passing
 * them to the given constructor; a read IOException is rethrown unchecked.
 */
package com.palantir.foundry.stats.aggregation;

import java.io.IOException;
import java.util.Base64;
import java.util.function.Function;

import com.fasterxml.jackson.core.JsonParser;

public final class AggregateDeserializer {

    private AggregateDeserializer() {}

    public static <T> T jsonDeserialize(JsonParser jp, Function<byte[], T> initializer) {
        try {
            return initializer.apply(Base64.getDecoder().decode(jp.getValueAsString()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
