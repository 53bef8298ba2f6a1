/*
 * Holds an immutable request to deploy a template into a destination, together with the staged
 * builder that makes it and that Jackson uses to read it from JSON. The builder's stage interfaces
 * require isProject, parentRid, rootFolderName and templateManifestRid, in that order, before
 * build can be called. The remaining fields come with empty defaults and may be set in any order.
 * build first checks that the primitive isProject was set. The private constructor then rejects
 * any null reference field, wraps the map and set in unmodifiable views, and stores the rest.
 * equals, hashCode and toString cover all ten fields, and the hash code is cached in a field that
 * equals also reads.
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

/**
 * Represents a request to deploy the template to the given destination.
 */
@Unsafe
@JsonDeserialize(
        builder = DeployTemplateRequest.DefaultBuilder.class
)
@SuppressWarnings({"checkstyle:all"})
public final class DeployTemplateRequest {
    // A primitive cannot be null, so the builder tracks whether it was set with a separate flag
    // instead of a null check.
    private final boolean isProject;

    // Empty when no project group is given; validateFields guarantees it is never null once
    // constructed.
    private final Optional<ResourceIdentifier> projectGroupRid;

    private final ResourceIdentifier parentRid;

    // Unmodifiable view over the map the builder held when build ran; the view does not change
    // afterwards because every builder mutator fails once build has been called.
    private final Map<ArtifactRid, ResourceIdentifier> mappedInputs;

    // Unmodifiable view over the builder's set, kept fixed by the same post-build lock as
    // mappedInputs.
    private final Set<ResourcePreview> resourcePreviews;

    private final String rootFolderName;

    private final TemplateManifestRid templateManifestRid;

    /**
     * Inputs to exclude from the deployed artifacts.
     */
    private final Optional<Set<ArtifactRid>> excludedInputs;

    /**
     * Artifacts to exclude from the deployed artifacts.
     */
    private final Optional<Set<ArtifactRid>> excludedArtifacts;

    /**
     * Instructions for post-processing steps.
     */
    private final Optional<List<PostDeployAction>> postDeployActions;

    // Zero means the hash code has not been computed yet; hashCode fills it lazily and equalTo
    // uses it as a quick mismatch test. An object whose real hash is zero therefore recomputes it
    // on every call.
    private int memoizedHashCode;

    private DeployTemplateRequest(boolean isProject,
            Optional<ResourceIdentifier> projectGroupRid,
            ResourceIdentifier parentRid,
            Map<ArtifactRid, ResourceIdentifier> mappedInputs,
            Set<ResourcePreview> resourcePreviews,
            String rootFolderName,
            TemplateManifestRid templateManifestRid,
            Optional<Set<ArtifactRid>> excludedInputs,
            Optional<Set<ArtifactRid>> excludedArtifacts,
            Optional<List<PostDeployAction>> postDeployActions) {
        // Validation runs before any assignment, so a null field throws before any state is
        // stored, and the exception names every missing field at once.
        validateFields(projectGroupRid, parentRid, mappedInputs, resourcePreviews, rootFolderName, templateManifestRid, excludedInputs, excludedArtifacts, postDeployActions);
        this.isProject = isProject;
        this.projectGroupRid = projectGroupRid;
        this.parentRid = parentRid;
        // unmodifiableMap returns a read-only view, not a copy, so the fixed contents depend on
        // the builder locking itself after build.
        this.mappedInputs = Collections.unmodifiableMap(mappedInputs);
        this.resourcePreviews = Collections.unmodifiableSet(resourcePreviews);
        this.rootFolderName = rootFolderName;
        this.templateManifestRid = templateManifestRid;
        this.excludedInputs = excludedInputs;
        this.excludedArtifacts = excludedArtifacts;
        this.postDeployActions = postDeployActions;
    }

    // The @JsonProperty names here match the builder's @JsonSetter names, so serialized output can
    // be read back through DefaultBuilder.
    @JsonProperty("isProject")
    @Safe
    public boolean getIsProject() {
        return isProject;
    }

    @JsonProperty("projectGroupRid")
    @Unsafe
    public Optional<ResourceIdentifier> getProjectGroupRid() {
        return projectGroupRid;
    }

    @JsonProperty("parentRid")
    @Safe
    public ResourceIdentifier getParentRid() {
        return parentRid;
    }

