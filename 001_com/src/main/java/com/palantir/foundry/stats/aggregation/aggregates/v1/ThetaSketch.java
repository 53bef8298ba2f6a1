/*
 * Estimates the number of distinct values with a DataSketches theta Union. update feeds each
 * value's toString into the union, and merge unions in the result of another instance's union. The
 * stored form is the Union's byte array, which the byte[] constructor wraps again; Jackson and
 * Java serialization go through the same bytes. equals and hashCode are computed from those
 * serialized bytes.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v1;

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

@JsonSerialize(using = AggregateSerializer.class)
@JsonDeserialize(using = ThetaSketch.ThetaDeserializer.class)
public final class ThetaSketch implements Aggregate<Object, ThetaSketch> {
    private Union thetaSketch;

    public ThetaSketch(int nominalEntries) {
        // nominalEntries sets the union's sketch size and so its accuracy.
        this(new SetOperationBuilder().setNominalEntries(nominalEntries).buildUnion());
    }

    public ThetaSketch(byte[] data) {
        // The array is wrapped as WritableMemory rather than copied onto the heap, so the union
        // reads and writes that array directly.
        this(Sketches.wrapUnion(WritableMemory.wrap(data)));
    }

    private ThetaSketch(Union thetaSketch) {
        this.thetaSketch = thetaSketch;
    }

    @Override
    public synchronized void update(Object item) {
        // Values are hashed through their string form, so 1 and "1" count as the same item; a null
        // item throws NullPointerException.
        thetaSketch.update(item.toString());
    }

    @Override
    public synchronized void merge(ThetaSketch other) {
        // getResult gives the other union's current sketch, and that sketch is folded into this
        // union without changing the other.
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
        // Two instances are equal only when their serialized byte arrays match exactly.
        return Arrays.equals(serialize(), that.serialize());
    }

    @Override
    public synchronized int hashCode() {
        return Arrays.hashCode(serialize());
    }

    /**
     * Returns the live Union itself, so updates made through it change this aggregate outside its
     * lock.
     */
    public synchronized Union getThetaSketch() {
        return thetaSketch;
    }

    // called by jackson
    static class ThetaDeserializer extends JsonDeserializer<ThetaSketch> {
        @Override
        public ThetaSketch deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            return AggregateDeserializer.jsonDeserialize(jp, ThetaSketch::new);
        }
    }

    // called by java
    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeObject(serialize());
    }

    // called by java
    private synchronized void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();
        // Rebuilds through the byte[] constructor, so the restored union wraps the array that was
        // just read.
        this.thetaSketch = new ThetaSketch(data).thetaSketch;
    }


}
