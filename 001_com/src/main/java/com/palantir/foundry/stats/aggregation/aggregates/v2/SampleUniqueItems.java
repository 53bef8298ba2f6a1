/*
 * Keeps a bounded sample of distinct strings in a BoundedSet, weighing each string by its length.
 * update adds a string, merge folds another set in, and isComplete reports whether the set has
 * ever dropped an item. serialize writes its own layout, a 25-byte preamble of counts and limits
 * followed by the strings encoded by ArrayOfStringsSerDe. The static deserialize reads that same
 * layout back for the byte[] constructor, the Jackson deserializer and readObject.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v2;

import com.palantir.foundry.stats.aggregation.AggregateDeserializer;
import com.palantir.foundry.stats.aggregation.AggregateSerializer;
import com.palantir.foundry.stats.aggregation.aggregates.Aggregate;
import com.palantir.foundry.stats.util.BoundedSet;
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

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/** Keeps a sampling of unique items. Is ready for use across json endpoints */
@JsonSerialize(using = AggregateSerializer.class)
@JsonDeserialize(using = SampleUniqueItems.SampleUniqueItemsDeserializer.class)
public final class SampleUniqueItems implements Aggregate<String, SampleUniqueItems> {
    // The serde used to serialize and deserialize items
    private static final ArrayOfItemsSerDe<String> SER_DE = new ArrayOfStringsSerDe();

    /**
     * Replaced only in readObject; update and merge change it in place.
     */
    private BoundedSet<String> sampleUniqueItems;

    public SampleUniqueItems(int capacity) {
        // String::length is the weigher, and Integer.MAX_VALUE is the value serialize later writes
        // out as maxWeight.
        this(new BoundedSet<>(String::length, capacity, Integer.MAX_VALUE));
    }

    public SampleUniqueItems(byte[] data) {
        this(deserialize(data));
    }

    private SampleUniqueItems(BoundedSet<String> sampleUniqueItems) {
        this.sampleUniqueItems = sampleUniqueItems;
    }

    @Override
    public synchronized void update(String item) {
        sampleUniqueItems.add(item);
    }

    @Override
    public synchronized void merge(SampleUniqueItems other) {
        sampleUniqueItems.merge(other.sampleUniqueItems);
    }

    @Override
    public synchronized byte[] serialize() {
        final Set<String> items = sampleUniqueItems.items();
        // The array follows the set's iteration order, which fixes the order of the encoded
        // strings.
        final String[] itemsArray = items.toArray(new String[items.size()]);

        // An empty set writes no item bytes, and deserialize then skips decoding because the byte
        // count is zero.
        byte[] itemsBytes = itemsArray.length > 0 ? SER_DE.serializeToByteArray(itemsArray) : new byte[0];
        // Layout: offset 0 item count, 4 item byte length, 8 capacity, 12 maxWeight, 16
        // currentSize, 20 a one-byte dropped flag, 21–24 unused, then the items; an empty set
        // serializes to exactly 25 bytes.
        int preambleSize = 25;
        int numOutBytes = preambleSize + itemsBytes.length;

        final byte[] outBytes = new byte[numOutBytes];
        final WritableMemory mem = WritableMemory.wrap(outBytes);
        mem.putInt(0, items.size());
        mem.putInt(4L, itemsBytes.length);
        mem.putInt(8L, sampleUniqueItems.capacity());
        mem.putInt(12L, sampleUniqueItems.maxWeight());
        mem.putInt(16L, sampleUniqueItems.currentSize());
        mem.putBoolean(20L, sampleUniqueItems.hasDroppedItems());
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
        // Equality is whatever BoundedSet.equals decides, with both objects' locks only partly
        // held, since only this one is synchronized.
        return sampleUniqueItems.equals(that.sampleUniqueItems);
    }

    @Override
    public synchronized int hashCode() {
        return sampleUniqueItems.hashCode();
    }

    public synchronized Set<String> getItems() {
        // Returns what BoundedSet.items gives back, the same set serialize encodes.
        return sampleUniqueItems.items();
    }

    public synchronized boolean isComplete() {
        // True means no item was ever dropped, so getItems holds every distinct string that was
        // added.
        return !sampleUniqueItems.hasDroppedItems();
    }

    private static BoundedSet<String> deserialize(byte[] data) {
        Memory mem = Memory.wrap(data);
        // These offsets must match the ones serialize writes.
        int numItems = mem.getInt(0);
        int numBytes = mem.getInt(4L);
        int capacity = mem.getInt(8L);
        int maxWeight = mem.getInt(12L);
        int currentSize = mem.getInt(16L);
        boolean hasDroppedItems = mem.getBoolean(20L);

        byte[] bytes = new byte[numBytes];
        // Items always start at offset 25, right after the preamble.
        mem.getByteArray(25, bytes, 0, bytes.length);
        // numItems tells the serde how many strings to decode from the item bytes.
        String[] items = bytes.length > 0 ? SER_DE.deserializeFromMemory(Memory.wrap(bytes), numItems) : new String[0];

        // The sizes are rebuilt with the same String::length weigher; Collectors.toMap would throw
        // on a duplicate string, but serialize wrote the items from a set.
        Map<String, Integer> sizeMap = Arrays.stream(items).collect(Collectors.toMap(item -> item, String::length));
        // currentSize and the dropped flag are restored from the preamble, not recomputed from the
        // items.
        return new BoundedSet<>(String::length, capacity, maxWeight, sizeMap, currentSize, hasDroppedItems);
    }

    static class SampleUniqueItemsDeserializer extends JsonDeserializer<SampleUniqueItems> {

        @Override
        public SampleUniqueItems deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            // The byte[] constructor decodes through the static deserialize.
            return AggregateDeserializer.jsonDeserialize(jp, SampleUniqueItems::new);
        }
    }

    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeObject(this.serialize());
    }

    private synchronized void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();
        // No constructor runs during Java deserialization, so the set is rebuilt from the stored
        // bytes.
        this.sampleUniqueItems = new SampleUniqueItems(data).sampleUniqueItems;
    }
}
