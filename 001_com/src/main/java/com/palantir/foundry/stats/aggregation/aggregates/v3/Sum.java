/*
 * Keeps a running total of double values and combines partial totals with merge(). It uses plain
 * field-based JSON and default Java serialization, and it takes no locks.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v3;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/** Running sum of all values; written as plain JSON {"sum": x}, like Variance. */
public final class Sum implements Serializable {

    /**
     * The only JSON property. Jackson reads and writes the private field directly, e.g. {"sum":
     * 3.5}.
     */
    @JsonProperty("sum")
    private double sum;

    public Sum() {
        this.sum = 0.0;
    }

    public void update(double value) {
        sum += value;
    }

    public void merge(Sum other) {
        sum += other.sum;
    }

    /**
     * Ignored so the total is not written a second time as a "value" property.
     */
    @JsonIgnore
    public Double getValue() {
        return sum;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        return Double.compare(((Sum) other).sum, sum) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(sum);
    }
}