    @JsonProperty("mappedInputs")
    public Map<ArtifactRid, ResourceIdentifier> getMappedInputs() {
        return mappedInputs;
    }

    @JsonProperty("resourcePreviews")
    public Set<ResourcePreview> getResourcePreviews() {
        return resourcePreviews;
    }

    @JsonProperty("rootFolderName")
    @Unsafe
    public String getRootFolderName() {
        return rootFolderName;
    }

    @JsonProperty("templateManifestRid")
    public TemplateManifestRid getTemplateManifestRid() {
        return templateManifestRid;
    }

    /**
     * Inputs to exclude from the deployed artifacts.
     */
    @JsonProperty("excludedInputs")
    public Optional<Set<ArtifactRid>> getExcludedInputs() {
        return excludedInputs;
    }

    /**
     * Artifacts to exclude from the deployed artifacts.
     */
    @JsonProperty("excludedArtifacts")
    public Optional<Set<ArtifactRid>> getExcludedArtifacts() {
        return excludedArtifacts;
    }

    /**
     * Instructions for post-processing steps.
     */
    @JsonProperty("postDeployActions")
    public Optional<List<PostDeployAction>> getPostDeployActions() {
        return postDeployActions;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        // The identity check skips the field comparisons for the same instance; instanceof also
        // returns false for null, so null is never equal.
        return this == other || (other instanceof DeployTemplateRequest && equalTo((DeployTemplateRequest) other));
    }

    private boolean equalTo(DeployTemplateRequest other) {
        // differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Fields are compared in declaration order with short-circuiting, so the first differing
        // field ends the check; the cheap boolean goes first.
        return isProject == other.isProject
                && projectGroupRid.equals(other.projectGroupRid)
                && parentRid.equals(other.parentRid)
                && mappedInputs.equals(other.mappedInputs)
                && resourcePreviews.equals(other.resourcePreviews)
                && rootFolderName.equals(other.rootFolderName)
                && templateManifestRid.equals(other.templateManifestRid)
                && excludedInputs.equals(other.excludedInputs)
                && excludedArtifacts.equals(other.excludedArtifacts)
                && postDeployActions.equals(other.postDeployActions);
    }

    @java.lang.Override
    public int hashCode() {
        // A local copy is read once so the method returns a consistent value even if another
        // thread writes the cache at the same time.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Boolean.hashCode gives 1231 for true and 1237 for false, so with isProject true this
            // step yields 31 * 1 + 1231 = 1262; each later line multiplies by 31 and adds the next
            // field's hash.
            hash = 31 * hash + Boolean.hashCode(isProject);
            hash = 31 * hash + projectGroupRid.hashCode();
            hash = 31 * hash + parentRid.hashCode();
            hash = 31 * hash + mappedInputs.hashCode();
            hash = 31 * hash + resourcePreviews.hashCode();
            hash = 31 * hash + rootFolderName.hashCode();
            hash = 31 * hash + templateManifestRid.hashCode();
            hash = 31 * hash + excludedInputs.hashCode();
            hash = 31 * hash + excludedArtifacts.hashCode();
            hash = 31 * hash + postDeployActions.hashCode();
            result = hash;
            // Cached only after the full computation, so equalTo never sees a partial value.
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        // The string includes values marked unsafe, such as rootFolderName and projectGroupRid,
        // which is why the method carries @Unsafe for logging.
        return "DeployTemplateRequest{"
                +"isProject: " + isProject
                +", projectGroupRid: " + projectGroupRid
                +", parentRid: " + parentRid
                +", mappedInputs: " + mappedInputs
                +", resourcePreviews: " + resourcePreviews
                +", rootFolderName: " + rootFolderName
                +", templateManifestRid: " + templateManifestRid
                +", excludedInputs: " + excludedInputs
                +", excludedArtifacts: " + excludedArtifacts
                +", postDeployActions: " + postDeployActions
                +'}';
    }

