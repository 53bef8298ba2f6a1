/*
 * Tracks the distribution of numbers with a quantile sketch ordered by double value, and supplies
 * the Distribution base class with its bucket bounds. update keeps only finite values, merge folds
 * in another instance through a sketch union, and getMedian reads the 0.5 quantile. The bytes from
 * serialize feed the byte constructor, JSON and Java serialization.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v1;

import com.palantir.foundry.stats.aggregation.AggregateDeserializer;
import com.palantir.foundry.stats.aggregation.AggregateSerializer;
import com.palantir.foundry.stats.util.BigNumber;
import com.yahoo.memory.Memory;
import com.yahoo.sketches.ArrayOfNumbersSerDe;
import com.yahoo.sketches.quantiles.ItemsSketch;
import com.yahoo.sketches.quantiles.ItemsUnion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Comparator;
import java.util.Optional;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = AggregateSerializer.class)
@JsonDeserialize(using = NumericDistribution.NumericDistributionDeserializer.class)
public final class NumericDistribution extends Distribution<Number, NumericDistribution> {

    /**
     * Ordering by doubleValue lets Integer, Long, Double and BigDecimal items share one sketch.
     */
    private static final Comparator<Number> COMPARATOR = Comparator.comparing(Number::doubleValue);
    private ItemsSketch<Number> sketch;

    public NumericDistribution(int distributionK) {
        this(ItemsSketch.getInstance(distributionK, COMPARATOR));
    }

    public NumericDistribution(byte[] data) {
        this(ItemsSketch.getInstance(Memory.wrap(data), COMPARATOR, new ArrayOfNumbersSerDe()));
    }

    private NumericDistribution(ItemsSketch<Number> sketch) {
        this.sketch = sketch;
    }

    @Override
    protected Number[] computeBucketBounds(Number min, Number max) {
        // Decimals are built from each number's string form, so a Double 0.1 gives exactly 0.1
        // instead of its binary expansion, and a form such as 1.0E10 is accepted.
        BigDecimal minDecimal = new BigDecimal(min.toString());
        BigDecimal range = new BigDecimal(max.toString()).subtract(minDecimal);
        // The width has 10 decimal places, rounded half up. Min 0 and max 1 give 0.1000000000, so
        // the bounds run from 0 to 1.0 in steps of 0.1. A range of 0.0000000015 gives a width of
        // 0.0000000002, so the last bound lies past max.
        BigDecimal width = range.divide(BigDecimal.valueOf(BUCKET_COUNT), 10, BigDecimal.ROUND_HALF_UP);
        // For example, a range of 4E-12 rounds to zero here, and the fallback gives 4E-13.
        if (width.signum() == 0) {
            // A range too small for 10 decimal places keeps its own digits, so the bounds differ.
            width = range.divide(BigDecimal.valueOf(BUCKET_COUNT), MathContext.DECIMAL128);
        }
        BigDecimal[] bounds = new BigDecimal[BUCKET_COUNT + 1];
        for (int i = 0; i < bounds.length; i++) {
            // The BigDecimal bounds go out as Number, and the sketch compares them with its
            // doubleValue comparator.
            bounds[i] = minDecimal.add(width.multiply(BigDecimal.valueOf(i)));
        }
        return bounds;
    }

    @Override
    public synchronized void update(Number item) {
        // NaN and infinities, such as 1.0 / 0, are dropped and never counted.
        if (Double.isFinite(item.doubleValue())) {
            sketch.update(item);
        }
    }

    @Override
    public synchronized void merge(NumericDistribution other) {
        // The union starts from this sketch and takes in the other one; its result replaces the
        // field.
        ItemsUnion<Number> union = ItemsUnion.getInstance(sketch);
        union.update(other.sketch);
        sketch = union.getResult();
    }

    @Override
    public synchronized byte[] serialize() {
        return sketch.toByteArray(new ArrayOfNumbersSerDe());
    }

    @Override
    protected synchronized ItemsSketch<Number> sketch() {
        return sketch;
    }

    public synchronized Optional<BigNumber> getMedian() {
        // A null quantile becomes an empty Optional. This method takes the instance lock.
        Optional<Number> maybeMedian = Optional.ofNullable(sketch.getQuantile(.5));
        return maybeMedian.map(BigNumber::fromNumber);
    }

    static class NumericDistributionDeserializer extends JsonDeserializer<NumericDistribution> {
        @Override
        public NumericDistribution deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            return AggregateDeserializer.jsonDeserialize(jp, NumericDistribution::new);
        }
    }

    // Java serialization functions
    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        // Only the sketch bytes are written; readObject rebuilds from them through the byte
        // constructor.
        outputStream.writeObject(serialize());
    }

    private synchronized void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
        byte[] data = (byte[]) inputStream.readObject();
        this.sketch = new NumericDistribution(data).sketch;
    }
}
