/*
 * Gives an artifact version its own type, so it cannot be mixed up with other strings. Jackson
 * reads it through the delegating creator and writes it through the JsonValue getter. Equality and
 * hashing follow the wrapped string.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The version of an artifact. Its JSON is the plain string.
 */
public final class ArtifactVersion {
    private final String value;

    private ArtifactVersion(@Nonnull String value) {
        // Rejecting null here means every instance holds a string, so equalTo and hashCode need no
        // null check.
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    public String get() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof ArtifactVersion && equalTo((ArtifactVersion) other));
    }

    private boolean equalTo(ArtifactVersion other) {
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Does no parsing and only delegates to of, so any non-null string is accepted.
     */
    public static ArtifactVersion valueOf(String value) {
        return of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static ArtifactVersion of(@Nonnull String value) {
        return new ArtifactVersion(value);
    }
}
