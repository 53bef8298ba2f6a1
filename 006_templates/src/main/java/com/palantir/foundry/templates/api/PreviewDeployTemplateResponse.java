/*
 * Immutable value holding four sets for a template-deploy preview: required input dependencies,
 * resource previews, and two sets of excluded artifact RIDs. Instances come only from the nested
 * Builder, either through builder() or through Jackson, which the JsonDeserialize annotation sends
 * to the Builder and its build(). The builder accumulates the sets, build() hands them to the
 * private constructor, which rejects nulls and wraps each set read-only, and from then on the
 * builder refuses further calls. Equality compares all four sets, and the hash code is computed
 * once and cached for both hashing and a quick inequality check.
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
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The logsafe Unsafe marker tags this type's data as not for logging; toString carries it too
 * because it prints every set.
 */
@Unsafe
@JsonDeserialize(builder = PreviewDeployTemplateResponse.Builder.class)
public final class PreviewDeployTemplateResponse {
    /**
     * These hold read-only views over the builder's own sets; every mutating builder method checks
     * that build() has not run, so nothing changes these sets through the builder once the object
     * exists.
     */
    private final Set<InputDependency> requiredInputs;

    private final Set<ResourcePreview> resourcePreviews;

    private final Set<ArtifactRid> excludedInputs;

    private final Set<ArtifactRid> excludedArtifacts;

    /**
     * Cached hash, where 0 means not yet computed; contents whose real hash is 0 are simply
     * recomputed on each call with the same answer. It is not volatile, so a race can only make
     * two threads compute and store the same value.
     */
    private int memoizedHashCode;

    private PreviewDeployTemplateResponse(
            Set<InputDependency> requiredInputs,
            Set<ResourcePreview> resourcePreviews,
            Set<ArtifactRid> excludedInputs,
            Set<ArtifactRid> excludedArtifacts) {
        // Validation runs before wrapping because Collections.unmodifiableSet would fail on a null
        // set with a bare NullPointerException, whereas validateFields reports every null field by
        // name in one exception.
        validateFields(requiredInputs, resourcePreviews, excludedInputs, excludedArtifacts);
        this.requiredInputs = Collections.unmodifiableSet(requiredInputs);
        this.resourcePreviews = Collections.unmodifiableSet(resourcePreviews);
        this.excludedInputs = Collections.unmodifiableSet(excludedInputs);
        this.excludedArtifacts = Collections.unmodifiableSet(excludedArtifacts);
    }

    @JsonProperty("requiredInputs")
    public Set<InputDependency> getRequiredInputs() {
        return requiredInputs;
    }

    @JsonProperty("resourcePreviews")
    public Set<ResourcePreview> getResourcePreviews() {
        return resourcePreviews;
    }

    @JsonProperty("excludedInputs")
    public Set<ArtifactRid> getExcludedInputs() {
        return excludedInputs;
    }

    @JsonProperty("excludedArtifacts")
    public Set<ArtifactRid> getExcludedArtifacts() {
        return excludedArtifacts;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Identity is checked first; instanceof is false for null, so equals(null) returns false
        // without reaching equalTo.
        return this == other
                || (other instanceof PreviewDeployTemplateResponse
                        && equalTo((PreviewDeployTemplateResponse) other));
    }

    private boolean equalTo(PreviewDeployTemplateResponse other) {
        // If both sides already cached a nonzero hash and the hashes differ, the objects cannot be
        // equal, so the four set comparisons are skipped; when either hash is still 0 nothing is
        // inferred.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Set equality ignores element order, so two responses built from the same elements added
        // in different orders are equal.
        return requiredInputs.equals(other.requiredInputs)
                && resourcePreviews.equals(other.resourcePreviews)
                && excludedInputs.equals(other.excludedInputs)
                && excludedArtifacts.equals(other.excludedArtifacts);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Worked example: with all four sets empty each set hashes to 0, so hash goes 1, then
            // 31, 961, 29791 and finally 923521, which is cached.
            int hash = 1;
            hash = 31 * hash + requiredInputs.hashCode();
            hash = 31 * hash + resourcePreviews.hashCode();
            hash = 31 * hash + excludedInputs.hashCode();
            hash = 31 * hash + excludedArtifacts.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every element of every set through its own toString; the Unsafe annotation marks
        // this output for logsafe.
        return "PreviewDeployTemplateResponse{" + "requiredInputs: " + requiredInputs + ", resourcePreviews: "
                + resourcePreviews + ", excludedInputs: " + excludedInputs + ", excludedArtifacts: "
                + excludedArtifacts + "}";
    }

