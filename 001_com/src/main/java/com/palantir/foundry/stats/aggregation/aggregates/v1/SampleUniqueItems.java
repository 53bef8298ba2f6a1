/*
 * Keeps a bounded sample of distinct text forms of incoming values, held in a BoundedSet that
 * weighs each string by its length and is limited by a capacity and a maximum weight. update turns
 * each value into a string, and merge folds another sample in. serialize and the private
 * deserialize move the set through one byte layout: a 25-byte preamble followed by the strings
 * encoded with ArrayOfStringsSerDe. The byte[] constructor, the Jackson deserializer and the Java
 * serialization hooks all rebuild the set from that layout. Every public method synchronizes on
 * the instance.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v1;

import com.palantir.foundry.stats.aggregation.AggregateDeserializer;
import com.palantir.foundry.stats.aggregation.AggregateSerializer;
import com.palantir.foundry.stats.aggregation.aggregates.Aggregate;
import com.palantir.foundry.stats.util.BoundedSet;
import com.palantir.foundry.stats.util.DateTimeUtils;
import com.palantir.foundry.stats.util.ZonedDateTimeWrapper;
import com.yahoo.memory.Memory;
import com.yahoo.memory.WritableMemory;
import com.yahoo.sketches.ArrayOfItemsSerDe;
import com.yahoo.sketches.ArrayOfStringsSerDe;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.DateTime;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = AggregateSerializer.class)
@JsonDeserialize(using = SampleUniqueItems.SampleUniqueItemsDeserializer.class)
public final class SampleUniqueItems implements Aggregate<Object, SampleUniqueItems> {

    /**
     * Not final because readObject has to replace it after construction.
     */
    private BoundedSet<String> sampleUniqueItems;

    public SampleUniqueItems(int capacity, int maxWeight) {
        // The weigher is String length, and deserialize rebuilds the set with the same function;
        // the two must stay in step or restored weights will differ from live ones.
        this(new BoundedSet<>((String s) -> s.length(), capacity, maxWeight));
    }

    public SampleUniqueItems(byte[] data) {
        this(deserialize(data));
    }

    private SampleUniqueItems(BoundedSet<String> sampleUniqueItems) {
        this.sampleUniqueItems = sampleUniqueItems;
    }

    @Override
    public synchronized void update(Object item) {
        // Joda DateTime values are stored as the ZonedDateTimeWrapper's text instead of Joda's own
        // toString, so equal instants give one consistent string form.
        if (item instanceof DateTime) {
            ZonedDateTimeWrapper zonedDateTimeWrapper = DateTimeUtils.fromJodaDateTime((DateTime) item);
            sampleUniqueItems.add(zonedDateTimeWrapper.toString());
        } else {
            // Any other value is stored by its toString, so a null item throws
            // NullPointerException here.
            sampleUniqueItems.add(item.toString());
        }
    }

    @Override
    public synchronized void merge(SampleUniqueItems other) {
        // The dropping and weight limits applied during the merge are those of BoundedSet.merge on
        // this instance's set.
        sampleUniqueItems.merge(other.sampleUniqueItems);
    }

    @Override
    public synchronized byte[] serialize() {
        // Byte layout: item count at offset 0, encoded length at 4, capacity at 8, maxWeight at
        // 12, currentSize at 16 and the dropped flag at 20, with the strings from offset 25. For
        // example, items "ab" and "c" encode as 4+2+4+1 = 11 bytes, giving 36 bytes in total.
        Set<String> items = sampleUniqueItems.items();
        ArrayOfItemsSerDe<String> serDe = new ArrayOfStringsSerDe();
        String[] itemsArray = items.toArray(new String[items.size()]);
        // An empty set skips the SerDe and leaves the section empty, so the output is exactly 25
        // bytes; deserialize checks the same length before decoding.
        byte[] itemsBytes = itemsArray.length > 0 ? serDe.serializeToByteArray(itemsArray) : new byte[0];
        // Must equal the 25L offset read in deserialize; bytes 21 to 24 are left zero.
        int preambleSize = 25;
        int numOutBytes = preambleSize + itemsBytes.length;
        byte[] outBytes = new byte[numOutBytes];
        WritableMemory mem = WritableMemory.wrap(outBytes);
        mem.putInt(0L, items.size());
        mem.putInt(Integer.BYTES, itemsBytes.length);
        mem.putInt(2L * Integer.BYTES, sampleUniqueItems.capacity());
        mem.putInt(3L * Integer.BYTES, sampleUniqueItems.maxWeight());
        mem.putInt(4L * Integer.BYTES, sampleUniqueItems.currentSize());
        mem.putBoolean(5L * Integer.BYTES, sampleUniqueItems.hasDroppedItems());
        mem.putByteArray(preambleSize, itemsBytes, 0, itemsBytes.length);
        return outBytes;
    }

    @Override
    public synchronized boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        SampleUniqueItems that = (SampleUniqueItems) other;

        // Equality and hashCode both depend only on BoundedSet's own equals and hashCode.
        return sampleUniqueItems.equals(that.sampleUniqueItems);
    }

    @Override
    public synchronized int hashCode() {
        return sampleUniqueItems.hashCode();
    }

    public synchronized Set<String> getItems() {
        return sampleUniqueItems.items();
    }

    // True if no items were dropped yet.
    public synchronized boolean isComplete() {
        // The flag comes from the set itself, so it survives a serialize and deserialize round
        // trip.
        return !sampleUniqueItems.hasDroppedItems();
    }

    private static BoundedSet<String> deserialize(byte[] data) {
        Memory mem = Memory.wrap(data);
        int numItems = mem.getInt(0L);
        int numBytes = mem.getInt(Integer.BYTES);
        int capacity = mem.getInt(2L * Integer.BYTES);
        int maxWeight = mem.getInt(3L * Integer.BYTES);
        int currentSize = mem.getInt(4L * Integer.BYTES);
        boolean hasDroppedItems = mem.getBoolean(5L * Integer.BYTES);
        ArrayOfItemsSerDe<String> serDe = new ArrayOfStringsSerDe();
        byte[] bytes = new byte[numBytes];
        mem.getByteArray(25L, bytes, 0, bytes.length);
        // numItems tells the SerDe how many length-prefixed strings to read from the section.
        String[] items = bytes.length > 0 ? serDe.deserializeFromMemory(Memory.wrap(bytes), numItems) : new String[0];
        // The weights are rebuilt with String::length to match the weigher. Collectors.toMap
        // throws IllegalStateException if the stored strings contain a duplicate.
        Map<String, Integer> sizeMap =
                Arrays.stream(items).collect(Collectors.toMap(item -> item, String::length));
        // currentSize and the dropped flag are restored from the preamble rather than recomputed,
        // so a restored sample reports completeness as it did before it was written.
        return new BoundedSet<>((String s) -> s.length(), capacity, maxWeight, sizeMap, currentSize, hasDroppedItems);
    }

    // called by jackson
    static class SampleUniqueItemsDeserializer extends JsonDeserializer<SampleUniqueItems> {
        @Override
        public SampleUniqueItems deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            return AggregateDeserializer.jsonDeserialize(jp, SampleUniqueItems::new);
        }
    }

    // called by java
    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        // The whole aggregate is written as a single byte[] object in the serialize layout.
        outputStream.writeObject(serialize());
    }

    // called by java
    private synchronized void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();
        // A temporary instance decodes the bytes, and only its set is kept.
        this.sampleUniqueItems = new SampleUniqueItems(data).sampleUniqueItems;
    }

}
