package com.palantir.foundry.stats.util;

import com.palantir.foundry.stats.aggregation.aggregates.v1.Distribution;
import com.palantir.foundry.stats.aggregation.aggregates.v1.FrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v1.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v1.Sum;
import com.palantir.foundry.stats.aggregation.aggregates.v1.SumOfSquares;
import com.palantir.foundry.stats.aggregation.aggregates.v1.ThetaSketch;
import com.palantir.foundry.stats.aggregation.aggregates.v1.UniqueItems;

import java.util.Optional;

/**
 * Utility methods for merging columnar summary statistics with v1 intermediate representations.
 */
public final class StatMergeUtils {

    private StatMergeUtils() {}

    /**
     * addExact throws ArithmeticException on overflow instead of wrapping to a negative count. A
     * null argument throws on unboxing. The other count merges below follow the same rule.
     */
    public static Long mergeRowCount(Long left, Long right) {
        return Math.addExact(left, right);
    }

    public static Optional<Long> mergeSizeInBytes(Optional<Long> left, Optional<Long> right) {
        // Present sizes are added with overflow checking; how an absent side is handled is decided
        // by MergeUtils.merge.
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
        // The returned object is left itself, so callers must not rely on left's earlier contents
        // after this call.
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
     * Merges two Optional<SumOfSquares>.
     */
    public static Optional<SumOfSquares> mergeSumOfSquares(
            Optional<SumOfSquares> maybeLeft, Optional<SumOfSquares> maybeRight) {
        return MergeUtils.merge(maybeLeft, maybeRight);
    }

    /**
     * Merges two Distributions. Merges are destructive, the first argument is mutated and returned.
     */
    public static <T extends Distribution<?, T>> T mergeDistribution(T left, T right) {
        // Binding T to Distribution<?, T> lets left.merge accept right and returns the caller's
        // concrete subtype.
        left.merge(right);
        return left;
    }

    /**
     * Merges two Optional<Comparable> by taking the minimum over the wrapped values.
     */
    public static <T extends Comparable> Optional<T> mergeComparableMin(
            Optional<T> maybeLeft, Optional<T> maybeRight) {
        // On a tie by compareTo the right value is returned.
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
        // On a tie by compareTo the right value is returned.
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
        // An overflowing total throws ArithmeticException rather than wrapping.
        return MergeUtils.merge(maybeLeft, maybeRight, Math::addExact);
    }

    /**
     * Merges two Optional<Int>.
     */
    public static Optional<Integer> mergeMaxLength(Optional<Integer> maybeLeft, Optional<Integer> maybeRight) {
        // Takes the larger of the two maximum lengths.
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
