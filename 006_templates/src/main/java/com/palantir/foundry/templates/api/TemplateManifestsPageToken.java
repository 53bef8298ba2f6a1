/*
 * Gives a page-token string its own type, so it can't be mixed up with other strings. Jackson
 * writes it as the bare string through get() and reads a bare string back through of(). Both
 * valueOf and of go through the private constructor, so a null token fails with
 * NullPointerException there. equals, hashCode and toString all follow the wrapped string, so two
 * tokens with the same text are equal.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The token of the next page of template manifests. Its JSON is the plain string.
 */
public final class TemplateManifestsPageToken {
    /**
     * Stored exactly as received; nothing is trimmed or parsed.
     */
    private final String value;

    private TemplateManifestsPageToken(@Nonnull String value) {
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
        return this == other || (other instanceof TemplateManifestsPageToken && equalTo((TemplateManifestsPageToken) other));
    }

    private boolean equalTo(TemplateManifestsPageToken other) {
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Unlike the rid wrappers, this parses nothing, so any non-null string is accepted as it is.
     */
    public static TemplateManifestsPageToken valueOf(String value) {
        return of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static TemplateManifestsPageToken of(@Nonnull String value) {
        return new TemplateManifestsPageToken(value);
    }
}
