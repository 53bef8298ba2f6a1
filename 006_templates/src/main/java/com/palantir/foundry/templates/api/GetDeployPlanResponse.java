/*
 * Holds an immutable response made of a deploy plan, a set of artifact RIDs and a map from
 * artifact RID to mapping override, and creates it through a staged builder. Callers start from
 * builder() or of() and must supply the deploy plan before build() becomes reachable; after that
 * they may set, append or merge the two collections. Jackson instead fills DefaultBuilder directly
 * from JSON. build() hands the builder's own collections to the private constructor, which checks
 * that nothing is null and wraps them in unmodifiable views, and equality compares all three
 * fields using a lazily cached hash code as a fast negative check.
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = GetDeployPlanResponse.DefaultBuilder.class)
public final class GetDeployPlanResponse {
    /**
     * Never null once constructed, because validateFields rejects a null deploy plan before any
     * assignment.
     */
    private final com.palantir.foundry.templates.api.TemplateDeployPlan deployPlan;

    private final java.util.Set<com.palantir.foundry.templates.api.ArtifactRid>
            suggestedOverridableArtifacts;

    private final java.util.Map<
                    com.palantir.foundry.templates.api.ArtifactRid,
                    com.palantir.foundry.templates.api.ArtifactMappingOverride>
            artifactMappingOverrides;

    /**
     * Zero means the hash has not been computed yet, and hashCode fills it in on first call; if
     * the real hash is zero it is recomputed each time and equalTo treats it as unknown.
     */
    private int memoizedHashCode;

    private GetDeployPlanResponse(
            com.palantir.foundry.templates.api.TemplateDeployPlan deployPlan,
            java.util.Set<com.palantir.foundry.templates.api.ArtifactRid>
                    suggestedOverridableArtifacts,
            java.util.Map<
                            com.palantir.foundry.templates.api.ArtifactRid,
                            com.palantir.foundry.templates.api.ArtifactMappingOverride>
                    artifactMappingOverrides) {
        // Validation runs before any field is assigned, so a bad call fails with one exception
        // naming every null field at once.
        validateFields(deployPlan, suggestedOverridableArtifacts, artifactMappingOverrides);
        this.deployPlan = deployPlan;
        // These are views over the builder's collections, not copies; they stay fixed because the
        // builder refuses every further call once build() has run.
        this.suggestedOverridableArtifacts = Collections.unmodifiableSet(suggestedOverridableArtifacts);
        this.artifactMappingOverrides = Collections.unmodifiableMap(artifactMappingOverrides);
    }

    @JsonProperty("deployPlan")
    public com.palantir.foundry.templates.api.TemplateDeployPlan getDeployPlan() {
        return deployPlan;
    }

    @JsonProperty("suggestedOverridableArtifacts")
    public java.util.Set<com.palantir.foundry.templates.api.ArtifactRid>
            getSuggestedOverridableArtifacts() {
        return suggestedOverridableArtifacts;
    }

    @JsonProperty("artifactMappingOverrides")
    public java.util.Map<
                    com.palantir.foundry.templates.api.ArtifactRid,
                    com.palantir.foundry.templates.api.ArtifactMappingOverride>
            getArtifactMappingOverrides() {
        return artifactMappingOverrides;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof GetDeployPlanResponse && equalTo((GetDeployPlanResponse) other));
    }

    private boolean equalTo(GetDeployPlanResponse other) {
        // Fast negative path: when both hashes are cached and differ, the objects cannot be equal;
        // a cached zero counts as not yet computed, so the full field comparison still runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Set and Map equality ignore iteration order, so two responses built from the same
        // entries added in a different order compare equal.
        return deployPlan.equals(other.deployPlan)
                && suggestedOverridableArtifacts.equals(other.suggestedOverridableArtifacts)
                && artifactMappingOverrides.equals(other.artifactMappingOverrides);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // The 31-multiplier fold expands to 29791 + 961*deployPlan + 31*set + map, wrapping on
            // int overflow; with an empty set and map (both hash to 0) the result is 29791 + 961 *
            // deployPlan.hashCode().
            hash = 31 * hash + deployPlan.hashCode();
            hash = 31 * hash + suggestedOverridableArtifacts.hashCode();
            hash = 31 * hash + artifactMappingOverrides.hashCode();
            result = hash;
            // Later calls return this cached value without touching the fields again.
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "GetDeployPlanResponse{" + "deployPlan: "
                + deployPlan
                + ", "
                + "suggestedOverridableArtifacts: "
                + suggestedOverridableArtifacts
                + ", "
                + "artifactMappingOverrides: "
                + artifactMappingOverrides
                + "}";
    }

    public static GetDeployPlanResponse of(
            com.palantir.foundry.templates.api.TemplateDeployPlan deployPlan,
            java.util.Set<com.palantir.foundry.templates.api.ArtifactRid>
                    suggestedOverridableArtifacts,
            java.util.Map<
                            com.palantir.foundry.templates.api.ArtifactRid,
                            com.palantir.foundry.templates.api.ArtifactMappingOverride>
                    artifactMappingOverrides) {
        // Goes through the builder, so null arguments are rejected by the setters' null checks and
        // both collections are copied into builder-owned ones before validation.
        return builder()
                .deployPlan(deployPlan)
                .suggestedOverridableArtifacts(suggestedOverridableArtifacts)
                .artifactMappingOverrides(artifactMappingOverrides)
                .build();
    }

    private static void validateFields(
            com.palantir.foundry.templates.api.TemplateDeployPlan deployPlan,
            java.util.Set<com.palantir.foundry.templates.api.ArtifactRid>
                    suggestedOverridableArtifacts,
            java.util.Map<
                            com.palantir.foundry.templates.api.ArtifactRid,
                            com.palantir.foundry.templates.api.ArtifactMappingOverride>
                    artifactMappingOverrides) {
        // The list stays null unless some field is missing, so the normal path allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, deployPlan, "deployPlan");
        missingFields =
                addFieldIfMissing(
                        missingFields, suggestedOverridableArtifacts, "suggestedOverridableArtifacts");
        missingFields =
                addFieldIfMissing(
                        missingFields, artifactMappingOverrides, "artifactMappingOverrides");
        // DefaultBuilder starts both collections empty and its replacing setters reject null, so
        // in practice a missing deployPlan, for example JSON without that key, is what reaches
        // this throw.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName when fieldValue is null, creating the list on first need with room for the
     * three fields, and returns the possibly new list for the caller to reassign.
     */
    private static List<String> addFieldIfMissing(
            List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns the first stage, which exposes only deployPlan and from, so callers of this method
     * must supply a deploy plan before build() is available.
     */
    public static DeployPlanStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage: either set the deploy plan or copy every field from an existing response, which
     * jumps straight to the full Builder.
     */
    public interface DeployPlanStageBuilder {
        /** @return this builder for chaining */
        Completed_StageBuilder deployPlan(@Nonnull com.palantir.foundry.templates.api.TemplateDeployPlan deployPlan);

        Builder from(GetDeployPlanResponse other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        GetDeployPlanResponse build();

        /** @return this builder for chaining */
        Completed_StageBuilder suggestedOverridableArtifacts(
                @Nonnull Iterable<com.palantir.foundry.templates.api.ArtifactRid>
                        suggestedOverridableArtifacts);

        /** @return this builder for chaining */
        Completed_StageBuilder addAllSuggestedOverridableArtifacts(
                @Nonnull Iterable<com.palantir.foundry.templates.api.ArtifactRid>
                        suggestedOverridableArtifacts);

        /** @return this builder for chaining */
        Completed_StageBuilder suggestedOverridableArtifacts(
                com.palantir.foundry.templates.api.ArtifactRid suggestedOverridableArtifacts);

        /** @return this builder for chaining */
        Completed_StageBuilder artifactMappingOverrides(
                @Nonnull Map<
                                com.palantir.foundry.templates.api.ArtifactRid,
                                com.palantir.foundry.templates.api.ArtifactMappingOverride>
                        artifactMappingOverrides);

        /** @return this builder for chaining */
        Completed_StageBuilder putAllArtifactMappingOverrides(
                @Nonnull Map<
                                com.palantir.foundry.templates.api.ArtifactRid,
                                com.palantir.foundry.templates.api.ArtifactMappingOverride>
                        artifactMappingOverrides);

        /** @return this builder for chaining */
        Completed_StageBuilder artifactMappingOverrides(
                com.palantir.foundry.templates.api.ArtifactRid key,
                com.palantir.foundry.templates.api.ArtifactMappingOverride value);
    }

    /**
     * Combines both stages and narrows every return type to Builder, so a chain keeps access to
     * all methods; from() returns this view, letting a copied builder call build() at once.
     */
    public interface Builder extends DeployPlanStageBuilder, Completed_StageBuilder {
        /** @return this builder for chaining */
        @java.lang.Override
        Builder deployPlan(@Nonnull com.palantir.foundry.templates.api.TemplateDeployPlan deployPlan);

        @java.lang.Override
        Builder from(GetDeployPlanResponse other);

        @java.lang.Override
        @CheckReturnValue
        GetDeployPlanResponse build();

        /** @return this builder for chaining */
        @java.lang.Override
        Builder suggestedOverridableArtifacts(
                @Nonnull Iterable<com.palantir.foundry.templates.api.ArtifactRid>
                        suggestedOverridableArtifacts);

        /** @return this builder for chaining */
        @java.lang.Override
        Builder addAllSuggestedOverridableArtifacts(
                @Nonnull Iterable<com.palantir.foundry.templates.api.ArtifactRid>
                        suggestedOverridableArtifacts);

        /** @return this builder for chaining */
        @java.lang.Override
        Builder suggestedOverridableArtifacts(
                com.palantir.foundry.templates.api.ArtifactRid suggestedOverridableArtifacts);

        /** @return this builder for chaining */
        @java.lang.Override
        Builder artifactMappingOverrides(
                @Nonnull Map<
                                com.palantir.foundry.templates.api.ArtifactRid,
                                com.palantir.foundry.templates.api.ArtifactMappingOverride>
                        artifactMappingOverrides);

        /** @return this builder for chaining */
        @java.lang.Override
        Builder putAllArtifactMappingOverrides(
                @Nonnull Map<
                                com.palantir.foundry.templates.api.ArtifactRid,
                                com.palantir.foundry.templates.api.ArtifactMappingOverride>
                        artifactMappingOverrides);

        /** @return this builder for chaining */
        @java.lang.Override
        Builder artifactMappingOverrides(
                com.palantir.foundry.templates.api.ArtifactRid key,
                com.palantir.foundry.templates.api.ArtifactMappingOverride value);
    }

    /**
     * The single mutable implementation behind all three builder interfaces; unknown JSON
     * properties are ignored when Jackson deserializes through it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements DeployPlanStageBuilder, Completed_StageBuilder, Builder {
        /**
         * Stays null until deployPlan or from is called; Jackson input lacking this key therefore
         * fails in validateFields when build() runs.
         */
        private com.palantir.foundry.templates.api.TemplateDeployPlan deployPlan;

        /**
         * Both collections start empty, so omitting them, or sending JSON null, which Nulls.SKIP
         * ignores, gives empty collections rather than a missing-field error.
         */
        private java.util.Set<com.palantir.foundry.templates.api.ArtifactRid>
                suggestedOverridableArtifacts = ConjureCollections.newSet();

        /**
         * LinkedHashMap keeps the overrides in insertion order, which shows in iteration and in
         * toString.
         */
        private java.util.Map<
                        com.palantir.foundry.templates.api.ArtifactRid,
                        com.palantir.foundry.templates.api.ArtifactMappingOverride>
                artifactMappingOverrides = new LinkedHashMap<>();

        /**
         * Private, so instances come only from builder() or from Jackson.
         */
        private DefaultBuilder() {}

        /** @return this builder for chaining */
        @java.lang.Override
        public Builder from(GetDeployPlanResponse other) {
            // Copies through the public setters, so each collection is re-copied into a fresh
            // mutable one and later additions never touch other's unmodifiable views; values set
            // earlier on this builder are replaced.
            checkNotBuilt();
            deployPlan(other.getDeployPlan());
            suggestedOverridableArtifacts(other.getSuggestedOverridableArtifacts());
            artifactMappingOverrides(other.getArtifactMappingOverrides());
            return this;
        }

        /** @return this builder for chaining */
        @java.lang.Override
        @JsonSetter("deployPlan")
        public Builder deployPlan(@Nonnull com.palantir.foundry.templates.api.TemplateDeployPlan deployPlan) {
            checkNotBuilt();
            // Rejects null, including a JSON null for deployPlan, since this setter has no
            // Nulls.SKIP.
            this.deployPlan = Preconditions.checkNotNull(deployPlan, "deployPlan cannot be null");
            return this;
        }

        /** @return this builder for chaining */
        @java.lang.Override
        @JsonSetter(value = "suggestedOverridableArtifacts", nulls = Nulls.SKIP)
        public Builder suggestedOverridableArtifacts(
                @Nonnull Iterable<com.palantir.foundry.templates.api.ArtifactRid>
                        suggestedOverridableArtifacts) {
            checkNotBuilt();
            // Replaces rather than appends: setting [a], then addAll([b]), then setting [c] leaves
            // just [c].
            this.suggestedOverridableArtifacts = ConjureCollections.newSet(Preconditions.checkNotNull(
                    suggestedOverridableArtifacts, "suggestedOverridableArtifacts cannot be null"));
            return this;
        }

        /** @return this builder for chaining */
        @java.lang.Override
        public Builder addAllSuggestedOverridableArtifacts(
                @Nonnull Iterable<com.palantir.foundry.templates.api.ArtifactRid>
                        suggestedOverridableArtifacts) {
            checkNotBuilt();
            // Appends to the current set; elements already present collapse because it is a set.
            ConjureCollections.addAll(
                    this.suggestedOverridableArtifacts,
                    Preconditions.checkNotNull(
                            suggestedOverridableArtifacts, "suggestedOverridableArtifacts cannot be null"));
            return this;
        }

        /** @return this builder for chaining */
        @java.lang.Override
        public Builder suggestedOverridableArtifacts(
                com.palantir.foundry.templates.api.ArtifactRid suggestedOverridableArtifacts) {
            checkNotBuilt();
            // Adds one element to the existing set and keeps what is already there.
            this.suggestedOverridableArtifacts.add(suggestedOverridableArtifacts);
            return this;
        }

        /** @return this builder for chaining */
        @java.lang.Override
        @JsonSetter(value = "artifactMappingOverrides", nulls = Nulls.SKIP)
        public Builder artifactMappingOverrides(
                @Nonnull Map<
                                com.palantir.foundry.templates.api.ArtifactRid,
                                com.palantir.foundry.templates.api.ArtifactMappingOverride>
                        artifactMappingOverrides) {
            checkNotBuilt();
            // Replaces the whole map with a copy of the argument, so later changes to the caller's
            // map do not reach the builder.
            this.artifactMappingOverrides = new LinkedHashMap<>(
                    Preconditions.checkNotNull(artifactMappingOverrides, "artifactMappingOverrides cannot be null"));
            return this;
        }

        /** @return this builder for chaining */
        @java.lang.Override
        public Builder putAllArtifactMappingOverrides(
                @Nonnull Map<
                                com.palantir.foundry.templates.api.ArtifactRid,
                                com.palantir.foundry.templates.api.ArtifactMappingOverride>
                        artifactMappingOverrides) {
            checkNotBuilt();
            // Merges into the current map; for a key already present the incoming override wins.
            this.artifactMappingOverrides.putAll(
                    Preconditions.checkNotNull(artifactMappingOverrides, "artifactMappingOverrides cannot be null"));
            return this;
        }

        /** @return this builder for chaining */
        @java.lang.Override
        public Builder artifactMappingOverrides(
                com.palantir.foundry.templates.api.ArtifactRid key,
                com.palantir.foundry.templates.api.ArtifactMappingOverride value) {
            checkNotBuilt();
            // Puts a single entry, replacing any earlier override for the same key.
            this.artifactMappingOverrides.put(key, value);
            return this;
        }

        @java.lang.Override
        @CheckReturnValue
        public GetDeployPlanResponse build() {
            checkNotBuilt();
            // The flag is set before the constructor validates, so even a build that throws leaves
            // this builder unusable and a retry needs a new builder.
            this._buildInvoked = true;
            // Passes the builder's own collections, which the constructor wraps without copying;
            // they stay unchanged because every mutator is blocked from here on.
            return new GetDeployPlanResponse(
                    deployPlan, suggestedOverridableArtifacts, artifactMappingOverrides);
        }

        private void checkNotBuilt() {
            // Every mutator and build() calls this first, making the builder single-use and
            // protecting the collections now shared with the built object.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Package-private, false by default and set once by build().
         */
        boolean _buildInvoked;
    }
}