    // Every setter null-checks its argument, and the Optional and collection fields start non-null
    // in the builder. In practice, then, only parentRid, rootFolderName and templateManifestRid
    // can arrive null here. That happens when their setters were never called, for example when
    // JSON omits those properties.
    private static void validateFields(Optional<ResourceIdentifier> projectGroupRid,
            ResourceIdentifier parentRid,
            Map<ArtifactRid, ResourceIdentifier> mappedInputs,
            Set<ResourcePreview> resourcePreviews,
            String rootFolderName,
            TemplateManifestRid templateManifestRid,
            Optional<Set<ArtifactRid>> excludedInputs,
            Optional<Set<ArtifactRid>> excludedArtifacts,
            Optional<List<PostDeployAction>> postDeployActions) {
        // Collect all missing fields before failing
        List<String> missingFields = null;
        // Each call threads the list through. For example, if parentRid and rootFolderName are
        // null and the rest are set, the list ends as [parentRid, rootFolderName] and one
        // exception reports both.
        missingFields = addFieldIfMissing(missingFields, projectGroupRid, "projectGroupRid");
        missingFields = addFieldIfMissing(missingFields, parentRid, "parentRid");
        missingFields = addFieldIfMissing(missingFields, mappedInputs, "mappedInputs");
        missingFields = addFieldIfMissing(missingFields, resourcePreviews, "resourcePreviews");
        missingFields = addFieldIfMissing(missingFields, rootFolderName, "rootFolderName");
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        missingFields = addFieldIfMissing(missingFields, excludedInputs, "excludedInputs");
        missingFields = addFieldIfMissing(missingFields, excludedArtifacts, "excludedArtifacts");
        missingFields = addFieldIfMissing(missingFields, postDeployActions, "postDeployActions");
        if (missingFields != null) {
            // SafeArg marks the field-name list as safe to log, unlike the field values
            // themselves.
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    // The list is created only when the first null is found, so a valid request allocates nothing;
    // its capacity of 9 matches the nine reference fields checked.
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(9);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static IsProjectStageBuilder builder() {
        // A DefaultBuilder is returned typed as the first stage, so callers see only isProject or
        // from until the required fields are set in order.
        return new DefaultBuilder();
    }

    // Each required stage returns the next stage's interface, so leaving out a required field or
    // setting required fields out of order does not compile.
    public interface IsProjectStageBuilder {
        ParentRidStageBuilder isProject(@Nonnull @Safe boolean isProject);

        /**
         * from sets every field from an existing request, so it jumps straight to the full Builder
         * and skips the required stages.
         */
        Builder from(DeployTemplateRequest other);
    }

    public interface ParentRidStageBuilder {
        RootFolderNameStageBuilder parentRid(@Nonnull @Safe ResourceIdentifier parentRid);
    }

    public interface RootFolderNameStageBuilder {
        TemplateManifestRidStageBuilder rootFolderName(@Nonnull @Unsafe String rootFolderName);
    }

    public interface TemplateManifestRidStageBuilder {
        /**
         * The template manifest RID.
         */
        Completed_StageBuilder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);
    }

    // Final stage: optional fields and collection adders can be called in any order and any number
    // of times before build.
    public interface Completed_StageBuilder {
        @CheckReturnValue
        DeployTemplateRequest build();

        /**
         * The Optional overload can reset projectGroupRid to empty; the plain overload below
         * always makes it present.
         */
        Completed_StageBuilder projectGroupRid(@Nonnull Optional<@Unsafe ResourceIdentifier> projectGroupRid);

        Completed_StageBuilder projectGroupRid(@Nonnull @Unsafe ResourceIdentifier projectGroupRid);

        Completed_StageBuilder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        /**
         * Puts all of the given entries into <code>mappedInputs</code>.
         */
        Completed_StageBuilder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        /**
         * Puts one entry; a later call with an equal key replaces the earlier value.
         */
        Completed_StageBuilder mappedInputs(ArtifactRid key, ResourceIdentifier value);

        Completed_StageBuilder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        /**
         * Adds all of the elements of <code>resourcePreviews</code> to <code>resourcePreviews</code>.
         */
        Completed_StageBuilder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        Completed_StageBuilder resourcePreviews(ResourcePreview resourcePreviews);

        /**
         * Inputs to exclude from the deployed artifacts.
         */
        Completed_StageBuilder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs);

        /**
         * Inputs to exclude from the deployed artifacts.
         */
        Completed_StageBuilder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs);

        /**
         * Artifacts to exclude from the deployed artifacts.
         */
        Completed_StageBuilder excludedArtifacts(@Nonnull Optional<? extends Set<ArtifactRid>> excludedArtifacts);

