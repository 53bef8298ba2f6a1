/*
 * Abstract base for mergeable summaries that expose a set of item strings and a completeness flag.
 * Equality and hash use only the item set, and the class check keeps different subclasses unequal.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v3;

import com.palantir.foundry.stats.util.BinaryDeserializer;
import com.palantir.foundry.stats.util.BinarySerializer;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Set;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = BinarySerializer.class)
@JsonDeserialize(using = BinaryDeserializer.class)
public abstract class SampleUniqueItems<T extends SampleUniqueItems<T>> implements Serializable {

    public abstract void merge(T other);

    public abstract Set<String> getItems();

    public abstract boolean isComplete();

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        SampleUniqueItems that = (SampleUniqueItems) other;
        return getItems().equals(that.getItems());
    }

    @Override
    public final int hashCode() {
        return getItems().hashCode();
    }

    /**
     * Writes the fields this class declares while holding the instance lock; each subclass's own
     * serialization hooks handle its own fields.
     */
    private synchronized void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.defaultWriteObject();
    }
}
