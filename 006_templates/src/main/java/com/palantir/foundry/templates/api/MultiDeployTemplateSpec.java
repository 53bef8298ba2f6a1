/*
 * Holds an immutable template deployment request: a target type, parent resource, root folder name
 * and manifest, plus an optional instance, per-artifact parameters, exclusions, two flags and a
 * list of post deploy actions. Instances are made only through DefaultBuilder, either by hand
 * through the staged interfaces or by Jackson, which feeds JSON properties into the builder's
 * setters and then calls build. The staged interfaces force the four required values to be set in
 * order before build becomes reachable. Jackson bypasses that order, so the constructor rechecks
 * every field for null and reports all missing names together. Once built, the builder refuses
 * further calls, and the instance caches its hash code lazily.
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
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Spec for deploying a template manifest under a parent resource, with optional per-artifact parameters,
 * artifact exclusions and post deploy actions.
 */
@Unsafe
@JsonDeserialize(builder = MultiDeployTemplateSpec.DefaultBuilder.class)
public final class MultiDeployTemplateSpec {
    /**
     * These four are the required values; the staged builder and validateFields keep them non-null
     * in every built instance.
     */
    private final DeployTargetType type;
    private final ResourceIdentifier parentRid;
    private final String rootFolderName;
    private final TemplateManifestRid templateManifestRid;
    /**
     * The optional values default to Optional.empty() in the builder, so both an absent JSON
     * property and an explicit JSON null end up empty rather than null.
     */
    private final Optional<TemplateInstanceRid> deployedTemplateInstanceRid;
    private final Optional<java.util.Map<ArtifactRid, Parameters>> deployParameters;
    private final Optional<java.util.Set<ArtifactRid>> excludedArtifacts;
    private final Optional<Boolean> ignoreDeployStatus;
    /**
     * This is a read-only view over the list the builder accumulated; nothing checks it for
     * emptiness, so zero actions is accepted.
     */
    private final List<PostDeployAction> postDeployActions;
    private final Optional<Boolean> skipCleanup;
    /**
     * Zero means not yet computed; hashCode fills it in on first use.
     */
    private int memoizedHashCode;

    /**
     * Private, so DefaultBuilder.build is the only way in; validation runs before any field is
     * assigned, so a failed check never yields a half-built object.
     */
    private MultiDeployTemplateSpec(
            DeployTargetType type,
            ResourceIdentifier parentRid,
            String rootFolderName,
            TemplateManifestRid templateManifestRid,
            Optional<TemplateInstanceRid> deployedTemplateInstanceRid,
            Optional<java.util.Map<ArtifactRid, Parameters>> deployParameters,
            Optional<java.util.Set<ArtifactRid>> excludedArtifacts,
            Optional<Boolean> ignoreDeployStatus,
            List<PostDeployAction> postDeployActions,
            Optional<Boolean> skipCleanup) {
        validateFields(
                type,
                parentRid,
                rootFolderName,
                templateManifestRid,
                deployedTemplateInstanceRid,
                deployParameters,
                excludedArtifacts,
                ignoreDeployStatus,
                postDeployActions,
                skipCleanup);
        this.type = type;
        this.parentRid = parentRid;
        this.rootFolderName = rootFolderName;
        this.templateManifestRid = templateManifestRid;
        this.deployedTemplateInstanceRid = deployedTemplateInstanceRid;
        this.deployParameters = deployParameters;
        this.excludedArtifacts = excludedArtifacts;
        this.ignoreDeployStatus = ignoreDeployStatus;
        // Collections.unmodifiableList wraps the builder's list without copying it; that works
        // only because build sets _buildInvoked, after which every builder mutator throws, so the
        // backing list can no longer change through the builder.
        this.postDeployActions = Collections.unmodifiableList(postDeployActions);
        this.skipCleanup = skipCleanup;
    }

    @JsonProperty("type")
    public DeployTargetType getType() {
        return this.type;
    }

    @Safe
    @JsonProperty("parentRid")
    public ResourceIdentifier getParentRid() {
        return this.parentRid;
    }

    @JsonProperty("rootFolderName")
    @Unsafe
    public String getRootFolderName() {
        return this.rootFolderName;
    }

