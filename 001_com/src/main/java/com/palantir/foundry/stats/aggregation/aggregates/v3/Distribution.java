/*
 * Wraps a mergeable quantiles union over doubles that collects the finite values of a column and
 * turns them into histograms. Values enter through update or merge, both synchronized on the
 * instance. Every read takes a snapshot with getResult and derives one of three results from it:
 * min, max or median; a fixed ten-bucket equal-width distribution; or equal-count quantile
 * buckets. getEquiHeightHistogramSketch uses the current quantiles only as bin bounds, so the
 * sketch it returns starts with empty bins that must then be fed values. Java serialization stores
 * the union as one byte array.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v3;

import com.palantir.foundry.stats.api.ProbabilityInterval;
import com.palantir.foundry.stats.util.BinaryDeserializer;
import com.palantir.foundry.stats.util.BinarySerializer;
import com.yahoo.memory.Memory;
import com.yahoo.sketches.quantiles.DoublesSketch;
import com.yahoo.sketches.quantiles.DoublesUnion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

@JsonSerialize(using = BinarySerializer.class)
@JsonDeserialize(using = BinaryDeserializer.class)
public final class Distribution implements Serializable {

    private static final long serialVersionUID = -3667375684771593111L;

    public static final int BUCKET_COUNT = 10;
    public static final int DEFAULT_EQUI_HEIGHT_BUCKET_COUNT = 254;

    /**
     * Not final because readObject replaces it with the union rebuilt from the stored bytes.
     */
    private DoublesUnion sketch;

    public Distribution(int distributionK) {
        sketch = DoublesUnion.builder().setMaxK(distributionK).build();
    }

    public Distribution(DoublesUnion sketch) {
        this.sketch = sketch;
    }

    public synchronized void update(double item) {
        // NaN and infinite values are dropped, so they never become the min or max that
        // getDistribution splits into buckets, where they would make the bounds non-finite.
        if (Double.isFinite(item)) {
            sketch.update(item);
        }
    }

    public byte[] toByteArray() {
        return sketch.toByteArray();
    }

    public synchronized void merge(Distribution other) {
        // Unions a snapshot of the other sketch into this one; only this instance's lock is taken.
        sketch.update(other.sketch.getResult());
    }

    public Collection<ProbabilityInterval> getDistribution() {
        DoublesSketch result = sketch.getResult();

        Double min = result.getMinValue();
        Double max = result.getMaxValue();

        // No buckets for a NaN min or max, as from a sketch with no values, or when all values are
        // equal, since a zero width would give eleven identical bounds.
        if (Double.isNaN(min) || Double.isNaN(max) || min.equals(max)) {
            return ImmutableList.of();
        } else {
            double[] bucketBounds = computeBucketBounds(min, max);

            return getDistributionInternal(result, bucketBounds);
        }
    }

    /**
     * An equi-height histogram is a histogram in which the bins have equal heights. The height of a bin represents
     * the number of elements in that bin.
     */
    @Deprecated
    public Collection<ProbabilityInterval> getEquiHeightDistribution() {
        return getEquiHeightDistribution(DEFAULT_EQUI_HEIGHT_BUCKET_COUNT);
    }

    @Deprecated
    public Collection<ProbabilityInterval> getEquiHeightDistribution(int bucketCount) {
        DoublesSketch result = sketch.getResult();

        // Fewer values than buckets returns nothing; otherwise bucketCount + 1 quantiles bound
        // bucketCount buckets, 255 values for the default 254.
        if (result.getN() < bucketCount) {
            return ImmutableList.of();
        }

        return getDistributionInternal(result, result.getQuantiles(bucketCount + 1));
    }

    private Collection<ProbabilityInterval> getDistributionInternal(DoublesSketch result, double[] bucketBounds) {
        // Repeated bounds, as when many equal values land on the same quantiles, make the whole
        // result empty rather than yielding zero-width buckets.
        if (!allBucketBoundsAreUnique(bucketBounds)) {
            return ImmutableList.of();
        }

        // PMF returns an array that is one larger than the size of the splitPoints you give it. Only the inner
        // bounds are passed as split points, so the PMF has exactly one entry per bucket.
        double[] pmf = result.getPMF(Arrays.copyOfRange(bucketBounds, 1, bucketBounds.length - 1));

        ImmutableList.Builder<ProbabilityInterval> probabilityIntervals = ImmutableList.builder();

        // Bucket i spans bounds i and i + 1 and takes pmf[i]. With min 0 and max 100 the bounds
        // are 0, 10, ..., 100, and the nine inner bounds are the split points. The ten PMF entries
        // then fill the ten intervals.
        for (int i = 0; i < bucketBounds.length - 1; i++) {
            probabilityIntervals.add(
                    ProbabilityInterval.of(
                            Double.toString(bucketBounds[i]),
                            Double.toString(bucketBounds[i + 1]),
                            pmf[i]));
        }

        return probabilityIntervals.build();
    }

    /**
     * An equi-height histogram is a histogram in which the bins have equal heights. The height of a bin represents
     * the number of elements in that bin.
     */
    public EquiHeightHistogramSketch getEquiHeightHistogramSketch(int precision) {
        return getEquiHeightHistogramSketch(precision, DEFAULT_EQUI_HEIGHT_BUCKET_COUNT);
    }

    EquiHeightHistogramSketch getEquiHeightHistogramSketch(int precision, int bucketCount) {
        DoublesSketch result = sketch.getResult();
        // An empty sketch yields a histogram sketch with no bins, whose toEquiHeightHistogram then
        // throws for lack of a height.
        if (result.isEmpty()) {
            return new EquiHeightHistogramSketch(ImmutableList.of());
        }
        double[] quantiles = result.getQuantiles(bucketCount + 1);

        ImmutableList.Builder<HistogramBinSketch> sketchesBuilder = ImmutableList.builder();

        // Neighbouring bins share a bound, quantiles[i + 1] being the right edge of one bin and
        // the left edge of the next. Each bin starts with zero elements and its own unique-items
        // sketch.
        for (int i = 0; i < quantiles.length - 1; i++) {
            sketchesBuilder.add(
                    new HistogramBinSketch(quantiles[i], quantiles[i + 1], new UniqueItems(precision)));
        }

        return new EquiHeightHistogramSketch(sketchesBuilder.build());
    }

    public Optional<Double> getMin() {
        double min = sketch.getResult().getMinValue();
        return Double.isNaN(min) ? Optional.empty() : Optional.of(min);
    }

    public Optional<Double> getMax() {
        double max = sketch.getResult().getMaxValue();
        return Double.isNaN(max) ? Optional.empty() : Optional.of(max);
    }

    public Optional<Double> getMedian() {
        double median = sketch.getResult().getQuantile(0.5);
        return Double.isNaN(median) ? Optional.empty() : Optional.of(median);
    }

    DoublesUnion getSketch() {
        return sketch;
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
        // Equality compares only the ten-bucket outputs, so any two whose getDistribution is
        // empty, such as two empty ones, compare equal.
        return Objects.equal(getDistribution(), that.getDistribution());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getDistribution());
    }

    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        // Only the union's bytes are written; readObject reads back exactly that one byte array.
        outputStream.writeObject(sketch.toByteArray());
    }

    private void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();

        this.sketch = DoublesUnion.heapify(Memory.wrap(data));
    }

    private double[] computeBucketBounds(double min, double max) {
        // Equal-width split: min 2 and max 12 give width 1 and bounds 2, 3, ..., 12.
        double width = (max - min) / BUCKET_COUNT;

        double[] bounds = new double[BUCKET_COUNT + 1];

        for (int i = 0; i < bounds.length; i++) {
            bounds[i] = min + width * i;
        }

        return bounds;
    }

    private boolean allBucketBoundsAreUnique(double[] bucketBounds) {
        return Arrays.stream(bucketBounds).distinct().count() == bucketBounds.length;
    }
}
