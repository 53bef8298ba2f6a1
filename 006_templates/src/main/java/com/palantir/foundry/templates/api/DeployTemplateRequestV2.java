/*
 * Holds an immutable request to deploy a template: three required identifiers (target type, parent
 * resource and template manifest), plus collections and optional settings that Jackson-annotated
 * getters expose under fixed JSON property names. Instances are only made through DefaultBuilder.
 * Code reaches it through builder(), whose staged interfaces require type, parentRid and
 * templateManifestRid in that order before build() is offered; Jackson reaches it through the
 * class annotation. build() passes the builder's fields to the private constructor, which runs
 * validateFields to reject any null field and then wraps the collections in unmodifiable views. A
 * builder can build only once, because every setter and build() first call checkNotBuilt, so the
 * collections shared with the finished object never change afterwards.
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
@JsonDeserialize(
        builder = DeployTemplateRequestV2.DefaultBuilder.class
)
public final class DeployTemplateRequestV2 {
    /**
     * Required: validateFields rejects null, and the staged builder asks for this value first.
     */
    private final DeployTargetType type;

    private final ResourceIdentifier parentRid;

    /**
     * Unmodifiable view over the builder's LinkedHashMap, so iteration follows the builder's
     * insertion order; it is empty, not null, when nothing was put.
     */
    private final Map<ArtifactRid, ResourceIdentifier> mappedInputs;

    /**
     * Unmodifiable view over the builder's set; it is empty rather than null by default.
     */
    private final Set<ResourcePreview> resourcePreviews;

    /**
     * Optional.empty() when no name was given; it is never null after validation.
     */
    private final Optional<String> rootResourceName;

    /**
     * Required: the third and last staged step before build() becomes available.
     */
    private final TemplateManifestRid templateManifestRid;

    /**
     * Optional.empty() means no set was given. equals and hashCode treat that as different from a
     * present but empty set.
     */
    private final Optional<Set<ArtifactRid>> excludedInputs;

    private final Optional<Set<ArtifactRid>> excludedArtifacts;

    /**
     * The inner list keeps the caller's order and any duplicates.
     */
    private final Optional<List<PostDeployAction>> postDeployActions;

    private final Optional<Set<OrganizationMarkingId>> organizationMarkingIds;

    /**
     * Unmodifiable view like resourcePreviews; it is empty by default.
     */
    private final Set<CbacMarkingId> cbacMarkingConstraint;

    /**
     * Unmodifiable view over the builder's LinkedHashMap, keyed like mappedInputs.
     */
    private final Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides;

    /**
     * Has three states (empty, true or false); the primitive builder setter can only produce the
     * last two.
     */
    private final Optional<Boolean> propagatePermissions;

    /**
     * Cached result of hashCode(), where 0 means not computed yet. A hash that really comes out as
     * 0 is therefore recomputed on every call. This field takes no part in equals.
     */
    private int memoizedHashCode;

    /**
     * Only DefaultBuilder.build() calls this constructor. Validation runs before any assignment,
     * so a failing request never produces a partly filled object.
     */
    private DeployTemplateRequestV2(
            DeployTargetType type,
            ResourceIdentifier parentRid,
            Map<ArtifactRid, ResourceIdentifier> mappedInputs,
            Set<ResourcePreview> resourcePreviews,
            Optional<String> rootResourceName,
            TemplateManifestRid templateManifestRid,
            Optional<Set<ArtifactRid>> excludedInputs,
            Optional<Set<ArtifactRid>> excludedArtifacts,
            Optional<List<PostDeployAction>> postDeployActions,
            Optional<Set<OrganizationMarkingId>> organizationMarkingIds,
            Set<CbacMarkingId> cbacMarkingConstraint,
            Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides,
            Optional<Boolean> propagatePermissions) {
        validateFields(type, parentRid, mappedInputs, resourcePreviews, rootResourceName, templateManifestRid, excludedInputs, excludedArtifacts, postDeployActions, organizationMarkingIds, cbacMarkingConstraint, artifactMappingOverrides, propagatePermissions);
        this.type = type;
        this.parentRid = parentRid;
        // These are views, not copies: the builder's own collections stay behind them. That holds
        // only because a builder that has run build() refuses further setter calls.
        this.mappedInputs = Collections.unmodifiableMap(mappedInputs);
        this.resourcePreviews = Collections.unmodifiableSet(resourcePreviews);
        this.rootResourceName = rootResourceName;
        this.templateManifestRid = templateManifestRid;
        this.excludedInputs = excludedInputs;
        this.excludedArtifacts = excludedArtifacts;
        this.postDeployActions = postDeployActions;
        this.organizationMarkingIds = organizationMarkingIds;
        this.cbacMarkingConstraint = Collections.unmodifiableSet(cbacMarkingConstraint);
        this.artifactMappingOverrides = Collections.unmodifiableMap(artifactMappingOverrides);
        this.propagatePermissions = propagatePermissions;
    }

    /**
     * Serialized as "type". It is never null, since validateFields rejects a missing value.
     */
    @JsonProperty("type")
    public DeployTargetType getType() {
        return type;
    }

    @JsonProperty("parentRid")
    @Safe
    public ResourceIdentifier getParentRid() {
        return parentRid;
    }

    /**
     * Map of artifact rids to resource identifiers of input resources.
     */
    @JsonProperty("mappedInputs")
    public Map<ArtifactRid, ResourceIdentifier> getMappedInputs() {
        return mappedInputs;
    }

    @JsonProperty("resourcePreviews")
    public Set<ResourcePreview> getResourcePreviews() {
        return resourcePreviews;
    }

    /**
     * Optional name for the top-level resource that is deployed.
     */
    @JsonProperty("rootResourceName")
    @Unsafe
    public Optional<String> getRootResourceName() {
        return rootResourceName;
    }

    @JsonProperty("templateManifestRid")
    public TemplateManifestRid getTemplateManifestRid() {
        return templateManifestRid;
    }

    @JsonProperty("excludedInputs")
    public Optional<Set<ArtifactRid>> getExcludedInputs() {
        return excludedInputs;
    }

    @JsonProperty("excludedArtifacts")
    public Optional<Set<ArtifactRid>> getExcludedArtifacts() {
        return excludedArtifacts;
    }

    /**
     * List of post-deploy actions to take on artifacts.
     */
    @JsonProperty("postDeployActions")
    public Optional<List<PostDeployAction>> getPostDeployActions() {
        return postDeployActions;
    }

    @JsonProperty("organizationMarkingIds")
    public Optional<Set<OrganizationMarkingId>> getOrganizationMarkingIds() {
        return organizationMarkingIds;
    }

    @JsonProperty("cbacMarkingConstraint")
    public Set<CbacMarkingId> getCbacMarkingConstraint() {
        return cbacMarkingConstraint;
    }

    @JsonProperty("artifactMappingOverrides")
    public Map<ArtifactRid, ArtifactMappingOverride> getArtifactMappingOverrides() {
        return artifactMappingOverrides;
    }

    @JsonProperty("propagatePermissions")
    @Safe
    public Optional<Boolean> getPropagatePermissions() {
        return propagatePermissions;
    }

    /**
     * Checks identity first, then compares field by field. The class is final, so the instanceof
     * test cannot admit a subclass with different rules.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || (other instanceof DeployTemplateRequestV2 && equalTo((DeployTemplateRequestV2) other));
    }

    private boolean equalTo(DeployTemplateRequestV2 other) {
        // Fast rejection: when both objects have already cached a hash and the two hashes differ,
        // they cannot be equal. A 0 on either side means the hash is unknown, so the full
        // comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Every field is non-null after validateFields, so none of these calls can throw
        // NullPointerException. Optional fields compare by presence and content, so
        // Optional.empty() and Optional.of(emptySet) are unequal.
        return type.equals(other.type)
                && parentRid.equals(other.parentRid)
                && mappedInputs.equals(other.mappedInputs)
                && resourcePreviews.equals(other.resourcePreviews)
                && rootResourceName.equals(other.rootResourceName)
                && templateManifestRid.equals(other.templateManifestRid)
                && excludedInputs.equals(other.excludedInputs)
                && excludedArtifacts.equals(other.excludedArtifacts)
                && postDeployActions.equals(other.postDeployActions)
                && organizationMarkingIds.equals(other.organizationMarkingIds)
                && cbacMarkingConstraint.equals(other.cbacMarkingConstraint)
                && artifactMappingOverrides.equals(other.artifactMappingOverrides)
                && propagatePermissions.equals(other.propagatePermissions);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local, so the method works with a single value even if
        // another thread writes the field in the meantime.
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds with multiplier 31 from a seed of 1, over the same thirteen fields that
            // equalTo compares, so equal objects get equal hashes. Integer overflow simply wraps
            // around.
            int h = 1;
            h = h * 31 + type.hashCode();
            h = h * 31 + parentRid.hashCode();
            h = h * 31 + mappedInputs.hashCode();
            h = h * 31 + resourcePreviews.hashCode();
            h = h * 31 + rootResourceName.hashCode();
            h = h * 31 + templateManifestRid.hashCode();
            h = h * 31 + excludedInputs.hashCode();
            h = h * 31 + excludedArtifacts.hashCode();
            h = h * 31 + postDeployActions.hashCode();
            h = h * 31 + organizationMarkingIds.hashCode();
            h = h * 31 + cbacMarkingConstraint.hashCode();
            h = h * 31 + artifactMappingOverrides.hashCode();
            h = h * 31 + propagatePermissions.hashCode();
            result = h;
            // Stored only after the whole sum is done, so a partial value is never cached.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every field, including rootResourceName, which is why the method is marked
        // @Unsafe. Each collection appears through its own toString.
        return "DeployTemplateRequestV2{"
                + "type: " + type
                + ", parentRid: " + parentRid
                + ", mappedInputs: " + mappedInputs
                + ", resourcePreviews: " + resourcePreviews
                + ", rootResourceName: " + rootResourceName
                + ", templateManifestRid: " + templateManifestRid
                + ", excludedInputs: " + excludedInputs
                + ", excludedArtifacts: " + excludedArtifacts
                + ", postDeployActions: " + postDeployActions
                + ", organizationMarkingIds: " + organizationMarkingIds
                + ", cbacMarkingConstraint: " + cbacMarkingConstraint
                + ", artifactMappingOverrides: " + artifactMappingOverrides
                + ", propagatePermissions: " + propagatePermissions
                + '}';
    }

    /**
     * Gathers the names of all null arguments before failing, so one exception reports every
     * missing field, not just the first. The builder defaults collections and Optionals to empty
     * values, and Jackson skips JSON nulls for them, so in practice only type, parentRid and
     * templateManifestRid can arrive null. For example, JSON that gives only "type" yields
     * missingFields = [parentRid, templateManifestRid].
     */
    private static void validateFields(
            DeployTargetType type,
            ResourceIdentifier parentRid,
            Map<ArtifactRid, ResourceIdentifier> mappedInputs,
            Set<ResourcePreview> resourcePreviews,
            Optional<String> rootResourceName,
            TemplateManifestRid templateManifestRid,
            Optional<Set<ArtifactRid>> excludedInputs,
            Optional<Set<ArtifactRid>> excludedArtifacts,
            Optional<List<PostDeployAction>> postDeployActions,
            Optional<Set<OrganizationMarkingId>> organizationMarkingIds,
            Set<CbacMarkingId> cbacMarkingConstraint,
            Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides,
            Optional<Boolean> propagatePermissions) {
        // Stays null while nothing is missing, so a complete request allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, parentRid, "parentRid");
        missingFields = addFieldIfMissing(missingFields, mappedInputs, "mappedInputs");
        missingFields = addFieldIfMissing(missingFields, resourcePreviews, "resourcePreviews");
        missingFields = addFieldIfMissing(missingFields, rootResourceName, "rootResourceName");
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        missingFields = addFieldIfMissing(missingFields, excludedInputs, "excludedInputs");
        missingFields = addFieldIfMissing(missingFields, excludedArtifacts, "excludedArtifacts");
        missingFields = addFieldIfMissing(missingFields, postDeployActions, "postDeployActions");
        missingFields = addFieldIfMissing(missingFields, organizationMarkingIds, "organizationMarkingIds");
        missingFields = addFieldIfMissing(missingFields, cbacMarkingConstraint, "cbacMarkingConstraint");
        missingFields = addFieldIfMissing(missingFields, artifactMappingOverrides, "artifactMappingOverrides");
        missingFields = addFieldIfMissing(missingFields, propagatePermissions, "propagatePermissions");
        // SafeArg marks the list of field names as loggable. The rejected values themselves are
        // not included in the exception.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged for a non-null value; otherwise it appends fieldName, creating the
     * list on the first miss. The initial capacity of 13 equals the number of fields checked, so
     * the list never has to grow.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(13);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Starts the staged chain with a fresh DefaultBuilder. Each later call returns that same
     * instance under a narrower interface.
     */
    public static TypeStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage: either give the type, or copy every field from an existing request with from().
     * from() returns the full Builder and skips the remaining stages, since the copy already holds
     * all required fields.
     */
    public interface TypeStageBuilder {
        ParentRidStageBuilder type(@Nonnull DeployTargetType type);

        Builder from(DeployTemplateRequestV2 other);
    }

    /**
     * Second stage, reached only after type; its single step leads to the templateManifestRid
     * stage.
     */
    public interface ParentRidStageBuilder {
        TemplateManifestRidStageBuilder parentRid(
                @Nonnull @Safe ResourceIdentifier parentRid);
    }

    /**
     * Third stage; after it the defaulted fields and build() become available.
     */
    public interface TemplateManifestRidStageBuilder {
        Completed_StageBuilder templateManifestRid(
                @Nonnull TemplateManifestRid templateManifestRid);
    }

    /**
     * Final stage: setters for fields that already have defaults, plus build(). Each collection
     * has three setter forms: replace the whole contents, add to the current contents, or add a
     * single entry.
     */
    public interface Completed_StageBuilder {
        /**
         * The result must be used. Discarding it still uses up the builder, because build can run
         * only once.
         */
        @CheckReturnValue
        DeployTemplateRequestV2 build();

        Completed_StageBuilder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        Completed_StageBuilder putAllMappedInputs(
                @Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        /**
         * Puts one entry; an existing key gets its value replaced.
         */
        Completed_StageBuilder mappedInputs(ArtifactRid key, ResourceIdentifier value);

        Completed_StageBuilder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        Completed_StageBuilder addAllResourcePreviews(
                @Nonnull Iterable<ResourcePreview> resourcePreviews);

        /**
         * Adds one element; an element equal to one already present leaves the set unchanged.
         */
        Completed_StageBuilder resourcePreviews(ResourcePreview resourcePreviews);

        /**
         * Replaces the name, and Optional.empty() clears it; the String overload below always
         * stores a present value.
         */
        Completed_StageBuilder rootResourceName(@Nonnull Optional<@Unsafe String> rootResourceName);

        Completed_StageBuilder rootResourceName(@Nonnull @Unsafe String rootResourceName);

        Completed_StageBuilder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs);

        Completed_StageBuilder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs);

        Completed_StageBuilder excludedArtifacts(
                @Nonnull Optional<? extends Set<ArtifactRid>> excludedArtifacts);

        Completed_StageBuilder excludedArtifacts(@Nonnull Set<ArtifactRid> excludedArtifacts);

        Completed_StageBuilder postDeployActions(
                @Nonnull Optional<? extends List<PostDeployAction>> postDeployActions);

        Completed_StageBuilder postDeployActions(@Nonnull List<PostDeployAction> postDeployActions);

        Completed_StageBuilder organizationMarkingIds(
                @Nonnull Optional<? extends Set<OrganizationMarkingId>> organizationMarkingIds);

        Completed_StageBuilder organizationMarkingIds(
                @Nonnull Set<OrganizationMarkingId> organizationMarkingIds);

        Completed_StageBuilder cbacMarkingConstraint(@Nonnull Iterable<CbacMarkingId> cbacMarkingConstraint);

        Completed_StageBuilder addAllCbacMarkingConstraint(
                @Nonnull Iterable<CbacMarkingId> cbacMarkingConstraint);

        Completed_StageBuilder cbacMarkingConstraint(CbacMarkingId cbacMarkingConstraint);

        Completed_StageBuilder artifactMappingOverrides(
                @Nonnull Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides);

        Completed_StageBuilder putAllArtifactMappingOverrides(
                @Nonnull Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides);

        Completed_StageBuilder artifactMappingOverrides(
                ArtifactRid key, ArtifactMappingOverride value);

        Completed_StageBuilder propagatePermissions(@Nonnull Optional<@Safe Boolean> propagatePermissions);

        Completed_StageBuilder propagatePermissions(@Safe boolean propagatePermissions);
    }

    /**
     * Union of all stages, with every method returning Builder. Code holding this type, for
     * example after from(), may call setters in any order, and required fields are then checked
     * only when build() runs validateFields.
     */
    public interface Builder extends TypeStageBuilder, ParentRidStageBuilder, TemplateManifestRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder type(@Nonnull DeployTargetType type);

        @Override
        Builder from(DeployTemplateRequestV2 other);

        @Override
        Builder parentRid(@Nonnull @Safe ResourceIdentifier parentRid);

        @Override
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        @Override
        @CheckReturnValue
        DeployTemplateRequestV2 build();

        @Override
        Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        @Override
        Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        @Override
        Builder mappedInputs(ArtifactRid key, ResourceIdentifier value);

        @Override
        Builder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        @Override
        Builder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        @Override
        Builder resourcePreviews(ResourcePreview resourcePreviews);

        @Override
        Builder rootResourceName(@Nonnull Optional<@Unsafe String> rootResourceName);

        @Override
        Builder rootResourceName(@Nonnull @Unsafe String rootResourceName);

        @Override
        Builder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs);

        @Override
        Builder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs);

        @Override
        Builder excludedArtifacts(@Nonnull Optional<? extends Set<ArtifactRid>> excludedArtifacts);

        @Override
        Builder excludedArtifacts(@Nonnull Set<ArtifactRid> excludedArtifacts);

        @Override
        Builder postDeployActions(@Nonnull Optional<? extends List<PostDeployAction>> postDeployActions);

        @Override
        Builder postDeployActions(@Nonnull List<PostDeployAction> postDeployActions);

        @Override
        Builder organizationMarkingIds(
                @Nonnull Optional<? extends Set<OrganizationMarkingId>> organizationMarkingIds);

        @Override
        Builder organizationMarkingIds(@Nonnull Set<OrganizationMarkingId> organizationMarkingIds);

        @Override
        Builder cbacMarkingConstraint(@Nonnull Iterable<CbacMarkingId> cbacMarkingConstraint);

        @Override
        Builder addAllCbacMarkingConstraint(@Nonnull Iterable<CbacMarkingId> cbacMarkingConstraint);

        @Override
        Builder cbacMarkingConstraint(CbacMarkingId cbacMarkingConstraint);

        @Override
        Builder artifactMappingOverrides(
                @Nonnull Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides);

        @Override
        Builder putAllArtifactMappingOverrides(
                @Nonnull Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides);

        @Override
        Builder artifactMappingOverrides(ArtifactRid key, ArtifactMappingOverride value);

        @Override
        Builder propagatePermissions(@Nonnull Optional<@Safe Boolean> propagatePermissions);

        @Override
        Builder propagatePermissions(@Safe boolean propagatePermissions);
    }

    /**
     * Unknown JSON properties are ignored instead of failing deserialization, so a request
     * carrying extra fields still parses.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        /**
         * Required fields start as null; if one is never set, build() is the first place that
         * reports it.
         */
        private DeployTargetType type;

        @Safe
        private ResourceIdentifier parentRid;

        /**
         * Collections and Optionals start empty, so they can never reach validateFields as null.
         */
        private Map<ArtifactRid, ResourceIdentifier> mappedInputs = new LinkedHashMap<ArtifactRid, ResourceIdentifier>();

        private Set<ResourcePreview> resourcePreviews = ConjureCollections.newSet();

        private Optional<@Unsafe String> rootResourceName = Optional.empty();

        private TemplateManifestRid templateManifestRid;

        private Optional<Set<ArtifactRid>> excludedInputs = Optional.empty();

        private Optional<Set<ArtifactRid>> excludedArtifacts = Optional.empty();

        private Optional<List<PostDeployAction>> postDeployActions = Optional.empty();

        private Optional<Set<OrganizationMarkingId>> organizationMarkingIds = Optional.empty();

        private Set<CbacMarkingId> cbacMarkingConstraint = ConjureCollections.newSet();

        private Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides = new LinkedHashMap<ArtifactRid, ArtifactMappingOverride>();

        private Optional<@Safe Boolean> propagatePermissions = Optional.empty();

        /**
         * Set by build(). Once it is true, every setter and build itself fail through
         * Preconditions.checkState.
         */
        boolean _buildInvoked;

        /**
         * Private, so instances come only from builder() or through reflective creation such as
         * Jackson's.
         */
        private DefaultBuilder() {
            super();
        }

        /**
         * Runs each field of other through its public setter, so null checks apply and every
         * collection field gets a new container owned by this builder. Anything set earlier on
         * this builder is overwritten, and later setter calls can change individual fields before
         * build().
         */
        @Override
        public Builder from(DeployTemplateRequestV2 other) {
            checkNotBuilt();
            type(other.getType());
            parentRid(other.getParentRid());
            mappedInputs(other.getMappedInputs());
            resourcePreviews(other.getResourcePreviews());
            rootResourceName(other.getRootResourceName());
            templateManifestRid(other.getTemplateManifestRid());
            excludedInputs(other.getExcludedInputs());
            excludedArtifacts(other.getExcludedArtifacts());
            postDeployActions(other.getPostDeployActions());
            organizationMarkingIds(other.getOrganizationMarkingIds());
            cbacMarkingConstraint(other.getCbacMarkingConstraint());
            artifactMappingOverrides(other.getArtifactMappingOverrides());
            propagatePermissions(other.getPropagatePermissions());
            return this;
        }

        @Override
        @JsonSetter("type")
        public Builder type(@Nonnull DeployTargetType type) {
            checkNotBuilt();
            // This setter does not skip nulls, so an explicit JSON null for "type" reaches it and
            // fails here during parsing, not later at build time.
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        @Override
        @JsonSetter("parentRid")
        public Builder parentRid(@Nonnull @Safe ResourceIdentifier parentRid) {
            checkNotBuilt();
            this.parentRid = Preconditions.checkNotNull(parentRid, "parentRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter(value = "mappedInputs", nulls = Nulls.SKIP)
        public Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            // Copies into a new LinkedHashMap, dropping earlier entries, so later changes to the
            // caller's map do not reach this builder.
            this.mappedInputs = new LinkedHashMap<ArtifactRid, ResourceIdentifier>(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        @Override
        public Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            // Merges into the current map; for a duplicate key the incoming value wins.
            this.mappedInputs.putAll(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        @Override
        public Builder mappedInputs(ArtifactRid key, ResourceIdentifier value) {
            checkNotBuilt();
            // Puts one entry. A repeated key keeps its first position in iteration order but takes
            // the new value: putting a then b then a again iterates a, b, with the last value for
            // a.
            this.mappedInputs.put(key, value);
            return this;
        }

        @Override
        @JsonSetter(value = "resourcePreviews", nulls = Nulls.SKIP)
        public Builder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews) {
            checkNotBuilt();
            // Builds a new set from the iterable and discards the old contents; equal elements in
            // the input collapse to one.
            this.resourcePreviews = ConjureCollections.newSet(Preconditions.checkNotNull(resourcePreviews, "resourcePreviews cannot be null"));
            return this;
        }

        @Override
        public Builder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews) {
            checkNotBuilt();
            // Adds into the existing set, keeping elements already there.
            ConjureCollections.addAll(this.resourcePreviews, Preconditions.checkNotNull(resourcePreviews, "resourcePreviews cannot be null"));
            return this;
        }

        @Override
        public Builder resourcePreviews(ResourcePreview resourcePreviews) {
            checkNotBuilt();
            this.resourcePreviews.add(resourcePreviews);
            return this;
        }

        @Override
        @JsonSetter(value = "rootResourceName", nulls = Nulls.SKIP)
        public Builder rootResourceName(@Nonnull Optional<@Unsafe String> rootResourceName) {
            checkNotBuilt();
            // Stores the Optional itself, so passing Optional.empty() clears a name set earlier.
            this.rootResourceName = Preconditions.checkNotNull(rootResourceName, "rootResourceName cannot be null");
            return this;
        }

        @Override
        public Builder rootResourceName(@Nonnull @Unsafe String rootResourceName) {
            checkNotBuilt();
            // Wraps the checked name as a present Optional.
            this.rootResourceName = Optional.of(Preconditions.checkNotNull(rootResourceName, "rootResourceName cannot be null"));
            return this;
        }

        @Override
        @JsonSetter("templateManifestRid")
        public Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid) {
            checkNotBuilt();
            this.templateManifestRid = Preconditions.checkNotNull(templateManifestRid, "templateManifestRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter(value = "excludedInputs", nulls = Nulls.SKIP)
        public Builder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs) {
            checkNotBuilt();
            // map(Function.identity()) turns Optional<? extends Set> into Optional<Set> without
            // unwrapping it. An empty input stays empty, and the set inside is the caller's own
            // instance.
            this.excludedInputs = Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null").map(Function.identity());
            return this;
        }

        @Override
        public Builder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs) {
            checkNotBuilt();
            // Present even when the set is empty, which equals treats differently from
            // Optional.empty().
            this.excludedInputs = Optional.of(Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(value = "excludedArtifacts", nulls = Nulls.SKIP)
        public Builder excludedArtifacts(@Nonnull Optional<? extends Set<ArtifactRid>> excludedArtifacts) {
            checkNotBuilt();
            // Uses the same identity mapping as excludedInputs to widen the Optional's type.
            this.excludedArtifacts = Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null").map(Function.identity());
            return this;
        }

        @Override
        public Builder excludedArtifacts(@Nonnull Set<ArtifactRid> excludedArtifacts) {
            checkNotBuilt();
            this.excludedArtifacts = Optional.of(Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(value = "postDeployActions", nulls = Nulls.SKIP)
        public Builder postDeployActions(@Nonnull Optional<? extends List<PostDeployAction>> postDeployActions) {
            checkNotBuilt();
            // Uses the same identity mapping as excludedInputs to widen the Optional's type.
            this.postDeployActions = Preconditions.checkNotNull(postDeployActions, "postDeployActions cannot be null").map(Function.identity());
            return this;
        }

        @Override
        public Builder postDeployActions(@Nonnull List<PostDeployAction> postDeployActions) {
            checkNotBuilt();
            this.postDeployActions = Optional.of(Preconditions.checkNotNull(postDeployActions, "postDeployActions cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(value = "organizationMarkingIds", nulls = Nulls.SKIP)
        public Builder organizationMarkingIds(
                @Nonnull Optional<? extends Set<OrganizationMarkingId>> organizationMarkingIds) {
            checkNotBuilt();
            // Uses the same identity mapping as excludedInputs to widen the Optional's type.
            this.organizationMarkingIds = Preconditions.checkNotNull(organizationMarkingIds, "organizationMarkingIds cannot be null").map(Function.identity());
            return this;
        }

        @Override
        public Builder organizationMarkingIds(@Nonnull Set<OrganizationMarkingId> organizationMarkingIds) {
            checkNotBuilt();
            this.organizationMarkingIds = Optional.of(Preconditions.checkNotNull(organizationMarkingIds, "organizationMarkingIds cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(value = "cbacMarkingConstraint", nulls = Nulls.SKIP)
        public Builder cbacMarkingConstraint(@Nonnull Iterable<CbacMarkingId> cbacMarkingConstraint) {
            checkNotBuilt();
            // Replaces the set's contents with a new set built from the iterable; equal elements
            // in the input collapse to one.
            this.cbacMarkingConstraint = ConjureCollections.newSet(Preconditions.checkNotNull(cbacMarkingConstraint, "cbacMarkingConstraint cannot be null"));
            return this;
        }

        @Override
        public Builder addAllCbacMarkingConstraint(@Nonnull Iterable<CbacMarkingId> cbacMarkingConstraint) {
            checkNotBuilt();
            // Adds into the existing set, keeping earlier constraints.
            ConjureCollections.addAll(this.cbacMarkingConstraint, Preconditions.checkNotNull(cbacMarkingConstraint, "cbacMarkingConstraint cannot be null"));
            return this;
        }

        @Override
        public Builder cbacMarkingConstraint(CbacMarkingId cbacMarkingConstraint) {
            checkNotBuilt();
            // Adds one element; a duplicate leaves the set unchanged.
            this.cbacMarkingConstraint.add(cbacMarkingConstraint);
            return this;
        }

        @Override
        @JsonSetter(value = "artifactMappingOverrides", nulls = Nulls.SKIP)
        public Builder artifactMappingOverrides(
                @Nonnull Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides) {
            checkNotBuilt();
            // Copies into a new LinkedHashMap, replacing earlier overrides, so later changes to
            // the caller's map stay out of this builder.
            this.artifactMappingOverrides = new LinkedHashMap<ArtifactRid, ArtifactMappingOverride>(Preconditions.checkNotNull(artifactMappingOverrides, "artifactMappingOverrides cannot be null"));
            return this;
        }

        @Override
        public Builder putAllArtifactMappingOverrides(
                @Nonnull Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides) {
            checkNotBuilt();
            // Merges into the current overrides; an incoming value replaces the one stored under
            // the same key.
            this.artifactMappingOverrides.putAll(Preconditions.checkNotNull(artifactMappingOverrides, "artifactMappingOverrides cannot be null"));
            return this;
        }

        @Override
        public Builder artifactMappingOverrides(ArtifactRid key, ArtifactMappingOverride value) {
            checkNotBuilt();
            // Puts one override; a repeated key keeps its first iteration position but takes the
            // new value.
            this.artifactMappingOverrides.put(key, value);
            return this;
        }

        @Override
        @JsonSetter(value = "propagatePermissions", nulls = Nulls.SKIP)
        public Builder propagatePermissions(@Nonnull Optional<@Safe Boolean> propagatePermissions) {
            checkNotBuilt();
            // Accepts Optional.empty() to return to the unset state.
            this.propagatePermissions = Preconditions.checkNotNull(propagatePermissions, "propagatePermissions cannot be null");
            return this;
        }

        @Override
        public Builder propagatePermissions(@Safe boolean propagatePermissions) {
            checkNotBuilt();
            // A primitive cannot be null, so no check is needed here; autoboxing yields Optional
            // of true or false.
            this.propagatePermissions = Optional.of(propagatePermissions);
            return this;
        }

        @Override
        @CheckReturnValue
        public DeployTemplateRequestV2 build() {
            // Checked first, so a second build() fails instead of producing another request over
            // the same collections.
            checkNotBuilt();
            // Set before the constructor runs, so a build that fails validation still uses up this
            // builder. After fixing the fields, the caller must start a new builder.
            _buildInvoked = true;
            // Passes the builder's collections as they are; the constructor wraps them in views
            // rather than copying them.
            return new DeployTemplateRequestV2(type, parentRid, mappedInputs, resourcePreviews, rootResourceName, templateManifestRid, excludedInputs, excludedArtifacts, postDeployActions, organizationMarkingIds, cbacMarkingConstraint, artifactMappingOverrides, propagatePermissions);
        }

        /**
         * Guard that runs at the start of every setter, from() and build().
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
