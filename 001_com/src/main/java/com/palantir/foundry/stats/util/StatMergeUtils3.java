package com.palantir.foundry.stats.util;

import com.palantir.foundry.stats.aggregation.aggregates.v3.Distribution;
import com.palantir.foundry.stats.aggregation.aggregates.v3.FrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.Sum;
import com.palantir.foundry.stats.aggregation.aggregates.v3.ThetaSketch;
import com.palantir.foundry.stats.aggregation.aggregates.v3.UniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.Variance;

import java.util.Optional;

/**
 * Utility methods for merging columnar summary statistics into intermediate representations.
 */
public final class StatMergeUtils3 {
    private StatMergeUtils3() {}

    public static Long mergeRowCount(Long left, Long right) {
        // Overflow throws ArithmeticException rather than wrapping, and null arguments throw on
        // unboxing.
        return Math.addExact(left, right);
    }

    /**
     * If both sizes are present for left and right, returns their sum.
     * Otherwise, if the row count for the total merged columnStat is zero (i.e., if all of the blocks have zero rows)
     * sizeInBytes is concluded to be 0.
     * Otherwise, returns Optional.empty().
     */
    public static Optional<Long> mergeSizeInBytes(Optional<Long> left, Optional<Long> right, Long rowCount) {
        // One known side alone gives empty, not a partial total that would undercount the merged
        // column.
        if (left.isPresent() && right.isPresent()) {
            return Optional.of(Math.addExact(left.get(), right.get()));
        } else if (rowCount == 0L) {
            return Optional.of(0L);
        } else {
            return Optional.empty();
        }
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
        // left is mutated and returned, so its earlier state cannot be reused.
        left.merge(right);
        return left;
    }

    /**
     * Merges two FrequentItems. Merges are destructive, the first argument is mutated and returned.
     */
    public static <T extends FrequentItems> T mergeFrequentItems(T left, T right) {
        // Generic T returns the caller's FrequentItems subtype unchanged.
        left.merge(right);
        return left;
    }

    /**
     * Merges two Optional<Sum>.
     */
    public static Optional<Sum> mergeSum(Optional<Sum> maybeLeft, Optional<Sum> maybeRight) {
        // The combiner mutates its first Sum and returns that same instance, so the Sum held by
        // that Optional changes in place.
        return MergeUtils.merge(maybeLeft, maybeRight, (left, right) -> {
            left.merge(right);
            return left;
        });
    }

    /**
     * Merges two Optional<Variance>.
     */
    public static Optional<Variance> mergeVariance(Optional<Variance> maybeLeft, Optional<Variance> maybeRight) {
        // The combiner merges into its first Variance and returns that same instance.
        return MergeUtils.merge(maybeLeft, maybeRight, (left, right) -> {
            left.merge(right);
            return left;
        });
    }

    /**
     * Merges two Distributions. Merges are destructive, the first argument is mutated and returned.
     */
    public static Distribution mergeDistribution(Distribution left, Distribution right) {
        left.merge(right);
        return left;
    }

    /**
     * Merges two Optional<Comparable> by taking the minimum over the wrapped values.
     */
    public static <T extends Comparable> Optional<T> mergeComparableMin(
            Optional<T> maybeLeft, Optional<T> maybeRight) {
        // A tie by compareTo returns the right value.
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
        // A tie by compareTo returns the right value.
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
        // Overflow of the total length throws ArithmeticException.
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
        left.merge(right);
        return left;
    }
}
