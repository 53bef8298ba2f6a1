/*
 * Wraps a string id as its own type; Jackson reads it from a bare JSON string through of() and
 * writes it back through get(), and equals, hashCode and toString use only that string.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The id of an organization marking. Its JSON is the plain string.
 */
public final class OrganizationMarkingId {
    private final String value;

    private OrganizationMarkingId(@Nonnull String value) {
        // Null is refused here, so every instance holds a string and equals and hashCode need no
        // null handling.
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
        return this == other || (other instanceof OrganizationMarkingId && equalTo((OrganizationMarkingId) other));
    }

    private boolean equalTo(OrganizationMarkingId other) {
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    public static OrganizationMarkingId valueOf(String value) {
        // Same as of(): the string is kept exactly as given, with no parsing or format check.
        return of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static OrganizationMarkingId of(@Nonnull String value) {
        return new OrganizationMarkingId(value);
    }
}
