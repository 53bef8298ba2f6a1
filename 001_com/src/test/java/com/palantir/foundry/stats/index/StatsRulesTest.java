/*
 * Tests pin the edge-case rules of the stats aggregation and index code. They cover merging
 * mismatched or empty inputs, columns holding only nulls, bounds on unique-count sketches,
 * Infinity and NaN arithmetic in BigNumber, builder reuse, and distributions over very small
 * ranges. Each test builds aggregates or indexes directly, feeds them values and asserts on the
 * computed result. The two private visitors at the end unwrap a Value or a ComputedColumnIndexV2,
 * so assertions can compare plain strings or the empty index. The class has no fields, so the
 * tests share no state.
 */
package com.palantir.foundry.stats.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.palantir.foundry.stats.aggregation.aggregates.v3.BoundedSampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.EquiHeightHistogramSketch;
import com.palantir.foundry.stats.api.ApproximateGaussianValue;
import com.palantir.foundry.stats.api.ColumnType;
import com.palantir.foundry.stats.api.ComputedEmptyColumnIndexV2;
import com.palantir.foundry.stats.api.ExactValue;
import com.palantir.foundry.stats.api.StringColumnStats;
import com.palantir.foundry.stats.api.Value;
import com.palantir.foundry.stats.index.v2.ImmutableEmptyColumnIndex2;
import com.palantir.foundry.stats.index.v3.EmptyColumnIndex3;
import com.palantir.foundry.stats.index.v3.ImmutableEmptyColumnIndex3;
import com.palantir.foundry.stats.util.BigNumber;
import com.palantir.foundry.stats.util.ImmutableZonedDateTimeWrapper;
import com.palantir.foundry.stats.util.StatComputeUtils;
import com.palantir.foundry.stats.util.StatComputeUtils3;
import com.palantir.foundry.stats.util.StatMergeUtils3;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

class StatsRulesTest {

    @Test
    void mergingEmptyWithNonEmpty() throws Exception {
        // A column typed differently in two partitions falls back to the empty index of both.
        DatasetIndex numbers = ColumnIndexTest.dataset(ColumnIndexTest.v3Numeric(ColumnIndexTest.NUMS_A), 3);
        DatasetIndex strings = ColumnIndexTest.dataset(ColumnIndexTest.v3String(ColumnIndexTest.STRS_B), 2);
        // The merge is looked up by column name "c". Comparing against a fully built empty index
        // checks two things: that the type mismatch selects the empty kind, and that the null
        // count and lengths carried from both fixtures survive the merge.
        ColumnIndex<?> merged = numbers.merge(strings).columns().get("c");
        assertEquals(ImmutableEmptyColumnIndex3.builder().nullCount(1L)
                .maybeTotalLength(4L).maybeMaxLength(3).build(), merged);

        // An aggregate with no values merged with one that has values gives the latter's statistics.
        var empty = new com.palantir.foundry.stats.aggregation.aggregates.v3.Distribution(128);
        var full = new com.palantir.foundry.stats.aggregation.aggregates.v3.Distribution(128);
        full.update(5);
        // merge changes the receiver, so after this call the formerly empty distribution reports
        // the other side's single value 5 as its minimum.
        empty.merge(full);
        assertEquals(Optional.of(5.0), empty.getMin());
        // An absent sum on one side keeps the other side's sum.
        var sum = new com.palantir.foundry.stats.aggregation.aggregates.v3.Sum();
        sum.update(2);
        // The empty Optional is on the left, so this checks that the present right-hand sum is
        // returned as it stands, compared by equality.
        assertEquals(Optional.of(sum), StatMergeUtils3.mergeSum(Optional.empty(), Optional.of(sum)));
    }

    @Test
    void columnsOfNulls() {
        // With every row null there is no mean and no variance, though the aggregates exist.
        var sum = new com.palantir.foundry.stats.aggregation.aggregates.v1.Sum();
        var squares = new com.palantir.foundry.stats.aggregation.aggregates.v1.SumOfSquares();
        // Both count arguments are 2, matching the all-null case described above, so no mean can
        // be formed even though the sum aggregate is present.
        assertEquals(Optional.empty(), StatComputeUtils.computeMean(Optional.of(sum), 2L, 2L));
        assertEquals(Optional.empty(),
                StatComputeUtils.computeVariance(Optional.of(sum), Optional.of(squares), 2L, 2L));
        assertEquals(Optional.empty(), StatComputeUtils3.computeVariance(
                Optional.of(new com.palantir.foundry.stats.aggregation.aggregates.v3.Variance()), 2L, 2L));
        // A histogram of a column with no values has no bins instead of failing.
        assertEquals(new EquiHeightHistogramSketch(List.of()),
                new com.palantir.foundry.stats.aggregation.aggregates.v3.Distribution(128).getEquiHeightHistogramSketch(12));
        // An empty index knows no average length: it has no count of non-null cells.
        EmptyColumnIndex3 empty3 = ImmutableEmptyColumnIndex3.builder().nullCount(2L)
                .maybeTotalLength(7L).maybeMaxLength(3).build();
        var empty2 = ImmutableEmptyColumnIndex2.builder().nullCount(2L).maybeTotalLength(7L).maybeMaxLength(3).build();
        // The same checks run over the v3 and v2 empty indexes, so both versions must convert to
        // the same computed shape.
        for (var computed : List.of(empty3.toComputedColumnIndex(), empty2.toComputedColumnIndex())) {
            // EmptyOnly throws on any non-empty variant, so this call also asserts that the
            // conversion keeps the empty kind.
            ComputedEmptyColumnIndexV2 column = computed.accept(new EmptyOnly());
            // The maximum length is exposed as the string "3", not as a number.
            assertEquals(Optional.of("3"), column.getMaxLength());
            assertEquals(Optional.empty(), column.getAvgLength());
        }
    }

