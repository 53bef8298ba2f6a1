package com.palantir.foundry.stats.util;

import com.palantir.foundry.stats.aggregation.aggregates.v2.Distribution;
import com.palantir.foundry.stats.aggregation.aggregates.v2.FrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v2.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v2.Sum;
import com.palantir.foundry.stats.aggregation.aggregates.v2.ThetaSketch;
import com.palantir.foundry.stats.aggregation.aggregates.v2.UniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v2.Variance;

import java.util.Optional;

/**
 * Utility methods for merging columnar summary statistics into intermediate representations.
 */
public final class StatMergeUtils2 {
    private StatMergeUtils2() {}

    public static Long mergeRowCount(Long left, Long right) {
        // Overflow throws ArithmeticException instead of wrapping, and null arguments throw on
        // unboxing. The null, true and false counts below behave the same way.
        return Math.addExact(left, right);
    }

    public static Optional<Long> mergeSizeInBytes(Optional<Long> left, Optional<Long> right) {
        // Sizes add with overflow checking; absent-side handling is left to MergeUtils.merge.
        return MergeUtils.merge(left, right, Math::addExact);
    }

    public static Long mergeNullCount(Long left, Long right) {
        return Math.addExact(left, right);
    }

    public static Long mergeTrueCount(Long left, Long right) {
        return Math.addExact(left, right);
    }

    public static Long mergeFalseCount(Long left, Long right) {
        return Math.addExact(left, right);
    }

    /**
     * Merges two UniqueItems. Merges are destructive, the first argument is mutated and returned.
     */
    public static UniqueItems mergeUniqueItems(UniqueItems left, UniqueItems right) {
        // left is mutated and returned, so its contents before the call are gone.
        left.merge(right);
        return left;
    }

    /**
     * Merges two FrequentItems. Merges are destructive, the first argument is mutated and returned.
     */
    public static FrequentItems mergeFrequentItems(FrequentItems left, FrequentItems right) {
        left.merge(right);
        return left;
    }

    /**
     * Merges two Optional<Sum>.
     */
    public static Optional<Sum> mergeSum(Optional<Sum> maybeLeft, Optional<Sum> maybeRight) {
        return MergeUtils.merge(maybeLeft, maybeRight);
    }

    /**
     * Merges two Optional<Variance>.
     */
    public static Optional<Variance> mergeVariance(Optional<Variance> maybeLeft, Optional<Variance> maybeRight) {
        return MergeUtils.merge(maybeLeft, maybeRight);
    }

    /**
     * Merges two Distributions. Merges are destructive, the first argument is mutated and returned.
     */
    public static Distribution mergeDistribution(Distribution left, Distribution right) {
        // Destructive: the returned object is left, now holding the combined distribution.
        left.merge(right);
        return left;
    }

    /**
     * Merges two Optional<Comparable> by taking the minimum over the wrapped values.
     */
    public static <T extends Comparable> Optional<T> mergeComparableMin(
            Optional<T> maybeLeft, Optional<T> maybeRight) {
        // Equal values by compareTo yield the right argument.
        return MergeUtils.merge(maybeLeft, maybeRight, (left, right) -> {
            if (left.compareTo(right) < 0) {
                return left;
            }
            return right;
        });
    }

    /**
     * Merges two Optional<Comparable> by taking the maximum over the wrapped values.
     */
    public static <T extends Comparable> Optional<T> mergeComparableMax(
            Optional<T> maybeLeft, Optional<T> maybeRight) {
        // Equal values by compareTo yield the right argument.
        return MergeUtils.merge(maybeLeft, maybeRight, (left, right) -> {
            if (left.compareTo(right) > 0) {
                return left;
            }
            return right;
        });
    }

    /**
     * Merges two SampleUniqueItems. Merges are destructive, the first argument is mutated and returned.
     */
    public static SampleUniqueItems mergeSampleUniqueItems(SampleUniqueItems left, SampleUniqueItems right) {
        left.merge(right);
        return left;
    }

    /**
     * Merges two Optional<Long>.
     */
    public static Optional<Long> mergeTotalLength(Optional<Long> maybeLeft, Optional<Long> maybeRight) {
        // Lengths add with overflow checking, so an overflow throws ArithmeticException.
        return MergeUtils.merge(maybeLeft, maybeRight, Math::addExact);
    }

    /**
     * Merges two Optional<Int>.
     */
    public static Optional<Integer> mergeMaxLength(Optional<Integer> maybeLeft, Optional<Integer> maybeRight) {
        // Keeps the larger of the two maximum lengths.
        return MergeUtils.merge(maybeLeft, maybeRight, Math::max);
    }

    /**
     * Merges two ThetaSketch column statistics. Merges are destructive, the first argument is mutated and returned.
     */
    public static ThetaSketch mergeThetaSketch(ThetaSketch left, ThetaSketch right) {
        // left is changed in place and returned as the merged sketch.
        left.merge(right);
        return left;
    }
}
