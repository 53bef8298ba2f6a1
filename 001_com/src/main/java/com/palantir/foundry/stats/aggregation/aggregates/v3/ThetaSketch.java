/*
 * Estimates distinct counts of byte-array items with a theta-sketch union, merging other instances
 * by unioning in their results. Updates and merges lock the instance. Equality and hash are
 * computed from the union's serialized bytes, and Java serialization stores just those bytes.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v3;

import com.palantir.foundry.stats.util.BinaryDeserializer;
import com.palantir.foundry.stats.util.BinarySerializer;
import com.yahoo.memory.WritableMemory;
import com.yahoo.sketches.theta.SetOperationBuilder;
import com.yahoo.sketches.theta.Sketches;
import com.yahoo.sketches.theta.Union;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = BinarySerializer.class)
@JsonDeserialize(using = BinaryDeserializer.class)
public final class ThetaSketch implements Serializable {

    private static final long serialVersionUID = 5558975931662793752L;
    private Union thetaSketch;

    public ThetaSketch(int nominalEntries) {
        this(new SetOperationBuilder().setNominalEntries(nominalEntries).buildUnion());
    }

    private ThetaSketch(Union thetaSketch) {
        this.thetaSketch = thetaSketch;
    }

    public synchronized void update(byte[] item) {
        thetaSketch.update(item);
    }

    public synchronized void merge(ThetaSketch other) {
        thetaSketch.update(other.thetaSketch.getResult());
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
        // Sketches are equal only when their serialized bytes match byte for byte, which keeps
        // equals and hashCode consistent.
        return Arrays.equals(thetaSketch.toByteArray(), that.thetaSketch.toByteArray());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(thetaSketch.toByteArray());
    }

    /**
     * Returns the live union, so changes made through it skip this instance's lock.
     */
    public Union getThetaSketch() {
        return thetaSketch;
    }

    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeObject(thetaSketch.toByteArray());
    }

    private void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();
        // The cast holds for bytes written by writeObject, which always come from a Union.
        this.thetaSketch = (Union) Sketches.heapifySetOperation(WritableMemory.wrap(data));
    }
}
