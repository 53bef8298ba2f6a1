package com.palantir.foundry.schemas.api;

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
 * A primary key resolution strategy defined by the dataset's owner. No caller here reads its fields, so they are not spelled out: the value keeps every JSON
 * property it is given, in order, and writes them back unchanged.
 */
@JsonDeserialize(builder = CustomStrategy.Builder.class)
public final class CustomStrategy {
    private final Map<String, Object> properties;

    private CustomStrategy(Map<String, Object> properties) {
        // Wraps the builder's own map; the builder rejects every call after build().
        this.properties = Collections.unmodifiableMap(properties);
    }

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof CustomStrategy && equalTo((CustomStrategy) other));
    }

    private boolean equalTo(CustomStrategy other) {
        return properties.equals(other.properties);
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }

    @Override
    public String toString() {
        return "CustomStrategy{properties: " + properties + "}";
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        boolean _buildInvoked;

        private final Map<String, Object> properties = new LinkedHashMap<>();

        private Builder() {}

        public Builder from(CustomStrategy other) {
            checkNotBuilt();
            properties.putAll(other.getProperties());
            return this;
        }

        @JsonAnySetter
        public Builder property(@Nonnull String name, @Nullable Object value) {
            checkNotBuilt();
            properties.put(Preconditions.checkNotNull(name, "name cannot be null"), value);
            return this;
        }

        @CheckReturnValue
        public CustomStrategy build() {
            checkNotBuilt();
            this._buildInvoked = true;
            return new CustomStrategy(properties);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
