/*
 * Abstract base for mergeable frequent-item summaries whose equality and hash rest only on the
 * items they report.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v3;

import com.palantir.foundry.stats.api.ValueFrequency;
import com.palantir.foundry.stats.util.BinaryDeserializer;
import com.palantir.foundry.stats.util.BinarySerializer;

import java.io.Serializable;
import java.util.Collection;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = BinarySerializer.class)
@JsonDeserialize(using = BinaryDeserializer.class)
public abstract class FrequentItems<T extends FrequentItems<T>> implements Serializable {
    public abstract Collection<ValueFrequency> getFrequentItems();

    /**
     * The self-referencing type parameter lets merge accept only the same concrete subclass.
     */
    public abstract void merge(T other);

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // The class check keeps summaries of different concrete types unequal even when they
        // report the same items.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        FrequentItems that = (FrequentItems) other;
        return getFrequentItems().equals(that.getFrequentItems());
    }

    @Override
    public final int hashCode() {
        return getFrequentItems().hashCode();
    }
}