    private static void validateFields(
            Set<InputDependency> requiredInputs,
            Set<ResourcePreview> resourcePreviews,
            Set<ArtifactRid> excludedInputs,
            Set<ArtifactRid> excludedArtifacts) {
        // The list stays null until a missing field is found, so the usual case allocates nothing.
        // For example, null requiredInputs and excludedArtifacts give [requiredInputs,
        // excludedArtifacts] and one exception naming both.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, requiredInputs, "requiredInputs");
        missingFields = addFieldIfMissing(missingFields, resourcePreviews, "resourcePreviews");
        missingFields = addFieldIfMissing(missingFields, excludedInputs, "excludedInputs");
        missingFields = addFieldIfMissing(missingFields, excludedArtifacts, "excludedArtifacts");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 4 equals the number of fields checked, so the list never has to grow.
                missingFields = new ArrayList<>(4);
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
        /**
         * Each collection starts empty, so a property absent from the JSON, or one never set,
         * leaves an empty set rather than null.
         */
        private Set<InputDependency> requiredInputs = ConjureCollections.newSet();

        private Set<ResourcePreview> resourcePreviews = ConjureCollections.newSet();

        private Set<ArtifactRid> excludedInputs = ConjureCollections.newSet();

        private Set<ArtifactRid> excludedArtifacts = ConjureCollections.newSet();

        /**
         * Set by build(). Once it is true, checkNotBuilt makes every setter, from() and a second
         * build() throw, so one Builder yields at most one instance.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Each call replaces the builder's current set with the other instance's contents, so
         * anything added earlier is discarded rather than merged.
         */
        public Builder from(PreviewDeployTemplateResponse other) {
            checkNotBuilt();
            requiredInputs(other.getRequiredInputs());
            resourcePreviews(other.getResourcePreviews());
            excludedInputs(other.getExcludedInputs());
            excludedArtifacts(other.getExcludedArtifacts());
            return this;
        }

        /**
         * Jackson calls this for the JSON property. Nulls.SKIP turns an explicit JSON null into no
         * call, which keeps the existing set, while a null passed from Java fails the checkNotNull
         * below.
         */
        @JsonSetter(
                value = "requiredInputs",
                nulls = Nulls.SKIP)
        public Builder requiredInputs(@Nonnull Iterable<InputDependency> requiredInputs) {
            checkNotBuilt();
            // Replaces rather than appends, so earlier additions are dropped; addAllRequiredInputs
            // is the merging variant.
            this.requiredInputs = ConjureCollections.newSet(
                    Preconditions.checkNotNull(requiredInputs, "requiredInputs cannot be null"));
            return this;
        }

        public Builder addAllRequiredInputs(@Nonnull Iterable<InputDependency> requiredInputs) {
            checkNotBuilt();
            // Merges into the existing set; by the Set contract an element equal to one already
            // present adds no second entry.
            ConjureCollections.addAll(
                    this.requiredInputs, Preconditions.checkNotNull(requiredInputs, "requiredInputs cannot be null"));
            return this;
        }

        /**
         * Single-element overload, chosen by parameter type over the Iterable setter; it adds
         * rather than replaces, and a duplicate leaves the set unchanged.
         */
        public Builder requiredInputs(InputDependency requiredInputs) {
            checkNotBuilt();
            this.requiredInputs.add(requiredInputs);
            return this;
        }

        @JsonSetter(
                value = "resourcePreviews",
                nulls = Nulls.SKIP)
        public Builder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews) {
            checkNotBuilt();
            this.resourcePreviews = ConjureCollections.newSet(
                    Preconditions.checkNotNull(resourcePreviews, "resourcePreviews cannot be null"));
            return this;
        }

        public Builder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.resourcePreviews,
                    Preconditions.checkNotNull(resourcePreviews, "resourcePreviews cannot be null"));
            return this;
        }

        public Builder resourcePreviews(ResourcePreview resourcePreviews) {
            checkNotBuilt();
            this.resourcePreviews.add(resourcePreviews);
            return this;
        }

        /**
         * Same trio as for requiredInputs: this setter replaces, addAllExcludedInputs merges and
         * the single-RID overload adds one.
         */
        @JsonSetter(
                value = "excludedInputs",
                nulls = Nulls.SKIP)
        public Builder excludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs) {
            checkNotBuilt();
            this.excludedInputs = ConjureCollections.newSet(
                    Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        public Builder addAllExcludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.excludedInputs, Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        public Builder excludedInputs(ArtifactRid excludedInputs) {
            checkNotBuilt();
            this.excludedInputs.add(excludedInputs);
            return this;
        }

        @JsonSetter(
                value = "excludedArtifacts",
                nulls = Nulls.SKIP)
        public Builder excludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts) {
            checkNotBuilt();
            this.excludedArtifacts = ConjureCollections.newSet(
                    Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        public Builder addAllExcludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.excludedArtifacts,
                    Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        public Builder excludedArtifacts(ArtifactRid excludedArtifacts) {
            checkNotBuilt();
            this.excludedArtifacts.add(excludedArtifacts);
            return this;
        }

        @CheckReturnValue
        public PreviewDeployTemplateResponse build() {
            // The state check runs before the flag is set, so a second build() throws instead of
            // returning another instance over the same sets.
            checkNotBuilt();
            _buildInvoked = true;
            return new PreviewDeployTemplateResponse(
                    requiredInputs, resourcePreviews, excludedInputs, excludedArtifacts);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
