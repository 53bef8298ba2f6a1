/*
 * Accumulates a running total of numbers through update() and combines partial totals with
 * merge(), leaving the arithmetic to BigNumber. Its state travels as the UTF-8 text of the number.
 * serialize() produces that text and the byte[] constructor parses it back. JSON carries it
 * Base64-wrapped through AggregateSerializer and SumDeserializer, and the Java serialization hooks
 * write the same bytes. The mutators, serialize(), hashCode and getValue lock on the instance.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v1;

import com.palantir.foundry.stats.aggregation.AggregateDeserializer;
import com.palantir.foundry.stats.aggregation.AggregateSerializer;
import com.palantir.foundry.stats.aggregation.aggregates.Aggregate;
import com.palantir.foundry.stats.util.BigNumber;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Running sum of all items, kept as a BigNumber; stored as the UTF-8 text of the number.
 */
@JsonSerialize(using = AggregateSerializer.class)
@JsonDeserialize(using = Sum.SumDeserializer.class)
public final class Sum implements Aggregate<Number, Sum> {
    /**
     * Replaced on every update and merge with the result of add, and overwritten wholesale by
     * readObject.
     */
    private BigNumber sum;

    public Sum() {
        this(BigNumber.fromNumber(0));
    }

    /**
     * Inverse of serialize(): the bytes are decoded as UTF-8 and the text is handed to
     * BigNumber.fromString; readObject reuses this path.
     */
    public Sum(byte[] data) {
        this(BigNumber.fromString(new String(data, StandardCharsets.UTF_8)));
    }

    private Sum(BigNumber sum) {
        this.sum = sum;
    }

    @Override
    public synchronized void update(Number item) {
        sum = sum.add(BigNumber.fromNumber(item));
    }

    /**
     * Adds the other total into this one and leaves other untouched, so merging partial results in
     * any grouping yields one combined total.
     */
    @Override
    public synchronized void merge(Sum other) {
        sum = sum.add(other.sum);
    }

    @Override
    public synchronized byte[] serialize() {
        return sum.getStringValue().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        return sum.equals(((Sum) other).sum);
    }

    @Override
    public synchronized int hashCode() {
        return sum.hashCode();
    }

    public synchronized String getValue() {
        return sum.getStringValue();
    }

    /**
     * Passes the Sum::new constructor reference to AggregateDeserializer.jsonDeserialize, which
     * reads the Base64 form that AggregateSerializer writes.
     */
    static class SumDeserializer extends JsonDeserializer<Sum> {
        @Override
        public Sum deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            return AggregateDeserializer.jsonDeserialize(jp, Sum::new);
        }
    }

    /**
     * Writes the serialize() bytes as a single byte[] object in place of the fields, so readObject
     * must read back exactly one object.
     */
    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeObject(serialize());
    }

    /**
     * Parses the written bytes through a temporary Sum and keeps only its total.
     */
    private synchronized void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        this.sum = new Sum((byte[]) inputStream.readObject()).sum;
    }
}
