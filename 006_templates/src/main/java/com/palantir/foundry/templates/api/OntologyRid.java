package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.ri.ResourceIdentifier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The rid of an ontology. Its JSON is the plain rid string, and valueOf reads it back from a map key.
 */
@Safe
public final class OntologyRid {
    private final ResourceIdentifier value;

    private OntologyRid(@Nonnull ResourceIdentifier value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    public ResourceIdentifier get() {
        return value;
    }

    @Override
    public String toString() {
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof OntologyRid && equalTo((OntologyRid) other));
    }

    private boolean equalTo(OntologyRid other) {
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Parses the rid string, so a malformed rid is rejected here.
     */
    public static OntologyRid valueOf(String value) {
        return of(ResourceIdentifier.valueOf(value));
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static OntologyRid of(@Nonnull ResourceIdentifier value) {
        return new OntologyRid(value);
    }
}
