/*
 * Estimates the number of distinct byte-array items with a DataSketches HLL Union. update feeds
 * items in, and merge adds the current result of another aggregate's union. serialize writes the
 * updatable byte form, which heapify reads back for the byte[] constructor, the Jackson
 * deserializer and readObject. equals and hashCode use only the current estimate.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v2;

import com.palantir.foundry.stats.aggregation.AggregateDeserializer;
import com.palantir.foundry.stats.aggregation.AggregateSerializer;
import com.palantir.foundry.stats.aggregation.aggregates.Aggregate;
import com.yahoo.sketches.hll.Union;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Computes {@link com.yahoo.sketches.hll.Union}s to estimate unique items.
 */
@JsonSerialize(using = AggregateSerializer.class)
@JsonDeserialize(using = UniqueItems.UniqueItemsDeserializer.class)
public final class UniqueItems implements Aggregate<byte[], UniqueItems> {
    private Union hll;

    public UniqueItems(int precision) {
        // precision is passed to the union as its lgMaxK size parameter.
        this(new Union(precision));
    }

    public UniqueItems(byte[] data) {
        // heapify builds an on-heap union from the bytes serialize wrote.
        this(Union.heapify(data));
    }

    private UniqueItems(Union hll) {
        this.hll = hll;
    }

    @Override
    public synchronized void update(byte[] item) {
        hll.update(item);
    }

    @Override
    public synchronized void merge(UniqueItems other) {
        // other's union is only read, through its result.
        hll.update(other.hll.getResult());
    }

    @Override
    public synchronized byte[] serialize() {
        // The updatable form keeps the union able to take more updates once it is heapified again.
        return hll.toUpdatableByteArray();
    }

    @Override
    public synchronized boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        UniqueItems that = (UniqueItems) other;
        // Compares the two estimates with exact double equality, so different item sets with the
        // same estimate are equal.
        return hll.getEstimate() == that.hll.getEstimate();
    }

    @Override
    public synchronized int hashCode() {
        // Derived from the same estimate that equals compares.
        return Double.hashCode(hll.getEstimate());
    }

    public synchronized Union getHll() {
        // Returns the live union, so updates made through it change this aggregate.
        return hll;
    }

    static class UniqueItemsDeserializer extends JsonDeserializer<UniqueItems> {

        @Override
        public UniqueItems deserialize(JsonParser jp, DeserializationContext ctxt) {
            return AggregateDeserializer.jsonDeserialize(jp, UniqueItems::new);
        }
    }

    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeObject(this.serialize());
    }

    private synchronized void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();
        // No constructor runs during Java deserialization, so the union is rebuilt through the
        // byte[] constructor.
        this.hll = new UniqueItems(data).hll;
    }
}
