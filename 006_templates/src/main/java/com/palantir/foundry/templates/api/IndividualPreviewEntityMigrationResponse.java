/*
 * Stores any JSON object as a map of named values: each property read goes through the Builder's
 * any-setter, build() passes the builder's map into the value, and the any-getter emits every
 * entry again as a top-level property. equals, hashCode and toString are taken from that map
 * alone. One Builder gives one value, so all from() and property() calls have to come before
 * build().
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The result of one entity migration preview. No caller here reads its fields, so they are not spelled out: the value keeps every JSON
 * property it is given, in order, and writes them back unchanged.
 */
@JsonDeserialize(builder = IndividualPreviewEntityMigrationResponse.Builder.class)
public final class IndividualPreviewEntityMigrationResponse {
    /**
     * Read-only wrapper of a LinkedHashMap: entries keep the order they were inserted in, and any
     * change attempted through it throws UnsupportedOperationException.
     */
    private final Map<String, Object> properties;

    private IndividualPreviewEntityMigrationResponse(Map<String, Object> properties) {
        // Wraps the builder's own map; the builder rejects every call after build().
        this.properties = Collections.unmodifiableMap(properties);
    }

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof IndividualPreviewEntityMigrationResponse && equalTo((IndividualPreviewEntityMigrationResponse) other));
    }

    private boolean equalTo(IndividualPreviewEntityMigrationResponse other) {
        // Entry order plays no part here: {"m":1,"n":2} and {"n":2,"m":1} produce equal values
        // even though each writes back in its own order.
        return properties.equals(other.properties);
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }

    @Override
    public String toString() {
        return "IndividualPreviewEntityMigrationResponse{properties: " + properties + "}";
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Turns true on the first build(); from then on checkNotBuilt rejects every from(),
         * property() and build() on this builder.
         */
        boolean _buildInvoked;

        private final Map<String, Object> properties = new LinkedHashMap<>();

        private Builder() {}

        public Builder from(IndividualPreviewEntityMigrationResponse other) {
            checkNotBuilt();
            // Copies every entry of the other value; names that are already set here take the
            // other value's entry.
            properties.putAll(other.getProperties());
            return this;
        }

        @JsonAnySetter
        public Builder property(@Nonnull String name, @Nullable Object value) {
            checkNotBuilt();
            // Re-putting a name changes its value but not its position in the order; null values
            // are stored as entries, and null names are refused.
            properties.put(Preconditions.checkNotNull(name, "name cannot be null"), value);
            return this;
        }

        @CheckReturnValue
        public IndividualPreviewEntityMigrationResponse build() {
            checkNotBuilt();
            this._buildInvoked = true;
            return new IndividualPreviewEntityMigrationResponse(properties);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
