/*
 * Turns aggregate results and counts into the API's Value objects and marks each one as exact or
 * approximate. Counts, sums, min and max become exact values that hold their decimal strings.
 * Frequent items, the median and estimated unique counts become approximate values. Mean and
 * variance are derived from Sum and SumOfSquares through BigNumber arithmetic. Methods are static
 * and independent, and callers pass in the row and null counts they already hold.
 */
package com.palantir.foundry.stats.util;

import com.palantir.foundry.stats.aggregation.aggregates.v1.Distribution;
import com.palantir.foundry.stats.aggregation.aggregates.v1.FrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v1.NumericDistribution;
import com.palantir.foundry.stats.aggregation.aggregates.v1.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v1.Sum;
import com.palantir.foundry.stats.aggregation.aggregates.v1.SumOfSquares;
import com.palantir.foundry.stats.aggregation.aggregates.v1.UniqueItems;
import com.palantir.foundry.stats.api.ApproximateGenericValue;
import com.palantir.foundry.stats.api.ExactValue;
import com.palantir.foundry.stats.api.ProbabilityInterval;
import com.palantir.foundry.stats.api.Value;
import com.palantir.foundry.stats.api.ValueFrequency;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public final class StatComputeUtils {

    private StatComputeUtils() {
        /* private constructor */
    }

    /**
     * Counts become exact values holding their decimal string; a null count throws
     * NullPointerException on toString.
     */
    public static Value computeRowCount(Long rowCount) {
        return Value.exactValue(ExactValue.of(rowCount.toString()));
    }

    public static Optional<Value> computeSizeInBytes(Optional<Long> maybeSizeInBytes) {
        return maybeSizeInBytes.map(sizeInBytes -> Value.exactValue(ExactValue.of(sizeInBytes + "")));
    }

    public static Value computeNullCount(Long nullCount) {
        return Value.exactValue(ExactValue.of(nullCount.toString()));
    }

    public static Value computeTrueCount(Long trueCount) {
        return Value.exactValue(ExactValue.of(trueCount.toString()));
    }

    public static Value computeFalseCount(Long falseCount) {
        return Value.exactValue(ExactValue.of(falseCount.toString()));
    }

    public static Value computeUniqueCount(
            UniqueItems uniqueItems, Long rowCount, Long nullCount, SampleUniqueItems sampleUniqueItems) {
        // When the sample holds every distinct item, its size is the exact unique count. Otherwise
        // the sketch estimate is used, capped at the non-null row count so that it never reports
        // more distinct values than rows. For example, 100 rows, 10 nulls and an estimate of 93
        // report 90.
        if (sampleUniqueItems.isComplete()) {
            return Value.exactValue(ExactValue.of(sampleUniqueItems.getItems().size() + ""));
        } else {
            Long nonNullCount = rowCount - nullCount;
            Long uniqueCount = Math.min(nonNullCount, uniqueItems.getUniqueCount());
            return Value.approximateGenericValue(ApproximateGenericValue.of(uniqueCount.toString()));
        }
    }

    public static Collection<ValueFrequency> computeFrequentItems(FrequentItems frequentItems) {
        // Each frequent item keeps its item and turns its estimated count into an approximate
        // value string.
        return Arrays.stream(frequentItems.getFrequentItems())
                .map(x -> ValueFrequency.of(
                        x.getItem(), Value.approximateGenericValue(ApproximateGenericValue.of(x.getEstimate() + ""))))
                .collect(Collectors.toList());
    }

    public static Optional<Value> computeMinFromDistribution(Distribution distribution) {
        // A null min gives an empty Optional instead of a value.
        return Optional.ofNullable(distribution.getMin()).map(min -> Value.exactValue(ExactValue.of(min.toString())));
    }

    public static Optional<Value> computeMinFromString(Optional<String> maybeMin) {
        return maybeMin.map(min -> Value.exactValue(ExactValue.of(min)));
    }

    public static Optional<Value> computeMaxFromDistribution(Distribution distribution) {
        return Optional.ofNullable(distribution.getMax()).map(max -> Value.exactValue(ExactValue.of(max.toString())));
    }

    public static Optional<Value> computeMaxFromString(Optional<String> maybeMax) {
        return maybeMax.map(max -> Value.exactValue(ExactValue.of(max)));
    }

    public static Optional<Value> computeMedian(NumericDistribution distribution) {
        Optional<BigNumber> maybeMedian = distribution.getMedian();
        return maybeMedian.map(
                median -> Value.approximateGenericValue(ApproximateGenericValue.of(median.getStringValue())));
    }

    public static Optional<Value> computeSum(Optional<Sum> maybeSum) {
        return maybeSum.map(sum -> Value.exactValue(ExactValue.of(sum.getValue())));
    }

    public static Optional<Value> computeMean(Optional<Sum> maybeSum, Long rowCount, Long nullCount) {
        // Mean is the sum divided by the number of non-null rows, and BigNumber lets NaN and
        // infinite sums pass through; for example, a sum of 10 over 4 non-null rows gives 2.5.
        // With zero non-null rows the result is empty, which avoids dividing by zero.
        Long nonNullCount = rowCount - nullCount;
        if (maybeSum.isPresent() && nonNullCount != 0) {
            BigNumber sum = BigNumber.fromString(maybeSum.get().getValue());
            BigNumber mean = sum.divide(BigNumber.fromNumber(nonNullCount));
            return Optional.of(Value.exactValue(ExactValue.of(mean.getStringValue())));
        } else {
            return Optional.empty();
        }
    }

    public static Optional<Value> computeVariance(
            Optional<Sum> maybeSum, Optional<SumOfSquares> maybeSumSquare, Long rowCount, Long nullCount) {
        Long nonNullCount = rowCount - nullCount;
        // Variance needs both sums and at least one non-null row, since it divides by the non-null
        // count.
        if (!maybeSum.isPresent() || !maybeSumSquare.isPresent() || nonNullCount == 0) {
            return Optional.empty();
        }

        Sum sum = maybeSum.get();
        BigNumber sumOfSquares = BigNumber.fromString(maybeSumSquare.get().getValue());
        BigNumber sumSquared = BigNumber.fromString(sum.getValue()).square();
        // Population variance, computed as (sumOfSquares - sum^2 / n) / n. For example, values 1,
        // 2 and 3 give a sum of 6 and a sum of squares of 14, so (14 - 36/3) / 3 = 2/3, printed as
        // 0.6666666667.
        BigNumber variance = sumOfSquares
                .subtract(sumSquared.divide(BigNumber.fromNumber(nonNullCount)))
                .divide(BigNumber.fromNumber(nonNullCount));
        return Optional.of(Value.exactValue(ExactValue.of(variance.getStringValue())));
    }

    public static Collection<ProbabilityInterval> computeDistribution(Distribution<?, ?> distribution) {
        return distribution.getDistribution();
    }

    public static Set<String> computeSampleUniqueItems(SampleUniqueItems sampleUniqueItems) {
        return sampleUniqueItems.getItems();
    }

    public static Optional<Value> computeTotalLength(Optional<Long> maybeTotalLength) {
        return maybeTotalLength.map(sum -> Value.exactValue(ExactValue.of(sum.toString())));
    }

    public static Optional<Value> computeMaxLength(Optional<Integer> maybeMaxLength) {
        return maybeMaxLength.map(max -> Value.exactValue(ExactValue.of(max.toString())));
    }
}
