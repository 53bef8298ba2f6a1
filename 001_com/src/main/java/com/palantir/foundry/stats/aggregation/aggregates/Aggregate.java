package com.palantir.foundry.stats.aggregation.aggregates;

import java.io.Serializable;

/**
 * T is the implementing type itself, so merge only accepts another aggregate of the same kind.
 */
public interface Aggregate<S, T extends Aggregate<S, T>> extends Serializable {
    /** Updates the state to reflect a new data point. */
    void update(S item);

    /** Merges another aggregate into this one. */
    void merge(T other);

    /** Outputs a serialized state of an aggregate. */
    byte[] serialize();
}
