package com.palantir.foundry.stats.aggregation.aggregates.v3;

import com.palantir.foundry.stats.util.BinaryDeserializer;
import com.palantir.foundry.stats.util.BinarySerializer;
import com.yahoo.sketches.hll.Union;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = BinarySerializer.class)
@JsonDeserialize(using = BinaryDeserializer.class)
public final class UniqueItems implements Serializable {

    /**
     * Keep this fixed so instances Java-serialized earlier still read back. The stream holds only
     * the sketch bytes that writeObject writes.
     */
    private static final long serialVersionUID = 6411689841237402967L;
    private Union hll;

    public UniqueItems(int lgMaxK) {
        this(new Union(lgMaxK));
    }

    /**
     * Rebuilds the union from bytes in the form produced by toByteArray.
     */
    public UniqueItems(byte[] data) {
        this(Union.heapify(data));
    }

    private UniqueItems(Union hll) {
        this.hll = hll;
    }

    /**
     * Add a non-NULL value to the HyperLogLog sketch.
     */
    public synchronized void update(long[] item) {
        this.hll.update(item);
    }

    /**
     * Add a non-NULL value to the HyperLogLog sketch.
     */
    public synchronized void update(double item) {
        this.hll.update(item);
    }

    /**
     * Add a non-NULL value to the HyperLogLog sketch.
     */
    public synchronized void update(byte[] item) {
        this.hll.update(item);
    }

    /**
     * Merges the HyperLogLog sketches in a combinational way.
     */
    public synchronized void merge(UniqueItems other) {
        // Folds the other sketch's current result into this union. The other instance is left
        // unchanged.
        hll.update(other.hll.getResult());
    }


    /**
     * Equal when the estimated distinct counts are equal.
     *
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        UniqueItems that = (UniqueItems) other;
        // Sketches built from different inputs compare equal whenever their estimates match.
        // hashCode uses the same estimate, so the two stay consistent.
        return this.hll.getEstimate() ==  that.hll.getEstimate();
    }

    /**
     * Gets a hash code for this `UniqueItems` from its estimated distinct count.
     *
     */
    @Override
    public int hashCode() {
        return Double.hashCode(hll.getEstimate());
    }

    /**
     * Returns the live union, not a copy, so updates made through it skip this class's locking.
     */
    public Union getHll() {
        return this.hll;
    }

    public Double getNdv() {
        return this.hll.getEstimate();
    }

    /**
     * Convert to a byte array.
     */
    public byte[] toByteArray() {
        // The updatable form is what heapify reads back, and the result can still take further
        // updates.
        return this.hll.toUpdatableByteArray();
    }

    /**
     * Serialization writer.
     */
    private synchronized void writeObject(ObjectOutputStream oos) throws IOException {
        // Synchronized with the update methods, so the bytes are never taken in the middle of an
        // update.
        byte[] bytes = toByteArray();
        oos.writeObject(bytes);
    }

    /**
     * Serialization reader.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        byte[] bytes = (byte[]) in.readObject();
        // hll is not final so that it can be assigned here, because deserialization does not run
        // the constructors.
        hll = Union.heapify(bytes);
    }
}
