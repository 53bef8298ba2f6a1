/*
 * Wraps a map of option entries as a value type that Jackson reads and writes as the bare map,
 * through the delegating creator of and the JsonValue accessor get. Instances come only from of or
 * the shared empty instance, and the constructor rejects a null map.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wraps a map of incremental options, serialized as the plain map.
 */
public final class IncrementalOptions {
    /**
     * The instance returned by empty, which the IncrementalInput and IncrementalOutput builders
     * use as their default options.
     */
    private static final IncrementalOptions EMPTY = IncrementalOptions.of(Collections.emptyMap());
    /**
     * Holds the very map passed to of, with no copy and no read-only wrapper.
     */
    private final Map<String, Object> value;

    private int memoizedHashCode;

    private IncrementalOptions(@Nonnull Map<String, Object> value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    public Map<String, Object> get() {
        return value;
    }

    @Override
    public String toString() {
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || other instanceof IncrementalOptions && equalTo((IncrementalOptions) other);
    }

    private boolean equalTo(IncrementalOptions other) {
        // Differing cached hashes prove inequality before the maps are compared.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // An empty map hashes to 0, so EMPTY recomputes its hash on every call instead of
            // caching it.
            result = value.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static IncrementalOptions of(@Nonnull Map<String, Object> value) {
        return new IncrementalOptions(value);
    }

    public static IncrementalOptions empty() {
        return EMPTY;
    }
}
