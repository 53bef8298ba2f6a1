/*
 * Typed wrapper around a non-null UUID that identifies a job. Jackson writes it as the bare UUID
 * through @JsonValue and reads it back with the delegating creator. Equality, hashing and toString
 * all defer to the UUID.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;

import java.util.UUID;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
public final class JobId {
    @Safe
    private final UUID value;

    private JobId(@Nonnull @Safe UUID value) {
        // Rejects null, so get(), toString() and hashCode() can rely on value being present.
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    @Safe
    public UUID get() {
        return value;
    }

    @Override
    @Safe
    public String toString() {
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof JobId && value.equals(((JobId) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * UUID.fromString throws IllegalArgumentException for text that is not a valid UUID, so
     * invalid input never yields a JobId.
     */
    public static JobId valueOf(@Safe String value) {
        return JobId.of(UUID.fromString(value));
    }

    @JsonCreator(
            mode = JsonCreator.Mode.DELEGATING
    )
    public static JobId of(@Nonnull @Safe UUID value) {
        return new JobId(value);
    }
}
