/*
 * Keeps a running total of numbers as a double, fed by update() and combined by merge(). Its wire
 * form is the 8 big-endian bytes of the double. JSON carries those bytes Base64-wrapped via
 * AggregateSerializer and SumDeserializer, and Java serialization carries them through
 * writeObject/readObject. Every instance method locks on the instance.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v2;

import com.palantir.foundry.stats.aggregation.AggregateDeserializer;
import com.palantir.foundry.stats.aggregation.AggregateSerializer;
import com.palantir.foundry.stats.aggregation.aggregates.Aggregate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/** Running sum of all items as a double; stored as 8 bytes, big-endian, like Variance. */
@JsonSerialize(using = AggregateSerializer.class)
@JsonDeserialize(using = Sum.SumDeserializer.class)
public final class Sum implements Aggregate<Number, Sum> {
    private double sum;

    public Sum() {
        this.sum = 0;
    }

    /**
     * Reads the first 8 bytes as a big-endian double, which is ByteBuffer's default order. Fewer
     * than 8 bytes throw BufferUnderflowException, and any bytes after the eighth are ignored.
     */
    public Sum(byte[] data) {
        this.sum = ByteBuffer.wrap(data).getDouble();
    }

    /**
     * Converts through doubleValue(), so a long above 2^53 may round and a null item throws
     * NullPointerException; update(1) then update(0.5) leaves 1.5.
     */
    @Override
    public synchronized void update(Number item) {
        sum += item.doubleValue();
    }

    @Override
    public synchronized void merge(Sum other) {
        sum += other.sum;
    }

    @Override
    public synchronized byte[] serialize() {
        // Always exactly Double.BYTES, i.e. 8 bytes, which is what the byte[] constructor reads.
        return ByteBuffer.allocate(Double.BYTES).putDouble(sum).array();
    }

    /**
     * Compares with Double.compare, so two NaN totals are equal while 0.0 and -0.0 are not;
     * hashCode uses Double.hashCode, which agrees with that.
     */
    @Override
    public synchronized boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        return Double.compare(((Sum) other).sum, sum) == 0;
    }

    @Override
    public synchronized int hashCode() {
        return Double.hashCode(sum);
    }

    public synchronized Double getValue() {
        return sum;
    }

    static class SumDeserializer extends JsonDeserializer<Sum> {
        @Override
        public Sum deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            return AggregateDeserializer.jsonDeserialize(jp, Sum::new);
        }
    }

    /**
     * Emits the same 8 bytes as serialize(), so readObject can rebuild the total through the
     * byte[] constructor.
     */
    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeObject(this.serialize());
    }

    private synchronized void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        this.sum = new Sum((byte[]) inputStream.readObject()).sum;
    }
}
