/*
 * Keeps a DataSketches quantiles sketch of finite doubles as an aggregate that can be merged and
 * serialized. Values enter through update, and merge replaces the sketch with the result of an
 * ItemsUnion. serialize produces the sketch bytes that the byte[] constructor, the Jackson
 * deserializer and readObject all read back. getDistribution splits the observed range from min to
 * max into BUCKET_COUNT equal-width intervals and asks the sketch for the probability mass in each
 * one; equals and hashCode are built on that result.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v2;

import com.palantir.foundry.stats.aggregation.AggregateDeserializer;
import com.palantir.foundry.stats.aggregation.AggregateSerializer;
import com.palantir.foundry.stats.aggregation.aggregates.Aggregate;
import com.palantir.foundry.stats.api.ProbabilityInterval;
import com.yahoo.memory.Memory;
import com.yahoo.sketches.ArrayOfDoublesSerDe;
import com.yahoo.sketches.ArrayOfItemsSerDe;
import com.yahoo.sketches.quantiles.ItemsSketch;
import com.yahoo.sketches.quantiles.ItemsUnion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Optional;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

/** Computes an {@link ItemsSketch} for non-inf and non-nan values. */
@JsonSerialize(using = AggregateSerializer.class)
@JsonDeserialize(using = Distribution.DistributionDeserializer.class)
public final class Distribution implements Aggregate<Double, Distribution> {
    /**
     * serialize and the byte[] constructor must use this same serde, or stored bytes cannot be
     * read back.
     */
    private static final ArrayOfItemsSerDe<Double> SER_DE = new ArrayOfDoublesSerDe();
    /**
     * Number of equal-width intervals getDistribution returns; the bounds array holds one more
     * entry than this.
     */
    public static final int BUCKET_COUNT = 10;

    private ItemsSketch<Double> sketch;

    public Distribution(int distributionK) {
        // distributionK is passed straight to the sketch as its accuracy parameter k, and Double's
        // natural ordering ranks the values.
        this.sketch = ItemsSketch.getInstance(distributionK, Comparator.naturalOrder());
    }

    public Distribution(byte[] data) {
        // Expects bytes in the format serialize writes with SER_DE.
        this.sketch = ItemsSketch.getInstance(Memory.wrap(data), Comparator.naturalOrder(), SER_DE);
    }

    @Override
    public synchronized void update(Double item) {
        // NaN and both infinities are dropped, so they never move min, max or any quantile; a null
        // item throws on unboxing here.
        if (Double.isFinite(item)) {
            // item == 0 holds for both 0.0 and -0.0, so negative zero is stored as 0.0; Double's
            // natural ordering would otherwise rank -0.0 below 0.0 as a separate value.
            sketch.update(item == 0 ? 0.0 : item);
        }
    }

    @Override
    public synchronized void merge(Distribution other) {
        // The union is seeded with this sketch, and its result replaces the field, while other's
        // sketch is only read.
        ItemsUnion<Double> union = ItemsUnion.getInstance(this.sketch);
        union.update(other.sketch);
        this.sketch = union.getResult();
    }

    @Override
    public synchronized byte[] serialize() {
        return sketch.toByteArray(SER_DE);
    }

    public synchronized Collection<ProbabilityInterval> getDistribution() {
        final Double min = sketch.getMinValue();
        final Double max = sketch.getMaxValue();
        // No intervals for an empty sketch or a single distinct value.
        if (min == null || max == null || min.equals(max)) {
            return ImmutableList.of();
        }
        // For example, min 0 and max 10 give a width of 1 and the bounds 0, 1, …, 10.
        final Double[] bucketBounds = computeBucketBounds(min, max);
        // Dropping the first and last bound leaves nine split points, and getPMF returns one more
        // mass than split points, so pmf[i] is the mass between bucketBounds[i] and bucketBounds[i
        // + 1].
        final double[] pmf = sketch.getPMF(Arrays.copyOfRange(bucketBounds, 1, bucketBounds.length - 1));
        final ImmutableList.Builder<ProbabilityInterval> probabilityIntervals = ImmutableList.builder();
        for (int i = 0; i < bucketBounds.length - 1; i++) {
            // Labels come from Double.toString, so rounding in min + width * i shows up, for
            // example 0.30000000000000004 when min is 0 and width is 0.1.
            probabilityIntervals.add(ProbabilityInterval.of(
                    bucketBounds[i].toString(), bucketBounds[i + 1].toString(), pmf[i]));
        }
        return probabilityIntervals.build();
    }

    /**
     * Null when no finite value has been added, as the check in getDistribution expects.
     */
    public synchronized Double getMin() {
        return sketch.getMinValue();
    }

    public synchronized Double getMax() {
        return sketch.getMaxValue();
    }

    public synchronized Optional<Double> getMedian() {
        // Yields Optional.empty when the sketch is empty and getQuantile returns null.
        return Optional.ofNullable(sketch.getQuantile(0.5));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        Distribution that = (Distribution) other;
        // Only the bucketed summary is compared, so sketches with the same min, max and per-bucket
        // masses are equal even if their contents differ, and all empty or single-valued sketches
        // are equal.
        return Objects.equal(this.getDistribution(), that.getDistribution());
    }

    @Override
    public synchronized int hashCode() {
        // Derived from getDistribution, the same value equals compares.
        return Objects.hashCode(getDistribution());
    }

    static class DistributionDeserializer extends JsonDeserializer<Distribution> {

        @Override
        public Distribution deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            // The byte[] constructor is the factory that turns the decoded bytes back into an
            // aggregate.
            return AggregateDeserializer.jsonDeserialize(jp, Distribution::new);
        }
    }

    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        // Java serialization writes only the sketch bytes, not the object's fields.
        outputStream.writeObject(this.serialize());
    }

    private synchronized void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();
        // Java deserialization runs no constructor, so the sketch is rebuilt through the byte[]
        // constructor and its field is taken over.
        this.sketch = new Distribution(data).sketch;
    }

    private Double[] computeBucketBounds(double min, double max) {
        // With BUCKET_COUNT at 10, bounds[10] equals min + (max - min) in floating point, which
        // can differ slightly from max.
        double width = (max - min) / BUCKET_COUNT;
        Double[] bounds = new Double[BUCKET_COUNT + 1];
        for (int i = 0; i < bounds.length; i++) {
            bounds[i] = min + (width * i);
        }
        return bounds;
    }
}
