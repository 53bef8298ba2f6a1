/*
 * Immutable map from dataset resource identifier to a boolean flag, built through a single-use
 * Builder that Jackson also uses to read JSON. The builder fills an insertion-ordered map, and
 * build passes it to the private constructor, which rejects null and exposes it only through a
 * read-only view. Equality and hashing use just the map, and the hash is cached in a field that
 * equals also consults.
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
    builder = HasJobSpecWithSeverResult.Builder.class)
public final class HasJobSpecWithSeverResult {
    private final Map<ResourceIdentifier, Boolean> hasJobSpecWithSever;
    /**
     * Cached map hash; zero stands for not yet computed, so a map hashing to zero is recomputed
     * each time.
     */
    private int memoizedHashCode;

    private HasJobSpecWithSeverResult(Map<ResourceIdentifier, Boolean> hasJobSpecWithSever) {
        validateFields(hasJobSpecWithSever);
        // Read-only view over the builder's map; it stays fixed because the builder refuses every
        // call after build.
        this.hasJobSpecWithSever = Collections.unmodifiableMap(hasJobSpecWithSever);
    }

    @JsonProperty("hasJobSpecWithSever")
    public Map<ResourceIdentifier, Boolean> getHasJobSpecWithSever() {
        return hasJobSpecWithSever;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof HasJobSpecWithSeverResult && equalTo((HasJobSpecWithSeverResult) other));
    }

    private boolean equalTo(HasJobSpecWithSeverResult other) {
        // Quick rejection used only when both objects have already cached their hashes.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return hasJobSpecWithSever.equals(other.hasJobSpecWithSever);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = hasJobSpecWithSever.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "HasJobSpecWithSeverResult{" + "hasJobSpecWithSever: " + hasJobSpecWithSever + "}";
    }

    public static HasJobSpecWithSeverResult of(Map<ResourceIdentifier, Boolean> hasJobSpecWithSever) {
        return builder().hasJobSpecWithSever(hasJobSpecWithSever).build();
    }

    /**
     * Throws SafeIllegalArgumentException listing the null field; an empty map passes.
     */
    private static void validateFields(Map<ResourceIdentifier, Boolean> hasJobSpecWithSever) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, hasJobSpecWithSever, "hasJobSpecWithSever");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                "Some required fields have not been set",
                com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
        ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;

        /**
         * LinkedHashMap keeps entries in insertion order, which toString and iteration over the
         * getter follow; it starts empty, so omitted JSON yields an empty map.
         */
        private Map<ResourceIdentifier, Boolean> hasJobSpecWithSever = new LinkedHashMap<>();

        private Builder() {}

        public Builder from(HasJobSpecWithSeverResult other) {
            checkNotBuilt();
            // Goes through the replacing setter, so entries added earlier on this builder are
            // dropped.
            hasJobSpecWithSever(other.getHasJobSpecWithSever());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for this property is skipped and the existing map is kept.
         */
        @JsonSetter(
            value = "hasJobSpecWithSever",
            nulls = Nulls.SKIP)
        public Builder hasJobSpecWithSever(@Nonnull Map<ResourceIdentifier, Boolean> hasJobSpecWithSever) {
            checkNotBuilt();
            // Replaces all entries with those of the argument, so earlier puts are lost.
            this.hasJobSpecWithSever = new LinkedHashMap<>(
                    Preconditions.checkNotNull(hasJobSpecWithSever, "hasJobSpecWithSever cannot be null"));
            return this;
        }

        public Builder putAllHasJobSpecWithSever(@Nonnull Map<ResourceIdentifier, Boolean> hasJobSpecWithSever) {
            checkNotBuilt();
            // Merges into the existing entries; for a key already present the incoming value
            // overwrites the old one.
            this.hasJobSpecWithSever.putAll(
                    Preconditions.checkNotNull(hasJobSpecWithSever, "hasJobSpecWithSever cannot be null"));
            return this;
        }

        public Builder hasJobSpecWithSever(ResourceIdentifier key, boolean value) {
            checkNotBuilt();
            // The boolean is boxed on insert; putting r as false and then r as true leaves
            // {r=true}, since the later put wins.
            this.hasJobSpecWithSever.put(key, value);
            return this;
        }

        @CheckReturnValue
        public HasJobSpecWithSeverResult build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so the builder stays locked even if
            // validation throws.
            _buildInvoked = true;
            return new HasJobSpecWithSeverResult(hasJobSpecWithSever);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
