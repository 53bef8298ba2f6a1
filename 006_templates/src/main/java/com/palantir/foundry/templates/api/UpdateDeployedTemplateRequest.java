/*
 * Immutable value object that bundles eleven fields: two required identifiers, plus a set, two
 * maps and six Optionals that all default to empty. Instances are made only through a staged
 * builder, where the first two stages force deployedTemplateInstanceRid and then
 * newTemplateManifestRid before build() can be reached. Jackson decodes JSON into the same builder
 * through its @JsonSetter methods, so JSON input gets the same null checks and defaults as code
 * that calls builder(); on output the @JsonProperty getters name the fields. The constructor
 * rejects any null field. equals and hashCode cover all eleven fields, and a cached hash lets most
 * unequal comparisons stop early.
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
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = UpdateDeployedTemplateRequest.DefaultBuilder.class)
public final class UpdateDeployedTemplateRequest {
    /**
     * Required field; both validateFields and the builder setter reject null. The setter has no
     * Nulls.SKIP, so a JSON null here fails while decoding.
     */
    private final TemplateInstanceRid deployedTemplateInstanceRid;

    private final TemplateManifestRid newTemplateManifestRid;

    /**
     * Unmodifiable view over the set the builder filled. The builder is locked after build(), so
     * nothing can change the set underneath this view.
     */
    private final Set<ResourcePreview> resourcePreviews;

    /**
     * Unmodifiable view over the builder's LinkedHashMap, so iteration follows insertion order,
     * while equals() ignores order.
     */
    private final Map<ArtifactRid, ResourceIdentifier> mappedInputs;

    /**
     * Empty means the flag was never given. equals() treats that as different from
     * Optional.of(false).
     */
    private final Optional<@Safe Boolean> forceRedeploy;

    private final Optional<@Safe Boolean> ignoreDeployStatus;

    /**
     * An empty Optional and an Optional holding an empty set are distinct values here and compare
     * unequal.
     */
    private final Optional<Set<ArtifactRid>> excludedInputs;

    private final Optional<Set<ArtifactRid>> excludedArtifacts;

    private final Optional<List<PostDeployAction>> postDeployActions;

    private final Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides;

    private final Optional<@Safe Boolean> skipCleanup;

    /**
     * Cached hashCode, where 0 means not yet computed. A request whose hash really works out to 0
     * therefore recomputes it on every call.
     */
    private int memoizedHashCode;

    private UpdateDeployedTemplateRequest(TemplateInstanceRid deployedTemplateInstanceRid,
            TemplateManifestRid newTemplateManifestRid, Set<ResourcePreview> resourcePreviews, Map<ArtifactRid,
            ResourceIdentifier> mappedInputs, Optional<@Safe Boolean> forceRedeploy, Optional<@Safe Boolean>
            ignoreDeployStatus, Optional<Set<ArtifactRid>> excludedInputs, Optional<Set<ArtifactRid>>
            excludedArtifacts, Optional<List<PostDeployAction>> postDeployActions, Map<ArtifactRid,
            ArtifactMappingOverride> artifactMappingOverrides, Optional<@Safe Boolean> skipCleanup) {
        // Validation runs before any assignment, so no instance with a null field is ever created.
        // The constructor is private, which leaves DefaultBuilder.build() as the only way in.
        validateFields(deployedTemplateInstanceRid, newTemplateManifestRid, resourcePreviews, mappedInputs,
                forceRedeploy, ignoreDeployStatus, excludedInputs, excludedArtifacts, postDeployActions,
                artifactMappingOverrides, skipCleanup);
        this.deployedTemplateInstanceRid = deployedTemplateInstanceRid;
        this.newTemplateManifestRid = newTemplateManifestRid;
        // These collections are wrapped, not copied; the builder lock keeps them stable. Getter
        // callers get UnsupportedOperationException if they try to change them.
        this.resourcePreviews = Collections.unmodifiableSet(resourcePreviews);
        this.mappedInputs = Collections.unmodifiableMap(mappedInputs);
        this.forceRedeploy = forceRedeploy;
        this.ignoreDeployStatus = ignoreDeployStatus;
        this.excludedInputs = excludedInputs;
        this.excludedArtifacts = excludedArtifacts;
        this.postDeployActions = postDeployActions;
        this.artifactMappingOverrides = Collections.unmodifiableMap(artifactMappingOverrides);
        this.skipCleanup = skipCleanup;
    }

    @JsonProperty("deployedTemplateInstanceRid")
    public TemplateInstanceRid getDeployedTemplateInstanceRid() {
        return deployedTemplateInstanceRid;
    }

    @JsonProperty("newTemplateManifestRid")
    public TemplateManifestRid getNewTemplateManifestRid() {
        return newTemplateManifestRid;
    }

    /**
     * Returns the unmodifiable view, so callers must copy the set before changing it; the
     * builder's from() makes that copy.
     */
    @JsonProperty("resourcePreviews")
    public Set<ResourcePreview> getResourcePreviews() {
        return resourcePreviews;
    }

    @JsonProperty("mappedInputs")
    public Map<ArtifactRid, ResourceIdentifier> getMappedInputs() {
        return mappedInputs;
    }

    @JsonProperty("forceRedeploy")
    @Safe
    public Optional<Boolean> getForceRedeploy() {
        return forceRedeploy;
    }

    @JsonProperty("ignoreDeployStatus")
    @Safe
    public Optional<Boolean> getIgnoreDeployStatus() {
        return ignoreDeployStatus;
    }

    @JsonProperty("excludedInputs")
    public Optional<Set<ArtifactRid>> getExcludedInputs() {
        return excludedInputs;
    }

    @JsonProperty("excludedArtifacts")
    public Optional<Set<ArtifactRid>> getExcludedArtifacts() {
        return excludedArtifacts;
    }

    @JsonProperty("postDeployActions")
    public Optional<List<PostDeployAction>> getPostDeployActions() {
        return postDeployActions;
    }

    @JsonProperty("artifactMappingOverrides")
    public Map<ArtifactRid, ArtifactMappingOverride> getArtifactMappingOverrides() {
        return artifactMappingOverrides;
    }

    @JsonProperty("skipCleanup")
    @Safe
    public Optional<Boolean> getSkipCleanup() {
        return skipCleanup;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        // Checks identity first. instanceof is false for null, so a null argument returns false
        // without reaching equalTo.
        return this == other || other instanceof UpdateDeployedTemplateRequest
                && equalTo((UpdateDeployedTemplateRequest) other);
    }

    /**
     * Compares field by field. It needs no null checks because validateFields guarantees every
     * field is non-null.
     */
    private boolean equalTo(UpdateDeployedTemplateRequest other) {
        // Equal objects must share a hash, so two cached hashes that differ prove inequality
        // without walking the collections. If either side has not cached yet, its value is 0 and
        // the full comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0) {
            if (memoizedHashCode != other.memoizedHashCode) {
                return false;
            }
        }
        // Sets and maps compare by content, so two maps holding the same entries in different
        // insertion orders are equal.
        return deployedTemplateInstanceRid.equals(other.deployedTemplateInstanceRid)
                && newTemplateManifestRid.equals(other.newTemplateManifestRid)
                && resourcePreviews.equals(other.resourcePreviews) && mappedInputs.equals(other.mappedInputs)
                && forceRedeploy.equals(other.forceRedeploy) && ignoreDeployStatus.equals(other.ignoreDeployStatus)
                && excludedInputs.equals(other.excludedInputs) && excludedArtifacts.equals(other.excludedArtifacts)
                && postDeployActions.equals(other.postDeployActions)
                && artifactMappingOverrides.equals(other.artifactMappingOverrides)
                && skipCleanup.equals(other.skipCleanup);
    }

    @java.lang.Override
    public int hashCode() {
        // Reads the cache into a local once, so the method works with a single value even if
        // another thread writes the field meanwhile.
        int result = memoizedHashCode;
        if (result == 0) {
            // Uses the usual multiply-by-31 fold, h = h * 31 + fieldHash, over the same eleven
            // fields in the same order as equalTo; int overflow wraps silently. Starting from 1, a
            // first-field hash of 5 gives 31 + 5 = 36, and a second-field hash of 2 then gives 36
            // * 31 + 2 = 1118.
            int h = 1;
            h *= 31;
            h = h + deployedTemplateInstanceRid.hashCode();
            h *= 31;
            h = h + newTemplateManifestRid.hashCode();
            h *= 31;
            h = h + resourcePreviews.hashCode();
            h *= 31;
            h = h + mappedInputs.hashCode();
            h *= 31;
            h = h + forceRedeploy.hashCode();
            h *= 31;
            h = h + ignoreDeployStatus.hashCode();
            h *= 31;
            h = h + excludedInputs.hashCode();
            h *= 31;
            h = h + excludedArtifacts.hashCode();
            h *= 31;
            h = h + postDeployActions.hashCode();
            h *= 31;
            h = h + artifactMappingOverrides.hashCode();
            h *= 31;
            h = h + skipCleanup.hashCode();
            result = h;
            // Two threads may both compute the hash, but they store the same number, so the cached
            // value stays consistent.
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public java.lang.String toString() {
        // Prints every field, including identifiers and mapped resources, which is why the method
        // is marked @Unsafe for logging.
        return "UpdateDeployedTemplateRequest{deployedTemplateInstanceRid: " + deployedTemplateInstanceRid
                + ", newTemplateManifestRid: " + newTemplateManifestRid + ", resourcePreviews: " + resourcePreviews
                + ", mappedInputs: " + mappedInputs + ", forceRedeploy: " + forceRedeploy + ", ignoreDeployStatus: "
                + ignoreDeployStatus + ", excludedInputs: " + excludedInputs + ", excludedArtifacts: "
                + excludedArtifacts + ", postDeployActions: " + postDeployActions + ", artifactMappingOverrides: "
                + artifactMappingOverrides + ", skipCleanup: " + skipCleanup + "}";
    }

    /**
     * Checks all eleven arguments before throwing, so a single exception names every missing
     * field. Through the builder only the two rids can be null, because every other builder field
     * starts non-null and its setters reject null. For example, a builder with only
     * deployedTemplateInstanceRid set fails with missingFields [newTemplateManifestRid].
     */
    private static void validateFields(TemplateInstanceRid deployedTemplateInstanceRid,
            TemplateManifestRid newTemplateManifestRid, Set<ResourcePreview> resourcePreviews, Map<ArtifactRid,
            ResourceIdentifier> mappedInputs, Optional<@Safe Boolean> forceRedeploy, Optional<@Safe Boolean>
            ignoreDeployStatus, Optional<Set<ArtifactRid>> excludedInputs, Optional<Set<ArtifactRid>>
            excludedArtifacts, Optional<List<PostDeployAction>> postDeployActions, Map<ArtifactRid,
            ArtifactMappingOverride> artifactMappingOverrides, Optional<@Safe Boolean> skipCleanup) {
        // Stays null while nothing is missing, so the success path never allocates a list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, deployedTemplateInstanceRid, "deployedTemplateInstanceRid");
        missingFields = addFieldIfMissing(missingFields, newTemplateManifestRid, "newTemplateManifestRid");
        missingFields = addFieldIfMissing(missingFields, resourcePreviews, "resourcePreviews");
        missingFields = addFieldIfMissing(missingFields, mappedInputs, "mappedInputs");
        missingFields = addFieldIfMissing(missingFields, forceRedeploy, "forceRedeploy");
        missingFields = addFieldIfMissing(missingFields, ignoreDeployStatus, "ignoreDeployStatus");
        missingFields = addFieldIfMissing(missingFields, excludedInputs, "excludedInputs");
        missingFields = addFieldIfMissing(missingFields, excludedArtifacts, "excludedArtifacts");
        missingFields = addFieldIfMissing(missingFields, postDeployActions, "postDeployActions");
        missingFields = addFieldIfMissing(missingFields, artifactMappingOverrides, "artifactMappingOverrides");
        missingFields = addFieldIfMissing(missingFields, skipCleanup, "skipCleanup");
        if (missingFields != null) {
            // The message is constant and the field names travel as a SafeArg, so logsafe-aware
            // logging can keep them.
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields",
                    missingFields));
        }
    }

    /**
     * Threads one list through the calls. A non-null value returns prev unchanged; otherwise the
     * list is created on first need, sized 11 to fit every field, and the name is appended.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(11);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns only the first stage, so the compiler requires deployedTemplateInstanceRid and then
     * newTemplateManifestRid before build() is reachable. One DefaultBuilder object stands behind
     * every stage.
     */
    public static DeployedTemplateInstanceRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage: either set the instance rid, or copy a whole request with from(). from()
     * returns the full Builder because every required field is filled by then.
     */
    public interface DeployedTemplateInstanceRidStageBuilder {
        NewTemplateManifestRidStageBuilder deployedTemplateInstanceRid(@Nonnull TemplateInstanceRid
                deployedTemplateInstanceRid);

        Builder from(UpdateDeployedTemplateRequest other);
    }

    /**
     * Second stage; its only method sets the manifest rid and unlocks the completed stage.
     */
    public interface NewTemplateManifestRidStageBuilder {
        Completed_StageBuilder newTemplateManifestRid(@Nonnull TemplateManifestRid newTemplateManifestRid);
    }

    /**
     * Final stage, where every remaining field already has a default and build() is available. A
     * setter named after a field replaces its value, while the add/put variants and the
     * single-element or key-value overloads merge into the current collection.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        UpdateDeployedTemplateRequest build();

        Completed_StageBuilder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        Completed_StageBuilder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        Completed_StageBuilder resourcePreviews(ResourcePreview resourcePreviews);

        Completed_StageBuilder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        Completed_StageBuilder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        Completed_StageBuilder mappedInputs(ArtifactRid key, ResourceIdentifier value);

        Completed_StageBuilder forceRedeploy(@Nonnull Optional<@Safe Boolean> forceRedeploy);

        Completed_StageBuilder forceRedeploy(@Safe boolean forceRedeploy);

        Completed_StageBuilder ignoreDeployStatus(@Nonnull Optional<@Safe Boolean> ignoreDeployStatus);

        Completed_StageBuilder ignoreDeployStatus(@Safe boolean ignoreDeployStatus);

        Completed_StageBuilder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs);

        Completed_StageBuilder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs);

        Completed_StageBuilder excludedArtifacts(@Nonnull Optional<? extends Set<ArtifactRid>> excludedArtifacts);

        Completed_StageBuilder excludedArtifacts(@Nonnull Set<ArtifactRid> excludedArtifacts);

        Completed_StageBuilder postDeployActions(@Nonnull Optional<? extends List<PostDeployAction>>
                postDeployActions);

        Completed_StageBuilder postDeployActions(@Nonnull List<PostDeployAction> postDeployActions);

        Completed_StageBuilder artifactMappingOverrides(@Nonnull Map<ArtifactRid, ArtifactMappingOverride>
                artifactMappingOverrides);

        Completed_StageBuilder putAllArtifactMappingOverrides(@Nonnull Map<ArtifactRid, ArtifactMappingOverride>
                artifactMappingOverrides);

        Completed_StageBuilder artifactMappingOverrides(ArtifactRid key, ArtifactMappingOverride value);

        Completed_StageBuilder skipCleanup(@Nonnull Optional<@Safe Boolean> skipCleanup);

        Completed_StageBuilder skipCleanup(@Safe boolean skipCleanup);
    }

    /**
     * Joins all three stages and narrows each return type to Builder. DefaultBuilder can then
     * implement every stage in one class, and a caller holding a Builder, as from() returns, can
     * set fields in any order.
     */
    public interface Builder extends UpdateDeployedTemplateRequest.DeployedTemplateInstanceRidStageBuilder,
            UpdateDeployedTemplateRequest.NewTemplateManifestRidStageBuilder,
            UpdateDeployedTemplateRequest.Completed_StageBuilder {
        @java.lang.Override
        Builder deployedTemplateInstanceRid(@Nonnull TemplateInstanceRid deployedTemplateInstanceRid);

        @java.lang.Override
        Builder from(UpdateDeployedTemplateRequest other);

        @java.lang.Override
        Builder newTemplateManifestRid(@Nonnull TemplateManifestRid newTemplateManifestRid);

        @java.lang.Override
        @CheckReturnValue
        UpdateDeployedTemplateRequest build();

        @java.lang.Override
        Builder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        @java.lang.Override
        Builder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        @java.lang.Override
        Builder resourcePreviews(ResourcePreview resourcePreviews);

        @java.lang.Override
        Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        @java.lang.Override
        Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        @java.lang.Override
        Builder mappedInputs(ArtifactRid key, ResourceIdentifier value);

        @java.lang.Override
        Builder forceRedeploy(@Nonnull Optional<@Safe Boolean> forceRedeploy);

        @java.lang.Override
        Builder forceRedeploy(@Safe boolean forceRedeploy);

        @java.lang.Override
        Builder ignoreDeployStatus(@Nonnull Optional<@Safe Boolean> ignoreDeployStatus);

        @java.lang.Override
        Builder ignoreDeployStatus(@Safe boolean ignoreDeployStatus);

        @java.lang.Override
        Builder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs);

        @java.lang.Override
        Builder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs);

        @java.lang.Override
        Builder excludedArtifacts(@Nonnull Optional<? extends Set<ArtifactRid>> excludedArtifacts);

        @java.lang.Override
        Builder excludedArtifacts(@Nonnull Set<ArtifactRid> excludedArtifacts);

        @java.lang.Override
        Builder postDeployActions(@Nonnull Optional<? extends List<PostDeployAction>> postDeployActions);

        @java.lang.Override
        Builder postDeployActions(@Nonnull List<PostDeployAction> postDeployActions);

        @java.lang.Override
        Builder artifactMappingOverrides(@Nonnull Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides);

        @java.lang.Override
        Builder putAllArtifactMappingOverrides(@Nonnull Map<ArtifactRid, ArtifactMappingOverride>
                artifactMappingOverrides);

        @java.lang.Override
        Builder artifactMappingOverrides(ArtifactRid key, ArtifactMappingOverride value);

        @java.lang.Override
        Builder skipCleanup(@Nonnull Optional<@Safe Boolean> skipCleanup);

        @java.lang.Override
        Builder skipCleanup(@Safe boolean skipCleanup);
    }

    /**
     * Mutable accumulator behind every stage, and the object Jackson fills. ignoreUnknown makes
     * Jackson drop JSON properties that have no setter instead of failing.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build(); after that, every setter and build() itself fail in checkNotBuilt. This
         * keeps the collections the built request wraps from being changed through the builder.
         */
        boolean _buildInvoked;

        private TemplateInstanceRid deployedTemplateInstanceRid;

        private TemplateManifestRid newTemplateManifestRid;

        private Set<ResourcePreview> resourcePreviews;

        private Map<ArtifactRid, ResourceIdentifier> mappedInputs;

        private Optional<@Safe Boolean> forceRedeploy;

        private Optional<@Safe Boolean> ignoreDeployStatus;

        private Optional<Set<ArtifactRid>> excludedInputs;

        private Optional<Set<ArtifactRid>> excludedArtifacts;

        private Optional<List<PostDeployAction>> postDeployActions;

        private Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides;

        private Optional<@Safe Boolean> skipCleanup;

        /**
         * Gives an empty set, two empty LinkedHashMaps and six empty Optionals. The two rids stay
         * null until set, so they are the only fields build() can find missing.
         */
        private DefaultBuilder() {
            this.resourcePreviews = ConjureCollections.newSet();
            this.mappedInputs = new LinkedHashMap<>();
            this.forceRedeploy = Optional.empty();
            this.ignoreDeployStatus = Optional.empty();
            this.excludedInputs = Optional.empty();
            this.excludedArtifacts = Optional.empty();
            this.postDeployActions = Optional.empty();
            this.artifactMappingOverrides = new LinkedHashMap<>();
            this.skipCleanup = Optional.empty();
        }

        @Override
        public Builder from(UpdateDeployedTemplateRequest other) {
            // Overwrites every field using the request's getters and this builder's own setters,
            // so the same null checks apply.
            checkNotBuilt();
            deployedTemplateInstanceRid(other.getDeployedTemplateInstanceRid());
            newTemplateManifestRid(other.getNewTemplateManifestRid());
            // resourcePreviews(Iterable) copies into a fresh set. Storing the other request's
            // unmodifiable view would make later add calls throw UnsupportedOperationException;
            // the map setters copy for the same reason.
            resourcePreviews(other.getResourcePreviews());
            mappedInputs(other.getMappedInputs());
            forceRedeploy(other.getForceRedeploy());
            ignoreDeployStatus(other.getIgnoreDeployStatus());
            excludedInputs(other.getExcludedInputs());
            excludedArtifacts(other.getExcludedArtifacts());
            postDeployActions(other.getPostDeployActions());
            artifactMappingOverrides(other.getArtifactMappingOverrides());
            skipCleanup(other.getSkipCleanup());
            return this;
        }

        @Override
        @JsonSetter("deployedTemplateInstanceRid")
        public Builder deployedTemplateInstanceRid(@Nonnull
                TemplateInstanceRid deployedTemplateInstanceRid) {
            checkNotBuilt();
            // Throws at once with the field name, so a null argument or a JSON null fails here
            // rather than in build().
            this.deployedTemplateInstanceRid = Preconditions.checkNotNull(deployedTemplateInstanceRid,
                    "deployedTemplateInstanceRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("newTemplateManifestRid")
        public Builder newTemplateManifestRid(@Nonnull TemplateManifestRid newTemplateManifestRid) {
            checkNotBuilt();
            this.newTemplateManifestRid = Preconditions.checkNotNull(newTemplateManifestRid,
                    "newTemplateManifestRid cannot be null");
            return this;
        }

        @java.lang.Override
        @JsonSetter(
                value = "resourcePreviews",
                nulls = Nulls.SKIP)
        public Builder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews) {
            checkNotBuilt();
            // Replaces the whole set with a fresh copy of the Iterable. Nulls.SKIP makes a JSON
            // null leave the current set, empty by default, in place.
            this.resourcePreviews = ConjureCollections.newSet(Preconditions.checkNotNull(resourcePreviews,
                    "resourcePreviews cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews) {
            checkNotBuilt();
            // Merges into the existing set, so earlier previews stay and duplicates collapse under
            // the set's equality.
            ConjureCollections.addAll(this.resourcePreviews, Preconditions.checkNotNull(resourcePreviews,
                    "resourcePreviews cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder resourcePreviews(ResourcePreview resourcePreviews) {
            checkNotBuilt();
            // Adds one preview to the existing set without replacing it.
            this.resourcePreviews.add(resourcePreviews);
            return this;
        }

        @java.lang.Override
        @JsonSetter(
                value = "mappedInputs",
                nulls = Nulls.SKIP)
        public Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            // Replaces the map with a LinkedHashMap copy that keeps the source's iteration order
            // and is detached from the argument.
            this.mappedInputs = new LinkedHashMap<>(Preconditions.checkNotNull(mappedInputs,
                    "mappedInputs cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            // Merges, and a key already present takes the argument's value. For example, current
            // {a=r1} and argument {a=r2, b=r3} give {a=r2, b=r3}.
            this.mappedInputs.putAll(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder mappedInputs(ArtifactRid key, ResourceIdentifier value) {
            checkNotBuilt();
            // Adds a single entry; an existing key gets its value replaced but keeps its original
            // position in the LinkedHashMap.
            this.mappedInputs.put(key, value);
            return this;
        }

        @java.lang.Override
        @JsonSetter(
                value = "forceRedeploy",
                nulls = Nulls.SKIP)
        public Builder forceRedeploy(@Nonnull Optional<@Safe Boolean> forceRedeploy) {
            checkNotBuilt();
            // Passing Optional.empty() clears an earlier value, while a JSON null is skipped and
            // keeps the current one.
            this.forceRedeploy = Preconditions.checkNotNull(forceRedeploy, "forceRedeploy cannot be null");
            return this;
        }

        @java.lang.Override
        public Builder forceRedeploy(@Safe boolean forceRedeploy) {
            checkNotBuilt();
            // Boxes the primitive into a present Optional, so the flag counts as set even when it
            // is false.
            this.forceRedeploy = Optional.of(forceRedeploy);
            return this;
        }

        @java.lang.Override
        @JsonSetter(
                value = "ignoreDeployStatus",
                nulls = Nulls.SKIP)
        public Builder ignoreDeployStatus(@Nonnull Optional<@Safe Boolean> ignoreDeployStatus) {
            checkNotBuilt();
            this.ignoreDeployStatus = Preconditions.checkNotNull(ignoreDeployStatus,
                    "ignoreDeployStatus cannot be null");
            return this;
        }

        @java.lang.Override
        public Builder ignoreDeployStatus(@Safe boolean ignoreDeployStatus) {
            checkNotBuilt();
            // Same as forceRedeploy(boolean): false still yields a present Optional, unequal to an
            // unset flag.
            this.ignoreDeployStatus = Optional.of(ignoreDeployStatus);
            return this;
        }

        @java.lang.Override
        @JsonSetter(
                value = "excludedInputs",
                nulls = Nulls.SKIP)
        public Builder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs) {
            checkNotBuilt();
            // map(Function.identity()) turns Optional<? extends Set<ArtifactRid>> into
            // Optional<Set<ArtifactRid>>, because Java will not assign the wildcard type to the
            // field directly.
            this.excludedInputs = Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null")
                    .map(Function.identity());
            return this;
        }

        @java.lang.Override
        public Builder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs) {
            checkNotBuilt();
            // Wraps even an empty set as present, so excludedInputs(Set.of()) gives
            // Optional.of(emptySet), which is not equal to leaving the field unset.
            this.excludedInputs = Optional.of(Preconditions.checkNotNull(excludedInputs,
                    "excludedInputs cannot be null"));
            return this;
        }

        @java.lang.Override
        @JsonSetter(
                value = "excludedArtifacts",
                nulls = Nulls.SKIP)
        public Builder excludedArtifacts(@Nonnull Optional<? extends Set<ArtifactRid>> excludedArtifacts) {
            checkNotBuilt();
            // Uses the same wildcard widening as excludedInputs(Optional) to fit the field's exact
            // type.
            this.excludedArtifacts = Preconditions.checkNotNull(excludedArtifacts,
                    "excludedArtifacts cannot be null").map(Function.identity());
            return this;
        }

        @java.lang.Override
        public Builder excludedArtifacts(@Nonnull Set<ArtifactRid> excludedArtifacts) {
            checkNotBuilt();
            this.excludedArtifacts = Optional.of(Preconditions.checkNotNull(excludedArtifacts,
                    "excludedArtifacts cannot be null"));
            return this;
        }

        @java.lang.Override
        @JsonSetter(
                value = "postDeployActions",
                nulls = Nulls.SKIP)
        public Builder postDeployActions(@Nonnull Optional<? extends List<PostDeployAction>> postDeployActions) {
            checkNotBuilt();
            this.postDeployActions = Preconditions.checkNotNull(postDeployActions,
                    "postDeployActions cannot be null").map(Function.identity());
            return this;
        }

        @java.lang.Override
        public Builder postDeployActions(@Nonnull List<PostDeployAction> postDeployActions) {
            checkNotBuilt();
            // The Optional is present even for an empty list. Order counts, because List equality
            // in equalTo compares elements position by position.
            this.postDeployActions = Optional.of(Preconditions.checkNotNull(postDeployActions,
                    "postDeployActions cannot be null"));
            return this;
        }

        @java.lang.Override
        @JsonSetter(
                value = "artifactMappingOverrides",
                nulls = Nulls.SKIP)
        public Builder artifactMappingOverrides(@Nonnull Map<ArtifactRid, ArtifactMappingOverride>
                artifactMappingOverrides) {
            checkNotBuilt();
            // Replaces the map with a detached LinkedHashMap copy, in the same way as
            // mappedInputs(Map).
            this.artifactMappingOverrides = new LinkedHashMap<>(Preconditions.checkNotNull(artifactMappingOverrides,
                    "artifactMappingOverrides cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder putAllArtifactMappingOverrides(@Nonnull Map<ArtifactRid, ArtifactMappingOverride>
                artifactMappingOverrides) {
            checkNotBuilt();
            // Merges, and overlapping keys take the argument's values.
            this.artifactMappingOverrides.putAll(Preconditions.checkNotNull(artifactMappingOverrides,
                    "artifactMappingOverrides cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder artifactMappingOverrides(ArtifactRid key, ArtifactMappingOverride value) {
            checkNotBuilt();
            // Adds a single override, replacing any earlier value for the same key.
            this.artifactMappingOverrides.put(key, value);
            return this;
        }

        @java.lang.Override
        @JsonSetter(
                value = "skipCleanup",
                nulls = Nulls.SKIP)
        public Builder skipCleanup(@Nonnull Optional<@Safe Boolean> skipCleanup) {
            checkNotBuilt();
            // Optional.empty() clears the flag; a JSON null is skipped and leaves the current
            // value.
            this.skipCleanup = Preconditions.checkNotNull(skipCleanup, "skipCleanup cannot be null");
            return this;
        }

        @java.lang.Override
        public Builder skipCleanup(@Safe boolean skipCleanup) {
            checkNotBuilt();
            this.skipCleanup = Optional.of(skipCleanup);
            return this;
        }

        @java.lang.Override
        @CheckReturnValue
        public UpdateDeployedTemplateRequest build() {
            // The flag is set before the constructor runs. Even if validation throws for a missing
            // rid, this builder stays spent and a fresh one from builder() is needed.
            checkNotBuilt();
            _buildInvoked = true;
            // Passes the builder's own collections. The constructor wraps them without copying,
            // and the lock set above keeps them from changing.
            return new UpdateDeployedTemplateRequest(deployedTemplateInstanceRid, newTemplateManifestRid,
                    resourcePreviews, mappedInputs, forceRedeploy, ignoreDeployStatus, excludedInputs,
                    excludedArtifacts, postDeployActions, artifactMappingOverrides, skipCleanup);
        }

        private void checkNotBuilt() {
            // Throws an IllegalStateException subtype from logsafe with this constant message once
            // the builder is spent.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
