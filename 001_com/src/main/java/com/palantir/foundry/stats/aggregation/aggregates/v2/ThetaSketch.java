/*
 * Wraps a DataSketches theta Union over strings so that sets of distinct values can be built,
 * merged and stored. update hashes items into the union, and merge adds the current result of
 * another aggregate's union. serialize emits the union's own byte image, which the byte[]
 * constructor wraps back for the Jackson deserializer and readObject. equals and hashCode compare
 * those serialized bytes.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v2;

import com.palantir.foundry.stats.aggregation.AggregateDeserializer;
import com.palantir.foundry.stats.aggregation.AggregateSerializer;
import com.palantir.foundry.stats.aggregation.aggregates.Aggregate;
import com.yahoo.memory.WritableMemory;
import com.yahoo.sketches.theta.SetOperationBuilder;
import com.yahoo.sketches.theta.Sketches;
import com.yahoo.sketches.theta.Union;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Computes {@link com.yahoo.sketches.theta.Sketch}s to store automatically deduped sets of values.
 */
@JsonSerialize(using = AggregateSerializer.class)
@JsonDeserialize(using = ThetaSketch.ThetaDeserializer.class)
public final class ThetaSketch implements Aggregate<String, ThetaSketch> {
    /**
     * Replaced only in readObject; update and merge change the union in place.
     */
    private Union thetaSketch;

    public ThetaSketch(int nominalEntries) {
        // nominalEntries sets the union's size, which governs its accuracy.
        this(new SetOperationBuilder().setNominalEntries(nominalEntries).buildUnion());
    }

    public ThetaSketch(byte[] data) {
        // Expects a union image as produced by serialize, not a compact sketch.
        this(Sketches.wrapUnion(WritableMemory.wrap(data)));
    }

    private ThetaSketch(Union thetaSketch) {
        this.thetaSketch = thetaSketch;
    }

    @Override
    public synchronized void update(String item) {
        thetaSketch.update(item);
    }

    @Override
    public synchronized void merge(ThetaSketch other) {
        // other's union is only read, through a snapshot of its result.
        thetaSketch.update(other.thetaSketch.getResult());
    }

    @Override
    public synchronized byte[] serialize() {
        return thetaSketch.toByteArray();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        ThetaSketch that = (ThetaSketch) other;
        // Two aggregates are equal only when their serialized union images match byte for byte;
        // each serialize call locks its own object.
        return Arrays.equals(this.serialize(), that.serialize());
    }

    @Override
    public synchronized int hashCode() {
        // Hashes the same bytes equals compares.
        return Arrays.hashCode(serialize());
    }

    public synchronized Union getThetaSketch() {
        // Returns the live union, so changes made through it show up in this aggregate.
        return thetaSketch;
    }

    static class ThetaDeserializer extends JsonDeserializer<ThetaSketch> {

        @Override
        public ThetaSketch deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            // The byte[] constructor wraps the decoded bytes as a union.
            return AggregateDeserializer.jsonDeserialize(jp, ThetaSketch::new);
        }
    }

    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeObject(this.serialize());
    }

    private synchronized void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();
        // No constructor runs during Java deserialization, so the union comes from a freshly built
        // aggregate.
        this.thetaSketch = new ThetaSketch(data).thetaSketch;
    }
}
