/*
 * Builds one of each stats aggregate from the v1, v2 and v3 packages and feeds each the same five
 * items. It then checks that Jackson writes the aggregate to JSON and reads back an equal object.
 * The parameterized test takes its cases from aggregates(), so an aggregate is covered only if it
 * is added to that stream.
 */
package com.palantir.foundry.stats.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.palantir.foundry.stats.aggregation.aggregates.v1.DateDistribution;
import com.palantir.foundry.stats.aggregation.aggregates.v1.NumericDistribution;
import com.palantir.foundry.stats.aggregation.aggregates.v1.SumOfSquares;
import com.palantir.foundry.stats.aggregation.aggregates.v3.BoundedSampleUniqueItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.GenericFrequentItems;
import com.palantir.foundry.stats.aggregation.aggregates.v3.LongFrequentItems;
import com.palantir.foundry.stats.util.ImmutableZonedDateTimeWrapper;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.stream.Stream;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/** Each aggregate is written to its JSON form (Base64 of its binary form) and read back equal. */
class AggregateRoundTripTest {
    /**
     * A plain ObjectMapper with no modules, so each aggregate must serialise with Jackson's
     * defaults and its own annotations.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Every aggregate is filled before it is written, so the round trip carries non-empty state;
     * v1Sum, for instance, ends at 1.5 + 3.0 + 4.5 + 6.0 + 7.5 = 22.5.
     */
    static Stream<Object> aggregates() {
        var v1Sum = new com.palantir.foundry.stats.aggregation.aggregates.v1.Sum();
        var v1Squares = new SumOfSquares();
        var v1Unique = new com.palantir.foundry.stats.aggregation.aggregates.v1.UniqueItems(14, 25);
        var v1Frequent = new com.palantir.foundry.stats.aggregation.aggregates.v1.FrequentItems(64);
        var v1Numbers = new NumericDistribution(128);
        var v1Dates = new DateDistribution(128);
        var v1Sample = new com.palantir.foundry.stats.aggregation.aggregates.v1.SampleUniqueItems(1000, 100);
        var v1Theta = new com.palantir.foundry.stats.aggregation.aggregates.v1.ThetaSketch(1024);
        var v2Sum = new com.palantir.foundry.stats.aggregation.aggregates.v2.Sum();
        var v2Variance = new com.palantir.foundry.stats.aggregation.aggregates.v2.Variance();
        var v2Unique = new com.palantir.foundry.stats.aggregation.aggregates.v2.UniqueItems(12);
        var v2Frequent = new com.palantir.foundry.stats.aggregation.aggregates.v2.FrequentItems(64);
        var v2Distribution = new com.palantir.foundry.stats.aggregation.aggregates.v2.Distribution(128);
        var v2Sample = new com.palantir.foundry.stats.aggregation.aggregates.v2.SampleUniqueItems(1000);
        var v2Theta = new com.palantir.foundry.stats.aggregation.aggregates.v2.ThetaSketch(1024);
        var v3Sum = new com.palantir.foundry.stats.aggregation.aggregates.v3.Sum();
        var v3Variance = new com.palantir.foundry.stats.aggregation.aggregates.v3.Variance();
        var v3Unique = new com.palantir.foundry.stats.aggregation.aggregates.v3.UniqueItems(12);
        var v3Distribution = new com.palantir.foundry.stats.aggregation.aggregates.v3.Distribution(128);
        var v3Theta = new com.palantir.foundry.stats.aggregation.aggregates.v3.ThetaSketch(1024);
        var v3Longs = new LongFrequentItems(64);
        var v3Strings = new GenericFrequentItems<String>(64);
        var v3Sample = new BoundedSampleUniqueItems(1000);
        // i runs from 1 to 5 and s from item1 to item5, so each aggregate sees five distinct
        // inputs.
        for (int i = 1; i <= 5; i++) {
            String s = "item" + i;
            v1Sum.update(i * 1.5);
            v1Squares.update(i);
            v1Unique.update(s);
            v1Frequent.update(s);
            v1Numbers.update(i);
            // Each item gets a different day at midnight with a fixed +02:00 offset.
            v1Dates.update(ImmutableZonedDateTimeWrapper.of(ZonedDateTime.of(2020, 1, i, 0, 0, 0, 0, ZoneOffset.ofHours(2))));
            v1Sample.update(s);
            v1Theta.update(s);
            v2Sum.update(i * 1.5);
            v2Variance.update(i);
            // The same item reaches aggregates in different forms: v2Unique and v3Theta take its
            // UTF-8 bytes, while v3Unique, v3Longs and the numeric aggregates take i.
            v2Unique.update(s.getBytes(StandardCharsets.UTF_8));
            v2Frequent.update(s);
            v2Distribution.update((double) i);
            v2Sample.update(s);
            v2Theta.update(s);
            v3Sum.update(i * 1.5);
            v3Variance.update(i);
            v3Unique.update(i);
            v3Distribution.update(i);
            v3Theta.update(s.getBytes(StandardCharsets.UTF_8));
            v3Longs.update(i);
            // v3Strings gets each item with i as its second argument.
            v3Strings.update(s, i);
            v3Sample.update(s);
        }
        // All 23 aggregates go into the stream: eight v1, seven v2 and eight v3.
        return Stream.of(v1Sum, v1Squares, v1Unique, v1Frequent, v1Numbers, v1Dates, v1Sample, v1Theta,
                v2Sum, v2Variance, v2Unique, v2Frequent, v2Distribution, v2Sample, v2Theta,
                v3Sum, v3Variance, v3Unique, v3Distribution, v3Theta, v3Longs, v3Strings, v3Sample);
    }

    @ParameterizedTest
    @MethodSource("aggregates")
    void writesAndReadsBack(Object aggregate) throws Exception {
        String json = MAPPER.writeValueAsString(aggregate);
        // Reads back into the aggregate's runtime class and relies on its equals; the JSON is the
        // failure message, so a mismatch shows what was written.
        assertEquals(aggregate, MAPPER.readValue(json, aggregate.getClass()), json);
    }
}
