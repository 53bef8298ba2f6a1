/*
 * Tracks approximate heavy hitters among arbitrary items with an items frequency sketch and
 * reports them with their estimated counts as strings. The bucket count is kept beside the sketch
 * so that mapValues can build a same-sized sketch and serialization can restore it.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v3;

import com.palantir.foundry.stats.api.ApproximateGenericValue;
import com.palantir.foundry.stats.api.Value;
import com.palantir.foundry.stats.api.ValueFrequency;
import com.palantir.foundry.stats.util.ArrayOfObjectsSerDe;
import com.yahoo.memory.Memory;
import com.yahoo.sketches.frequencies.ErrorType;
import com.yahoo.sketches.frequencies.ItemsSketch;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class GenericFrequentItems<T> extends FrequentItems<GenericFrequentItems<T>> {

    private static final long serialVersionUID = -7967101792191028721L;

    private int frequentItemsBucketCount;
    private ItemsSketch<T> items;

    public GenericFrequentItems(int frequentItemsBucketCount) {
        this.frequentItemsBucketCount = frequentItemsBucketCount;
        this.items = new ItemsSketch<>(frequentItemsBucketCount);
    }

    /**
     * Adds count occurrences of item; updates and merges lock only this instance.
     */
    public synchronized void update(T item, long count) {
        items.update(item, count);
    }

    @Override
    public synchronized void merge(GenericFrequentItems<T> other) {
        items.merge(other.items);
    }

    /**
     * Each reported row becomes the item's toString paired with its estimate in decimal text,
     * gathered into a set.
     */
    @Override
    public Collection<ValueFrequency> getFrequentItems() {
        // NO_FALSE_POSITIVES means that some of the frequent items could be false negatives
        return Arrays.stream(items.getFrequentItems(ErrorType.NO_FALSE_POSITIVES))
            .map(row -> ValueFrequency
                .of(row.getItem().toString(), Value.approximateGenericValue(ApproximateGenericValue.of(row.getEstimate()
                            + ""))))
            .collect(Collectors.toSet());
    }

    public <R> GenericFrequentItems<R> mapValues(Function<T, R> mapper) {
        GenericFrequentItems<R> newItems = new GenericFrequentItems<>(frequentItemsBucketCount);
        // Only rows the sketch reports are copied, with their estimates as counts, so rarer items
        // are lost. Items the mapper sends to the same value add up: a at 5 and b at 3, both
        // mapped to x, give x at 8.
        Arrays.stream(items.getFrequentItems(ErrorType.NO_FALSE_POSITIVES))
                .forEach(row -> newItems.update(mapper.apply(row.getItem()), row.getEstimate()));
        return newItems;
    }

    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        // The bucket count is written before the sketch bytes, and readObject reads them back in
        // that order.
        outputStream.writeInt(frequentItemsBucketCount);
        outputStream.writeObject(items.toByteArray(new ArrayOfObjectsSerDe<>()));
    }

    private void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        this.frequentItemsBucketCount = inputStream.readInt();
        this.items = ItemsSketch.getInstance(Memory.wrap((byte[]) inputStream.readObject()), new ArrayOfObjectsSerDe<>());
    }
}
