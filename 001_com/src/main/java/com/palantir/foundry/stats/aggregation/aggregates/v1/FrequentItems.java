/*
 * Counts approximate frequencies of values by their string form in a frequent-items sketch. update
 * turns each value into a string; a Joda date-time is first converted to the zoned wrapper so that
 * it is counted under the wrapper's text. merge adds another sketch's counts, and serialize, JSON
 * and Java serialization share the sketch's string byte layout. Equality and hash codes use only
 * the rows reported without false positives.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v1;

import com.palantir.foundry.stats.aggregation.AggregateDeserializer;
import com.palantir.foundry.stats.aggregation.AggregateSerializer;
import com.palantir.foundry.stats.aggregation.aggregates.Aggregate;
import com.palantir.foundry.stats.util.DateTimeUtils;
import com.palantir.foundry.stats.util.ZonedDateTimeWrapper;
import com.yahoo.memory.Memory;
import com.yahoo.sketches.ArrayOfStringsSerDe;
import com.yahoo.sketches.frequencies.ErrorType;
import com.yahoo.sketches.frequencies.ItemsSketch;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Comparator;

import org.joda.time.DateTime;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = AggregateSerializer.class)
@JsonDeserialize(using = FrequentItems.FrequentItemsDeserializer.class)
public final class FrequentItems implements Aggregate<Object, FrequentItems> {

    /**
     * A string of 1,023 characters is counted, and a string of 1,024 or more is dropped.
     */
    private static final int MAX_STR_LEN = 1024;
    private ItemsSketch<String> items;

    public FrequentItems(int frequentItemsBucketCount) {
        this(new ItemsSketch<String>(frequentItemsBucketCount));
    }

    public FrequentItems(byte[] data) {
        this(ItemsSketch.getInstance(Memory.wrap(data), new ArrayOfStringsSerDe()));
    }

    private FrequentItems(ItemsSketch<String> items) {
        this.items = items;
    }

    @Override
    public synchronized void update(Object item) {
        if (item instanceof DateTime) {
            // Date-times skip the length check.
            ZonedDateTimeWrapper zonedDateTimeWrapper = DateTimeUtils.fromJodaDateTime((DateTime) item);
            items.update(zonedDateTimeWrapper.toString());
        } else {
            // Callers must not pass null: null is not a DateTime, so item.toString() throws
            // NullPointerException.
            String str = item.toString();
            // Don't even try to update if at or above the max str len
            if (str.length() < MAX_STR_LEN) {
                items.update(str);
            }
        }
    }

    @Override
    public synchronized void merge(FrequentItems other) {
        // The other sketch's counts are added into this one while only this instance's lock is
        // held.
        items.merge(other.items);
    }

    @Override
    public synchronized byte[] serialize() {
        return items.toByteArray(new ArrayOfStringsSerDe());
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
        // Compares only the rows reported under NO_FALSE_POSITIVES, so items below the error
        // threshold do not affect equality. Each instance's lock is held only while reading its rows.
        return Arrays.equals(this.getFrequentItems(), that.getFrequentItems(), Comparator
                .comparing((ItemsSketch.Row<String> row) -> row.getItem()).thenComparingLong(ItemsSketch.Row::getEstimate));
    }

    @Override
    public synchronized int hashCode() {
        // Uses the same NO_FALSE_POSITIVES rows as equals, through the rows' own hash codes.
        return Arrays.hashCode(this.getFrequentItems());
    }

    public synchronized ItemsSketch.Row<String>[] getFrequentItems() {
        // Reports only the items the sketch can report without false positives; items whose counts
        // fall under the sketch's error bound are left out.
        return items.getFrequentItems(ErrorType.NO_FALSE_POSITIVES);
    }

    static class FrequentItemsDeserializer extends JsonDeserializer<FrequentItems> {
        @Override
        public FrequentItems deserialize(JsonParser jp, DeserializationContext ctxt) {
            return AggregateDeserializer.jsonDeserialize(jp, FrequentItems::new);
        }
    }

    // Java serialization functions
    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        // Only the sketch bytes go into the Java stream.
        outputStream.writeObject(serialize());
    }

    private synchronized void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();
        // Decoding goes through the byte constructor, and only that instance's sketch is kept.
        this.items = new FrequentItems(data).items;
    }
}