        /**
         * Artifacts to exclude from the deployed artifacts.
         */
        Completed_StageBuilder excludedArtifacts(@Nonnull Set<ArtifactRid> excludedArtifacts);

        /**
         * Instructions for post-processing steps.
         */
        Completed_StageBuilder postDeployActions(@Nonnull Optional<? extends List<PostDeployAction>> postDeployActions);

        /**
         * Instructions for post-processing steps.
         */
        Completed_StageBuilder postDeployActions(@Nonnull List<PostDeployAction> postDeployActions);
    }

    // Combining every stage lets one DefaultBuilder object return itself from each step while
    // still satisfying each stage's return type.
    public interface Builder extends IsProjectStageBuilder, ParentRidStageBuilder, RootFolderNameStageBuilder, TemplateManifestRidStageBuilder, Completed_StageBuilder {
        @java.lang.Override
        Builder isProject(@Nonnull @Safe boolean isProject);

        @java.lang.Override
        Builder from(DeployTemplateRequest other);

        @java.lang.Override
        Builder parentRid(@Nonnull @Safe ResourceIdentifier parentRid);

        @java.lang.Override
        Builder rootFolderName(@Nonnull @Unsafe String rootFolderName);

        /**
         * The template manifest RID.
         */
        @java.lang.Override
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        @java.lang.Override
        @CheckReturnValue
        DeployTemplateRequest build();

        @java.lang.Override
        Builder projectGroupRid(@Nonnull Optional<@Unsafe ResourceIdentifier> projectGroupRid);

        @java.lang.Override
        Builder projectGroupRid(@Nonnull @Unsafe ResourceIdentifier projectGroupRid);

        @java.lang.Override
        Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        /**
         * Puts all of the given entries into <code>mappedInputs</code>.
         */
        @java.lang.Override
        Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        @java.lang.Override
        Builder mappedInputs(ArtifactRid key, ResourceIdentifier value);

        @java.lang.Override
        Builder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        /**
         * Adds all of the elements of <code>resourcePreviews</code> to <code>resourcePreviews</code>.
         */
        @java.lang.Override
        Builder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        @java.lang.Override
        Builder resourcePreviews(ResourcePreview resourcePreviews);

        /**
         * Inputs to exclude from the deployed artifacts.
         */
        @java.lang.Override
        Builder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs);

        /**
         * Inputs to exclude from the deployed artifacts.
         */
        @java.lang.Override
        Builder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs);

        /**
         * Artifacts to exclude from the deployed artifacts.
         */
        @java.lang.Override
        Builder excludedArtifacts(@Nonnull Optional<? extends Set<ArtifactRid>> excludedArtifacts);

        /**
         * Artifacts to exclude from the deployed artifacts.
         */
        @java.lang.Override
        Builder excludedArtifacts(@Nonnull Set<ArtifactRid> excludedArtifacts);

        /**
         * Instructions for post-processing steps.
         */
        @java.lang.Override
        Builder postDeployActions(@Nonnull Optional<? extends List<PostDeployAction>> postDeployActions);

        /**
         * Instructions for post-processing steps.
         */
        @java.lang.Override
        Builder postDeployActions(@Nonnull List<PostDeployAction> postDeployActions);
    }

    // ignoreUnknown makes Jackson drop JSON properties with no matching setter instead of failing.
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        @Safe
        private boolean isProject;

        /**
         * Optional and collection fields start empty so that requests omitting them still pass the
         * constructor's null checks.
         */
        private Optional<@Unsafe ResourceIdentifier> projectGroupRid = Optional.empty();

        @Safe
        private ResourceIdentifier parentRid;

        /**
         * LinkedHashMap keeps entries in insertion order, which the built request's map and its
         * toString reflect.
         */
        private Map<ArtifactRid, ResourceIdentifier> mappedInputs = new LinkedHashMap<>();

        private Set<ResourcePreview> resourcePreviews = ConjureCollections.newSet();

        @Unsafe
        private String rootFolderName;

        private TemplateManifestRid templateManifestRid;

        private Optional<Set<ArtifactRid>> excludedInputs = Optional.empty();

        private Optional<Set<ArtifactRid>> excludedArtifacts = Optional.empty();

        private Optional<List<PostDeployAction>> postDeployActions = Optional.empty();

        /**
         * Set by the isProject setter and read by validatePrimitiveFieldsHaveBeenInitialized,
         * because the primitive's default false cannot be told apart from an explicit false.
         */
        private boolean _isProjectInitialized = false;

        private DefaultBuilder() {
        }

        @java.lang.Override
        public Builder from(DeployTemplateRequest other) {
            // from goes through the public setters, so each copied field gets the same null checks
            // and collection copying. Collections are replaced, not merged.
            checkNotBuilt();
            isProject(other.getIsProject());
            projectGroupRid(other.getProjectGroupRid());
            parentRid(other.getParentRid());
            mappedInputs(other.getMappedInputs());
            resourcePreviews(other.getResourcePreviews());
            rootFolderName(other.getRootFolderName());
            templateManifestRid(other.getTemplateManifestRid());
            excludedInputs(other.getExcludedInputs());
            excludedArtifacts(other.getExcludedArtifacts());
            postDeployActions(other.getPostDeployActions());
            return this;
        }

        @java.lang.Override
        @JsonSetter("isProject")
        public Builder isProject(@Safe boolean isProject) {
            checkNotBuilt();
            this.isProject = isProject;
            // Marking the flag here is the only way build learns that isProject was supplied.
            this._isProjectInitialized = true;
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for this property does not call the setter, so the empty
         * default stays in place.
         */
        @java.lang.Override
        @JsonSetter(
                value = "projectGroupRid",
                nulls = Nulls.SKIP
        )
        public Builder projectGroupRid(@Nonnull Optional<@Unsafe ResourceIdentifier> projectGroupRid) {
            checkNotBuilt();
            this.projectGroupRid = Preconditions.checkNotNull(projectGroupRid, "projectGroupRid cannot be null");
            return this;
        }

        @java.lang.Override
        public Builder projectGroupRid(@Nonnull @Unsafe ResourceIdentifier projectGroupRid) {
            checkNotBuilt();
            this.projectGroupRid = Optional.of(Preconditions.checkNotNull(projectGroupRid, "projectGroupRid cannot be null"));
            return this;
        }

        @java.lang.Override
        @JsonSetter("parentRid")
        public Builder parentRid(@Nonnull @Safe ResourceIdentifier parentRid) {
            checkNotBuilt();
            // This setter has no Nulls.SKIP, so a JSON null for parentRid reaches it and fails
            // checkNotNull.
            this.parentRid = Preconditions.checkNotNull(parentRid, "parentRid cannot be null");
            return this;
        }

        @java.lang.Override
        @JsonSetter(
                value = "mappedInputs",
                nulls = Nulls.SKIP
        )
        public Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            // Copying into a new LinkedHashMap means later changes to the caller's map do not
            // affect the builder, and any earlier entries are discarded.
            this.mappedInputs = new LinkedHashMap<>(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        /**
         * Puts all of the given entries into <code>mappedInputs</code>.
         */
        @java.lang.Override
        public Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            // Merges into the current map; for a key already present, the value from the argument
            // wins.
            this.mappedInputs.putAll(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder mappedInputs(ArtifactRid key, ResourceIdentifier value) {
            checkNotBuilt();
            // Adds or replaces a single entry in the builder's map without the null checks that
            // the map overloads perform.
            this.mappedInputs.put(key, value);
            return this;
        }

        @java.lang.Override
        @JsonSetter(
                value = "resourcePreviews",
                nulls = Nulls.SKIP
        )
        public Builder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews) {
            checkNotBuilt();
            // Replaces the current set with a new one built from the iterable, discarding
            // previously added previews.
            this.resourcePreviews = ConjureCollections.newSet(Preconditions.checkNotNull(resourcePreviews, "resourcePreviews cannot be null"));
            return this;
        }

        /**
         * Adds all of the elements of <code>resourcePreviews</code> to <code>resourcePreviews</code>.
         */
        @java.lang.Override
        public Builder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews) {
            checkNotBuilt();
            // Adds to the existing set; previews equal to ones already present leave the set
            // unchanged.
            ConjureCollections.addAll(this.resourcePreviews, Preconditions.checkNotNull(resourcePreviews, "resourcePreviews cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder resourcePreviews(ResourcePreview resourcePreviews) {
            checkNotBuilt();
            // Adds one preview; adding an equal preview a second time has no effect because the
            // field is a set.
            this.resourcePreviews.add(resourcePreviews);
            return this;
        }

        @java.lang.Override
        @JsonSetter("rootFolderName")
        public Builder rootFolderName(@Nonnull @Unsafe String rootFolderName) {
            checkNotBuilt();
            this.rootFolderName = Preconditions.checkNotNull(rootFolderName, "rootFolderName cannot be null");
            return this;
        }

        @java.lang.Override
        @JsonSetter("templateManifestRid")
        public Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid) {
            checkNotBuilt();
            this.templateManifestRid = Preconditions.checkNotNull(templateManifestRid, "templateManifestRid cannot be null");
            return this;
        }

        /**
         * Inputs to exclude from the deployed artifacts.
         */
        @java.lang.Override
        @JsonSetter(
                value = "excludedInputs",
                nulls = Nulls.SKIP
        )
        public Builder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs) {
            checkNotBuilt();
            // map(Function.identity()) turns Optional<? extends Set> into Optional<Set> without an
            // unchecked cast; an empty argument stays empty and clears any earlier value.
            this.excludedInputs = Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null").map(Function.identity());
            return this;
        }

        /**
         * Inputs to exclude from the deployed artifacts.
         */
        @java.lang.Override
        public Builder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs) {
            checkNotBuilt();
            // Wraps the set as present; Optional.of stores the given set itself rather than a
            // copy.
            this.excludedInputs = Optional.of(Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        /**
         * Artifacts to exclude from the deployed artifacts.
         */
        @java.lang.Override
        @JsonSetter(
                value = "excludedArtifacts",
                nulls = Nulls.SKIP
        )
        public Builder excludedArtifacts(@Nonnull Optional<? extends Set<ArtifactRid>> excludedArtifacts) {
            checkNotBuilt();
            // Same widening as excludedInputs: an empty Optional clears the field, and a present
            // one stores the contained set.
            this.excludedArtifacts = Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null").map(Function.identity());
            return this;
        }

        /**
         * Artifacts to exclude from the deployed artifacts.
         */
        @java.lang.Override
        public Builder excludedArtifacts(@Nonnull Set<ArtifactRid> excludedArtifacts) {
            checkNotBuilt();
            this.excludedArtifacts = Optional.of(Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        /**
         * Instructions for post-processing steps.
         */
        @java.lang.Override
        @JsonSetter(
                value = "postDeployActions",
                nulls = Nulls.SKIP
        )
        public Builder postDeployActions(@Nonnull Optional<? extends List<PostDeployAction>> postDeployActions) {
            checkNotBuilt();
            // Same widening for the list; an empty argument resets postDeployActions to absent.
            this.postDeployActions = Preconditions.checkNotNull(postDeployActions, "postDeployActions cannot be null").map(Function.identity());
            return this;
        }

        /**
         * Instructions for post-processing steps.
         */
        @java.lang.Override
        public Builder postDeployActions(@Nonnull List<PostDeployAction> postDeployActions) {
            checkNotBuilt();
            this.postDeployActions = Optional.of(Preconditions.checkNotNull(postDeployActions, "postDeployActions cannot be null"));
            return this;
        }

        /**
         * Checks only isProject, the one primitive field; the reference fields are checked
         * afterwards by the constructor's validateFields.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            // The nested boolean overload shadows the outer Object overload here, so the name is
            // recorded when the flag is false rather than when a value is null.
            missingFields = addFieldIfMissing(missingFields, _isProjectInitialized, "isProject");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    // Capacity 1 because isProject is the only field tracked this way.
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @java.lang.Override
        @CheckReturnValue
        public DeployTemplateRequest build() {
            // The builder is marked as built before validation. Even a build that fails on a
            // missing field locks the builder, and any later call fails the state check.
            checkNotBuilt();
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            // The builder's own map and set are passed in and wrapped rather than copied. The
            // built instance stays unchanged only because every mutator first calls checkNotBuilt.
            return new DeployTemplateRequest(isProject, projectGroupRid, parentRid, mappedInputs, resourcePreviews, rootFolderName, templateManifestRid, excludedInputs, excludedArtifacts, postDeployActions);
        }

        private void checkNotBuilt() {
            // Called first by every setter and by build, so a builder produces at most one
            // instance.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Defaults to false and is set only by build; once true, it makes every later builder call
         * throw.
         */
        boolean _buildInvoked;
    }
}
