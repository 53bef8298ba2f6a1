/*
 * Holds an immutable record of a deployed template instance with 21 fields. It can be built in two
 * ways: by a staged builder that forces the eight required scalar values to be set in a fixed
 * order, or by Jackson, which deserializes JSON through the same builder class. Builder setters
 * collect values into mutable collections and Optionals. Build then hands them to the private
 * constructor, which rejects any field still null and wraps each collection in a read-only view.
 * Once build has run, every builder method fails, so nothing can change those collections through
 * the builder afterwards. Equality compares all fields, and the hash code is computed lazily and
 * cached.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.SafeLong;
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
@JsonDeserialize(
        builder = DeployedTemplateInstance.DefaultBuilder.class
)
public final class DeployedTemplateInstance {
    /**
     * Holds a read-only view over the builder's set. Every collection field below is wrapped the
     * same way, so getters hand out views that throw UnsupportedOperationException on mutation.
     */
    private final Set<ResourceIdentifier> inputs;
    private final Set<ArtifactRid> excludedInputs;
    private final Set<ArtifactRid> excludedArtifacts;
    private final TemplateInstanceRid instanceRid;
    private final DeployedTemplateInstanceState deployState;
    private final SafeLong lastUpdatedTimestamp;
    private final Map<ArtifactRid, ResourceIdentifier> artifactMappings;
    private final ResourceIdentifier rootRid;
    private final TemplateManifestRid templateManfiestRid;
    private final TemplateRid templateRid;
    private final TemplateVersion templateVersion;
    /**
     * Each artifact maps to an Optional, so an artifact can be present with no parameters
     * (Optional.empty) as something distinct from being absent from the map.
     */
    private final Map<ArtifactRid, Optional<Parameters>> deployParameters;
    private final DeployedTemplateInstanceLockState lockState;
    private final Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates;
    private final List<ResourceIdentifier> inputSourceFolders;
    private final Optional<ResourceIdentifier> inputPlaceholdersFolder;
    private final Optional<Boolean> isDeleted;
    private final Optional<String> deployMessage;
    private final List<PostDeployAction> postDeployActions;
    private final Optional<TemplateManifestRid> sourceTemplateManifestRid;
    private final Optional<TemplateRid> sourceTemplateRid;
    /**
     * Caches hashCode, with 0 meaning not yet computed. A real hash of exactly 0 looks the same as
     * the unset state and is recomputed on every call. This field takes no part in equality or
     * toString.
     */
    private int memoizedHashCode;

    /**
     * Reached from DefaultBuilder.build. Validation runs before any assignment, so a missing field
     * throws before a half-filled object exists. The collections passed in are wrapped, not
     * copied, so the instance shares storage with the builder that made it.
     */
    private DeployedTemplateInstance(Set<ResourceIdentifier> inputs, Set<ArtifactRid> excludedInputs, Set<ArtifactRid> excludedArtifacts, TemplateInstanceRid instanceRid, DeployedTemplateInstanceState deployState, SafeLong lastUpdatedTimestamp, Map<ArtifactRid, ResourceIdentifier> artifactMappings, ResourceIdentifier rootRid, TemplateManifestRid templateManfiestRid, TemplateRid templateRid, TemplateVersion templateVersion, Map<ArtifactRid, Optional<Parameters>> deployParameters, DeployedTemplateInstanceLockState lockState, Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates, List<ResourceIdentifier> inputSourceFolders, Optional<ResourceIdentifier> inputPlaceholdersFolder, Optional<Boolean> isDeleted, Optional<String> deployMessage, List<PostDeployAction> postDeployActions, Optional<TemplateManifestRid> sourceTemplateManifestRid, Optional<TemplateRid> sourceTemplateRid) {
        validateFields(inputs, excludedInputs, excludedArtifacts, instanceRid, deployState, lastUpdatedTimestamp, artifactMappings, rootRid, templateManfiestRid, templateRid, templateVersion, deployParameters, lockState, resourcesMutabilityStates, inputSourceFolders, inputPlaceholdersFolder, isDeleted, deployMessage, postDeployActions, sourceTemplateManifestRid, sourceTemplateRid);
        this.inputs = Collections.unmodifiableSet(inputs);
        this.excludedInputs = Collections.unmodifiableSet(excludedInputs);
        this.excludedArtifacts = Collections.unmodifiableSet(excludedArtifacts);
        this.instanceRid = instanceRid;
        this.deployState = deployState;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
        this.artifactMappings = Collections.unmodifiableMap(artifactMappings);
        this.rootRid = rootRid;
        this.templateManfiestRid = templateManfiestRid;
        this.templateRid = templateRid;
        this.templateVersion = templateVersion;
        this.deployParameters = Collections.unmodifiableMap(deployParameters);
        this.lockState = lockState;
        this.resourcesMutabilityStates = Collections.unmodifiableMap(resourcesMutabilityStates);
        this.inputSourceFolders = Collections.unmodifiableList(inputSourceFolders);
        // Optionals are stored as given, since Optional is itself immutable and needs no wrapping.
        this.inputPlaceholdersFolder = inputPlaceholdersFolder;
        this.isDeleted = isDeleted;
        this.deployMessage = deployMessage;
        this.postDeployActions = Collections.unmodifiableList(postDeployActions);
        this.sourceTemplateManifestRid = sourceTemplateManifestRid;
        this.sourceTemplateRid = sourceTemplateRid;
    }

    @JsonProperty("inputs")
    @Unsafe
    public Set<ResourceIdentifier> getInputs() {
        return this.inputs;
    }

    @JsonProperty("excludedInputs")
    public Set<ArtifactRid> getExcludedInputs() {
        return this.excludedInputs;
    }

    @JsonProperty("excludedArtifacts")
    public Set<ArtifactRid> getExcludedArtifacts() {
        return this.excludedArtifacts;
    }

    /**
     * Returns one of the eight required values; validation guarantees it is non-null on every
     * built instance.
     */
    @JsonProperty("instanceRid")
    public TemplateInstanceRid getInstanceRid() {
        return this.instanceRid;
    }

    @JsonProperty("deployState")
    public DeployedTemplateInstanceState getDeployState() {
        return this.deployState;
    }

    @JsonProperty("lastUpdatedTimestamp")
    @Safe
    public SafeLong getLastUpdatedTimestamp() {
        return this.lastUpdatedTimestamp;
    }

    @JsonProperty("artifactMappings")
    public Map<ArtifactRid, ResourceIdentifier> getArtifactMappings() {
        return this.artifactMappings;
    }

    @JsonProperty("rootRid")
    @Safe
    public ResourceIdentifier getRootRid() {
        return this.rootRid;
    }

    @JsonProperty("templateManfiestRid")
    public TemplateManifestRid getTemplateManfiestRid() {
        return this.templateManfiestRid;
    }

    @JsonProperty("templateRid")
    public TemplateRid getTemplateRid() {
        return this.templateRid;
    }

    @JsonProperty("templateVersion")
    public TemplateVersion getTemplateVersion() {
        return this.templateVersion;
    }

    /**
     * Values are Optionals. On the Jackson path, a null value inside this JSON object is read as
     * an empty Optional, because of the contentNulls setting on the builder setter.
     */
    @JsonProperty("deployParameters")
    public Map<ArtifactRid, Optional<Parameters>> getDeployParameters() {
        return this.deployParameters;
    }

    @JsonProperty("lockState")
    public DeployedTemplateInstanceLockState getLockState() {
        return this.lockState;
    }

    @JsonProperty("resourcesMutabilityStates")
    public Map<ArtifactRid, ResourceMutabilityState> getResourcesMutabilityStates() {
        return this.resourcesMutabilityStates;
    }

    /**
     * Unlike the set fields, this list keeps insertion order and duplicates. Order also matters
     * for equality here.
     */
    @JsonProperty("inputSourceFolders")
    @Safe
    public List<ResourceIdentifier> getInputSourceFolders() {
        return this.inputSourceFolders;
    }

    /**
     * Empty when never set, in JSON or in code, because the builder starts this field as
     * Optional.empty.
     */
    @JsonProperty("inputPlaceholdersFolder")
    @Safe
    public Optional<ResourceIdentifier> getInputPlaceholdersFolder() {
        return this.inputPlaceholdersFolder;
    }

    /**
     * Behaves as three states: empty when never set, otherwise true or false. Callers must decide
     * how to read the empty case.
     */
    @JsonProperty("isDeleted")
    @Safe
    public Optional<Boolean> getIsDeleted() {
        return this.isDeleted;
    }

    @JsonProperty("deployMessage")
    @Unsafe
    public Optional<String> getDeployMessage() {
        return this.deployMessage;
    }

    @JsonProperty("postDeployActions")
    public List<PostDeployAction> getPostDeployActions() {
        return this.postDeployActions;
    }

    /**
     * Like the other Optional fields, this is empty unless a value was set.
     */
    @JsonProperty("sourceTemplateManifestRid")
    public Optional<TemplateManifestRid> getSourceTemplateManifestRid() {
        return this.sourceTemplateManifestRid;
    }

    @JsonProperty("sourceTemplateRid")
    public Optional<TemplateRid> getSourceTemplateRid() {
        return this.sourceTemplateRid;
    }

    /**
     * Checks identity first, then type. Because the class is final, instanceof matches only this
     * exact class, which keeps equals symmetric. A null argument fails instanceof and yields
     * false.
     */
    @Override
    public boolean equals(@Nullable final Object other) {
        return this == other || other instanceof DeployedTemplateInstance && this.equalTo((DeployedTemplateInstance)other);
    }

    /**
     * Uses the cached hashes as a quick negative only when both sides have already computed them.
     * Two different cached values prove inequality, because equal objects must have equal hashes.
     * Otherwise all 21 fields are compared in declaration order, stopping at the first mismatch.
     * Validation guarantees every field is non-null, so the direct equals calls need no null
     * checks.
     */
    private boolean equalTo(final DeployedTemplateInstance other) {
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        } else {
            // Collection fields compare by the Set, List and Map contracts: sets and maps ignore
            // order, lists do not. So two instances whose inputSourceFolders or postDeployActions
            // hold the same elements in a different order are unequal.
            return !this.inputs.equals(other.inputs) ? false : (!this.excludedInputs.equals(other.excludedInputs) ? false : (!this.excludedArtifacts.equals(other.excludedArtifacts) ? false : (!this.instanceRid.equals(other.instanceRid) ? false : (!this.deployState.equals(other.deployState) ? false : (!this.lastUpdatedTimestamp.equals(other.lastUpdatedTimestamp) ? false : (!this.artifactMappings.equals(other.artifactMappings) ? false : (!this.rootRid.equals(other.rootRid) ? false : (!this.templateManfiestRid.equals(other.templateManfiestRid) ? false : (!this.templateRid.equals(other.templateRid) ? false : (!this.templateVersion.equals(other.templateVersion) ? false : (!this.deployParameters.equals(other.deployParameters) ? false : (!this.lockState.equals(other.lockState) ? false : (!this.resourcesMutabilityStates.equals(other.resourcesMutabilityStates) ? false : (!this.inputSourceFolders.equals(other.inputSourceFolders) ? false : (!this.inputPlaceholdersFolder.equals(other.inputPlaceholdersFolder) ? false : (!this.isDeleted.equals(other.isDeleted) ? false : (!this.deployMessage.equals(other.deployMessage) ? false : (!this.postDeployActions.equals(other.postDeployActions) ? false : (!this.sourceTemplateManifestRid.equals(other.sourceTemplateManifestRid) ? false : this.sourceTemplateRid.equals(other.sourceTemplateRid))))))))))))))))))));
        }
    }

    /**
     * Folds all fields with the 31 multiplier, starting from 1, in the same order equals uses. For
     * example, after the first two fields the running value is 31 * (31 * 1 + inputs.hashCode()) +
     * excludedInputs.hashCode(). Int overflow wraps as usual in Java arithmetic.
     */
    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        // The value is computed only while the cache holds 0. Concurrent first calls may each
        // compute it, but they store the same value because no field ever changes.
        if (result == 0) {
            result = 1;
            result = 31 * result + this.inputs.hashCode();
            result = 31 * result + this.excludedInputs.hashCode();
            result = 31 * result + this.excludedArtifacts.hashCode();
            result = 31 * result + this.instanceRid.hashCode();
            result = 31 * result + this.deployState.hashCode();
            result = 31 * result + this.lastUpdatedTimestamp.hashCode();
            result = 31 * result + this.artifactMappings.hashCode();
            result = 31 * result + this.rootRid.hashCode();
            result = 31 * result + this.templateManfiestRid.hashCode();
            result = 31 * result + this.templateRid.hashCode();
            result = 31 * result + this.templateVersion.hashCode();
            result = 31 * result + this.deployParameters.hashCode();
            result = 31 * result + this.lockState.hashCode();
            result = 31 * result + this.resourcesMutabilityStates.hashCode();
            result = 31 * result + this.inputSourceFolders.hashCode();
            result = 31 * result + this.inputPlaceholdersFolder.hashCode();
            result = 31 * result + this.isDeleted.hashCode();
            result = 31 * result + this.deployMessage.hashCode();
            result = 31 * result + this.postDeployActions.hashCode();
            result = 31 * result + this.sourceTemplateManifestRid.hashCode();
            result = 31 * result + this.sourceTemplateRid.hashCode();
            // The cache is written only after the full fold, so a nonzero cached value is always
            // the final hash that equalTo compares against.
            this.memoizedHashCode = result;
        }

        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Uses brace-and-colon formatting. Collections and Optionals print through their own
        // toString, so an unset Optional appears as Optional.empty.
        return "DeployedTemplateInstance{inputs: " + this.inputs + ", excludedInputs: " + this.excludedInputs + ", excludedArtifacts: " + this.excludedArtifacts + ", instanceRid: " + this.instanceRid + ", deployState: " + this.deployState + ", lastUpdatedTimestamp: " + this.lastUpdatedTimestamp + ", artifactMappings: " + this.artifactMappings + ", rootRid: " + this.rootRid + ", templateManfiestRid: " + this.templateManfiestRid + ", templateRid: " + this.templateRid + ", templateVersion: " + this.templateVersion + ", deployParameters: " + this.deployParameters + ", lockState: " + this.lockState + ", resourcesMutabilityStates: " + this.resourcesMutabilityStates + ", inputSourceFolders: " + this.inputSourceFolders + ", inputPlaceholdersFolder: " + this.inputPlaceholdersFolder + ", isDeleted: " + this.isDeleted + ", deployMessage: " + this.deployMessage + ", postDeployActions: " + this.postDeployActions + ", sourceTemplateManifestRid: " + this.sourceTemplateManifestRid + ", sourceTemplateRid: " + this.sourceTemplateRid + "}";
    }

    /**
     * Checks all 21 constructor arguments for null and reports every missing one together rather
     * than failing on the first. For example, a builder that never set templateVersion or
     * lockState fails with missingFields = [templateVersion, lockState], in declaration order. The
     * list is attached as a SafeArg, so the field names, not any values, may be logged.
     */
    private static void validateFields(Set<ResourceIdentifier> inputs, Set<ArtifactRid> excludedInputs, Set<ArtifactRid> excludedArtifacts, TemplateInstanceRid instanceRid, DeployedTemplateInstanceState deployState, SafeLong lastUpdatedTimestamp, Map<ArtifactRid, ResourceIdentifier> artifactMappings, ResourceIdentifier rootRid, TemplateManifestRid templateManfiestRid, TemplateRid templateRid, TemplateVersion templateVersion, Map<ArtifactRid, Optional<Parameters>> deployParameters, DeployedTemplateInstanceLockState lockState, Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates, List<ResourceIdentifier> inputSourceFolders, Optional<ResourceIdentifier> inputPlaceholdersFolder, Optional<Boolean> isDeleted, Optional<String> deployMessage, List<PostDeployAction> postDeployActions, Optional<TemplateManifestRid> sourceTemplateManifestRid, Optional<TemplateRid> sourceTemplateRid) {
        // Stays null while every field is present. A null list after all checks is the success
        // signal tested below.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, inputs, "inputs");
        missingFields = addFieldIfMissing(missingFields, excludedInputs, "excludedInputs");
        missingFields = addFieldIfMissing(missingFields, excludedArtifacts, "excludedArtifacts");
        missingFields = addFieldIfMissing(missingFields, instanceRid, "instanceRid");
        missingFields = addFieldIfMissing(missingFields, deployState, "deployState");
        missingFields = addFieldIfMissing(missingFields, lastUpdatedTimestamp, "lastUpdatedTimestamp");
        missingFields = addFieldIfMissing(missingFields, artifactMappings, "artifactMappings");
        missingFields = addFieldIfMissing(missingFields, rootRid, "rootRid");
        missingFields = addFieldIfMissing(missingFields, templateManfiestRid, "templateManfiestRid");
        missingFields = addFieldIfMissing(missingFields, templateRid, "templateRid");
        missingFields = addFieldIfMissing(missingFields, templateVersion, "templateVersion");
        missingFields = addFieldIfMissing(missingFields, deployParameters, "deployParameters");
        missingFields = addFieldIfMissing(missingFields, lockState, "lockState");
        missingFields = addFieldIfMissing(missingFields, resourcesMutabilityStates, "resourcesMutabilityStates");
        missingFields = addFieldIfMissing(missingFields, inputSourceFolders, "inputSourceFolders");
        missingFields = addFieldIfMissing(missingFields, inputPlaceholdersFolder, "inputPlaceholdersFolder");
        missingFields = addFieldIfMissing(missingFields, isDeleted, "isDeleted");
        missingFields = addFieldIfMissing(missingFields, deployMessage, "deployMessage");
        missingFields = addFieldIfMissing(missingFields, postDeployActions, "postDeployActions");
        missingFields = addFieldIfMissing(missingFields, sourceTemplateManifestRid, "sourceTemplateManifestRid");
        missingFields = addFieldIfMissing(missingFields, sourceTemplateRid, "sourceTemplateRid");
        // Reached only when at least one argument was null.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    /**
     * Threads the list through successive calls. It returns prev unchanged when the value is
     * present and allocates the list on the first missing field. The capacity of 21 matches the
     * number of checked fields, so the list never needs to grow.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList(21);
            }

            missingFields.add(fieldName);
        }

        return missingFields;
    }

    /**
     * Returns the builder typed as its first stage, so the compiler forces instanceRid (or from)
     * first. Each stage method returns the same DefaultBuilder object; the stage types only limit
     * which methods are visible.
     */
    public static InstanceRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage of the required chain: instanceRid, deployState, lastUpdatedTimestamp, rootRid,
     * templateManfiestRid, templateRid, templateVersion, lockState, then Completed_StageBuilder.
     */
    public interface InstanceRidStageBuilder {
        DeployStateStageBuilder instanceRid(@Nonnull TemplateInstanceRid instanceRid);

        /**
         * Skips the chain by copying every field from other. It returns the unrestricted Builder,
         * which can build at once because all required values came from a valid instance.
         */
        Builder from(DeployedTemplateInstance other);
    }

    /**
     * Last required stage. Setting lockState makes build and the optional setters available.
     */
    public interface LockStateStageBuilder {
        Completed_StageBuilder lockState(@Nonnull DeployedTemplateInstanceLockState lockState);
    }

    /**
     * Setting templateVersion leads to the lockState stage.
     */
    public interface TemplateVersionStageBuilder {
        LockStateStageBuilder templateVersion(@Nonnull TemplateVersion templateVersion);
    }

    /**
     * Setting templateRid leads to the templateVersion stage.
     */
    public interface TemplateRidStageBuilder {
        TemplateVersionStageBuilder templateRid(@Nonnull TemplateRid templateRid);
    }

    /**
     * Setting templateManfiestRid leads to the templateRid stage.
     */
    public interface TemplateManfiestRidStageBuilder {
        TemplateRidStageBuilder templateManfiestRid(@Nonnull TemplateManifestRid templateManfiestRid);
    }

    public interface RootRidStageBuilder {
        TemplateManfiestRidStageBuilder rootRid(@Nonnull @Safe ResourceIdentifier rootRid);
    }

    /**
     * Setting lastUpdatedTimestamp leads to the rootRid stage.
     */
    public interface LastUpdatedTimestampStageBuilder {
        RootRidStageBuilder lastUpdatedTimestamp(@Nonnull @Safe SafeLong lastUpdatedTimestamp);
    }

    /**
     * Setting deployState leads to the lastUpdatedTimestamp stage.
     */
    public interface DeployStateStageBuilder {
        LastUpdatedTimestampStageBuilder deployState(@Nonnull DeployedTemplateInstanceState deployState);
    }

    /**
     * Combines every stage, so all setters are available in any order and required values can be
     * overwritten. This is the view that from returns. Each required setter is declared again here
     * to return Builder, so chained calls stay on this view instead of dropping back into a
     * narrower stage type.
     */
    public interface Builder extends InstanceRidStageBuilder, DeployStateStageBuilder, LastUpdatedTimestampStageBuilder, RootRidStageBuilder, TemplateManfiestRidStageBuilder, TemplateRidStageBuilder, TemplateVersionStageBuilder, LockStateStageBuilder, Completed_StageBuilder {
        Builder from(DeployedTemplateInstance other);

        @CheckReturnValue
        DeployedTemplateInstance build();

        Builder inputs(@Nonnull Iterable<@Unsafe ResourceIdentifier> inputs);

        Builder addAllInputs(@Nonnull Iterable<@Unsafe ResourceIdentifier> inputs);

        Builder inputs(@Unsafe ResourceIdentifier inputs);

        Builder excludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs);

        Builder addAllExcludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs);

        Builder excludedInputs(ArtifactRid excludedInputs);

        Builder excludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts);

        Builder addAllExcludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts);

        Builder excludedArtifacts(ArtifactRid excludedArtifacts);

        Builder instanceRid(@Nonnull TemplateInstanceRid instanceRid);

        Builder deployState(@Nonnull DeployedTemplateInstanceState deployState);

        Builder lastUpdatedTimestamp(@Nonnull @Safe SafeLong lastUpdatedTimestamp);

        Builder artifactMappings(@Nonnull Map<ArtifactRid, ResourceIdentifier> artifactMappings);

        Builder putAllArtifactMappings(@Nonnull Map<ArtifactRid, ResourceIdentifier> artifactMappings);

        Builder artifactMappings(ArtifactRid key, ResourceIdentifier value);

        Builder rootRid(@Nonnull @Safe ResourceIdentifier rootRid);

        Builder templateManfiestRid(@Nonnull TemplateManifestRid templateManfiestRid);

        Builder templateRid(@Nonnull TemplateRid templateRid);

        Builder templateVersion(@Nonnull TemplateVersion templateVersion);

        Builder deployParameters(@Nonnull Map<ArtifactRid, Optional<Parameters>> deployParameters);

        Builder putAllDeployParameters(@Nonnull Map<ArtifactRid, Optional<Parameters>> deployParameters);

        Builder deployParameters(ArtifactRid key, Optional<Parameters> value);

        Builder lockState(@Nonnull DeployedTemplateInstanceLockState lockState);

        Builder resourcesMutabilityStates(@Nonnull Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates);

        Builder putAllResourcesMutabilityStates(@Nonnull Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates);

        Builder resourcesMutabilityStates(ArtifactRid key, ResourceMutabilityState value);

        Builder inputSourceFolders(@Nonnull Iterable<@Safe ResourceIdentifier> inputSourceFolders);

        Builder addAllInputSourceFolders(@Nonnull Iterable<@Safe ResourceIdentifier> inputSourceFolders);

        Builder inputSourceFolders(@Safe ResourceIdentifier inputSourceFolders);

        Builder inputPlaceholdersFolder(@Nonnull Optional<@Safe ResourceIdentifier> inputPlaceholdersFolder);

        Builder inputPlaceholdersFolder(@Nonnull @Safe ResourceIdentifier inputPlaceholdersFolder);

        Builder isDeleted(@Nonnull Optional<@Safe Boolean> isDeleted);

        Builder isDeleted(@Safe boolean isDeleted);

        Builder deployMessage(@Nonnull Optional<@Unsafe String> deployMessage);

        Builder deployMessage(@Nonnull @Unsafe String deployMessage);

        Builder postDeployActions(@Nonnull Iterable<PostDeployAction> postDeployActions);

        Builder addAllPostDeployActions(@Nonnull Iterable<PostDeployAction> postDeployActions);

        Builder postDeployActions(PostDeployAction postDeployActions);

        Builder sourceTemplateManifestRid(@Nonnull Optional<TemplateManifestRid> sourceTemplateManifestRid);

        Builder sourceTemplateManifestRid(@Nonnull TemplateManifestRid sourceTemplateManifestRid);

        Builder sourceTemplateRid(@Nonnull Optional<TemplateRid> sourceTemplateRid);

        Builder sourceTemplateRid(@Nonnull TemplateRid sourceTemplateRid);
    }

    /**
     * Reached only after all eight required values are set. It offers build plus the collection
     * and Optional fields, so the required values cannot be changed through this type.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        DeployedTemplateInstance build();

        /**
         * Each collection field has three forms. The Iterable form replaces the contents, addAll
         * appends, and the single-value form adds one element. For example, inputs(a), then
         * addAllInputs(List.of(b)), then inputs(c) ends with {a, b, c}; calling inputs(List.of(d))
         * afterwards leaves only {d}.
         */
        Completed_StageBuilder inputs(@Nonnull Iterable<@Unsafe ResourceIdentifier> inputs);

        Completed_StageBuilder addAllInputs(@Nonnull Iterable<@Unsafe ResourceIdentifier> inputs);

        Completed_StageBuilder inputs(@Unsafe ResourceIdentifier inputs);

        Completed_StageBuilder excludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs);

        Completed_StageBuilder addAllExcludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs);

        Completed_StageBuilder excludedInputs(ArtifactRid excludedInputs);

        Completed_StageBuilder excludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts);

        Completed_StageBuilder addAllExcludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts);

        Completed_StageBuilder excludedArtifacts(ArtifactRid excludedArtifacts);

        Completed_StageBuilder artifactMappings(@Nonnull Map<ArtifactRid, ResourceIdentifier> artifactMappings);

        Completed_StageBuilder putAllArtifactMappings(@Nonnull Map<ArtifactRid, ResourceIdentifier> artifactMappings);

        /**
         * Each map field has three forms. The Map form replaces the contents, putAll merges with
         * the incoming value winning on an existing key, and the key/value form puts one entry.
         */
        Completed_StageBuilder artifactMappings(ArtifactRid key, ResourceIdentifier value);

        Completed_StageBuilder deployParameters(@Nonnull Map<ArtifactRid, Optional<Parameters>> deployParameters);

        Completed_StageBuilder putAllDeployParameters(@Nonnull Map<ArtifactRid, Optional<Parameters>> deployParameters);

        Completed_StageBuilder deployParameters(ArtifactRid key, Optional<Parameters> value);

        Completed_StageBuilder resourcesMutabilityStates(@Nonnull Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates);

        Completed_StageBuilder putAllResourcesMutabilityStates(@Nonnull Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates);

        Completed_StageBuilder resourcesMutabilityStates(ArtifactRid key, ResourceMutabilityState value);

        Completed_StageBuilder inputSourceFolders(@Nonnull Iterable<@Safe ResourceIdentifier> inputSourceFolders);

        Completed_StageBuilder addAllInputSourceFolders(@Nonnull Iterable<@Safe ResourceIdentifier> inputSourceFolders);

        Completed_StageBuilder inputSourceFolders(@Safe ResourceIdentifier inputSourceFolders);

        /**
         * Each Optional field has two forms. The Optional form can clear the value by passing
         * Optional.empty(), while the plain-value form always stores a present value.
         */
        Completed_StageBuilder inputPlaceholdersFolder(@Nonnull Optional<@Safe ResourceIdentifier> inputPlaceholdersFolder);

        Completed_StageBuilder inputPlaceholdersFolder(@Nonnull @Safe ResourceIdentifier inputPlaceholdersFolder);

        Completed_StageBuilder isDeleted(@Nonnull Optional<@Safe Boolean> isDeleted);

        Completed_StageBuilder isDeleted(@Safe boolean isDeleted);

        Completed_StageBuilder deployMessage(@Nonnull Optional<@Unsafe String> deployMessage);

        Completed_StageBuilder deployMessage(@Nonnull @Unsafe String deployMessage);

        Completed_StageBuilder postDeployActions(@Nonnull Iterable<PostDeployAction> postDeployActions);

        Completed_StageBuilder addAllPostDeployActions(@Nonnull Iterable<PostDeployAction> postDeployActions);

        Completed_StageBuilder postDeployActions(PostDeployAction postDeployActions);

        Completed_StageBuilder sourceTemplateManifestRid(@Nonnull Optional<TemplateManifestRid> sourceTemplateManifestRid);

        Completed_StageBuilder sourceTemplateManifestRid(@Nonnull TemplateManifestRid sourceTemplateManifestRid);

        Completed_StageBuilder sourceTemplateRid(@Nonnull Optional<TemplateRid> sourceTemplateRid);

        Completed_StageBuilder sourceTemplateRid(@Nonnull TemplateRid sourceTemplateRid);
    }

    /**
     * Implements every stage interface, so a single mutable object carries state across the whole
     * chain. Jackson also uses it for deserialization. Because of ignoreUnknown, unexpected JSON
     * properties are skipped rather than rejected, and absent required properties stay null until
     * build reports them together.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        /**
         * Collection and Optional fields are initialised in the constructor and their setters
         * reject null. As a result, only the eight required scalar fields can still be null when
         * build runs.
         */
        private Set<@Unsafe ResourceIdentifier> inputs;
        private Set<ArtifactRid> excludedInputs;
        private Set<ArtifactRid> excludedArtifacts;
        private TemplateInstanceRid instanceRid;
        private DeployedTemplateInstanceState deployState;
        @Safe
        private SafeLong lastUpdatedTimestamp;
        private Map<ArtifactRid, ResourceIdentifier> artifactMappings;
        @Safe
        private ResourceIdentifier rootRid;
        private TemplateManifestRid templateManfiestRid;
        private TemplateRid templateRid;
        private TemplateVersion templateVersion;
        private Map<ArtifactRid, Optional<Parameters>> deployParameters;
        private DeployedTemplateInstanceLockState lockState;
        private Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates;
        private List<@Safe ResourceIdentifier> inputSourceFolders;
        private Optional<@Safe ResourceIdentifier> inputPlaceholdersFolder;
        private Optional<@Safe Boolean> isDeleted;
        private Optional<@Unsafe String> deployMessage;
        private List<PostDeployAction> postDeployActions;
        private Optional<TemplateManifestRid> sourceTemplateManifestRid;
        private Optional<TemplateRid> sourceTemplateRid;
        /**
         * Set once by build. Every public method checks it first, which makes the builder
         * single-use.
         */
        boolean _buildInvoked;

        /**
         * These defaults make each collection and Optional field non-null from the start. Omitting
         * them, in code or in JSON, therefore yields empty values rather than a missing-field
         * error.
         */
        private DefaultBuilder() {
            this.inputs = ConjureCollections.newSet();
            this.excludedInputs = ConjureCollections.newSet();
            this.excludedArtifacts = ConjureCollections.newSet();
            this.artifactMappings = new LinkedHashMap<>();
            this.deployParameters = new LinkedHashMap<>();
            this.resourcesMutabilityStates = new LinkedHashMap<>();
            this.inputSourceFolders = ConjureCollections.newList();
            this.inputPlaceholdersFolder = Optional.empty();
            this.isDeleted = Optional.empty();
            this.deployMessage = Optional.empty();
            this.postDeployActions = ConjureCollections.newList();
            this.sourceTemplateManifestRid = Optional.empty();
            this.sourceTemplateRid = Optional.empty();
        }

        /**
         * Copies each field of other through the normal setters, so the collections are rebuilt
         * into fresh builder-owned collections instead of reusing other's read-only views.
         * Contents already in this builder are replaced, not merged.
         */
        public Builder from(final DeployedTemplateInstance other) {
            this.checkNotBuilt();
            this.inputs(other.getInputs());
            this.excludedInputs(other.getExcludedInputs());
            this.excludedArtifacts(other.getExcludedArtifacts());
            this.instanceRid(other.getInstanceRid());
            this.deployState(other.getDeployState());
            this.lastUpdatedTimestamp(other.getLastUpdatedTimestamp());
            this.artifactMappings(other.getArtifactMappings());
            this.rootRid(other.getRootRid());
            this.templateManfiestRid(other.getTemplateManfiestRid());
            this.templateRid(other.getTemplateRid());
            this.templateVersion(other.getTemplateVersion());
            this.deployParameters(other.getDeployParameters());
            this.lockState(other.getLockState());
            this.resourcesMutabilityStates(other.getResourcesMutabilityStates());
            this.inputSourceFolders(other.getInputSourceFolders());
            this.inputPlaceholdersFolder(other.getInputPlaceholdersFolder());
            this.isDeleted(other.getIsDeleted());
            this.deployMessage(other.getDeployMessage());
            this.postDeployActions(other.getPostDeployActions());
            this.sourceTemplateManifestRid(other.getSourceTemplateManifestRid());
            this.sourceTemplateRid(other.getSourceTemplateRid());
            return this;
        }

        /**
         * With nulls set to SKIP, a JSON null for this property leaves the current value (the
         * empty default) in place instead of calling this method with null. checkNotNull therefore
         * fires only for a null passed from Java code.
         */
        @JsonSetter(
                value = "inputs",
                nulls = Nulls.SKIP
        )
        public Builder inputs(@Nonnull final Iterable<@Unsafe ResourceIdentifier> inputs) {
            this.checkNotBuilt();
            // Replaces the whole set with a new one built from the argument's elements.
            this.inputs = ConjureCollections.newSet(Preconditions.checkNotNull(inputs, "inputs cannot be null"));
            return this;
        }

        public Builder addAllInputs(@Nonnull final Iterable<@Unsafe ResourceIdentifier> inputs) {
            this.checkNotBuilt();
            // Appends into the existing set. Elements already present are not added twice, by set
            // semantics.
            ConjureCollections.addAll(this.inputs, Preconditions.checkNotNull(inputs, "inputs cannot be null"));
            return this;
        }

        public Builder inputs(@Unsafe final ResourceIdentifier inputs) {
            this.checkNotBuilt();
            this.inputs.add(inputs);
            return this;
        }

        @JsonSetter(
                value = "excludedInputs",
                nulls = Nulls.SKIP
        )
        public Builder excludedInputs(@Nonnull final Iterable<ArtifactRid> excludedInputs) {
            this.checkNotBuilt();
            // Follows the same replace, append and add-one pattern as inputs. Adding an artifact
            // that is already present leaves the set unchanged.
            this.excludedInputs = ConjureCollections.newSet(Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        public Builder addAllExcludedInputs(@Nonnull final Iterable<ArtifactRid> excludedInputs) {
            this.checkNotBuilt();
            ConjureCollections.addAll(this.excludedInputs, Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        public Builder excludedInputs(final ArtifactRid excludedInputs) {
            this.checkNotBuilt();
            this.excludedInputs.add(excludedInputs);
            return this;
        }

        @JsonSetter(
                value = "excludedArtifacts",
                nulls = Nulls.SKIP
        )
        public Builder excludedArtifacts(@Nonnull final Iterable<ArtifactRid> excludedArtifacts) {
            this.checkNotBuilt();
            // Replaces the set. Use addAllExcludedArtifacts to keep the existing entries.
            this.excludedArtifacts = ConjureCollections.newSet(Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        public Builder addAllExcludedArtifacts(@Nonnull final Iterable<ArtifactRid> excludedArtifacts) {
            this.checkNotBuilt();
            ConjureCollections.addAll(this.excludedArtifacts, Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        public Builder excludedArtifacts(final ArtifactRid excludedArtifacts) {
            this.checkNotBuilt();
            this.excludedArtifacts.add(excludedArtifacts);
            return this;
        }

        /**
         * This setter has no SKIP setting, so an explicit JSON null reaches checkNotNull and fails
         * at once. A property that is absent altogether is caught only later by build's
         * missing-field check. The same holds for the other required setters.
         */
        @JsonSetter("instanceRid")
        public Builder instanceRid(@Nonnull final TemplateInstanceRid instanceRid) {
            this.checkNotBuilt();
            this.instanceRid = Preconditions.checkNotNull(instanceRid, "instanceRid cannot be null");
            return this;
        }

        @JsonSetter("deployState")
        public Builder deployState(@Nonnull final DeployedTemplateInstanceState deployState) {
            this.checkNotBuilt();
            this.deployState = Preconditions.checkNotNull(deployState, "deployState cannot be null");
            return this;
        }

        @JsonSetter("lastUpdatedTimestamp")
        public Builder lastUpdatedTimestamp(@Nonnull @Safe final SafeLong lastUpdatedTimestamp) {
            this.checkNotBuilt();
            this.lastUpdatedTimestamp = Preconditions.checkNotNull(lastUpdatedTimestamp, "lastUpdatedTimestamp cannot be null");
            return this;
        }

        @JsonSetter(
                value = "artifactMappings",
                nulls = Nulls.SKIP
        )
        public Builder artifactMappings(@Nonnull final Map<ArtifactRid, ResourceIdentifier> artifactMappings) {
            this.checkNotBuilt();
            // Copying into a LinkedHashMap keeps the argument's iteration order and detaches the
            // builder from the caller's map object.
            this.artifactMappings = new LinkedHashMap<>(Preconditions.checkNotNull(artifactMappings, "artifactMappings cannot be null"));
            return this;
        }

        public Builder putAllArtifactMappings(@Nonnull final Map<ArtifactRid, ResourceIdentifier> artifactMappings) {
            this.checkNotBuilt();
            this.artifactMappings.putAll(Preconditions.checkNotNull(artifactMappings, "artifactMappings cannot be null"));
            return this;
        }

        public Builder artifactMappings(final ArtifactRid key, final ResourceIdentifier value) {
            this.checkNotBuilt();
            // Replaces the value of an existing key while keeping that key's original position in
            // LinkedHashMap order. For example, with keys a then b, artifactMappings(a, x) still
            // iterates a then b, with a mapped to x.
            this.artifactMappings.put(key, value);
            return this;
        }

        @JsonSetter("rootRid")
        public Builder rootRid(@Nonnull @Safe final ResourceIdentifier rootRid) {
            this.checkNotBuilt();
            this.rootRid = Preconditions.checkNotNull(rootRid, "rootRid cannot be null");
            return this;
        }

        @JsonSetter("templateManfiestRid")
        public Builder templateManfiestRid(@Nonnull final TemplateManifestRid templateManfiestRid) {
            this.checkNotBuilt();
            this.templateManfiestRid = Preconditions.checkNotNull(templateManfiestRid, "templateManfiestRid cannot be null");
            return this;
        }

        @JsonSetter("templateRid")
        public Builder templateRid(@Nonnull final TemplateRid templateRid) {
            this.checkNotBuilt();
            this.templateRid = Preconditions.checkNotNull(templateRid, "templateRid cannot be null");
            return this;
        }

        @JsonSetter("templateVersion")
        public Builder templateVersion(@Nonnull final TemplateVersion templateVersion) {
            this.checkNotBuilt();
            this.templateVersion = Preconditions.checkNotNull(templateVersion, "templateVersion cannot be null");
            return this;
        }

        /**
         * With contentNulls set to AS_EMPTY, null values inside the JSON object become empty
         * Optionals, so no map value is null on the Jackson path. With nulls set to SKIP, a null
         * for the whole property keeps the empty default map.
         */
        @JsonSetter(
                value = "deployParameters",
                nulls = Nulls.SKIP,
                contentNulls = Nulls.AS_EMPTY
        )
        public Builder deployParameters(@Nonnull final Map<ArtifactRid, Optional<Parameters>> deployParameters) {
            this.checkNotBuilt();
            this.deployParameters = new LinkedHashMap<>(Preconditions.checkNotNull(deployParameters, "deployParameters cannot be null"));
            return this;
        }

        public Builder putAllDeployParameters(@Nonnull final Map<ArtifactRid, Optional<Parameters>> deployParameters) {
            this.checkNotBuilt();
            this.deployParameters.putAll(Preconditions.checkNotNull(deployParameters, "deployParameters cannot be null"));
            return this;
        }

        /**
         * Java callers can put Optional.empty here to record an artifact that has no parameters.
         */
        public Builder deployParameters(final ArtifactRid key, final Optional<Parameters> value) {
            this.checkNotBuilt();
            this.deployParameters.put(key, value);
            return this;
        }

        @JsonSetter("lockState")
        public Builder lockState(@Nonnull final DeployedTemplateInstanceLockState lockState) {
            this.checkNotBuilt();
            this.lockState = Preconditions.checkNotNull(lockState, "lockState cannot be null");
            return this;
        }

        @JsonSetter(
                value = "resourcesMutabilityStates",
                nulls = Nulls.SKIP
        )
        public Builder resourcesMutabilityStates(@Nonnull final Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates) {
            this.checkNotBuilt();
            // Replaces the map with a copy that keeps the argument's order. The putAll and
            // key/value forms below merge into the current map instead.
            this.resourcesMutabilityStates = new LinkedHashMap<>(Preconditions.checkNotNull(resourcesMutabilityStates, "resourcesMutabilityStates cannot be null"));
            return this;
        }

        public Builder putAllResourcesMutabilityStates(@Nonnull final Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates) {
            this.checkNotBuilt();
            this.resourcesMutabilityStates.putAll(Preconditions.checkNotNull(resourcesMutabilityStates, "resourcesMutabilityStates cannot be null"));
            return this;
        }

        public Builder resourcesMutabilityStates(final ArtifactRid key, final ResourceMutabilityState value) {
            this.checkNotBuilt();
            this.resourcesMutabilityStates.put(key, value);
            return this;
        }

        @JsonSetter(
                value = "inputSourceFolders",
                nulls = Nulls.SKIP
        )
        public Builder inputSourceFolders(@Nonnull final Iterable<@Safe ResourceIdentifier> inputSourceFolders) {
            this.checkNotBuilt();
            this.inputSourceFolders = ConjureCollections.newList(Preconditions.checkNotNull(inputSourceFolders, "inputSourceFolders cannot be null"));
            return this;
        }

        public Builder addAllInputSourceFolders(@Nonnull final Iterable<@Safe ResourceIdentifier> inputSourceFolders) {
            this.checkNotBuilt();
            ConjureCollections.addAll(this.inputSourceFolders, Preconditions.checkNotNull(inputSourceFolders, "inputSourceFolders cannot be null"));
            return this;
        }

        public Builder inputSourceFolders(@Safe final ResourceIdentifier inputSourceFolders) {
            this.checkNotBuilt();
            this.inputSourceFolders.add(inputSourceFolders);
            return this;
        }

        @JsonSetter(
                value = "inputPlaceholdersFolder",
                nulls = Nulls.SKIP
        )
        public Builder inputPlaceholdersFolder(@Nonnull final Optional<@Safe ResourceIdentifier> inputPlaceholdersFolder) {
            this.checkNotBuilt();
            this.inputPlaceholdersFolder = Preconditions.checkNotNull(inputPlaceholdersFolder, "inputPlaceholdersFolder cannot be null");
            return this;
        }

        public Builder inputPlaceholdersFolder(@Nonnull @Safe final ResourceIdentifier inputPlaceholdersFolder) {
            this.checkNotBuilt();
            // Always stores a present value. To clear the field, use the Optional overload.
            this.inputPlaceholdersFolder = Optional.of(Preconditions.checkNotNull(inputPlaceholdersFolder, "inputPlaceholdersFolder cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "isDeleted",
                nulls = Nulls.SKIP
        )
        public Builder isDeleted(@Nonnull final Optional<@Safe Boolean> isDeleted) {
            this.checkNotBuilt();
            this.isDeleted = Preconditions.checkNotNull(isDeleted, "isDeleted cannot be null");
            return this;
        }

        /**
         * A primitive cannot be null, so no check is needed here, and autoboxing into Optional.of
         * always yields a present true or false.
         */
        public Builder isDeleted(@Safe final boolean isDeleted) {
            this.checkNotBuilt();
            this.isDeleted = Optional.of(isDeleted);
            return this;
        }

        @JsonSetter(
                value = "deployMessage",
                nulls = Nulls.SKIP
        )
        public Builder deployMessage(@Nonnull final Optional<@Unsafe String> deployMessage) {
            this.checkNotBuilt();
            this.deployMessage = Preconditions.checkNotNull(deployMessage, "deployMessage cannot be null");
            return this;
        }

        public Builder deployMessage(@Nonnull @Unsafe final String deployMessage) {
            this.checkNotBuilt();
            // Wraps a non-null message. An empty string is still a present value and is kept.
            this.deployMessage = Optional.of(Preconditions.checkNotNull(deployMessage, "deployMessage cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "postDeployActions",
                nulls = Nulls.SKIP
        )
        public Builder postDeployActions(@Nonnull final Iterable<PostDeployAction> postDeployActions) {
            this.checkNotBuilt();
            // The list form keeps the argument's order and duplicates, unlike the set fields.
            this.postDeployActions = ConjureCollections.newList(Preconditions.checkNotNull(postDeployActions, "postDeployActions cannot be null"));
            return this;
        }

        public Builder addAllPostDeployActions(@Nonnull final Iterable<PostDeployAction> postDeployActions) {
            this.checkNotBuilt();
            ConjureCollections.addAll(this.postDeployActions, Preconditions.checkNotNull(postDeployActions, "postDeployActions cannot be null"));
            return this;
        }

        public Builder postDeployActions(final PostDeployAction postDeployActions) {
            this.checkNotBuilt();
            // Appends at the end, so actions keep the order in which they were added.
            this.postDeployActions.add(postDeployActions);
            return this;
        }

        @JsonSetter(
                value = "sourceTemplateManifestRid",
                nulls = Nulls.SKIP
        )
        public Builder sourceTemplateManifestRid(@Nonnull final Optional<TemplateManifestRid> sourceTemplateManifestRid) {
            this.checkNotBuilt();
            this.sourceTemplateManifestRid = Preconditions.checkNotNull(sourceTemplateManifestRid, "sourceTemplateManifestRid cannot be null");
            return this;
        }

        public Builder sourceTemplateManifestRid(@Nonnull final TemplateManifestRid sourceTemplateManifestRid) {
            this.checkNotBuilt();
            // Wraps a non-null value. A later call with Optional.empty() through the other
            // overload clears it again.
            this.sourceTemplateManifestRid = Optional.of(Preconditions.checkNotNull(sourceTemplateManifestRid, "sourceTemplateManifestRid cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "sourceTemplateRid",
                nulls = Nulls.SKIP
        )
        public Builder sourceTemplateRid(@Nonnull final Optional<TemplateRid> sourceTemplateRid) {
            this.checkNotBuilt();
            this.sourceTemplateRid = Preconditions.checkNotNull(sourceTemplateRid, "sourceTemplateRid cannot be null");
            return this;
        }

        public Builder sourceTemplateRid(@Nonnull final TemplateRid sourceTemplateRid) {
            this.checkNotBuilt();
            this.sourceTemplateRid = Optional.of(Preconditions.checkNotNull(sourceTemplateRid, "sourceTemplateRid cannot be null"));
            return this;
        }

        /**
         * Marks the builder as used before constructing. If validation then throws for missing
         * fields, this builder still cannot be retried, and a fresh builder is needed. The
         * builder's own collections go to the constructor, which wraps rather than copies them;
         * the single-use flag is what keeps those shared collections from changing afterwards.
         */
        @CheckReturnValue
        public DeployedTemplateInstance build() {
            this.checkNotBuilt();
            this._buildInvoked = true;
            return new DeployedTemplateInstance(this.inputs, this.excludedInputs, this.excludedArtifacts, this.instanceRid, this.deployState, this.lastUpdatedTimestamp, this.artifactMappings, this.rootRid, this.templateManfiestRid, this.templateRid, this.templateVersion, this.deployParameters, this.lockState, this.resourcesMutabilityStates, this.inputSourceFolders, this.inputPlaceholdersFolder, this.isDeleted, this.deployMessage, this.postDeployActions, this.sourceTemplateManifestRid, this.sourceTemplateRid);
        }

        /**
         * Throws an illegal-state exception with the message shown once build has run. Every
         * public method calls this first, before touching any state.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
