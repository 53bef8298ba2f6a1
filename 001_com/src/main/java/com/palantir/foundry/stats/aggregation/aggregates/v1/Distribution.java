/*
 * Base for distributions backed by a quantile items sketch. Subclasses supply the sketch and the
 * bucket bounds, and getDistribution turns these into BUCKET_COUNT probability intervals from min
 * to max. Equality and hash codes depend only on those intervals.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v1;

import com.palantir.foundry.stats.aggregation.aggregates.Aggregate;
import com.palantir.foundry.stats.api.ProbabilityInterval;
import com.yahoo.sketches.quantiles.ItemsSketch;

import java.util.Arrays;
import java.util.Collection;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

public abstract class Distribution<S, T extends Aggregate<S, T>> implements Aggregate<S, T> {

    public static final int BUCKET_COUNT = 10;

    protected abstract ItemsSketch<S> sketch();

    public final Collection<ProbabilityInterval> getDistribution() {
        S min = getMin();
        S max = getMax();
        // An empty sketch, or one that holds a single distinct value, gives no intervals, so
        // subclasses never receive a min equal to max.
        if (min == null || max == null || min.equals(max)) {
            return ImmutableList.of();
        }

        // (m+1) items represent m buckets (from [item1, item2, ... , itemM+1])
        S[] bucketBounds = computeBucketBounds(min, max);
        // The nine inner bounds are the split points, and the PMF returns ten masses. The first is
        // for values below bound 1 and the last is for values at or above bound 9, so the outer
        // bounds never limit which values a bucket counts.
        double[] pmf = sketch().getPMF(Arrays.copyOfRange(bucketBounds, 1, bucketBounds.length - 1));
        ImmutableList.Builder<ProbabilityInterval> probabilityIntervals = ImmutableList.builder();
        for (int i = 0; i < bucketBounds.length - 1; i++) {
            probabilityIntervals.add(
                    ProbabilityInterval.of(bucketBounds[i].toString(), bucketBounds[i + 1].toString(), pmf[i]));
        }
        return probabilityIntervals.build();
    }

    protected abstract S[] computeBucketBounds(S min, S max);

    public final S getMin() {
        return sketch().getMinValue();
    }

    public final S getMax() {
        return sketch().getMaxValue();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        Distribution that = (Distribution) other;
        // Two instances with different sketches are equal when they produce the same intervals.
        return Objects.equal(this.getDistribution(), that.getDistribution());
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(getDistribution());
    }
}
