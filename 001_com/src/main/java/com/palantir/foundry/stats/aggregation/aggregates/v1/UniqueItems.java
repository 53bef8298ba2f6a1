/*
 * Estimates how many distinct values have been seen, using stream-lib's HyperLogLogPlus. update
 * offers each value to the estimator, merge replaces it with the merged estimator, and
 * getUniqueCount reads its cardinality estimate. The stored form is the estimator's getBytes
 * output, which HyperLogLogPlus.Builder.build parses back. The byte[] constructor, Jackson and
 * Java serialization all go through those bytes. Checked exceptions from stream-lib are rethrown
 * as SafeRuntimeException.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v1;

import com.clearspring.analytics.stream.cardinality.CardinalityMergeException;
import com.clearspring.analytics.stream.cardinality.HyperLogLogPlus;
import com.palantir.foundry.stats.aggregation.AggregateDeserializer;
import com.palantir.foundry.stats.aggregation.AggregateSerializer;
import com.palantir.foundry.stats.aggregation.aggregates.Aggregate;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = AggregateSerializer.class)
@JsonDeserialize(using = UniqueItems.UniqueItemsDeserializer.class)
public final class UniqueItems implements Aggregate<Object, UniqueItems> {
    private HyperLogLogPlus hll;

    public UniqueItems(int precision, int sparsePrecision) {
        // precision and sparsePrecision are passed unchanged to HyperLogLogPlus, which sizes its
        // registers from them.
        this(new HyperLogLogPlus(precision, sparsePrecision));
    }

    public UniqueItems(byte[] data) {
        this(deserialize(data));
    }

    private UniqueItems(HyperLogLogPlus hll) {
        this.hll = hll;
    }

    @Override
    public synchronized void update(Object item) {
        // The object is handed to the estimator as is.
        hll.offer(item);
    }

    @Override
    public synchronized void merge(UniqueItems other) {
        try {
            // merge returns a new estimator typed as ICardinality, so it is cast and stored in
            // place of the old one.
            hll = (HyperLogLogPlus) hll.merge(other.hll);
        } catch (CardinalityMergeException e) {
            // stream-lib signals estimators it cannot combine with a checked exception; it is
            // rethrown unchecked.
            throw new SafeRuntimeException("Exception during merge", e);
        }
    }

    @Override
    public synchronized byte[] serialize() {
        try {
            // getBytes declares IOException but serialize declares none, so the exception is
            // wrapped.
            return hll.getBytes();
        } catch (IOException e) {
            throw new SafeRuntimeException("Exception during serialization", e);
        }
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

        // Equality relies on HyperLogLogPlus's own equals.
        return hll.equals(that.hll);
    }

    @Override
    public synchronized int hashCode() {
        return hll.hashCode();
    }

    public synchronized long getUniqueCount() {
        // The result is an estimate, not an exact count.
        return hll.cardinality();
    }

    private static HyperLogLogPlus deserialize(byte[] data) {
        try {
            // Expects bytes produced by getBytes; an IOException while parsing is rethrown
            // unchecked.
            return HyperLogLogPlus.Builder.build(data);
        } catch (IOException e) {
            throw new SafeRuntimeException("Exception during deserialization", e);
        }
    }

    // called by jackson
    static class UniqueItemsDeserializer extends JsonDeserializer<UniqueItems> {
        @Override
        public UniqueItems deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            return AggregateDeserializer.jsonDeserialize(jp, UniqueItems::new);
        }
    }

    // called by java
    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeObject(serialize());
    }

    // called by java
    private synchronized void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();
        // Parses the stored bytes through the byte[] constructor and keeps only its estimator.
        this.hll = (new UniqueItems(data)).hll;
    }

}
