/*
 * Tracks the distribution of zoned date-times with a quantile sketch and supplies the Distribution
 * base class with its bucket bounds. update feeds values into the sketch, and merge folds in
 * another instance through a sketch union. serialize, JSON and Java serialization all use one byte
 * layout, written by the nested item codec. Every method of the class itself holds the instance
 * lock while it uses the sketch field.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v1;

import com.palantir.foundry.stats.aggregation.AggregateDeserializer;
import com.palantir.foundry.stats.aggregation.AggregateSerializer;
import com.palantir.foundry.stats.util.DateTimeUtils;
import com.palantir.foundry.stats.util.ImmutableZonedDateTimeWrapper;
import com.palantir.foundry.stats.util.ZonedDateTimeWrapper;
import com.yahoo.memory.Memory;
import com.yahoo.memory.WritableMemory;
import com.yahoo.sketches.ArrayOfItemsSerDe;
import com.yahoo.sketches.quantiles.ItemsSketch;
import com.yahoo.sketches.quantiles.ItemsUnion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = AggregateSerializer.class)
@JsonDeserialize(using = DateDistribution.DateDistributionDeserializer.class)
public final class DateDistribution extends Distribution<ZonedDateTimeWrapper, DateDistribution> {

    /**
     * The same comparator is used when building a sketch and when reading one from bytes, so a
     * restored sketch orders its items the same way as the sketch that wrote them.
     */
    private static final Comparator<ZonedDateTimeWrapper> COMPARATOR = Comparator.naturalOrder();
    /**
     * Not final, because merge and readObject replace it with a new sketch.
     */
    private ItemsSketch<ZonedDateTimeWrapper> sketch;

    public DateDistribution(int distributionK) {
        this(ItemsSketch.getInstance(distributionK, COMPARATOR));
    }

    public DateDistribution(byte[] data) {
        this(ItemsSketch.getInstance(Memory.wrap(data), COMPARATOR, new ArrayOfDatesSerDe()));
    }

    private DateDistribution(ItemsSketch<ZonedDateTimeWrapper> sketch) {
        this.sketch = sketch;
    }

    @Override
    public synchronized void update(ZonedDateTimeWrapper dateTime) {
        sketch.update(dateTime);
    }

    @Override
    protected synchronized ZonedDateTimeWrapper[] computeBucketBounds(
            ZonedDateTimeWrapper min, ZonedDateTimeWrapper max) {
        // The span is measured between instants, so the zones of min and max do not matter:
        // 10:00+02:00 to 09:00Z is 3,600,000 ms, which gives 360,000 ms buckets.
        long widthInMillis = max.zdt().toInstant().toEpochMilli() - min.zdt().toInstant().toEpochMilli();
        // Integer division can leave the last bound short of max. A 1,005 ms span gives 100 ms
        // buckets, so the last bound is min + 1,000 ms. A span under 10 ms gets 1 ms buckets, so
        // the bounds stay distinct and the last one lies past max.
        long widthPerBucket = Math.max(1, widthInMillis / BUCKET_COUNT);
        ZonedDateTimeWrapper[] bounds = new ZonedDateTimeWrapper[BUCKET_COUNT + 1];
        for (int i = 0; i < bounds.length; i++) {
            // Each bound is min plus i bucket widths, and it keeps min's zone.
            bounds[i] = ImmutableZonedDateTimeWrapper.of(
                    min.zdt().plus(i * widthPerBucket, ChronoUnit.MILLIS));
        }
        return bounds;
    }

    @Override
    public synchronized void merge(DateDistribution other) {
        // The union starts from this sketch and takes in the other one; its result replaces the
        // field.
        ItemsUnion<ZonedDateTimeWrapper> union = ItemsUnion.getInstance(sketch);
        union.update(other.sketch);
        sketch = union.getResult();
    }

    @Override
    public synchronized byte[] serialize() {
        return sketch.toByteArray(new ArrayOfDatesSerDe());
    }

    @Override
    protected synchronized ItemsSketch<ZonedDateTimeWrapper> sketch() {
        return sketch;
    }

    static class DateDistributionDeserializer extends JsonDeserializer<DateDistribution> {
        @Override
        public DateDistribution deserialize(JsonParser jp, DeserializationContext ctxt) {
            return AggregateDeserializer.jsonDeserialize(jp, DateDistribution::new);
        }
    }

    // Java serialization functions
    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        // Only the sketch bytes are written, so the Java stream form matches the serialize and
        // JSON forms.
        outputStream.writeObject(serialize());
    }

    private synchronized void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();
        // A throwaway instance reuses the byte constructor, and only its sketch is kept.
        sketch = new DateDistribution(data).sketch;
    }

    private static class ArrayOfDatesSerDe extends ArrayOfItemsSerDe<ZonedDateTimeWrapper> {
        /**
         * Each item takes twelve bytes: an 8-byte long of epoch millis and a 4-byte int offset.
         */
        private static final int DATE_BYTES = Long.SIZE / 8 + Integer.SIZE / 8;

        @Override
        public byte[] serializeToByteArray(ZonedDateTimeWrapper[] items) {
            // With no items nothing is written, and reading zero items needs no bytes.
            if (items.length == 0) {
                return new byte[0];
            }
            int totalSize = items.length * DATE_BYTES;
            // each item is stored as its epoch millis followed by its zone offset in millis
            byte[] bytes = new byte[totalSize];
            WritableMemory memory = WritableMemory.wrap(bytes);
            long memoryOffset = 0;
            for (ZonedDateTimeWrapper item : items) {
                // The offset is taken at the item's own instant, so a zone with daylight saving
                // gives the summer or winter offset that applied at that moment.
                DateTime dateTime = new DateTime(
                        item.zdt().toInstant().toEpochMilli(),
                        DateTimeZone.forTimeZone(TimeZone.getTimeZone(item.zdt().getZone())));
                memory.putLong(memoryOffset, dateTime.getMillis());
                memory.putInt(
                        memoryOffset + (Long.SIZE / 8),
                        dateTime.getZone().getOffset(dateTime.getMillis()));
                memoryOffset += DATE_BYTES;
            }
            return bytes;
        }

        @Override
        public ZonedDateTimeWrapper[] deserializeFromMemory(Memory mem, int numItems) {
            // Items are read back to back from offset 0, in the order they were written.
            ZonedDateTimeWrapper[] dates = new ZonedDateTimeWrapper[numItems];
            long memoryOffset = 0;
            for (int i = 0; i < numItems; i++) {
                long timestamp = mem.getLong(memoryOffset);
                int dateTimeOffset = mem.getInt(memoryOffset + (Long.SIZE / 8));
                // Only the offset was stored, so the zone comes back as a fixed offset: an item in
                // a named zone at +01:00 returns with zone +01:00 and the same instant.
                DateTime dateTime = new DateTime(timestamp, DateTimeZone.forOffsetMillis(dateTimeOffset));
                dates[i] = DateTimeUtils.fromJodaDateTime(dateTime);
                memoryOffset += DATE_BYTES;
            }
            return dates;
        }
    }
}
