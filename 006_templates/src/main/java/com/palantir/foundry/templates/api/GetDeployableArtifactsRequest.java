/*
 * Holds an immutable request made of a map from artifact RID to resource identifier plus three
 * sets: resource previews, excluded inputs and excluded artifacts. Its single Builder lets build()
 * be called at any point, because every field starts as an empty collection, and Jackson
 * deserializes through the same Builder. build() passes the builder's collections to the private
 * constructor, which checks for nulls and wraps them in unmodifiable views. Equality compares all
 * four collections, with a lazily cached hash code used as a fast negative check.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = GetDeployableArtifactsRequest.Builder.class)
public final class GetDeployableArtifactsRequest {
    /**
     * Once constructed this is an unmodifiable view over the builder's map and never null.
     */
    private final java.util.Map<com.palantir.foundry.templates.api.ArtifactRid, com.palantir.ri.ResourceIdentifier>
            mappedInputs;

    private final java.util.Set<com.palantir.foundry.templates.api.ResourcePreview> resourcePreviews;

    private final java.util.Set<com.palantir.foundry.templates.api.ArtifactRid> excludedInputs;

    private final java.util.Set<com.palantir.foundry.templates.api.ArtifactRid> excludedArtifacts;

    /**
     * Zero means not yet computed; filled in on the first hashCode call.
     */
    private int memoizedHashCode;

    private GetDeployableArtifactsRequest(
            java.util.Map<com.palantir.foundry.templates.api.ArtifactRid, com.palantir.ri.ResourceIdentifier> mappedInputs,
            java.util.Set<com.palantir.foundry.templates.api.ResourcePreview> resourcePreviews,
            java.util.Set<com.palantir.foundry.templates.api.ArtifactRid> excludedInputs,
            java.util.Set<com.palantir.foundry.templates.api.ArtifactRid> excludedArtifacts) {
        // Checks every field before assigning any, collecting all null field names into one
        // exception.
        validateFields(mappedInputs, resourcePreviews, excludedInputs, excludedArtifacts);
        // The views wrap the builder's collections without copying; they do not change later
        // because the builder rejects every call after build().
        this.mappedInputs = Collections.unmodifiableMap(mappedInputs);
        this.resourcePreviews = Collections.unmodifiableSet(resourcePreviews);
        this.excludedInputs = Collections.unmodifiableSet(excludedInputs);
        this.excludedArtifacts = Collections.unmodifiableSet(excludedArtifacts);
    }

    @JsonProperty("mappedInputs")
    public java.util.Map<com.palantir.foundry.templates.api.ArtifactRid, com.palantir.ri.ResourceIdentifier>
            getMappedInputs() {
        return mappedInputs;
    }

    @JsonProperty("resourcePreviews")
    public java.util.Set<com.palantir.foundry.templates.api.ResourcePreview> getResourcePreviews() {
        return resourcePreviews;
    }

    @JsonProperty("excludedInputs")
    public java.util.Set<com.palantir.foundry.templates.api.ArtifactRid> getExcludedInputs() {
        return excludedInputs;
    }

    @JsonProperty("excludedArtifacts")
    public java.util.Set<com.palantir.foundry.templates.api.ArtifactRid> getExcludedArtifacts() {
        return excludedArtifacts;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof GetDeployableArtifactsRequest
                        && equalTo((GetDeployableArtifactsRequest) other));
    }

    private boolean equalTo(GetDeployableArtifactsRequest other) {
        // Both hashes cached and different means unequal; zero on either side means unknown, so
        // the field comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Map and Set equality ignore order, so the same entries added in a different order still
        // compare equal.
        return mappedInputs.equals(other.mappedInputs)
                && resourcePreviews.equals(other.resourcePreviews)
                && excludedInputs.equals(other.excludedInputs)
                && excludedArtifacts.equals(other.excludedArtifacts);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Expanded, hash = 923521 + 29791*mappedInputs + 961*resourcePreviews +
            // 31*excludedInputs + excludedArtifacts, wrapping on overflow; an all-empty request
            // hashes to 923521, since empty sets and maps hash to 0.
            hash = 31 * hash + mappedInputs.hashCode();
            hash = 31 * hash + resourcePreviews.hashCode();
            hash = 31 * hash + excludedInputs.hashCode();
            hash = 31 * hash + excludedArtifacts.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "GetDeployableArtifactsRequest{" + "mappedInputs: "
                + mappedInputs
                + ", "
                + "resourcePreviews: "
                + resourcePreviews
                + ", "
                + "excludedInputs: "
                + excludedInputs
                + ", "
                + "excludedArtifacts: "
                + excludedArtifacts
                + "}";
    }

    private static void validateFields(
            java.util.Map<com.palantir.foundry.templates.api.ArtifactRid, com.palantir.ri.ResourceIdentifier> mappedInputs,
            java.util.Set<com.palantir.foundry.templates.api.ResourcePreview> resourcePreviews,
            java.util.Set<com.palantir.foundry.templates.api.ArtifactRid> excludedInputs,
            java.util.Set<com.palantir.foundry.templates.api.ArtifactRid> excludedArtifacts) {
        // Null until the first missing field, so the usual case allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, mappedInputs, "mappedInputs");
        missingFields = addFieldIfMissing(missingFields, resourcePreviews, "resourcePreviews");
        missingFields = addFieldIfMissing(missingFields, excludedInputs, "excludedInputs");
        missingFields = addFieldIfMissing(missingFields, excludedArtifacts, "excludedArtifacts");
        // The builder starts each collection empty and its replacing setters reject null, so a
        // request built through it normally passes this check.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Adds fieldName when fieldValue is null, creating a list sized for the four fields on first
     * use, and returns it for the caller to reassign.
     */
    private static List<String> addFieldIfMissing(
            List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns a builder on which build() is valid at once and yields an all-empty request.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable, single-use builder; unknown JSON properties are skipped, and a JSON null for any
     * collection is ignored by Nulls.SKIP, leaving its current contents.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Insertion-ordered, so mapped inputs iterate in the order they were put.
         */
        private java.util.Map<com.palantir.foundry.templates.api.ArtifactRid, com.palantir.ri.ResourceIdentifier>
                mappedInputs = new LinkedHashMap<>();

        private java.util.Set<com.palantir.foundry.templates.api.ResourcePreview> resourcePreviews = ConjureCollections.newSet();

        private java.util.Set<com.palantir.foundry.templates.api.ArtifactRid> excludedInputs = ConjureCollections.newSet();

        private java.util.Set<com.palantir.foundry.templates.api.ArtifactRid> excludedArtifacts = ConjureCollections.newSet();

        private Builder() {}

        /** @return this builder for chaining */
        public Builder from(GetDeployableArtifactsRequest other) {
            // Each setter copies the source's collection into a new mutable one, replacing
            // anything set earlier on this builder.
            checkNotBuilt();
            mappedInputs(other.getMappedInputs());
            resourcePreviews(other.getResourcePreviews());
            excludedInputs(other.getExcludedInputs());
            excludedArtifacts(other.getExcludedArtifacts());
            return this;
        }

        /** @return this builder for chaining */
        @JsonSetter(value = "mappedInputs", nulls = Nulls.SKIP)
        public Builder mappedInputs(
                @Nonnull java.util.Map<com.palantir.foundry.templates.api.ArtifactRid, com.palantir.ri.ResourceIdentifier>
                        mappedInputs) {
            checkNotBuilt();
            // Replaces the map with a copy of the argument rather than merging; putAllMappedInputs
            // merges instead.
            this.mappedInputs =
                    new LinkedHashMap<>(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        /** @return this builder for chaining */
        public Builder putAllMappedInputs(
                @Nonnull java.util.Map<com.palantir.foundry.templates.api.ArtifactRid, com.palantir.ri.ResourceIdentifier>
                        mappedInputs) {
            checkNotBuilt();
            // Merges into the current map; an incoming entry replaces an existing one with the
            // same key.
            this.mappedInputs.putAll(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        /** @return this builder for chaining */
        public Builder mappedInputs(
                com.palantir.foundry.templates.api.ArtifactRid key,
                com.palantir.ri.ResourceIdentifier value) {
            checkNotBuilt();
            // Puts one entry, overwriting any earlier value for that key.
            this.mappedInputs.put(key, value);
            return this;
        }

        /** @return this builder for chaining */
        @JsonSetter(value = "resourcePreviews", nulls = Nulls.SKIP)
        public Builder resourcePreviews(
                @Nonnull Iterable<com.palantir.foundry.templates.api.ResourcePreview> resourcePreviews) {
            checkNotBuilt();
            // Replaces the set: setting [p1] then resourcePreviews([p2]) leaves only p2, whereas
            // addAllResourcePreviews would leave both.
            this.resourcePreviews = ConjureCollections.newSet(
                    Preconditions.checkNotNull(resourcePreviews, "resourcePreviews cannot be null"));
            return this;
        }

        /** @return this builder for chaining */
        public Builder addAllResourcePreviews(
                @Nonnull Iterable<com.palantir.foundry.templates.api.ResourcePreview> resourcePreviews) {
            checkNotBuilt();
            // Appends to the current set; elements already present are kept once.
            ConjureCollections.addAll(
                    this.resourcePreviews,
                    Preconditions.checkNotNull(resourcePreviews, "resourcePreviews cannot be null"));
            return this;
        }

        /** @return this builder for chaining */
        public Builder resourcePreviews(
                com.palantir.foundry.templates.api.ResourcePreview resourcePreviews) {
            checkNotBuilt();
            // Adds a single preview to the existing set.
            this.resourcePreviews.add(resourcePreviews);
            return this;
        }

        /** @return this builder for chaining */
        @JsonSetter(value = "excludedInputs", nulls = Nulls.SKIP)
        public Builder excludedInputs(
                @Nonnull Iterable<com.palantir.foundry.templates.api.ArtifactRid> excludedInputs) {
            checkNotBuilt();
            // Replaces the excluded-input set with a new set built from the iterable.
            this.excludedInputs = ConjureCollections.newSet(
                    Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        /** @return this builder for chaining */
        public Builder addAllExcludedInputs(
                @Nonnull Iterable<com.palantir.foundry.templates.api.ArtifactRid> excludedInputs) {
            checkNotBuilt();
            // Appends to the excluded inputs already set.
            ConjureCollections.addAll(
                    this.excludedInputs,
                    Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        /** @return this builder for chaining */
        public Builder excludedInputs(
                com.palantir.foundry.templates.api.ArtifactRid excludedInputs) {
            checkNotBuilt();
            this.excludedInputs.add(excludedInputs);
            return this;
        }

        /** @return this builder for chaining */
        @JsonSetter(value = "excludedArtifacts", nulls = Nulls.SKIP)
        public Builder excludedArtifacts(
                @Nonnull Iterable<com.palantir.foundry.templates.api.ArtifactRid> excludedArtifacts) {
            checkNotBuilt();
            // Replaces the excluded-artifact set; the add methods below append instead.
            this.excludedArtifacts = ConjureCollections.newSet(
                    Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        /** @return this builder for chaining */
        public Builder addAllExcludedArtifacts(
                @Nonnull Iterable<com.palantir.foundry.templates.api.ArtifactRid> excludedArtifacts) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.excludedArtifacts,
                    Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        /** @return this builder for chaining */
        public Builder excludedArtifacts(
                com.palantir.foundry.templates.api.ArtifactRid excludedArtifacts) {
            checkNotBuilt();
            // Adds one excluded artifact, keeping those already present.
            this.excludedArtifacts.add(excludedArtifacts);
            return this;
        }

        @CheckReturnValue
        public GetDeployableArtifactsRequest build() {
            checkNotBuilt();
            // Marked built before construction, so a build that fails validation still spends this
            // builder.
            this._buildInvoked = true;
            // Hands over the builder's own collections, which the constructor wraps rather than
            // copies.
            return new GetDeployableArtifactsRequest(
                    mappedInputs, resourcePreviews, excludedInputs, excludedArtifacts);
        }

        private void checkNotBuilt() {
            // Guards every mutator and build(), making the builder single-use.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Package-private and false until build() runs.
         */
        boolean _buildInvoked;
    }
}
