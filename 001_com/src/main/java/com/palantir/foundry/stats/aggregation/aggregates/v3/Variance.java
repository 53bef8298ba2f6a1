/*
 * Accumulates a count, a running mean and a sum of squared deviations (m2) one value at a time
 * with Welford's update. Partial accumulators are combined through merge, and the state is read
 * out as a population variance or as an API object.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v3;

import com.palantir.conjure.java.lib.SafeLong;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class Variance implements Serializable {

    @JsonProperty("count")
    private long count;

    @JsonProperty("mean")
    private double mean;

    @JsonProperty("m2")
    private double m2;

    public Variance() {
        this(0, 0.0, 0.0);
    }

    private Variance(long count, double mean, double m2) {
        this.count = count;
        this.mean = mean;
        this.m2 = m2;
    }

    /**
     * Example: starting from empty, update(2) gives count 1, mean 2, m2 0; update(4) then gives
     * delta 2, mean 3, m2 2, so variance() returns 1.
     */
    public void update(double value) {
        count++;
        double delta = value - mean;
        mean +=  delta / count;
        m2 +=  delta * (value - mean);
    }

    /**
     * m2 is updated before mean and count because it needs the old values of both; when both sides
     * are empty the state is left untouched. Example: {2,4} (mean 3, m2 2) merged with {6} gives
     * m2 8, mean 4, count 3.
     */
    public void merge(Variance other) {
        double delta = mean - other.mean;
        long newVarianceCount = count + other.count;

        if (newVarianceCount > 0) {
            m2 +=  other.m2 + (delta * delta * count * other.count / newVarianceCount);
            mean = ((count * mean) + (other.count * other.mean)) / newVarianceCount;
            count = newVarianceCount;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        Variance variance = (Variance) other;

        return count == variance.count && Double.compare(variance.mean, mean) == 0 && Double
                .compare(variance.m2, m2) == 0;
    }

    @Override
    public int hashCode() {
        int result = (int) (count ^ (count >>> 32));
        long temp = Double.doubleToLongBits(mean);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(m2);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Divides by count, not count - 1; with count 0 this yields NaN.
     */
    public Double variance() {
        return  m2 / count;
    }

    public com.palantir.foundry.stats.api.Variance toVariance() {
        return com.palantir.foundry.stats.api.Variance.builder().count(SafeLong.of(count)).mean(mean).m2(m2).build();
    }
}
