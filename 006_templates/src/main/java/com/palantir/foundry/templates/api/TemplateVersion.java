/*
 * Gives a template version string its own type. It is written to JSON as the bare string through
 * get() and read back through of(). Null is rejected in the constructor, which every factory
 * reaches. Values compare only by exact text: nothing orders them, and "1.0" and "1.00" are
 * different versions.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The version of a template. Its JSON is the plain string.
 */
public final class TemplateVersion {
    private final String value;

    private TemplateVersion(@Nonnull String value) {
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
        return this == other || (other instanceof TemplateVersion && equalTo((TemplateVersion) other));
    }

    private boolean equalTo(TemplateVersion other) {
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Identical to of(): no parsing or trimming takes place, so " 1.0" and "1.0" are separate
     * values.
     */
    public static TemplateVersion valueOf(String value) {
        return of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static TemplateVersion of(@Nonnull String value) {
        return new TemplateVersion(value);
    }
}
