/*
 * Holds an immutable request naming a template manifest, a root resource, a mapping from artifacts
 * to existing resources, two sets of excluded artifacts and an optional sync flag, and builds it
 * either from JSON through Jackson or in code. Callers start at builder(), whose staged interfaces
 * require templateManifestRid and then rootRid before the optional fields and build(). from()
 * instead jumps straight to the full Builder by copying an existing request. DefaultBuilder
 * collects mutable state, and build() hands its collections to the private constructor, which
 * checks that every field is non-null and wraps the collections in unmodifiable views. Once
 * build() has run, the builder rejects every call, so those views never change under the built
 * object.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = CreateDeployedInstanceFromExistingResourcesRequest.DefaultBuilder.class)
public final class CreateDeployedInstanceFromExistingResourcesRequest {
    private final TemplateManifestRid templateManifestRid;

    private final ResourceIdentifier rootRid;

    private final Map<ArtifactRid, ResourceIdentifier> artifactMapping;

    private final Set<ArtifactRid> excludedInputs;

    private final Set<ArtifactRid> excludedArtifacts;

    private final Optional<Boolean> triggerSync;

    /**
     * Cached result of hashCode(); 0 means not yet computed, so an object whose real hash is 0
     * recomputes it on every call. Because all other fields are final, two threads racing here
     * only compute the same value twice.
     */
    private int memoizedHashCode;

    private CreateDeployedInstanceFromExistingResourcesRequest(
            TemplateManifestRid templateManifestRid,
            ResourceIdentifier rootRid,
            Map<ArtifactRid, ResourceIdentifier> artifactMapping,
            Set<ArtifactRid> excludedInputs,
            Set<ArtifactRid> excludedArtifacts,
            Optional<Boolean> triggerSync) {
        // Validation runs before any field is assigned, so a missing value throws before the
        // object exists. With the builder's defaults, only templateManifestRid or rootRid can
        // actually be reported missing.
        validateFields(templateManifestRid, rootRid, artifactMapping, excludedInputs, excludedArtifacts, triggerSync);
        this.templateManifestRid = templateManifestRid;
        this.rootRid = rootRid;
        // These are read-only views over the builder's own collections, not copies. They stay
        // stable only because the builder rejects every call after build().
        this.artifactMapping = Collections.unmodifiableMap(artifactMapping);
        this.excludedInputs = Collections.unmodifiableSet(excludedInputs);
        this.excludedArtifacts = Collections.unmodifiableSet(excludedArtifacts);
        this.triggerSync = triggerSync;
    }

    @JsonProperty("templateManifestRid")
    public TemplateManifestRid getTemplateManifestRid() {
        return templateManifestRid;
    }

    @JsonProperty("rootRid")
    @Safe
    public ResourceIdentifier getRootRid() {
        return rootRid;
    }

    @JsonProperty("artifactMapping")
    public Map<ArtifactRid, ResourceIdentifier> getArtifactMapping() {
        return artifactMapping;
    }

    @JsonProperty("excludedInputs")
    public Set<ArtifactRid> getExcludedInputs() {
        return excludedInputs;
    }

    @JsonProperty("excludedArtifacts")
    public Set<ArtifactRid> getExcludedArtifacts() {
        return excludedArtifacts;
    }

    /**
     * Empty when the caller never set it; the builder defaults to Optional.empty() rather than
     * null, so this getter does not return null.
     */
    @JsonProperty("triggerSync")
    @Safe
    public Optional<Boolean> getTriggerSync() {
        return triggerSync;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof CreateDeployedInstanceFromExistingResourcesRequest
                        && equalTo((CreateDeployedInstanceFromExistingResourcesRequest) other));
    }

    private boolean equalTo(CreateDeployedInstanceFromExistingResourcesRequest other) {
        // Equal objects have equal hashes, so when both hashes are already cached and differ, the
        // field-by-field comparison can be skipped. A zero on either side means the hash is not
        // cached yet, and the full comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Maps and sets compare by contents, so the insertion order in artifactMapping does not
        // affect equality.
        return templateManifestRid.equals(other.templateManifestRid)
                && rootRid.equals(other.rootRid)
                && artifactMapping.equals(other.artifactMapping)
                && excludedInputs.equals(other.excludedInputs)
                && excludedArtifacts.equals(other.excludedArtifacts)
                && triggerSync.equals(other.triggerSync);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Standard 31-multiplier fold over the six fields in declaration order; for example,
            // field hashes 2 and 3 give 31*1+2=33, then 33*31+3=1026 before the next field is
            // folded in.
            int hash = 1;
            hash = 31 * hash + templateManifestRid.hashCode();
            hash = 31 * hash + rootRid.hashCode();
            hash = 31 * hash + artifactMapping.hashCode();
            hash = 31 * hash + excludedInputs.hashCode();
            hash = 31 * hash + excludedArtifacts.hashCode();
            hash = 31 * hash + triggerSync.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Embeds every field, including ones not marked @Safe such as templateManifestRid and the
        // collections, which is why this method carries @Unsafe.
        return "CreateDeployedInstanceFromExistingResourcesRequest{" + "templateManifestRid: " + templateManifestRid + ", rootRid: " + rootRid + ", artifactMapping: "
                + artifactMapping + ", excludedInputs: " + excludedInputs + ", excludedArtifacts: " + excludedArtifacts + ", triggerSync: " + triggerSync + '}';
    }

    private static void validateFields(
            TemplateManifestRid templateManifestRid,
            ResourceIdentifier rootRid,
            Map<ArtifactRid, ResourceIdentifier> artifactMapping,
            Set<ArtifactRid> excludedInputs,
            Set<ArtifactRid> excludedArtifacts,
            Optional<Boolean> triggerSync) {
        // Starts as null so the common case, with nothing missing, allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        missingFields = addFieldIfMissing(missingFields, rootRid, "rootRid");
        missingFields = addFieldIfMissing(missingFields, artifactMapping, "artifactMapping");
        missingFields = addFieldIfMissing(missingFields, excludedInputs, "excludedInputs");
        missingFields = addFieldIfMissing(missingFields, excludedArtifacts, "excludedArtifacts");
        missingFields = addFieldIfMissing(missingFields, triggerSync, "triggerSync");
        // All missing names are reported together in one exception, in check order; a builder
        // given neither id fails with missingFields [templateManifestRid, rootRid].
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present; otherwise it creates the list on first
     * need, sized for the six fields, and appends the name. Callers must reassign the result
     * because the first miss returns a new list.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(6);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns only the first stage, so the compiler requires templateManifestRid and then rootRid
     * before build() becomes reachable.
     */
    public static TemplateManifestRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * from() skips the remaining stages because a copied request already carries both required
     * ids.
     */
    public interface TemplateManifestRidStageBuilder {
        RootRidStageBuilder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        Builder from(CreateDeployedInstanceFromExistingResourcesRequest other);
    }

    public interface RootRidStageBuilder {
        Completed_StageBuilder rootRid(@Nonnull @Safe ResourceIdentifier rootRid);
    }

    /**
     * Final stage: every remaining field has a default (empty map, empty sets, empty triggerSync),
     * so build() may be called right away.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        CreateDeployedInstanceFromExistingResourcesRequest build();

        Completed_StageBuilder artifactMapping(@Nonnull Map<ArtifactRid, ResourceIdentifier> artifactMapping);

        Completed_StageBuilder putAllArtifactMapping(@Nonnull Map<ArtifactRid, ResourceIdentifier> artifactMapping);

        Completed_StageBuilder artifactMapping(ArtifactRid key, ResourceIdentifier value);

        Completed_StageBuilder excludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs);

        Completed_StageBuilder addAllExcludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs);

        Completed_StageBuilder excludedInputs(ArtifactRid excludedInputs);

        Completed_StageBuilder excludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts);

        Completed_StageBuilder addAllExcludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts);

        Completed_StageBuilder excludedArtifacts(ArtifactRid excludedArtifacts);

        Completed_StageBuilder triggerSync(@Nonnull Optional<@Safe Boolean> triggerSync);

        Completed_StageBuilder triggerSync(@Safe boolean triggerSync);
    }

    /**
     * Combines all stages in one interface so DefaultBuilder implements each method once and can
     * return itself from every setter, whatever the stage.
     */
    public interface Builder extends TemplateManifestRidStageBuilder, RootRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        @Override
        Builder from(CreateDeployedInstanceFromExistingResourcesRequest other);

        @Override
        Builder rootRid(@Nonnull @Safe ResourceIdentifier rootRid);

        @Override
        @CheckReturnValue
        CreateDeployedInstanceFromExistingResourcesRequest build();

        @Override
        Builder artifactMapping(@Nonnull Map<ArtifactRid, ResourceIdentifier> artifactMapping);

        @Override
        Builder putAllArtifactMapping(@Nonnull Map<ArtifactRid, ResourceIdentifier> artifactMapping);

        @Override
        Builder artifactMapping(ArtifactRid key, ResourceIdentifier value);

        @Override
        Builder excludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs);

        @Override
        Builder addAllExcludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs);

        @Override
        Builder excludedInputs(ArtifactRid excludedInputs);

        @Override
        Builder excludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts);

        @Override
        Builder addAllExcludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts);

        @Override
        Builder excludedArtifacts(ArtifactRid excludedArtifacts);

        @Override
        Builder triggerSync(@Nonnull Optional<@Safe Boolean> triggerSync);

        @Override
        Builder triggerSync(@Safe boolean triggerSync);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build(); every other method checks it first, so one builder yields at most one
         * object and cannot change collections that object now wraps.
         */
        boolean _buildInvoked;

        private TemplateManifestRid templateManifestRid;

        @Safe
        private ResourceIdentifier rootRid;

        /**
         * Defaults to empty so a request built without mappings passes validation; LinkedHashMap
         * keeps insertion order for iteration and toString.
         */
        private Map<ArtifactRid, ResourceIdentifier> artifactMapping = new LinkedHashMap<>();

        private Set<ArtifactRid> excludedInputs = ConjureCollections.newSet();

        private Set<ArtifactRid> excludedArtifacts = ConjureCollections.newSet();

        private Optional<@Safe Boolean> triggerSync = Optional.empty();

        private DefaultBuilder() {}

        @Override
        public Builder from(CreateDeployedInstanceFromExistingResourcesRequest other) {
            // Goes through the public setters, so each value is null-checked and the map is copied
            // into a new LinkedHashMap owned by this builder. Earlier contents of this builder are
            // replaced, not merged.
            checkNotBuilt();
            templateManifestRid(other.getTemplateManifestRid());
            rootRid(other.getRootRid());
            artifactMapping(other.getArtifactMapping());
            excludedInputs(other.getExcludedInputs());
            excludedArtifacts(other.getExcludedArtifacts());
            triggerSync(other.getTriggerSync());
            return this;
        }

        @Override
        @JsonSetter("templateManifestRid")
        public Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid) {
            checkNotBuilt();
            // Rejects null here, with a message naming the field, instead of leaving build() to
            // report it.
            this.templateManifestRid = Preconditions.checkNotNull(templateManifestRid, "templateManifestRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("rootRid")
        public Builder rootRid(@Nonnull @Safe ResourceIdentifier rootRid) {
            checkNotBuilt();
            this.rootRid = Preconditions.checkNotNull(rootRid, "rootRid cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson ignore an explicit JSON null for this property, keeping the
         * empty default instead of calling this setter with null. Any earlier contents are
         * replaced.
         */
        @Override
        @JsonSetter(value = "artifactMapping", nulls = Nulls.SKIP)
        public Builder artifactMapping(@Nonnull Map<ArtifactRid, ResourceIdentifier> artifactMapping) {
            checkNotBuilt();
            this.artifactMapping = new LinkedHashMap<>(Preconditions.checkNotNull(artifactMapping, "artifactMapping cannot be null"));
            return this;
        }

        @Override
        public Builder putAllArtifactMapping(@Nonnull Map<ArtifactRid, ResourceIdentifier> artifactMapping) {
            checkNotBuilt();
            // Merges into the current map. For a key already present, the new value overwrites the
            // old one and the key keeps its original position.
            this.artifactMapping.putAll(Preconditions.checkNotNull(artifactMapping, "artifactMapping cannot be null"));
            return this;
        }

        @Override
        public Builder artifactMapping(ArtifactRid key, ResourceIdentifier value) {
            checkNotBuilt();
            // Adds one entry, or overwrites the value for an existing key.
            this.artifactMapping.put(key, value);
            return this;
        }

        @Override
        @JsonSetter(value = "excludedInputs", nulls = Nulls.SKIP)
        public Builder excludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs) {
            checkNotBuilt();
            // Replaces the set with a fresh one built from the iterable; duplicates in the input
            // collapse to a single element.
            this.excludedInputs = ConjureCollections.newSet(Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        @Override
        public Builder addAllExcludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs) {
            checkNotBuilt();
            // Adds to the existing set instead of replacing it, so repeated calls accumulate.
            ConjureCollections.addAll(this.excludedInputs, Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        @Override
        public Builder excludedInputs(ArtifactRid excludedInputs) {
            checkNotBuilt();
            // Single-element overload; adding an id that is already present leaves the set
            // unchanged.
            this.excludedInputs.add(excludedInputs);
            return this;
        }

        @Override
        @JsonSetter(value = "excludedArtifacts", nulls = Nulls.SKIP)
        public Builder excludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts) {
            checkNotBuilt();
            // Same replace-not-merge behaviour as excludedInputs(Iterable), applied to the
            // artifact exclusions.
            this.excludedArtifacts = ConjureCollections.newSet(Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        @Override
        public Builder addAllExcludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts) {
            checkNotBuilt();
            ConjureCollections.addAll(this.excludedArtifacts, Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        @Override
        public Builder excludedArtifacts(ArtifactRid excludedArtifacts) {
            checkNotBuilt();
            this.excludedArtifacts.add(excludedArtifacts);
            return this;
        }

        @Override
        @JsonSetter(value = "triggerSync", nulls = Nulls.SKIP)
        public Builder triggerSync(@Nonnull Optional<@Safe Boolean> triggerSync) {
            checkNotBuilt();
            // Stores the Optional as given; when JSON holds null, Nulls.SKIP keeps the
            // Optional.empty() default.
            this.triggerSync = Preconditions.checkNotNull(triggerSync, "triggerSync cannot be null");
            return this;
        }

        @Override
        public Builder triggerSync(@Safe boolean triggerSync) {
            checkNotBuilt();
            // Convenience overload that wraps the primitive, so triggerSync(true) yields the same
            // state as triggerSync(Optional.of(true)).
            this.triggerSync = Optional.of(triggerSync);
            return this;
        }

        @Override
        @CheckReturnValue
        public CreateDeployedInstanceFromExistingResourcesRequest build() {
            checkNotBuilt();
            // The flag is set before construction, so even if validation throws, this builder
            // stays unusable afterwards.
            this._buildInvoked = true;
            return new CreateDeployedInstanceFromExistingResourcesRequest(templateManifestRid, rootRid, artifactMapping, excludedInputs, excludedArtifacts, triggerSync);
        }

        private void checkNotBuilt() {
            // Throws a state exception on any use after build(), which keeps the built object's
            // collection views fixed.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
