/*
 * Tracks approximately the most frequent long values with a longs frequency sketch, each update
 * counting one occurrence, and reports them with their estimates as strings. Only the sketch is
 * kept: the bucket count given to the constructor is not stored, and serialization writes just the
 * sketch bytes.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v3;

import com.palantir.foundry.stats.api.ApproximateGenericValue;
import com.palantir.foundry.stats.api.Value;
import com.palantir.foundry.stats.api.ValueFrequency;
import com.yahoo.memory.Memory;
import com.yahoo.sketches.frequencies.ErrorType;
import com.yahoo.sketches.frequencies.LongsSketch;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

public final class LongFrequentItems extends FrequentItems<LongFrequentItems> {

    private static final long serialVersionUID = 248953805994681568L;
    private LongsSketch items;

    public LongFrequentItems(int frequentItemsBucketCount) {
        this.items = new LongsSketch(frequentItemsBucketCount);
    }

    /**
     * Each call adds one occurrence of item; updates and merges lock only this instance.
     */
    public synchronized void update(long item) {
        items.update(item);
    }

    @Override
    public synchronized void merge(LongFrequentItems other) {
        items.merge(other.items);
    }

    /**
     * Item keys are decimal text, so 42 reports as "42", and estimates are likewise turned into
     * strings.
     */
    @Override
    public Collection<ValueFrequency> getFrequentItems() {
        // NO_FALSE_POSITIVES means that some of the frequent items could be false negatives
        return Arrays.stream(items.getFrequentItems(ErrorType.NO_FALSE_POSITIVES))
            .map(row -> ValueFrequency
                .of(Long.toString(row.getItem()), Value.approximateGenericValue(ApproximateGenericValue.of(row
                            .getEstimate() + ""))))
            .collect(Collectors.toSet());
    }

    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeObject(items.toByteArray());
    }

    private void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();
        this.items = LongsSketch.getInstance(Memory.wrap(data));
    }
}
