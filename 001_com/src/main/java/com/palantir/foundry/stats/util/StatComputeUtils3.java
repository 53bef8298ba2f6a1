/*
 * Turns merged v3 aggregate objects into API result values. Each static method reads one aggregate
 * and either wraps a string form of it in an exact, approximate-generic or approximate-Gaussian
 * Value, or returns items, frequencies or intervals as the aggregate holds them. The methods share
 * no state and need no call order; callers pass row and null counts wherever a non-null count is
 * needed. Numeric results go through doubleToString. Datetime variants read longs as epoch
 * milliseconds and print them as UTC ISO-8601 strings with Joda-Time.
 */
package com.palantir.foundry.stats.util;

import com.palantir.foundry.stats.aggregation.aggregates.v3.Distribution;
import com.palantir.foundry.stats.aggregation.aggregates.v3.FrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.SampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.Sum;
import com.palantir.foundry.stats.aggregation.aggregates.v3.UniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.Variance;
import com.palantir.foundry.stats.api.ApproximateGaussianValue;
import com.palantir.foundry.stats.api.ApproximateGenericValue;
import com.palantir.foundry.stats.api.ExactValue;
import com.palantir.foundry.stats.api.ProbabilityInterval;
import com.palantir.foundry.stats.api.Value;
import com.palantir.foundry.stats.api.ValueFrequency;
import com.yahoo.sketches.hll.Union;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Utility methods for computing (finalizing) columnar statistics using unserialized intermediate representations.
 */
public final class StatComputeUtils3 {

    /**
     * Private so the class is only a holder of static methods.
     */
    private StatComputeUtils3() {}

    /**
     * Computes from a Long.
     */
    public static Value computeNullCount(Long nullCount) {
        // A null count throws NullPointerException at toString.
        return Value.exactValue(ExactValue.of(nullCount.toString()));
    }

    /**
     * Computes from a UniqueItems and Long.
     */
    public static Value computeUniqueCount(
            UniqueItems uniqueItems, Long rowCount, Long nullCount, SampleUniqueItems sampleUniqueItems) {
        // A complete sample gives an exact count from its set size, and the sketch is skipped.
        if (sampleUniqueItems.isComplete()) {
            return Value.exactValue(ExactValue.of(sampleUniqueItems.getItems().size() + ""));
        }
        // Non-null count, the ceiling for the reported count: 500 rows with 20 nulls allows at
        // most 480.
        Long nonNullCount = rowCount - nullCount;
        Union hll = uniqueItems.getHll();
        // the uniqueCount can never exceed the nonNullCount
        long uniqueCount = (long) Math.min(nonNullCount, uniqueItems.getNdv());
        // The count is getNdv capped by the non-null count and cast to long, while the error is
        // the HLL union's one-standard-deviation upper bound minus that count. For example, an ndv
        // of 495 is capped to 480, and an upper bound of 510 gives an error of 30.
        return Value.approximateGaussianValue(
                ApproximateGaussianValue.of(Long.toString(uniqueCount), hll.getUpperBound(1) - uniqueCount));
    }

    /**
     * Computes from a FrequentItems.
     */
    public static Collection<ValueFrequency> computeFrequentItems(FrequentItems<?> frequentItems) {
        // The aggregate already holds ValueFrequency entries, so they are returned without
        // conversion.
        return frequentItems.getFrequentItems();
    }

    public static Collection<ValueFrequency> computeDateTimeFrequentItems(FrequentItems<?> frequentItems) {
        // Only the value string is converted, from epoch milliseconds to a UTC string; the
        // frequency Value is reused unchanged. A non-numeric value throws NumberFormatException.
        return frequentItems.getFrequentItems().stream()
                .map(x -> ValueFrequency.of(
                        new DateTime(Long.parseLong(x.getValue()), DateTimeZone.UTC).toString(), x.getFrequency()))
                .collect(Collectors.toList());
    }

    /**
     * Computes from a Distribution.
     */
    public static Optional<Value> computeNumericMinFromDistribution(Distribution distribution) {
        // getMin already returns an Optional, so an absent min gives an empty result.
        return distribution.getMin().map(min -> Value.exactValue(ExactValue.of(doubleToString(min))));
    }

    // TODO: there must be a nicer way to do this.
    public static Optional<Value> computeDateTimeMinFromDistribution(Distribution distribution) {
        // longValue drops any fraction before the UTC DateTime is built.
        return distribution
                .getMin()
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
        // An absent max gives an empty result.
        return distribution.getMax().map(max -> Value.exactValue(ExactValue.of(doubleToString(max))));
    }

    public static Optional<Value> computeDateTimeMaxFromDistribution(Distribution distribution) {
        // Truncates to whole milliseconds like the min variant.
        return distribution
                .getMax()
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
        // Reported as approximate, while min and max are exact.
        Optional<Double> maybeMedian = distribution.getMedian();
        return maybeMedian.map(median -> Value.approximateGenericValue(
                ApproximateGenericValue.of(StatComputeUtils3.doubleToString(median))));
    }

    /**
     * Computes from a Sum.
     */
    public static Optional<Value> computeSum(Optional<Sum> maybeSum) {
        // An empty sum yields an empty result; otherwise the value is rounded by doubleToString.
        return maybeSum.map(sum -> Value.exactValue(ExactValue.of(doubleToString(sum.getValue()))));
    }

    /**
     * Computes from a Sum and the number of rows sampled.
     */
    public static Optional<Value> computeMean(Optional<Sum> maybeSum, Long rowCount, Long nullCount) {
        Long nonNullCount = rowCount - nullCount;
        // Avoids a double division by zero, which would give Infinity or NaN. Example: sum 9.0, 5
        // rows, 2 nulls gives 9.0 / 3 = "3.0". Double.toString can print exponent form here.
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
        // The non-null count only gates the result; the value comes from variance() and is rounded
        // by doubleToString.
        if (maybeVariance.isPresent() && nonNullCount != 0L) {
            Variance variance = maybeVariance.get();
            return Optional.of(Value.exactValue(ExactValue.of(doubleToString(variance.variance()))));
        }
        return Optional.empty();
    }

    /**
     * Returns the probability intervals of a Distribution.
     */
    public static Collection<ProbabilityInterval> computeDistribution(Distribution distribution) {
        // Intervals are returned as the distribution holds them.
        return distribution.getDistribution();
    }

    /**
     * Computes from a SampleUniqueItems.
     */
    public static Set<String> computeSampleUniqueItems(SampleUniqueItems<?> sampleUniqueItems) {
        return sampleUniqueItems.getItems();
    }

    public static Set<String> computeDateTimeSampleUniqueItems(SampleUniqueItems<?> sampleUniqueItems) {
        // Collecting into a Set keeps one string per distinct timestamp.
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
     * Non-finite values print as "NaN" or "Infinity". Finite values are rounded half-even to 10
     * places and printed in plain form with trailing zeros stripped, so 2.50 becomes "2.5".
     */
    private static String doubleToString(Double value) {
        if (!Double.isFinite(value)) return value.toString();
        return new BigDecimal(value).setScale(10, BigDecimal.ROUND_HALF_EVEN).stripTrailingZeros().toPlainString();
    }
}
