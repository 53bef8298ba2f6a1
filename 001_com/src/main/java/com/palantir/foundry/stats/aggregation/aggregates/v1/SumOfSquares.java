/*
 * Accumulates the sum of the squares of numeric inputs as a BigNumber: update adds each item
 * squared, and merge adds another instance's running sum. The stored form is BigNumber's string
 * value as UTF-8 bytes. The byte[] constructor parses that form back, and the Jackson and Java
 * serialization paths both go through it.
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

@JsonSerialize(using = AggregateSerializer.class)
@JsonDeserialize(using = SumOfSquares.SumSquareDeserializer.class)
public final class SumOfSquares implements Aggregate<Number, SumOfSquares> {
    private BigNumber sum;

    public SumOfSquares() {
        // An empty aggregate starts at zero, so serializing it gives zero's string form.
        this(BigNumber.fromNumber(0));
    }


    public SumOfSquares(byte[] data) {
        // Expects the UTF-8 text that serialize produces, passed to BigNumber.fromString.
        this(BigNumber.fromString(new String(data, StandardCharsets.UTF_8)));
    }


    private SumOfSquares(BigNumber sum) {
        this.sum = sum;
    }

    @Override
    public synchronized void update(Number item) {
        // The result of add is stored back into the field; for example, updates of 3 and then 4
        // give 9 + 16 = 25.
        sum = sum.add(BigNumber.fromNumber(item).square());
    }

    @Override
    public synchronized void merge(SumOfSquares other) {
        // Merging only adds the totals, so merging several aggregates in any order yields the same
        // sum.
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
        SumOfSquares that = (SumOfSquares) other;
        // Equality is BigNumber equality of the running sums.
        return sum.equals(that.sum);
    }

    @Override
    public synchronized int hashCode() {
        return sum.hashCode();
    }

    /**
     * Returns the same string that serialize encodes.
     */
    public synchronized String getValue() {
        return sum.getStringValue();
    }

    // called by jackson
    static class SumSquareDeserializer extends JsonDeserializer<SumOfSquares> {
        @Override
        public SumOfSquares deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            return AggregateDeserializer.jsonDeserialize(jp, SumOfSquares::new);
        }
    }

    // called by java
    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeObject(serialize());
    }

    // called by java
    private synchronized void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();
        // Parses the stored bytes through the byte[] constructor and keeps only its sum.
        this.sum = new SumOfSquares(data).sum;
    }


}
