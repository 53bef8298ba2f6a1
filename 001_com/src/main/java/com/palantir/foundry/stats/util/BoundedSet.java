/*
 * Keeps a set of items whose weights, given by a serializable weigher, add keeps within a fixed
 * capacity, while recording whether anything was turned away. Items enter through add or by
 * merging another set. Each stored item remembers its weight, so currentSize is the running sum of
 * stored weights. The object is Serializable, which is why the weigher is a SerializableFunction.
 */
package com.palantir.foundry.stats.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Decorator around an ordinary HashMap that restricts crucial operations to operate within a hard cap of capacity and maximum
 * element size. If the cap is reached, additional elements will be dropped, and a flag will be set denoting that some elements
 * were dropped.
 **/
public class BoundedSet<T> implements Serializable {

    private final SerializableFunction<T, Integer> weigher;
    private final int capacity;
    private final int maxWeight;
    private final Map<T, Integer> items;
    /**
     * Running sum of stored item weights, checked against capacity on every add.
     */
    private int currentSize;
    /**
     * Once an item is refused for its weight, this flag stays true, and merge carries it over from
     * the other set.
     */
    private boolean hasDroppedItems;

    public BoundedSet(SerializableFunction<T, Integer> weigher, int capacity, int maxWeight) {
        this(weigher, capacity, maxWeight, new HashMap<>(), 0, false);
    }

    public BoundedSet(
        SerializableFunction<T, Integer> weigher,
        int capacity,
        int maxWeight,
        Map<T, Integer> items,
        int currentSize,
        boolean hasDroppedItems) {
        this.weigher = weigher;
        this.capacity = capacity;
        this.maxWeight = maxWeight;
        this.items = items;
        this.currentSize = currentSize;
        this.hasDroppedItems = hasDroppedItems;
    }

    public final boolean add(T item) {
        // A duplicate is refused before weighing, so it neither changes the size nor sets the
        // dropped flag.
        if (items.containsKey(item)) {
            return false;
        }
        int weight = weigher.apply(item);
        // For example, with capacity 10, maxWeight 4 and currentSize 8, an item of weight 3 is
        // dropped because 8 + 3 > 10, while an item of weight 2 fits and brings the size to 10.
        if (weight > maxWeight || currentSize + weight > capacity) {
            hasDroppedItems = true;
            return false;
        } else {
            currentSize += weight;
            items.put(item, weight);
            return true;
        }
    }

    public final BoundedSet<T> merge(BoundedSet<T> other) {
        // Re-adds each of the other set's items through add, so this set's own capacity and
        // weigher apply and items that do not fit raise the dropped flag; this set is changed in
        // place and returned.
        other.items.keySet().forEach(this::add);
        hasDroppedItems = hasDroppedItems || other.hasDroppedItems;
        return this;
    }

    public final int capacity() {
        return capacity;
    }

    public final int maxWeight() {
        return maxWeight;
    }

    public final Set<T> items() {
        return items.keySet();
    }

    public final int currentSize() {
        return currentSize;
    }

    public final boolean hasDroppedItems() {
        return hasDroppedItems;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null || getClass() != other.getClass()) {
            return false;
        } else {
            BoundedSet<?> that = (BoundedSet<?>) other;
            // Equality ignores maxWeight, currentSize and the dropped flag, and compares only
            // capacity and the item-to-weight map.
            return capacity == that.capacity && items.equals(that.items);
        }
    }

    @Override
    public final int hashCode() {
        int result = capacity;
        result = 31 * result + items.hashCode();
        return result;
    }
}
