/*
 * Tracks a count, a running mean and m2, the sum of squared deviations from the mean, using
 * Welford updates, and combines partial results with the pairwise merge formula. getValue divides
 * m2 by count, which gives the population variance. serialize packs the three values into 24 bytes
 * in the order count, mean, m2, and the ByteBuffer constructor reads them back in that same order.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v2;

import com.palantir.foundry.stats.aggregation.AggregateDeserializer;
import com.palantir.foundry.stats.aggregation.AggregateSerializer;
import com.palantir.foundry.stats.aggregation.aggregates.Aggregate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/** Welford Algorithm for computing variance */
@JsonSerialize(using = AggregateSerializer.class)
@JsonDeserialize(using = Variance.VarianceDeserializer.class)
public final class Variance implements Aggregate<Number, Variance> {
    private long count;
    private double mean;
    /**
     * Sum of squared deviations from the current mean.
     */
    private double m2;

    public Variance() {
        this(0, 0, 0);
    }

    public Variance(byte[] data) {
        this(ByteBuffer.wrap(data));
    }

    private Variance(ByteBuffer bb) {
        // Java evaluates arguments left to right, so the reads run in the same order count, mean,
        // m2 that serialize writes.
        this(bb.getLong(), bb.getDouble(), bb.getDouble());
    }

    private Variance(long count, double mean, double m2) {
        this.count = count;
        this.mean = mean;
        this.m2 = m2;
    }

    @Override
    public synchronized void update(Number item) {
        // Worked example: adding 2 gives count 1, mean 2, m2 0; adding 4 gives delta 2, mean 3, m2
        // 0 + 2 * (4 - 3) = 2, so getValue is 2 / 2 = 1.
        double val = item.doubleValue();
        count += 1;
        double delta = val - mean;
        mean += delta / count;
        // This step must use the already updated mean; the product of the old and new deviations
        // is what keeps m2 exact.
        m2 += delta * (val - mean);
    }

    @Override
    public synchronized void merge(Variance other) {
        // delta comes from both old means, and the m2 line runs before mean and count change
        // because it needs the old counts.
        double delta = mean - other.mean;
        long totalCount = count + other.count;
        // The guard avoids dividing by zero when both sides are empty, leaving this aggregate
        // untouched.
        if (totalCount > 0) {
            m2 = m2 + other.m2 + delta * delta * count * other.count / totalCount;
            // Example: (count 2, mean 3, m2 2) merged with (count 1, mean 6, m2 0) gives delta -3,
            // m2 2 + 9 * 2 * 1 / 3 = 8 and mean 12 / 3 = 4.
            mean = ((count * mean) + (other.count * other.mean)) / totalCount;
            count = totalCount;
        }
    }

    @Override
    public synchronized byte[] serialize() {
        // Long.BYTES and Double.BYTES are both 8, so three times Long.BYTES fits one long and two
        // doubles.
        return ByteBuffer.allocate(3 * Long.BYTES).putLong(count).putDouble(mean).putDouble(m2).array();
    }

    @Override
    public synchronized boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        Variance variance = (Variance) other;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        return count == variance.count && Double.compare(variance.mean, mean) == 0
                && Double.compare(variance.m2, m2) == 0;
    }

    @Override
    public synchronized int hashCode() {
        // Folds the long and the two doubles' bits into one hash with the usual multiplier 31.
        int result = (int) (count ^ (count >>> 32));
        long temp = Double.doubleToLongBits(mean);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(m2);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public synchronized Double getValue() {
        // Divides by count, not count - 1, and gives NaN for an empty aggregate, where it computes
        // 0.0 / 0.
        return m2 / count;
    }

    static class VarianceDeserializer extends JsonDeserializer<Variance> {
        @Override
        public Variance deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            return AggregateDeserializer.jsonDeserialize(jp, Variance::new);
        }
    }

    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeObject(this.serialize());
    }

    private synchronized void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();
        // No constructor runs during Java deserialization, so the values are decoded into a
        // temporary object and copied field by field.
        Variance variance = new Variance(data);
        this.count = variance.count;
        this.mean = variance.mean;
        this.m2 = variance.m2;
    }
}