    @JsonProperty("templateManifestRid")
    public TemplateManifestRid getTemplateManifestRid() {
        return this.templateManifestRid;
    }

    @JsonProperty("deployedTemplateInstanceRid")
    public Optional<TemplateInstanceRid> getDeployedTemplateInstanceRid() {
        return this.deployedTemplateInstanceRid;
    }

    /**
     * Deploy parameters keyed by artifact.
     */
    @JsonProperty("deployParameters")
    public Optional<java.util.Map<ArtifactRid, Parameters>> getDeployParameters() {
        // Empty means no parameters were supplied, which is different from a present empty map;
        // equalTo treats those two states as unequal.
        return this.deployParameters;
    }

    /**
     * Artifact exclusion list.
     */
    @JsonProperty("excludedArtifacts")
    public Optional<java.util.Set<ArtifactRid>> getExcludedArtifacts() {
        // Empty means no exclusion set was given, which equalTo and hashCode distinguish from a
        // present but empty set.
        return this.excludedArtifacts;
    }

    @Safe
    @JsonProperty("ignoreDeployStatus")
    public Optional<Boolean> getIgnoreDeployStatus() {
        return this.ignoreDeployStatus;
    }

    @JsonProperty("postDeployActions")
    public List<PostDeployAction> getPostDeployActions() {
        // Returns the unmodifiable view, so add or remove on it throws
        // UnsupportedOperationException.
        return this.postDeployActions;
    }

    /**
     * Deploy request tidy up behaviour configuration switch.
     */
    @Safe
    @JsonProperty("skipCleanup")
    public Optional<Boolean> getSkipCleanup() {
        return this.skipCleanup;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The reference check comes first, then the type check; instanceof is false for null, so a
        // null argument returns false without reaching equalTo.
        return this == other
                || other instanceof MultiDeployTemplateSpec && equalTo((MultiDeployTemplateSpec) other);
    }

