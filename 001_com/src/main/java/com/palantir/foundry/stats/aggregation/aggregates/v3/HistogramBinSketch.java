/*
 * Keeps one histogram bin: fixed inclusive bounds, a count of values added, and a unique-items
 * sketch estimating how many distinct values it has seen. Bins merge only with bins of identical
 * bounds. Custom serialization writes the bounds and the count as doubles, followed by the
 * unique-items bytes.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v3;

import com.palantir.foundry.stats.util.BinaryDeserializer;
import com.palantir.foundry.stats.util.BinarySerializer;
import com.palantir.logsafe.Preconditions;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Contains fields to represent a histogram bin.
 *
 * The sketch view is used for merging bins together and serialized and stored in the aggregate, while the non-sketch
 * view will be generated upon query time.
 */
@JsonSerialize(using = BinarySerializer.class)
@JsonDeserialize(using = BinaryDeserializer.class)
public final class HistogramBinSketch implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The fields are not final because readObject assigns them when restoring.
     */
    private double leftBound;
    private double rightBound;
    /**
     * Held as a double and raised by one per update; merged counts stay exact up to 2^53.
     */
    private double numberOfElements = 0;
    private UniqueItems uniqueItems;

    public HistogramBinSketch(double leftBound, double rightBound, UniqueItems uniqueItems) {
        this.leftBound = leftBound;
        this.rightBound = rightBound;
        this.uniqueItems = uniqueItems;
    }

    public boolean contains(double num) {
        // Inclusive at both ends: a bin from 1.0 to 2.0 contains both 1.0 and 2.0.
        return leftBound <= num && num <= rightBound;
    }

    /**
     * Assumes that the given value is inside this bin and updates the number of element in the bin and on
     * the unique items sketch.
     */
    public void update(double num) {
        // No bounds check happens here; the caller picks the bin, as EquiHeightHistogramSketch
        // does with contains.
        numberOfElements += 1;
        uniqueItems.update(num);
    }

    public void merge(HistogramBinSketch other) {
        // Bounds are compared with ==, so 0.0 and -0.0 match here although equals treats them as
        // different, and NaN bounds never match.
        Preconditions.checkArgument(hasSameBounds(other),
                "In order to merge sketches, the bins should have the same bounds");
        // The unique items merge first, so if that throws the count is left unchanged.
        uniqueItems.merge(other.uniqueItems);
        numberOfElements += other.numberOfElements;
    }

    public double getLeftBound() {
        return leftBound;
    }

    public double getRightBound() {
        return rightBound;
    }

    public double getNumberOfElements() {
        return numberOfElements;
    }

    Double getNdv() {
        return uniqueItems.getNdv();
    }

    private boolean hasSameBounds(HistogramBinSketch other) {
        return leftBound == other.leftBound
                && rightBound == other.rightBound;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        HistogramBinSketch that = (HistogramBinSketch) obj;
        return Double.compare(that.leftBound, leftBound) == 0
                && Double.compare(that.rightBound, rightBound) == 0
                && Double.compare(that.numberOfElements, numberOfElements) == 0
                && Objects.equals(uniqueItems, that.uniqueItems);
    }

    @Override
    public int hashCode() {
        return Objects.hash(leftBound, rightBound, numberOfElements, uniqueItems);
    }

    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeDouble(leftBound);
        outputStream.writeDouble(rightBound);
        outputStream.writeDouble(numberOfElements);
        outputStream.writeObject(uniqueItems.toByteArray());
    }

    /**
     * Reads in the exact order writeObject wrote: left bound, right bound, count, then the
     * unique-items bytes.
     */
    private void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        this.leftBound = inputStream.readDouble();
        this.rightBound = inputStream.readDouble();
        this.numberOfElements = inputStream.readDouble();
        byte[] data = (byte[]) inputStream.readObject();
        this.uniqueItems = new UniqueItems(data);
    }
}
