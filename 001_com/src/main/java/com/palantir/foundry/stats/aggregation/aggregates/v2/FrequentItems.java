/*
 * Wraps a DataSketches frequent-items sketch over strings as an aggregate that can be merged and
 * serialized. update counts strings, and merge folds another aggregate's counts into this sketch
 * in place. serialize writes bytes that the byte[] constructor, the Jackson deserializer and
 * readObject all read back. getFrequentItems reports with ErrorType.NO_FALSE_POSITIVES, and both
 * equals and hashCode are built on that report rather than on the raw sketch.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v2;

import com.palantir.foundry.stats.aggregation.AggregateDeserializer;
import com.palantir.foundry.stats.aggregation.AggregateSerializer;
import com.palantir.foundry.stats.aggregation.aggregates.Aggregate;
import com.yahoo.memory.Memory;
import com.yahoo.sketches.ArrayOfItemsSerDe;
import com.yahoo.sketches.ArrayOfStringsSerDe;
import com.yahoo.sketches.frequencies.ErrorType;
import com.yahoo.sketches.frequencies.ItemsSketch;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Comparator;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Computes frequent items where the returned items are guaranteed to have the requested frequency.
 */
@JsonSerialize(using = AggregateSerializer.class)
@JsonDeserialize(using = FrequentItems.FrequentItemsDeserializer.class)
public final class FrequentItems implements Aggregate<String, FrequentItems> {
    // The serde used to serialize and deserialize the sketch
    private static final ArrayOfItemsSerDe<String> SER_DE = new ArrayOfStringsSerDe();

    /**
     * Replaced only by readObject; every other method works on the sketch in place.
     */
    private ItemsSketch<String> items;

    public FrequentItems(int frequentItemsBucketCount) {
        // The count is passed to the sketch as its maximum map size, which bounds its memory and
        // accuracy.
        this.items = new ItemsSketch<>(frequentItemsBucketCount);
    }

    public FrequentItems(byte[] data) {
        this.items = ItemsSketch.getInstance(Memory.wrap(data), SER_DE);
    }

    @Override
    public synchronized void update(String item) {
        items.update(item);
    }

    @Override
    public synchronized void merge(FrequentItems other) {
        // other's counts are added into this sketch, and other itself is only read.
        items.merge(other.items);
    }

    @Override
    public synchronized byte[] serialize() {
        return items.toByteArray(SER_DE);
    }

    public synchronized ItemsSketch.Row<String>[] getFrequentItems() {
        // NO_FALSE_POSITIVES returns only items whose lower-bound count clears the sketch's
        // threshold, so every reported item is truly frequent, but some frequent items may be left
        // out.
        return items.getFrequentItems(ErrorType.NO_FALSE_POSITIVES);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        FrequentItems that = (FrequentItems) other;
        // The arrays are equal only when they have the same length and each pair of rows, position
        // by position, matches on item and then estimate; row order matters, and the bounds are
        // not compared.
        return Arrays.equals(this.getFrequentItems(), that.getFrequentItems(), Comparator
                .comparing((ItemsSketch.Row<String> row) -> row.getItem()).thenComparingLong(ItemsSketch.Row::getEstimate));
    }

    @Override
    public synchronized int hashCode() {
        // Hashes the same reported rows that equals compares.
        return Arrays.hashCode(getFrequentItems());
    }

    static class FrequentItemsDeserializer extends JsonDeserializer<FrequentItems> {

        @Override
        public FrequentItems deserialize(JsonParser jp, DeserializationContext ctxt) {
            // The byte[] constructor rebuilds the sketch from the decoded bytes.
            return AggregateDeserializer.jsonDeserialize(jp, FrequentItems::new);
        }
    }

    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        // Writes only the serialized sketch bytes.
        outputStream.writeObject(this.serialize());
    }

    private synchronized void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();
        // No constructor runs during Java deserialization, so the sketch comes from a freshly
        // built aggregate.
        this.items = new FrequentItems(data).items;
    }
}