    @Test
    void boundsOfSketches() {
        // The unique count never exceeds the number of non-null rows.
        var unique = new com.palantir.foundry.stats.aggregation.aggregates.v3.UniqueItems(12);
        // The sketch sees 100 distinct values, far more than the 60 non-null rows passed in below.
        for (int i = 0; i < 100; i++) {
            unique.update(i);
        }
        var overflowing = new BoundedSampleUniqueItems(5);
        // One six-character item is enough to leave a sample bounded at 5 incomplete, as the next
        // assertion checks.
        overflowing.update("abcdef");
        assertFalse(overflowing.isComplete());
        // The sketch has seen 100 distinct values, but the result is capped at the 60 passed in.
        // MeanOf reads both exact and approximate values, so the check holds whichever kind is
        // returned.
        Value count = StatComputeUtils3.computeUniqueCount(unique, 60L, 0L, overflowing);
        assertEquals("60", count.accept(new MeanOf()));
        // A complete sample gives an exact count.
        var complete = new BoundedSampleUniqueItems(5);
        complete.update("ab");
        complete.update("ab");
        // The complete sample holds "ab" twice, so it yields exactly one distinct item, overriding
        // the sketch's estimate of 100.
        assertEquals(Value.exactValue(ExactValue.of("1")), StatComputeUtils3.computeUniqueCount(unique, 60L, 0L, complete));

        // Frequent items sketches of different items are different.
        var a = new com.palantir.foundry.stats.aggregation.aggregates.v2.FrequentItems(64);
        var b = new com.palantir.foundry.stats.aggregation.aggregates.v2.FrequentItems(64);
        var c = new com.palantir.foundry.stats.aggregation.aggregates.v1.FrequentItems(64);
        var d = new com.palantir.foundry.stats.aggregation.aggregates.v1.FrequentItems(64);
        a.update("a");
        b.update("b");
        c.update("a");
        d.update("b");
        // Equality must follow the items seen, in both the v2 and the v1 frequent-items sketches.
        assertNotEquals(a, b);
        assertNotEquals(c, d);
    }

    @Test
    void infinitiesAndOrdering() {
        BigNumber inf = BigNumber.fromString("Infinity");
        BigNumber nan = BigNumber.fromString("NaN");
        BigNumber two = BigNumber.fromNumber(2);
        // These expectations follow IEEE double rules: Infinity minus Infinity is NaN, and any
        // operation with NaN is NaN.
        assertEquals("NaN", inf.subtract(inf).getStringValue());
        assertEquals("-Infinity", two.subtract(inf).getStringValue());
        assertEquals("NaN", two.subtract(nan).getStringValue());
        assertEquals("NaN", two.divide(nan).getStringValue());
        // A finite value divided by Infinity gives "0".
        assertEquals("0", two.divide(inf).getStringValue());
        // The string form of an integral result carries no fraction, so the text is "1", not
        // "1.0".
        assertEquals("1", two.divide(two).getStringValue());
        // The variance of a column holding +Infinity is not a number.
        var sum = new com.palantir.foundry.stats.aggregation.aggregates.v1.Sum();
        var squares = new com.palantir.foundry.stats.aggregation.aggregates.v1.SumOfSquares();
        // Both aggregates reach +Infinity after the second value.
        for (double v : new double[] {1, Double.POSITIVE_INFINITY}) {
            sum.update(v);
            squares.update(v);
        }
        // The result is an exact NaN, not an empty Optional: the column has values, and only their
        // variance is undefined.
        assertEquals(Optional.of(Value.exactValue(ExactValue.of("NaN"))),
                StatComputeUtils.computeVariance(Optional.of(sum), Optional.of(squares), 2L, 0L));

        // One instant in two zones is one element of a sorted set, as it is of a hash set.
        ZonedDateTime utc = ZonedDateTime.of(2020, 1, 1, 12, 0, 0, 0, ZoneOffset.UTC);
        // A TreeSet relies on compareTo, so the wrapper must order by instant. Here 12:00 UTC and
        // 15:00 at +03:00 are the same moment.
        TreeSet<Object> set = new TreeSet<>(List.of(ImmutableZonedDateTimeWrapper.of(utc),
                ImmutableZonedDateTimeWrapper.of(utc.withZoneSameInstant(ZoneOffset.ofHours(3)))));
        assertEquals(1, set.size());
    }

