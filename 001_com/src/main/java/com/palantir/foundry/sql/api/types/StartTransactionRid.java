/*
 * Gives a ResourceIdentifier a distinct non-null type for start transactions, serialized by
 * Jackson as the plain identifier via get and the delegating creator of, while valueOf parses text
 * first.
 */
package com.palantir.foundry.sql.api.types;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.ri.ResourceIdentifier;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** A start transaction identifier. */
@Safe
public final class StartTransactionRid {

    @Safe
    private final ResourceIdentifier value;

    private StartTransactionRid(@Nonnull @Safe ResourceIdentifier value) {
        // Null is rejected at construction, which lets equals, hashCode and toString call value
        // directly.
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
        return this == other
                || (other instanceof StartTransactionRid && value.equals(((StartTransactionRid) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    public static StartTransactionRid valueOf(@Safe String value) {
        // Parsing is left to ResourceIdentifier.valueOf; anything it throws propagates, and its
        // result then passes the same null check as of.
        return of(ResourceIdentifier.valueOf(value));
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static StartTransactionRid of(@Nonnull @Safe ResourceIdentifier value) {
        return new StartTransactionRid(value);
    }
}
