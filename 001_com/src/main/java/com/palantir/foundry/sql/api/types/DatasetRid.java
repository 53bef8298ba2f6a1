/*
 * Wraps a ResourceIdentifier as its own non-null type that Jackson writes and reads as the bare
 * identifier, through get and the delegating creator of; equality, hashing and text all follow the
 * wrapped identifier.
 */
package com.palantir.foundry.sql.api.types;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.ri.ResourceIdentifier;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** A dataset identifier. */
@Safe
public final class DatasetRid {

    @Safe
    private final ResourceIdentifier value;

    private DatasetRid(@Nonnull @Safe ResourceIdentifier value) {
        // Null is rejected here, so equals and hashCode can use value without checks.
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    @Safe
    public ResourceIdentifier get() {
        return value;
    }

    @Override
    @Safe
    public String toString() {
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // instanceof is false for null and for other wrapper types, so a StartTransactionRid with
        // the same identifier is not equal.
        return this == other
                || (other instanceof DatasetRid && value.equals(((DatasetRid) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    public static DatasetRid valueOf(@Safe String value) {
        return of(ResourceIdentifier.valueOf(value));
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static DatasetRid of(@Nonnull @Safe ResourceIdentifier value) {
        return new DatasetRid(value);
    }
}
