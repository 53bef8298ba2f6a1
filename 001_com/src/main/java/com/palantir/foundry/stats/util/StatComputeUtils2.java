/*
 * Turns merged v2 aggregate objects into API result values. Each static method reads one aggregate
 * and either wraps a string form of it in an exact, approximate-generic or approximate-Gaussian
 * Value, or passes the items or intervals through. The methods share no state and need no call
 * order; callers supply row and null counts wherever a non-null count is needed. Numbers pass
 * through doubleToString. Datetime variants read longs as epoch milliseconds and print them as UTC
 * ISO-8601 strings using Joda-Time.
 */
package com.palantir.foundry.stats.util;

import com.palantir.foundry.stats.aggregation.aggregates.v2.Distribution;
import com.palantir.foundry.stats.aggregation.aggregates.v2.FrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v2.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v2.Sum;
import com.palantir.foundry.stats.aggregation.aggregates.v2.UniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v2.Variance;
import com.palantir.foundry.stats.api.ApproximateGaussianValue;
import com.palantir.foundry.stats.api.ApproximateGenericValue;
import com.palantir.foundry.stats.api.ExactValue;
import com.palantir.foundry.stats.api.ProbabilityInterval;
import com.palantir.foundry.stats.api.Value;
import com.palantir.foundry.stats.api.ValueFrequency;
import com.yahoo.sketches.hll.Union;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Utility methods for computing (finalizing) columnar statistics using unserialized intermediate representations.
 */
public final class StatComputeUtils2 {

    /**
     * Private so the class is only a holder of static methods.
     */
    private StatComputeUtils2() {}

    /**
     * Computes from a Long.
     */
    public static Value computeNullCount(Long nullCount) {
        // A null count throws NullPointerException at toString, as in the two count methods below.
        return Value.exactValue(ExactValue.of(nullCount.toString()));
    }

    public static Value computeTrueCount(Long trueCount) {
        return Value.exactValue(ExactValue.of(trueCount.toString()));
    }

    public static Value computeFalseCount(Long falseCount) {
        return Value.exactValue(ExactValue.of(falseCount.toString()));
    }

    /**
     * Computes from a UniqueItems and Long.
     */
    public static Value computeUniqueCount(
            UniqueItems uniqueItems, Long rowCount, Long nullCount, SampleUniqueItems sampleUniqueItems) {
        // When the sample reports itself complete, its set size is returned as an exact count and
        // the HLL sketch is not read.
        if (sampleUniqueItems.isComplete()) {
            return Value.exactValue(ExactValue.of(sampleUniqueItems.getItems().size() + ""));
        }
        // Caps the estimate below: with 1000 rows and 40 nulls, at most 960 distinct values can
        // exist.
        Long nonNullCount = rowCount - nullCount;
        Union hll = uniqueItems.getHll();
        // the uniqueCount can never exceed the nonNullCount
        Long uniqueCount = Math.min(nonNullCount, (long) hll.getEstimate());
        // The error is the union's one-standard-deviation upper bound minus the capped count. For
        // example, an estimate of 980.7 is cast to 980 and capped to 960; with an upper bound of
        // 1010.2, the error is 50.2.
        return Value.approximateGaussianValue(
                ApproximateGaussianValue.of(uniqueCount.toString(), hll.getUpperBound(1) - uniqueCount));
    }

    /**
     * Computes from a FrequentItems.
     */
    public static Collection<ValueFrequency> computeFrequentItems(FrequentItems frequentItems) {
        // Keeps array order and the item string unchanged; each estimate becomes an approximate
        // generic value.
        return Arrays.stream(frequentItems.getFrequentItems())
                .map(x -> ValueFrequency.of(
                        x.getItem(), Value.approximateGenericValue(ApproximateGenericValue.of(x.getEstimate() + ""))))
                .collect(Collectors.toList());
    }

    public static Collection<ValueFrequency> computeDateTimeFrequentItems(FrequentItems frequentItems) {
        // Each item must be a decimal epoch-millisecond string, or Long.parseLong throws
        // NumberFormatException; "0" becomes "1970-01-01T00:00:00.000Z".
        return Arrays.stream(frequentItems.getFrequentItems())
                .map(x -> ValueFrequency.of(
                        new DateTime(Long.parseLong(x.getItem()), DateTimeZone.UTC).toString(),
                        Value.approximateGenericValue(ApproximateGenericValue.of(x.getEstimate() + ""))))
                .collect(Collectors.toList());
    }

    /**
     * Computes from a Distribution.
     */
    public static Optional<Value> computeNumericMinFromDistribution(Distribution distribution) {
        // A null min maps to an empty Optional rather than an exception.
        return Optional.ofNullable(distribution.getMin())
                .map(min -> Value.exactValue(ExactValue.of(doubleToString(min))));
    }

    // TODO: there must be a nicer way to do this.
    public static Optional<Value> computeDateTimeMinFromDistribution(Distribution distribution) {
        // longValue drops any fraction, so a min of 1500.9 is read as 1500 ms after the epoch.
        return Optional.ofNullable(distribution.getMin())
                .map(min -> Value.exactValue(
                        ExactValue.of(new DateTime(min.longValue(), DateTimeZone.UTC).toString())));
    }

