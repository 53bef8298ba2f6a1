/*
 * Checks that column indexes of four column types in three versions merge correctly. A builder per
 * type and version turns a value list into a ColumnIndex as a writer would. Each of two lists is
 * indexed on its own as a one-column DatasetIndex, and the two are merged. The merged stats must
 * equal those of one index built from all values at once. Their JSON must hold the expected row
 * count, null count and one type-specific figure, and the merged index must survive a JSON write
 * and read. Nulls are counted and then dropped before any aggregate sees a value.
 */
package com.palantir.foundry.stats.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.palantir.foundry.stats.aggregation.aggregates.v1.DateDistribution;
import com.palantir.foundry.stats.aggregation.aggregates.v1.NumericDistribution;
import com.palantir.foundry.stats.aggregation.aggregates.v1.SumOfSquares;
import com.palantir.foundry.stats.aggregation.aggregates.v3.BoundedSampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.GenericFrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.LongFrequentItems;
import com.palantir.foundry.stats.index.v1.ImmutableBooleanColumnIndex;
import com.palantir.foundry.stats.index.v1.ImmutableDateColumnIndex;
import com.palantir.foundry.stats.index.v1.ImmutableDoubleColumnIndex;
import com.palantir.foundry.stats.index.v1.ImmutableStringColumnIndex;
import com.palantir.foundry.stats.index.v2.ImmutableBooleanColumnIndex2;
import com.palantir.foundry.stats.index.v2.ImmutableDateColumnIndex2;
import com.palantir.foundry.stats.index.v2.ImmutableNumericColumnIndex2;
import com.palantir.foundry.stats.index.v2.ImmutableStringColumnIndex2;
import com.palantir.foundry.stats.index.v3.ImmutableBooleanColumnIndex3;
import com.palantir.foundry.stats.index.v3.ImmutableDateColumnIndex3;
import com.palantir.foundry.stats.index.v3.ImmutableNumericColumnIndex3;
import com.palantir.foundry.stats.index.v3.ImmutableStringColumnIndex3;
import com.palantir.foundry.stats.util.DateTimeUtils;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** Builds column indexes from values as a writer would, merges two, and finalises them. */
class ColumnIndexTest {
    /**
     * Registers Jdk8Module and GuavaModule, which give Jackson support for Optional and Guava
     * types, for the index and stats objects written here.
     */
    static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new Jdk8Module()).registerModule(new GuavaModule());
    /**
     * One day in milliseconds, so the DATES lists hold epoch millis at 0, 1 and 2 days.
     */
    static final long DAY = 86_400_000L;

    /**
     * Each A list has one null among three entries and no B list has any, so every merged column
     * has nullCount 1.
     */
    static final List<Double> NUMS_A = Arrays.asList(1.0, 2.0, null);
    /**
     * Merged numbers are 1, 2, 3, 4, so the mean is 10 / 4 = 2.5, the value expected in the JSON.
     */
    static final List<Double> NUMS_B = Arrays.asList(3.0, 4.0);
    static final List<String> STRS_A = Arrays.asList("x", "yy", null);
    /**
     * zzz sorts after x and yy, so it is the merged max.
     */
    static final List<String> STRS_B = Arrays.asList("x", "zzz");
    static final List<Long> DATES_A = Arrays.asList(0L, DAY, null);
    /**
     * 2 * DAY is the latest value, so it is the merged max that maxDate expects.
     */
    static final List<Long> DATES_B = Arrays.asList(2 * DAY);
    static final List<Boolean> BOOLS_A = Arrays.asList(true, false, null);
    /**
     * One true in each list gives trueCount 2 after the merge.
     */
    static final List<Boolean> BOOLS_B = Arrays.asList(true);

    static Stream<Arguments> indexes() {
        // Each fragment is one field of the JSON stats, with its value written as a string inside
        // an exactValue object.
        String mean = "\"mean\":{\"type\":\"exactValue\",\"exactValue\":{\"value\":\"2.5\"}}";
        String maxZzz = "\"max\":{\"type\":\"exactValue\",\"exactValue\":{\"value\":\"zzz\"}}";
        // Versions 2 and 3 write the date max with seconds and milliseconds; the v1 row below
        // expects the shorter form without them.
        String maxDate = "\"max\":{\"type\":\"exactValue\",\"exactValue\":{\"value\":\"1970-01-03T00:00:00.000Z\"}}";
        String trues = "\"trueCount\":{\"type\":\"exactValue\",\"exactValue\":{\"value\":\"2\"}}";
        return Stream.of(
                row("v1 numeric", NUMS_A, NUMS_B, ColumnIndexTest::v1Numeric, mean),
                row("v2 numeric", NUMS_A, NUMS_B, ColumnIndexTest::v2Numeric, mean),
                row("v3 numeric", NUMS_A, NUMS_B, ColumnIndexTest::v3Numeric, mean),
                row("v1 string", STRS_A, STRS_B, ColumnIndexTest::v1String, maxZzz),
                row("v2 string", STRS_A, STRS_B, ColumnIndexTest::v2String, maxZzz),
                row("v3 string", STRS_A, STRS_B, ColumnIndexTest::v3String, maxZzz),
                row("v1 date", DATES_A, DATES_B, ColumnIndexTest::v1Date, "\"max\":{\"type\":\"exactValue\",\"exactValue\":{\"value\":\"1970-01-03T00:00Z\"}}"),
                row("v2 date", DATES_A, DATES_B, ColumnIndexTest::v2Date, maxDate),
                row("v3 date", DATES_A, DATES_B, ColumnIndexTest::v3Date, maxDate),
                row("v1 boolean", BOOLS_A, BOOLS_B, ColumnIndexTest::v1Boolean, trues),
                row("v2 boolean", BOOLS_A, BOOLS_B, ColumnIndexTest::v2Boolean, trues),
                row("v3 boolean", BOOLS_A, BOOLS_B, ColumnIndexTest::v3Boolean, trues));
    }

    /**
     * Ties a, b and build to one element type T so the compiler checks each row, then hands them
     * on as untyped Arguments.
     */
    static <T> Arguments row(String name, List<T> a, List<T> b, Function<List<T>, ColumnIndex<?>> build,
            String expected) {
        return Arguments.of(name, a, b, build, expected);
    }

    /**
     * The builder arrives as a function returning raw ColumnIndex, hence the suppressed unchecked
     * and rawtypes warnings.
     */
    @ParameterizedTest(name = "{0}")
    @MethodSource("indexes")
    @SuppressWarnings({"unchecked", "rawtypes"})
    <T> void computesAndMergesIndexes(String name, List<T> a, List<T> b, Function<List<T>, ColumnIndex> build,
            String expected) throws Exception {
        // Each half becomes its own dataset with a row count equal to its list length, nulls
        // included.
        DatasetIndex left = dataset(build.apply(a), a.size());
        DatasetIndex right = dataset(build.apply(b), b.size());
        // all is a followed by b, the input for the one-pass index the merge is compared with.
        List<T> all = Stream.concat(a.stream(), b.stream()).collect(java.util.stream.Collectors.toList());

        DatasetIndex merged = left.merge(right);
        String json = MAPPER.writeValueAsString(merged.toDatasetStats());

        // Merging must give the same stats as indexing every value in one pass.
        assertEquals(dataset(build.apply(all), all.size()).toDatasetStats(), merged.toDatasetStats(), name);
        // The expected row count is a.size() + b.size(): 3 + 2 = 5 for numbers and strings, 3 + 1
        // = 4 for dates and booleans.
        assertTrue(json.contains("\"rowCount\":{\"type\":\"exactValue\",\"exactValue\":{\"value\":\"" + all.size()), json);
        assertTrue(json.contains("\"nullCount\":{\"type\":\"exactValue\",\"exactValue\":{\"value\":\"1\"}}"), json);
        assertTrue(json.contains(expected), json);
        // The merged index is stored as JSON and read back to the same statistics.
        DatasetIndex read = MAPPER.readValue(MAPPER.writeValueAsString(merged), DatasetIndex.class);
        assertEquals(merged.toDatasetStats(), read.toDatasetStats(), name);
    }

    /**
     * Wraps one column index as column c and sets the dataset's own row count from rows.
     */
    static DatasetIndex dataset(ColumnIndex<?> column, long rows) {
        return ImmutableDatasetIndex.builder().putColumns("c", column).rowCount(rows).build();
    }

    /**
     * Drops nulls; every builder feeds its aggregates, min and max only from this stream.
     */
    static <T> Stream<T> present(List<T> values) {
        return values.stream().filter(Objects::nonNull);
    }

    /**
     * Counts nulls over the raw list: 1 for each A list, 0 for each B list.
     */
    static long nulls(List<?> values) {
        return values.stream().filter(Objects::isNull).count();
    }

    /**
     * Longest toString length among non-null values, empty when there are none; STRS_B gives
     * max(1, 3) = 3.
     */
    static Optional<Integer> maxLength(List<?> values) {
        return present(values).map(v -> v.toString().length()).max(Integer::compare);
    }

    /**
     * Always present, and 0 for a list with no non-null values; STRS_A gives 1 + 2 = 3, the null
     * adding nothing.
     */
    static Optional<Long> totalLength(List<?> values) {
        return Optional.of(present(values).mapToLong(v -> v.toString().length()).sum());
    }

    /**
     * UTF-8 bytes of the value's text, so 1.0 becomes the bytes of "1.0" and a date its decimal
     * millis.
     */
    static byte[] utf8(Object value) {
        return value.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Each non-null value goes to all six aggregates as a double, while rowCount counts every list
     * entry; NUMS_A gives rowCount 3 and nullCount 1.
     */
    static ColumnIndex<?> v1Numeric(List<Double> values) {
        var unique = new com.palantir.foundry.stats.aggregation.aggregates.v1.UniqueItems(14, 25);
        var frequent = new com.palantir.foundry.stats.aggregation.aggregates.v1.FrequentItems(64);
        var sum = new com.palantir.foundry.stats.aggregation.aggregates.v1.Sum();
        var squares = new SumOfSquares();
        var distribution = new NumericDistribution(128);
        var sample = new com.palantir.foundry.stats.aggregation.aggregates.v1.SampleUniqueItems(1000, 100);
        present(values).forEach(v -> {
            unique.update(v);
            frequent.update(v);
            sum.update(v);
            squares.update(v);
            distribution.update(v);
            sample.update(v);
        });
        return ImmutableDoubleColumnIndex.builder().rowCount((long) values.size()).nullCount(nulls(values))
                .uniqueItems(unique).frequentItems(frequent).maybeSum(sum).maybeSumOfSquares(squares)
                .distribution(distribution).sampleUniqueItems(sample).build();
    }

    /**
     * v2 takes a Variance in place of a sum of squares; the unique counter gets UTF-8 text bytes,
     * and the frequent items and sample get the value's text.
     */
    static ColumnIndex<?> v2Numeric(List<Double> values) {
        var unique = new com.palantir.foundry.stats.aggregation.aggregates.v2.UniqueItems(12);
        var frequent = new com.palantir.foundry.stats.aggregation.aggregates.v2.FrequentItems(64);
        var sum = new com.palantir.foundry.stats.aggregation.aggregates.v2.Sum();
        var variance = new com.palantir.foundry.stats.aggregation.aggregates.v2.Variance();
        var distribution = new com.palantir.foundry.stats.aggregation.aggregates.v2.Distribution(128);
        var sample = new com.palantir.foundry.stats.aggregation.aggregates.v2.SampleUniqueItems(1000);
        present(values).forEach(v -> {
            unique.update(utf8(v));
            frequent.update(v.toString());
            sum.update(v);
            variance.update(v);
            distribution.update(v);
            sample.update(v.toString());
        });
        return ImmutableNumericColumnIndex2.builder().rowCount((long) values.size()).nullCount(nulls(values))
                .uniqueItems(unique).frequentItems(frequent).maybeSum(sum).maybeVariance(variance)
                .distribution(distribution).sampleUniqueItems(sample).build();
    }

    /**
     * v3 frequent items count longValue(), which drops any fraction (2.5 would count as 2); the
     * whole values 1.0 to 4.0 used here lose nothing.
     */
    static ColumnIndex<?> v3Numeric(List<Double> values) {
        var unique = new com.palantir.foundry.stats.aggregation.aggregates.v3.UniqueItems(12);
        var frequent = new LongFrequentItems(64);
        var sum = new com.palantir.foundry.stats.aggregation.aggregates.v3.Sum();
        var variance = new com.palantir.foundry.stats.aggregation.aggregates.v3.Variance();
        var distribution = new com.palantir.foundry.stats.aggregation.aggregates.v3.Distribution(128);
        var sample = new BoundedSampleUniqueItems(1000);
        present(values).forEach(v -> {
            unique.update(v);
            frequent.update(v.longValue());
            sum.update(v);
            variance.update(v);
            distribution.update(v);
            sample.update(v.toString());
        });
        return ImmutableNumericColumnIndex3.builder().rowCount((long) values.size()).nullCount(nulls(values))
                .uniqueItems(unique).frequentItems(frequent).maybeSum(sum).maybeVariance(variance)
                .distribution(distribution).sampleUniqueItems(sample).build();
    }

    /**
     * min and max use String.compareTo over non-null values; STRS_A alone gives min x and max yy.
     */
    static ColumnIndex<?> v1String(List<String> values) {
        var unique = new com.palantir.foundry.stats.aggregation.aggregates.v1.UniqueItems(14, 25);
        var frequent = new com.palantir.foundry.stats.aggregation.aggregates.v1.FrequentItems(64);
        var sample = new com.palantir.foundry.stats.aggregation.aggregates.v1.SampleUniqueItems(1000, 100);
        var theta = new com.palantir.foundry.stats.aggregation.aggregates.v1.ThetaSketch(1024);
        present(values).forEach(v -> {
            unique.update(v);
            frequent.update(v);
            sample.update(v);
            theta.update(v);
        });
        return ImmutableStringColumnIndex.builder().rowCount((long) values.size()).nullCount(nulls(values))
                .uniqueItems(unique).frequentItems(frequent).sampleUniqueItems(sample).thetaSketch(theta)
                .maybeMin(present(values).min(String::compareTo)).maybeMax(present(values).max(String::compareTo))
                .maybeTotalLength(totalLength(values)).maybeMaxLength(maxLength(values)).build();
    }

    /**
     * Same fields as v1, except that the unique counter takes UTF-8 bytes while the other
     * aggregates take the String.
     */
    static ColumnIndex<?> v2String(List<String> values) {
        var unique = new com.palantir.foundry.stats.aggregation.aggregates.v2.UniqueItems(12);
        var frequent = new com.palantir.foundry.stats.aggregation.aggregates.v2.FrequentItems(64);
        var sample = new com.palantir.foundry.stats.aggregation.aggregates.v2.SampleUniqueItems(1000);
        var theta = new com.palantir.foundry.stats.aggregation.aggregates.v2.ThetaSketch(1024);
        present(values).forEach(v -> {
            unique.update(utf8(v));
            frequent.update(v);
            sample.update(v);
            theta.update(v);
        });
        return ImmutableStringColumnIndex2.builder().rowCount((long) values.size()).nullCount(nulls(values))
                .uniqueItems(unique).frequentItems(frequent).sampleUniqueItems(sample).thetaSketch(theta)
                .maybeMin(present(values).min(String::compareTo)).maybeMax(present(values).max(String::compareTo))
                .maybeTotalLength(totalLength(values)).maybeMaxLength(maxLength(values)).build();
    }

    /**
     * The v3 unique counter and theta sketch take UTF-8 bytes, and each value goes to the frequent
     * items with a second argument of 1.
     */
    static ColumnIndex<?> v3String(List<String> values) {
        var unique = new com.palantir.foundry.stats.aggregation.aggregates.v3.UniqueItems(12);
        var frequent = new GenericFrequentItems<String>(64);
        var sample = new BoundedSampleUniqueItems(1000);
        var theta = new com.palantir.foundry.stats.aggregation.aggregates.v3.ThetaSketch(1024);
        present(values).forEach(v -> {
            unique.update(utf8(v));
            frequent.update(v, 1);
            sample.update(v);
            theta.update(utf8(v));
        });
        return ImmutableStringColumnIndex3.builder().rowCount((long) values.size()).nullCount(nulls(values))
                .uniqueItems(unique).frequentItems(frequent).sampleUniqueItems(sample).thetaSketch(theta)
                .maybeMin(present(values).min(String::compareTo)).maybeMax(present(values).max(String::compareTo))
                .maybeTotalLength(totalLength(values)).maybeMaxLength(maxLength(values)).build();
    }

    /**
     * Each millisecond value becomes a UTC Joda DateTime. The unique counter gets its millis, the
     * frequent items and sample get the DateTime, and the distribution gets it converted by
     * DateTimeUtils.fromJodaDateTime.
     */
    static ColumnIndex<?> v1Date(List<Long> values) {
        var unique = new com.palantir.foundry.stats.aggregation.aggregates.v1.UniqueItems(14, 25);
        var frequent = new com.palantir.foundry.stats.aggregation.aggregates.v1.FrequentItems(64);
        var distribution = new DateDistribution(128);
        var sample = new com.palantir.foundry.stats.aggregation.aggregates.v1.SampleUniqueItems(1000, 100);
        present(values).map(v -> new DateTime(v, DateTimeZone.UTC)).forEach(v -> {
            unique.update(v.getMillis());
            frequent.update(v);
            distribution.update(DateTimeUtils.fromJodaDateTime(v));
            sample.update(v);
        });
        return ImmutableDateColumnIndex.builder().rowCount((long) values.size()).nullCount(nulls(values))
                .uniqueItems(unique).frequentItems(frequent).distribution(distribution).sampleUniqueItems(sample)
                .build();
    }

    /**
     * v2 dates stay epoch millis: the distribution gets them as a double, the other aggregates as
     * their decimal text or its bytes.
     */
    static ColumnIndex<?> v2Date(List<Long> values) {
        var unique = new com.palantir.foundry.stats.aggregation.aggregates.v2.UniqueItems(12);
        var frequent = new com.palantir.foundry.stats.aggregation.aggregates.v2.FrequentItems(64);
        var distribution = new com.palantir.foundry.stats.aggregation.aggregates.v2.Distribution(128);
        var sample = new com.palantir.foundry.stats.aggregation.aggregates.v2.SampleUniqueItems(1000);
        present(values).forEach(v -> {
            unique.update(utf8(v));
            frequent.update(v.toString());
            distribution.update(v.doubleValue());
            sample.update(v.toString());
        });
        return ImmutableDateColumnIndex2.builder().rowCount((long) values.size()).nullCount(nulls(values))
                .uniqueItems(unique).frequentItems(frequent).distribution(distribution).sampleUniqueItems(sample)
                .build();
    }

    /**
     * v3 dates feed the unique counter a one-element long array, the frequent items and
     * distribution the millis directly, and the sample their text.
     */
    static ColumnIndex<?> v3Date(List<Long> values) {
        var unique = new com.palantir.foundry.stats.aggregation.aggregates.v3.UniqueItems(12);
        var frequent = new LongFrequentItems(64);
        var distribution = new com.palantir.foundry.stats.aggregation.aggregates.v3.Distribution(128);
        var sample = new BoundedSampleUniqueItems(1000);
        present(values).forEach(v -> {
            unique.update(new long[] {v});
            frequent.update(v);
            distribution.update(v);
            sample.update(v.toString());
        });
        return ImmutableDateColumnIndex3.builder().rowCount((long) values.size()).nullCount(nulls(values))
                .uniqueItems(unique).frequentItems(frequent).distribution(distribution).sampleUniqueItems(sample)
                .build();
    }

    /**
     * Filters nulls first because v == value unboxes v and would throw on null; BOOLS_A gives one
     * true and one false.
     */
    static long count(List<Boolean> values, boolean value) {
        return present(values).filter(v -> v == value).count();
    }

    /**
     * Boolean indexes hold only null, true and false counts; no aggregates and no rowCount are set
     * on the column.
     */
    static ColumnIndex<?> v1Boolean(List<Boolean> values) {
        return ImmutableBooleanColumnIndex.builder().nullCount(nulls(values))
                .trueCount(count(values, true)).falseCount(count(values, false)).build();
    }

    static ColumnIndex<?> v2Boolean(List<Boolean> values) {
        return ImmutableBooleanColumnIndex2.builder().nullCount(nulls(values))
                .trueCount(count(values, true)).falseCount(count(values, false)).build();
    }

    static ColumnIndex<?> v3Boolean(List<Boolean> values) {
        return ImmutableBooleanColumnIndex3.builder().nullCount(nulls(values))
                .trueCount(count(values, true)).falseCount(count(values, false)).build();
    }
}
