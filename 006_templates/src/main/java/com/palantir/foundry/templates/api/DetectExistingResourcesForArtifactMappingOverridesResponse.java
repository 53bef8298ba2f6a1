/*
 * Defines an immutable response that maps artifact ids to detected overrides and lists two sets of
 * artifact ids: those that need a manual override and those for which nothing was detected. A
 * single public builder fills all three collections, each starting empty, and build() hands them
 * to a private constructor. The constructor rejects nulls and exposes unmodifiable views. Jackson
 * deserializes through the builder, and the hash code is cached after first use, with equality
 * using the cache to reject unequal pairs early.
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
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings({"AnnotationModifier", "CheckReturnValue", "Generated"})
@Unsafe
@JsonDeserialize(builder = DetectExistingResourcesForArtifactMappingOverridesResponse.Builder.class)
public final class DetectExistingResourcesForArtifactMappingOverridesResponse {
    // Unmodifiable view of the builder's LinkedHashMap, so iteration follows the order in which
    // entries were first put.
    private final Map<ArtifactRid, ArtifactMappingOverride> detectedOverrides;

    private final Set<ArtifactRid> artifactsRequiringManualOverride;

    private final Set<ArtifactRid> artifactsForWhichNoResourceWasDetected;

    // Validation runs before assignment, so no instance ever holds a null collection. The
    // collections are wrapped, not copied; the builder's build flag blocks further changes to them
    // through the builder.
    private DetectExistingResourcesForArtifactMappingOverridesResponse(Map<ArtifactRid, ArtifactMappingOverride> detectedOverrides, Set<ArtifactRid> artifactsRequiringManualOverride, Set<ArtifactRid> artifactsForWhichNoResourceWasDetected) {
        validateFields(detectedOverrides, artifactsRequiringManualOverride, artifactsForWhichNoResourceWasDetected);
        this.detectedOverrides = Collections.unmodifiableMap(detectedOverrides);
        this.artifactsRequiringManualOverride = Collections.unmodifiableSet(artifactsRequiringManualOverride);
        this.artifactsForWhichNoResourceWasDetected = Collections.unmodifiableSet(artifactsForWhichNoResourceWasDetected);
    }

    @JsonProperty("detectedOverrides")
    public Map<ArtifactRid, ArtifactMappingOverride> getDetectedOverrides() {
        return this.detectedOverrides;
    }

    @JsonProperty("artifactsRequiringManualOverride")
    public Set<ArtifactRid> getArtifactsRequiringManualOverride() {
        return this.artifactsRequiringManualOverride;
    }

    @JsonProperty("artifactsForWhichNoResourceWasDetected")
    public Set<ArtifactRid> getArtifactsForWhichNoResourceWasDetected() {
        return this.artifactsForWhichNoResourceWasDetected;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DetectExistingResourcesForArtifactMappingOverridesResponse
                && equalTo((DetectExistingResourcesForArtifactMappingOverridesResponse) other));
    }

    private boolean equalTo(DetectExistingResourcesForArtifactMappingOverridesResponse other) {
        // Cached hashes can prove inequality only when both are non-zero; otherwise all three
        // collections are compared.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0) {
            if (this.memoizedHashCode != other.memoizedHashCode) {
                return false;
            }
        }
        return detectedOverrides.equals(other.detectedOverrides)
                && artifactsRequiringManualOverride.equals(other.artifactsRequiringManualOverride)
                && artifactsForWhichNoResourceWasDetected.equals(other.artifactsForWhichNoResourceWasDetected);
    }

    // A value of 0 means not yet computed; a response whose real hash is 0 is recomputed on each
    // call.
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Field hashes are folded in declaration order with int overflow wrapping; for
            // example, 4, 0 and 7 give 31+4=35, then 35*31+0=1085, then 1085*31+7=33642.
            int hash = 1;
            hash = 31 * hash + detectedOverrides.hashCode();
            hash = 31 * hash + artifactsRequiringManualOverride.hashCode();
            hash = 31 * hash + artifactsForWhichNoResourceWasDetected.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DetectExistingResourcesForArtifactMappingOverridesResponse{"
                + "detectedOverrides: " + detectedOverrides
                + ", artifactsRequiringManualOverride: " + artifactsRequiringManualOverride
                + ", artifactsForWhichNoResourceWasDetected: " + artifactsForWhichNoResourceWasDetected + "}";
    }

    // Each argument replaces the builder's empty default, so a null argument fails in that
    // setter's null check.
    public static DetectExistingResourcesForArtifactMappingOverridesResponse of(
            Map<ArtifactRid, ArtifactMappingOverride> detectedOverrides, Set<ArtifactRid> artifactsRequiringManualOverride, Set<ArtifactRid> artifactsForWhichNoResourceWasDetected) {
        return builder().detectedOverrides(detectedOverrides).artifactsRequiringManualOverride(artifactsRequiringManualOverride).artifactsForWhichNoResourceWasDetected(artifactsForWhichNoResourceWasDetected).build();
    }

    // The builder's fields start non-null, and every setter that replaces a whole collection
    // rejects null, so this check mainly guards the constructor contract. When it fails, it names
    // every null argument in one exception.
    private static void validateFields(Map<ArtifactRid, ArtifactMappingOverride> detectedOverrides, Set<ArtifactRid> artifactsRequiringManualOverride, Set<ArtifactRid> artifactsForWhichNoResourceWasDetected) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, detectedOverrides, "detectedOverrides");
        missingFields = addFieldIfMissing(missingFields, artifactsRequiringManualOverride, "artifactsRequiringManualOverride");
        missingFields = addFieldIfMissing(missingFields, artifactsForWhichNoResourceWasDetected, "artifactsForWhichNoResourceWasDetected");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    // Allocates the list only on the first null, and returns the previous list (possibly null)
    // unchanged otherwise.
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    // Unlike the request, this builder has no stages, because every field has an empty default;
    // build() right away gives a response with three empty collections.
    public static Builder builder() {
        return new Builder();
    }

    // Jackson builds responses through this class, ignoring unknown JSON properties; absent
    // properties leave the empty defaults in place.
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * A LinkedHashMap is used so that entry order follows insertion, both here and in the
         * built response.
         */
        private Map<ArtifactRid, ArtifactMappingOverride> detectedOverrides = new LinkedHashMap<>();

        private Set<ArtifactRid> artifactsRequiringManualOverride = ConjureCollections.newSet();

        private Set<ArtifactRid> artifactsForWhichNoResourceWasDetected = ConjureCollections.newSet();

        /**
         * Set by build() and checked by every mutator, so the collections handed to the built
         * response cannot be changed afterwards through this builder.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Replaces all three collections with the other response's contents through the normal
         * setters; the other response's collections are non-null, so the null checks pass.
         */
        public Builder from(DetectExistingResourcesForArtifactMappingOverridesResponse other) {
            checkNotBuilt();
            detectedOverrides(other.getDetectedOverrides());
            artifactsRequiringManualOverride(other.getArtifactsRequiringManualOverride());
            artifactsForWhichNoResourceWasDetected(other.getArtifactsForWhichNoResourceWasDetected());
            return this;
        }

        @JsonSetter(
                value = "detectedOverrides",
                nulls = Nulls.SKIP
        )
        public Builder detectedOverrides(@Nonnull Map<ArtifactRid, ArtifactMappingOverride> detectedOverrides) {
            checkNotBuilt();
            // The LinkedHashMap copy constructor copies the entries, so later changes to the
            // caller's map do not reach the builder; earlier entries in the builder are discarded.
            this.detectedOverrides = new LinkedHashMap<>(Preconditions.checkNotNull(detectedOverrides, "detectedOverrides cannot be null"));
            return this;
        }

        public Builder putAllDetectedOverrides(@Nonnull Map<ArtifactRid, ArtifactMappingOverride> detectedOverrides) {
            checkNotBuilt();
            // Merges into the current map; for a key already present, the incoming value replaces
            // the old one, but the key keeps its original position.
            this.detectedOverrides.putAll(Preconditions.checkNotNull(detectedOverrides, "detectedOverrides cannot be null"));
            return this;
        }

        public Builder detectedOverrides(ArtifactRid key, ArtifactMappingOverride value) {
            checkNotBuilt();
            // Adds or replaces a single entry; putting the same artifact id twice keeps only the
            // second override.
            this.detectedOverrides.put(key, value);
            return this;
        }

        @JsonSetter(
                value = "artifactsRequiringManualOverride",
                nulls = Nulls.SKIP
        )
        public Builder artifactsRequiringManualOverride(@Nonnull Iterable<ArtifactRid> artifactsRequiringManualOverride) {
            checkNotBuilt();
            // Replaces the current set; the JSON setter uses Nulls.SKIP, so a JSON null leaves the
            // empty default.
            this.artifactsRequiringManualOverride = ConjureCollections.newSet(Preconditions.checkNotNull(artifactsRequiringManualOverride, "artifactsRequiringManualOverride cannot be null"));
            return this;
        }

        public Builder addAllArtifactsRequiringManualOverride(@Nonnull Iterable<ArtifactRid> artifactsRequiringManualOverride) {
            checkNotBuilt();
            // Appends to the existing set; ids already present are kept once by the Set contract.
            ConjureCollections.addAll(this.artifactsRequiringManualOverride, Preconditions.checkNotNull(artifactsRequiringManualOverride, "artifactsRequiringManualOverride cannot be null"));
            return this;
        }

        public Builder artifactsRequiringManualOverride(ArtifactRid artifactsRequiringManualOverride) {
            checkNotBuilt();
            this.artifactsRequiringManualOverride.add(artifactsRequiringManualOverride);
            return this;
        }

        @JsonSetter(
                value = "artifactsForWhichNoResourceWasDetected",
                nulls = Nulls.SKIP
        )
        public Builder artifactsForWhichNoResourceWasDetected(@Nonnull Iterable<ArtifactRid> artifactsForWhichNoResourceWasDetected) {
            checkNotBuilt();
            // Replaces the current set rather than merging; with Nulls.SKIP, a JSON null keeps the
            // empty default.
            this.artifactsForWhichNoResourceWasDetected = ConjureCollections.newSet(Preconditions.checkNotNull(artifactsForWhichNoResourceWasDetected, "artifactsForWhichNoResourceWasDetected cannot be null"));
            return this;
        }

        public Builder addAllArtifactsForWhichNoResourceWasDetected(@Nonnull Iterable<ArtifactRid> artifactsForWhichNoResourceWasDetected) {
            checkNotBuilt();
            // Merges into the current set instead of replacing it.
            ConjureCollections.addAll(this.artifactsForWhichNoResourceWasDetected, Preconditions.checkNotNull(artifactsForWhichNoResourceWasDetected, "artifactsForWhichNoResourceWasDetected cannot be null"));
            return this;
        }

        public Builder artifactsForWhichNoResourceWasDetected(ArtifactRid artifactsForWhichNoResourceWasDetected) {
            checkNotBuilt();
            this.artifactsForWhichNoResourceWasDetected.add(artifactsForWhichNoResourceWasDetected);
            return this;
        }

        /**
         * Returns an immutable instance of DetectExistingResourcesForArtifactMappingOverridesResponse initialized from
         * the builder's values.
         */
        @CheckReturnValue
        public DetectExistingResourcesForArtifactMappingOverridesResponse build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so a failed build also leaves the
            // builder unusable.
            _buildInvoked = true;
            return new DetectExistingResourcesForArtifactMappingOverridesResponse(detectedOverrides, artifactsRequiringManualOverride, artifactsForWhichNoResourceWasDetected);
        }

        /**
         * Fails with an illegal-state error when any mutator or build() is called after a build.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
