/*
 * Adapts Java object serialization to the sketches library's item serializer, so that sketch items
 * of any Serializable type can be stored as one serialized array.
 */
package com.palantir.foundry.stats.util;

import com.yahoo.memory.Memory;
import com.yahoo.sketches.ArrayOfItemsSerDe;

import org.apache.commons.lang3.SerializationUtils;

public class ArrayOfObjectsSerDe<T> extends ArrayOfItemsSerDe<T> {
    @Override
    public final byte[] serializeToByteArray(T[] items) {
        return SerializationUtils.serialize(items);
    }

    @Override
    public final T[] deserializeFromMemory(Memory mem, int numItems) {
        // Copies the whole memory region, sized by its capacity, and deserializes it as the single
        // array written by serializeToByteArray; a capacity above Integer.MAX_VALUE throws
        // ArithmeticException.
        byte[] bytes = new byte[Math.toIntExact(mem.getCapacity())];
        mem.getByteArray(0, bytes, 0, bytes.length);
        return SerializationUtils.deserialize(bytes);
    }
}