    private boolean equalTo(MultiDeployTemplateSpec other) {
        // This is a fast rejection: equal objects must have equal hashes, so two already-computed
        // hashes that differ prove inequality. A zero on either side means not computed, and the
        // comparison falls through to the fields.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Compares all ten fields with equals; Optionals compare their contents, and the list
        // compares element by element in order, so the same actions in a different order are
        // unequal.
        return type.equals(other.type)
                && parentRid.equals(other.parentRid)
                && rootFolderName.equals(other.rootFolderName)
                && templateManifestRid.equals(other.templateManifestRid)
                && deployedTemplateInstanceRid.equals(other.deployedTemplateInstanceRid)
                && deployParameters.equals(other.deployParameters)
                && excludedArtifacts.equals(other.excludedArtifacts)
                && ignoreDeployStatus.equals(other.ignoreDeployStatus)
                && postDeployActions.equals(other.postDeployActions)
                && skipCleanup.equals(other.skipCleanup);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // A hash that really works out to zero looks the same as not computed, so it is recomputed
        // on every call; the result stays correct but is never cached.
        if (result == 0) {
            int hash = 1;
            // Uses the usual 31-multiplier accumulation over the same ten fields, in the same
            // order, that equalTo compares, which keeps equals and hashCode consistent. With only
            // two fields hashing to 5 and 7, the result would be 31*(31*1+5)+7 = 1123. Overflow
            // simply wraps in int arithmetic.
            hash = 31 * hash + type.hashCode();
            hash = 31 * hash + parentRid.hashCode();
            hash = 31 * hash + rootFolderName.hashCode();
            hash = 31 * hash + templateManifestRid.hashCode();
            hash = 31 * hash + deployedTemplateInstanceRid.hashCode();
            hash = 31 * hash + deployParameters.hashCode();
            hash = 31 * hash + excludedArtifacts.hashCode();
            hash = 31 * hash + ignoreDeployStatus.hashCode();
            hash = 31 * hash + postDeployActions.hashCode();
            hash = 31 * hash + skipCleanup.hashCode();
            result = hash;
            // The field is written once, after the whole sum is built in the local variable, so a
            // reader never sees a partial value.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every field, including rootFolderName and the parameter map, which is why the
        // method is marked @Unsafe for logging.
        return "MultiDeployTemplateSpec{type: " + type + ", parentRid: " + parentRid + ", rootFolderName: "
                + rootFolderName + ", templateManifestRid: " + templateManifestRid + ", deployedTemplateInstanceRid: "
                + deployedTemplateInstanceRid + ", deployParameters: " + deployParameters + ", excludedArtifacts: "
                + excludedArtifacts + ", ignoreDeployStatus: " + ignoreDeployStatus + ", postDeployActions: "
                + postDeployActions + ", skipCleanup: " + skipCleanup + "}";
    }

    private static void validateFields(
            DeployTargetType type,
            ResourceIdentifier parentRid,
            String rootFolderName,
            TemplateManifestRid templateManifestRid,
            Optional<TemplateInstanceRid> deployedTemplateInstanceRid,
            Optional<java.util.Map<ArtifactRid, Parameters>> deployParameters,
            Optional<java.util.Set<ArtifactRid>> excludedArtifacts,
            Optional<Boolean> ignoreDeployStatus,
            List<PostDeployAction> postDeployActions,
            Optional<Boolean> skipCleanup) {
        // Starts as null, and a list is created only at the first missing field, so the valid case
        // allocates nothing.
        List<String> missingFields = null;
        // Every field is checked before throwing, so one exception names all the gaps. For
        // example, JSON with only type and templateManifestRid gives missingFields [parentRid,
        // rootFolderName]. The Optional and list checks can fail only if null reaches the
        // constructor directly, because the builder defaults them.
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, parentRid, "parentRid");
        missingFields = addFieldIfMissing(missingFields, rootFolderName, "rootFolderName");
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        missingFields = addFieldIfMissing(missingFields, deployedTemplateInstanceRid, "deployedTemplateInstanceRid");
        missingFields = addFieldIfMissing(missingFields, deployParameters, "deployParameters");
        missingFields = addFieldIfMissing(missingFields, excludedArtifacts, "excludedArtifacts");
        missingFields = addFieldIfMissing(missingFields, ignoreDeployStatus, "ignoreDeployStatus");
        missingFields = addFieldIfMissing(missingFields, postDeployActions, "postDeployActions");
        missingFields = addFieldIfMissing(missingFields, skipCleanup, "skipCleanup");
        if (missingFields != null) {
            // This is thrown from the constructor, so during Jackson deserialization it surfaces
            // as a failure inside build.
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns the list it was given, or a new one when that list was null and fieldValue is null;
     * callers must reassign the result, as validateFields does, or the first allocation would be
     * lost.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity of 10 matches the number of fields checked, so the list never has
                // to grow.
                missingFields = new ArrayList<>(10);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * This is the entry point of the staged builder; the returned type exposes only type and from,
     * so the required values must come first.
     */
    public static TypeStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Each stage interface exposes one required setter that returns the next stage, so the
     * compiler rejects build until type, parentRid, rootFolderName and templateManifestRid are all
     * set, in that order.
     */
    public interface TypeStageBuilder {
        ParentRidStageBuilder type(@Nonnull DeployTargetType type);

        /**
         * Jumps straight to the full Builder, because copying from an existing instance supplies
         * every required value at once.
         */
        Builder from(MultiDeployTemplateSpec other);
    }

    public interface ParentRidStageBuilder {
        RootFolderNameStageBuilder parentRid(@Nonnull @Safe ResourceIdentifier parentRid);
    }

    public interface RootFolderNameStageBuilder {
        TemplateManifestRidStageBuilder rootFolderName(@Nonnull @Unsafe String rootFolderName);
    }

    public interface TemplateManifestRidStageBuilder {
        Completed_StageBuilder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);
    }

    /**
     * This stage is reached only after all required values are set. Its optional setters can be
     * called in any order and repeatedly, with the last call winning, except
     * addAllPostDeployActions and the single-action setter, which append.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        MultiDeployTemplateSpec build();

        Completed_StageBuilder deployedTemplateInstanceRid(
                @Nonnull Optional<TemplateInstanceRid> deployedTemplateInstanceRid);

        Completed_StageBuilder deployedTemplateInstanceRid(@Nonnull TemplateInstanceRid deployedTemplateInstanceRid);

        Completed_StageBuilder deployParameters(@Nonnull Optional<? extends java.util.Map<ArtifactRid, Parameters>>
                deployParameters);

        Completed_StageBuilder deployParameters(@Nonnull java.util.Map<ArtifactRid, Parameters> deployParameters);

        Completed_StageBuilder excludedArtifacts(@Nonnull Optional<? extends java.util.Set<ArtifactRid>>
                excludedArtifacts);

        Completed_StageBuilder excludedArtifacts(@Nonnull java.util.Set<ArtifactRid> excludedArtifacts);

        Completed_StageBuilder ignoreDeployStatus(@Nonnull Optional<@Safe Boolean> ignoreDeployStatus);

        Completed_StageBuilder ignoreDeployStatus(@Safe boolean ignoreDeployStatus);

        Completed_StageBuilder postDeployActions(@Nonnull Iterable<PostDeployAction> postDeployActions);

        Completed_StageBuilder addAllPostDeployActions(@Nonnull Iterable<PostDeployAction> postDeployActions);

        Completed_StageBuilder postDeployActions(PostDeployAction postDeployActions);

        Completed_StageBuilder skipCleanup(@Nonnull Optional<@Safe Boolean> skipCleanup);

        Completed_StageBuilder skipCleanup(@Safe boolean skipCleanup);
    }

    /**
     * Combines every stage so that DefaultBuilder can be a single object; each override narrows
     * the return type to Builder, so a caller holding a Builder can chain any setter.
     */
    public interface Builder
            extends TypeStageBuilder,
                    ParentRidStageBuilder,
                    RootFolderNameStageBuilder,
                    TemplateManifestRidStageBuilder,
                    Completed_StageBuilder {
        @Override
        Builder type(@Nonnull DeployTargetType type);

        @Override
        Builder from(MultiDeployTemplateSpec other);

        @Override
        Builder parentRid(@Nonnull @Safe ResourceIdentifier parentRid);

        @Override
        Builder rootFolderName(@Nonnull @Unsafe String rootFolderName);

        @Override
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        @Override
        @CheckReturnValue
        MultiDeployTemplateSpec build();

        @Override
        Builder deployedTemplateInstanceRid(@Nonnull Optional<TemplateInstanceRid> deployedTemplateInstanceRid);

        @Override
        Builder deployedTemplateInstanceRid(@Nonnull TemplateInstanceRid deployedTemplateInstanceRid);

        @Override
        Builder deployParameters(@Nonnull Optional<? extends java.util.Map<ArtifactRid, Parameters>> deployParameters);

        @Override
        Builder deployParameters(@Nonnull java.util.Map<ArtifactRid, Parameters> deployParameters);

        @Override
        Builder excludedArtifacts(@Nonnull Optional<? extends java.util.Set<ArtifactRid>> excludedArtifacts);

        @Override
        Builder excludedArtifacts(@Nonnull java.util.Set<ArtifactRid> excludedArtifacts);

        @Override
        Builder ignoreDeployStatus(@Nonnull Optional<@Safe Boolean> ignoreDeployStatus);

        @Override
        Builder ignoreDeployStatus(@Safe boolean ignoreDeployStatus);

        @Override
        Builder postDeployActions(@Nonnull Iterable<PostDeployAction> postDeployActions);

        @Override
        Builder addAllPostDeployActions(@Nonnull Iterable<PostDeployAction> postDeployActions);

        @Override
        Builder postDeployActions(PostDeployAction postDeployActions);

        @Override
        Builder skipCleanup(@Nonnull Optional<@Safe Boolean> skipCleanup);

        @Override
        Builder skipCleanup(@Safe boolean skipCleanup);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * The required fields start as null; if one is never set, only validateFields at build
         * time catches it.
         */
        private DeployTargetType type;

        @Safe
        private ResourceIdentifier parentRid;

        @Unsafe
        private String rootFolderName;

        private TemplateManifestRid templateManifestRid;
        private Optional<TemplateInstanceRid> deployedTemplateInstanceRid = Optional.empty();

        private Optional<java.util.Map<ArtifactRid, Parameters>> deployParameters = Optional.empty();
        private Optional<java.util.Set<ArtifactRid>> excludedArtifacts = Optional.empty();
        private Optional<@Safe Boolean> ignoreDeployStatus = Optional.empty();
        /**
         * This mutable list accumulates the actions and becomes the backing list of the built
         * instance's unmodifiable view.
         */
        private List<PostDeployAction> postDeployActions = ConjureCollections.newList();
        private Optional<@Safe Boolean> skipCleanup = Optional.empty();

        /**
         * Set by build; once it is true, checkNotBuilt makes every setter and any second build
         * fail, so a builder produces at most one instance.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {
            // Do nothing
        }

        @Override
        public Builder from(MultiDeployTemplateSpec other) {
            // Copies through the public setters, so their null checks apply; the Optional
            // overloads carry emptiness over unchanged, and the list setter drops any actions
            // added earlier.
            checkNotBuilt();
            type(other.getType());
            parentRid(other.getParentRid());
            rootFolderName(other.getRootFolderName());
            templateManifestRid(other.getTemplateManifestRid());
            deployedTemplateInstanceRid(other.getDeployedTemplateInstanceRid());
            deployParameters(other.getDeployParameters());
            excludedArtifacts(other.getExcludedArtifacts());
            ignoreDeployStatus(other.getIgnoreDeployStatus());
            postDeployActions(other.getPostDeployActions());
            skipCleanup(other.getSkipCleanup());
            return this;
        }

        @JsonSetter("type")
        @Override
        public Builder type(@Nonnull DeployTargetType type) {
            checkNotBuilt();
            // Rejects null at the call that passes it, rather than leaving it to the later
            // missing-field report from validateFields.
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        @JsonSetter("parentRid")
        @Override
        public Builder parentRid(@Nonnull @Safe ResourceIdentifier parentRid) {
            checkNotBuilt();
            this.parentRid = Preconditions.checkNotNull(parentRid, "parentRid cannot be null");
            return this;
        }

        @JsonSetter("rootFolderName")
        @Override
        public Builder rootFolderName(@Nonnull @Unsafe String rootFolderName) {
            checkNotBuilt();
            this.rootFolderName = Preconditions.checkNotNull(rootFolderName, "rootFolderName cannot be null");
            return this;
        }

        @JsonSetter("templateManifestRid")
        @Override
        public Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid) {
            checkNotBuilt();
            this.templateManifestRid =
                    Preconditions.checkNotNull(templateManifestRid, "templateManifestRid cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, Jackson does not call this setter for a JSON null, so the empty default
         * stays instead of failing checkNotNull.
         */
        @JsonSetter(value = "deployedTemplateInstanceRid", nulls = Nulls.SKIP)
        @Override
        public Builder deployedTemplateInstanceRid(@Nonnull Optional<TemplateInstanceRid> deployedTemplateInstanceRid) {
            checkNotBuilt();
            this.deployedTemplateInstanceRid = Preconditions.checkNotNull(
                    deployedTemplateInstanceRid, "deployedTemplateInstanceRid cannot be null");
            return this;
        }

        @Override
        public Builder deployedTemplateInstanceRid(@Nonnull TemplateInstanceRid deployedTemplateInstanceRid) {
            checkNotBuilt();
            // This plain-value overload wraps the argument in Optional.of after the null check, so
            // a null argument throws rather than quietly becoming empty.
            this.deployedTemplateInstanceRid = Optional.of(Preconditions.checkNotNull(
                    deployedTemplateInstanceRid, "deployedTemplateInstanceRid cannot be null"));
            return this;
        }

        @JsonSetter(value = "deployParameters", nulls = Nulls.SKIP)
        @Override
        public Builder deployParameters(@Nonnull Optional<? extends java.util.Map<ArtifactRid, Parameters>>
                deployParameters) {
            checkNotBuilt();
            // The map(Function.identity()) call only narrows Optional<? extends Map> to
            // Optional<Map>; the contained map is the same object.
            this.deployParameters =
                    Preconditions.checkNotNull(deployParameters, "deployParameters cannot be null")
                            .map(Function.identity());
            return this;
        }

        @Override
        public Builder deployParameters(@Nonnull java.util.Map<ArtifactRid, Parameters> deployParameters) {
            checkNotBuilt();
            this.deployParameters = Optional.of(Preconditions.checkNotNull(deployParameters, "deployParameters cannot be null"));
            return this;
        }

        @JsonSetter(value = "excludedArtifacts", nulls = Nulls.SKIP)
        @Override
        public Builder excludedArtifacts(@Nonnull Optional<? extends java.util.Set<ArtifactRid>> excludedArtifacts) {
            checkNotBuilt();
            // Uses the same type narrowing as deployParameters, widening the wildcard Optional to
            // the field's exact type.
            this.excludedArtifacts =
                    Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null")
                            .map(Function.identity());
            return this;
        }

        @Override
        public Builder excludedArtifacts(@Nonnull java.util.Set<ArtifactRid> excludedArtifacts) {
            checkNotBuilt();
            this.excludedArtifacts =
                    Optional.of(Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        @JsonSetter(value = "ignoreDeployStatus", nulls = Nulls.SKIP)
        @Override
        public Builder ignoreDeployStatus(@Nonnull Optional<@Safe Boolean> ignoreDeployStatus) {
            checkNotBuilt();
            this.ignoreDeployStatus =
                    Preconditions.checkNotNull(ignoreDeployStatus, "ignoreDeployStatus cannot be null");
            return this;
        }

        @Override
        public Builder ignoreDeployStatus(@Safe boolean ignoreDeployStatus) {
            checkNotBuilt();
            // This primitive overload cannot receive null, and autoboxing wraps the value, so the
            // stored Optional is always present.
            this.ignoreDeployStatus = Optional.of(ignoreDeployStatus);
            return this;
        }

        @JsonSetter(value = "postDeployActions", nulls = Nulls.SKIP)
        @Override
        public Builder postDeployActions(@Nonnull Iterable<PostDeployAction> postDeployActions) {
            checkNotBuilt();
            // Assigns the field to the list that newList returns, so actions added earlier are no
            // longer held; addAllPostDeployActions appends instead.
            this.postDeployActions = ConjureCollections.newList(Preconditions.checkNotNull(
                    postDeployActions, "postDeployActions cannot be null"));
            return this;
        }

        @Override
        public Builder addAllPostDeployActions(@Nonnull Iterable<PostDeployAction> postDeployActions) {
            checkNotBuilt();
            // Appends into the existing list in iteration order, so actions from earlier calls
            // stay first.
            ConjureCollections.addAll(
                    this.postDeployActions,
                    Preconditions.checkNotNull(postDeployActions, "postDeployActions cannot be null"));
            return this;
        }

        @Override
        public Builder postDeployActions(PostDeployAction postDeployActions) {
            checkNotBuilt();
            // Appends one action after any that are already present.
            this.postDeployActions.add(postDeployActions);
            return this;
        }

        @JsonSetter(value = "skipCleanup", nulls = Nulls.SKIP)
        @Override
        public Builder skipCleanup(@Nonnull Optional<@Safe Boolean> skipCleanup) {
            checkNotBuilt();
            this.skipCleanup = Preconditions.checkNotNull(skipCleanup, "skipCleanup cannot be null");
            return this;
        }

        @Override
        public Builder skipCleanup(@Safe boolean skipCleanup) {
            checkNotBuilt();
            this.skipCleanup = Optional.of(skipCleanup);
            return this;
        }

        @CheckReturnValue
        @Override
        public MultiDeployTemplateSpec build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so if validation throws, the builder is
            // still spent and cannot be retried.
            _buildInvoked = true;
            return new MultiDeployTemplateSpec(
                    type,
                    parentRid,
                    rootFolderName,
                    templateManifestRid,
                    deployedTemplateInstanceRid,
                    deployParameters,
                    excludedArtifacts,
                    ignoreDeployStatus,
                    postDeployActions,
                    skipCleanup);
        }

        private void checkNotBuilt() {
            // When the flag is already set, checkState throws an exception carrying this message,
            // which blocks both mutation and a second build.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
