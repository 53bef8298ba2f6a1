package com.palantir.foundry.stats.aggregation.aggregates.v3;

import com.palantir.foundry.stats.util.BoundedSet;

import java.util.Set;

/**
 * Keeps the distinct items (as strings) up to a total length of capacity characters; once an item
 * had to be dropped the sample is no longer complete.
 */
public final class BoundedSampleUniqueItems extends SampleUniqueItems<BoundedSampleUniqueItems> {

    private final BoundedSet<String> sampleUniqueItems;

    public BoundedSampleUniqueItems(int capacity) {
        this.sampleUniqueItems = new BoundedSet<>(String::length, capacity, Integer.MAX_VALUE);
    }

    public synchronized void update(String item) {
        sampleUniqueItems.add(item);
    }

    @Override
    public synchronized void merge(BoundedSampleUniqueItems other) {
        sampleUniqueItems.merge(other.sampleUniqueItems);
    }

    @Override
    public synchronized Set<String> getItems() {
        return sampleUniqueItems.items();
    }

    @Override
    public synchronized boolean isComplete() {
        return !sampleUniqueItems.hasDroppedItems();
    }
}