    @Test
    void squaresOfNegativeInfinity() {
        // A sum of squares is never negative, even with -Infinity among the items.
        var squares = new com.palantir.foundry.stats.aggregation.aggregates.v1.SumOfSquares();
        squares.update(Double.NEGATIVE_INFINITY);
        // Squaring -Infinity gives +Infinity, and getValue reports it as the string "Infinity".
        assertEquals("Infinity", squares.getValue());
    }

    @Test
    void reusedBuilderLeavesBuiltStatsAlone() {
        // Building again from the same builder does not change what it built before.
        Value zero = Value.exactValue(ExactValue.of("0"));
        StringColumnStats.Builder builder = StringColumnStats.builder().type(ColumnType.STRING).nullCount(zero)
                .uniqueCount(zero).sampleUniqueItems("a");
        // The first object is built from the single-item setter before the builder is changed.
        StringColumnStats first = builder.build();
        // The list overload replaces the items, and a second object is built. The assertion shows
        // that this does not reach back into the first object's set.
        builder.sampleUniqueItems(List.of("b")).build();
        assertEquals(Set.of("a"), first.getSampleUniqueItems());
    }

    @Test
    void distributionOfATinyRange() {
        // Values closer than 10 decimal places still give ten buckets instead of failing.
        var numbers = new com.palantir.foundry.stats.aggregation.aggregates.v1.NumericDistribution(128);
        numbers.update(0.0);
        // 0.0 and 1e-11 differ only below the tenth decimal place.
        numbers.update(1e-11);
        assertEquals(10, numbers.getDistribution().size());
        // So do dates less than 10 ms apart.
        var dates = new com.palantir.foundry.stats.aggregation.aggregates.v1.DateDistribution(128);
        ZonedDateTime start = ZonedDateTime.of(2020, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC);
        dates.update(ImmutableZonedDateTimeWrapper.of(start));
        // 3,000,000 ns is 3 ms, below the 10 ms spacing described above.
        dates.update(ImmutableZonedDateTimeWrapper.of(start.plusNanos(3_000_000)));
        assertEquals(10, dates.getDistribution().size());
    }

    /**
     * Reduces any Value to one string: the value text for exact and generic values, the mean for
     * Gaussian ones, and the type name for unknown ones. Assertions can then ignore whether a
     * result is exact.
     */
    private static final class MeanOf implements Value.Visitor<String> {
        @Override
        public String visitExactValue(ExactValue value) {
            return value.getValue();
        }

        @Override
        public String visitApproximateGenericValue(com.palantir.foundry.stats.api.ApproximateGenericValue value) {
            return value.getValue();
        }

        @Override
        public String visitApproximateGaussianValue(ApproximateGaussianValue value) {
            return value.getMean();
        }

        @Override
        public String visitUnknown(String unknownType) {
            return unknownType;
        }
    }

    /**
     * Returns an empty column index unchanged and throws AssertionError for every other variant,
     * so a conversion that picks the wrong kind fails the test.
     */
    private static final class EmptyOnly implements com.palantir.foundry.stats.api.ComputedColumnIndexV2.Visitor<
            ComputedEmptyColumnIndexV2> {
        @Override
        public ComputedEmptyColumnIndexV2 visitBooleanColumnIndex(
                com.palantir.foundry.stats.api.ComputedBooleanColumnIndexV2 value) {
            throw new AssertionError();
        }

        @Override
        public ComputedEmptyColumnIndexV2 visitDateColumnIndex(
                com.palantir.foundry.stats.api.ComputedDateColumnIndexV2 value) {
            throw new AssertionError();
        }

        @Override
        public ComputedEmptyColumnIndexV2 visitEmptyColumnIndex(ComputedEmptyColumnIndexV2 value) {
            return value;
        }

        @Override
        public ComputedEmptyColumnIndexV2 visitNumericColumnIndex(
                com.palantir.foundry.stats.api.ComputedNumericColumnIndexV2 value) {
            throw new AssertionError();
        }

        @Override
        public ComputedEmptyColumnIndexV2 visitStringColumnIndex(
                com.palantir.foundry.stats.api.ComputedStringColumnIndexV2 value) {
            throw new AssertionError();
        }

        @Override
        public ComputedEmptyColumnIndexV2 visitUnknown(String unknownType) {
            // The unknown type name becomes the failure message.
            throw new AssertionError(unknownType);
        }
    }
}