    /**
     * Computes from a String.
     */
    public static Optional<Value> computeMinFromString(Optional<String> maybeMin) {
        return maybeMin.map(min -> Value.exactValue(ExactValue.of(min)));
    }

    /**
     * Computes from a Distribution.
     */
    public static Optional<Value> computeNumericMaxFromDistribution(Distribution distribution) {
        // A null max yields an empty Optional.
        return Optional.ofNullable(distribution.getMax())
                .map(max -> Value.exactValue(ExactValue.of(doubleToString(max))));
    }

    public static Optional<Value> computeDateTimeMaxFromDistribution(Distribution distribution) {
        // Truncates like the min variant before building the UTC DateTime.
        return Optional.ofNullable(distribution.getMax())
                .map(max -> Value.exactValue(
                        ExactValue.of(new DateTime(max.longValue(), DateTimeZone.UTC).toString())));
    }

    /**
     * Computes from a String.
     */
    public static Optional<Value> computeMaxFromString(Optional<String> maybeMax) {
        return maybeMax.map(max -> Value.exactValue(ExactValue.of(max)));
    }

    /**
     * Computes from a Distribution.
     */
    public static Optional<Value> computeMedian(Distribution distribution) {
        // Reported as approximate, unlike min and max, which are exact.
        Optional<Double> maybeMedian = distribution.getMedian();
        return maybeMedian.map(median -> Value.approximateGenericValue(
                ApproximateGenericValue.of(StatComputeUtils2.doubleToString(median))));
    }

    /**
     * Computes from a Sum.
     */
    public static Optional<Value> computeSum(Optional<Sum> maybeSum) {
        // An empty sum yields an empty result; otherwise the sum is rounded by doubleToString.
        return maybeSum.map(sum -> Value.exactValue(ExactValue.of(doubleToString(sum.getValue()))));
    }

    /**
     * Computes from a Sum and the number of rows sampled.
     */
    public static Optional<Value> computeMean(Optional<Sum> maybeSum, Long rowCount, Long nullCount) {
        Long nonNullCount = rowCount - nullCount;
        // Without this guard, dividing a double by zero would give Infinity or NaN, not an
        // exception. Example: sum 10.0, 6 rows, 2 nulls gives 10.0 / 4 = "2.5". Double.toString is
        // used here, so small or large means can print in exponent form such as "1.0E-5".
        if (maybeSum.isPresent() && nonNullCount != 0L) {
            return Optional.of(Value.exactValue(
                    ExactValue.of(Double.toString(maybeSum.get().getValue() / nonNullCount))));
        }
        return Optional.empty();
    }

    /**
     * Computes from a Variance and the number of rows sampled.
     */
    public static Optional<Value> computeVariance(Optional<Variance> maybeVariance, Long rowCount, Long nullCount) {
        Long nonNullCount = rowCount - nullCount;
        // The variance value is not divided here; the non-null count only decides whether any
        // result is produced.
        if (maybeVariance.isPresent() && nonNullCount != 0L) {
            Variance variance = maybeVariance.get();
            return Optional.of(Value.exactValue(ExactValue.of(doubleToString(variance.getValue()))));
        }
        return Optional.empty();
    }

    /**
     * Returns the probability intervals of a Distribution.
     */
    public static Collection<ProbabilityInterval> computeDistribution(Distribution distribution) {
        // Returned as held by the distribution, with no conversion.
        return distribution.getDistribution();
    }

    /**
     * Computes from a SampleUniqueItems.
     */
    public static Set<String> computeSampleUniqueItems(SampleUniqueItems sampleUniqueItems) {
        return sampleUniqueItems.getItems();
    }

    public static Set<String> computeDateTimeSampleUniqueItems(SampleUniqueItems sampleUniqueItems) {
        // Parses each item as epoch milliseconds into a UTC string; non-numeric items throw
        // NumberFormatException.
        return sampleUniqueItems.getItems().stream()
                .map(x -> new DateTime(Long.parseLong(x), DateTimeZone.UTC).toString())
                .collect(Collectors.toSet());
    }

    /**
     * Computes from an Optional<Long>.
     */
    public static Optional<Value> computeTotalLength(Optional<Long> maybeTotalLength) {
        return maybeTotalLength.map(sum -> Value.exactValue(ExactValue.of(sum.toString())));
    }

    /**
     * Computes from an Optional<Int>.
     */
    public static Optional<Value> computeMaxLength(Optional<Integer> maybeMaxLength) {
        return maybeMaxLength.map(max -> Value.exactValue(ExactValue.of(max.toString())));
    }

    /**
     * Non-finite values print as "NaN", "Infinity" or "-Infinity". Finite values are expanded
     * exactly by BigDecimal, rounded half-even to 10 places, stripped of trailing zeros and
     * printed without an exponent. Thus 0.1 gives "0.1", 3.0 gives "3" and 1e20 gives
     * "100000000000000000000".
     */
    private static String doubleToString(Double value) {
        if (!Double.isFinite(value)) return value.toString();
        return new BigDecimal(value).setScale(10, BigDecimal.ROUND_HALF_EVEN).stripTrailingZeros().toPlainString();
    }
}
