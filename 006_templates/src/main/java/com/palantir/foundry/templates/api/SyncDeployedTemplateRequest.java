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
 * Instances are immutable once built, and the collection fields are read-only views. Instances are
 * marked unsafe for logging as a whole because toString prints every field. Jackson reads JSON
 * through DefaultBuilder's setters and then calls build().
 */
@Unsafe
@JsonDeserialize(builder = SyncDeployedTemplateRequest.DefaultBuilder.class)
public final class SyncDeployedTemplateRequest {
  /**
   * This is the only field with no default in the builder, so it is the only one validateFields
   * can actually find missing.
   */
  private final TemplateInstanceRid deployedTemplateInstanceRid;
  private final Set<ResourcePreview> resourcePreviews;
  private final Map<ArtifactRid, ResourceIdentifier> mappedInputs;
  private final Optional<Boolean> forceRedeploy;
  private final Optional<Boolean> ignoreDeployStatus;
  /**
   * Unlike the set, map and list fields, the sets and list inside these Optionals are stored as
   * passed in and are not wrapped as read-only.
   */
  private final Optional<Set<ArtifactRid>> excludedInputs;
  private final Optional<Set<ArtifactRid>> excludedArtifacts;
  private final Optional<List<PostDeployAction>> postDeployActions;
  private final Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides;
  /**
   * Zero means "not yet computed". If the real hash is 0, it is recomputed on every call, which
   * costs time but is still correct.
   */
  private int memoizedHashCode;

  /**
   * The constructor is private, so DefaultBuilder.build() is the only caller. Validation runs
   * before any field is assigned, so no half-built instance exists.
   */
  private SyncDeployedTemplateRequest(
      TemplateInstanceRid deployedTemplateInstanceRid,
      Set<ResourcePreview> resourcePreviews,
      Map<ArtifactRid, ResourceIdentifier> mappedInputs,
      Optional<Boolean> forceRedeploy,
      Optional<Boolean> ignoreDeployStatus,
      Optional<Set<ArtifactRid>> excludedInputs,
      Optional<Set<ArtifactRid>> excludedArtifacts,
      Optional<List<PostDeployAction>> postDeployActions,
      Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides) {
    validateFields(deployedTemplateInstanceRid, resourcePreviews, mappedInputs, forceRedeploy, ignoreDeployStatus, excludedInputs, excludedArtifacts, postDeployActions, artifactMappingOverrides);
    this.deployedTemplateInstanceRid = deployedTemplateInstanceRid;
    // These are read-only views over the builder's own collections, not copies. They stay fixed
    // only because the builder refuses every mutator once build() has run.
    this.resourcePreviews = Collections.unmodifiableSet(resourcePreviews);
    this.mappedInputs = Collections.unmodifiableMap(mappedInputs);
    this.forceRedeploy = forceRedeploy;
    this.ignoreDeployStatus = ignoreDeployStatus;
    this.excludedInputs = excludedInputs;
    this.excludedArtifacts = excludedArtifacts;
    this.postDeployActions = postDeployActions;
    this.artifactMappingOverrides = Collections.unmodifiableMap(artifactMappingOverrides);
  }

  @JsonProperty("deployedTemplateInstanceRid")
  public TemplateInstanceRid getDeployedTemplateInstanceRid() {
    return deployedTemplateInstanceRid;
  }

  @JsonProperty("resourcePreviews")
  public Set<ResourcePreview> getResourcePreviews() {
    return resourcePreviews;
  }

  @JsonProperty("mappedInputs")
  public Map<ArtifactRid, ResourceIdentifier> getMappedInputs() {
    return mappedInputs;
  }

  /**
   * Only the two boolean flags are marked safe to log. Every other field is treated as unsafe.
   */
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

  /**
   * This instance is equal to all instances of {@code SyncDeployedTemplateRequest} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code other}
   */
  @Override
  public boolean equals(@Nullable Object other) {
    if (this == other) return true;
    // instanceof is false for null, so equals(null) returns false. Because the class is final,
    // instanceof keeps equals symmetric.
    return other instanceof SyncDeployedTemplateRequest
        && equalTo((SyncDeployedTemplateRequest) other);
  }

  /**
   * Comparison order does not affect the result. Cheap checks come first, and the field list must
   * stay in step with hashCode.
   */
  private boolean equalTo(SyncDeployedTemplateRequest other) {
    // differing memoized hash codes mean the instances cannot be equal
    if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) return false;
    return deployedTemplateInstanceRid.equals(other.deployedTemplateInstanceRid)
        && resourcePreviews.equals(other.resourcePreviews)
        && mappedInputs.equals(other.mappedInputs)
        && forceRedeploy.equals(other.forceRedeploy)
        && ignoreDeployStatus.equals(other.ignoreDeployStatus)
        && excludedInputs.equals(other.excludedInputs)
        && excludedArtifacts.equals(other.excludedArtifacts)
        && postDeployActions.equals(other.postDeployActions)
        && artifactMappingOverrides.equals(other.artifactMappingOverrides);
  }

  /**
   * Returns a hash code value for this {@code SyncDeployedTemplateRequest}
   * based on the attributes of this instance. The value is memoized after the first call.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Reading the field into a local means two threads at worst both compute the same value. The
    // int write is atomic, so no lock is needed.
    int h = memoizedHashCode;
    if (h == 0) {
      h = 1;
      // Every field that equalTo compares must be folded in here, or equal instances could hash
      // differently. An empty Optional, set or map adds 0. For example, with rid hash r and no
      // resource previews, h is (31 + r) * 31 after two steps. Overflow wraps, which is expected.
      h = h * 31 + deployedTemplateInstanceRid.hashCode();
      h = h * 31 + resourcePreviews.hashCode();
      h = h * 31 + mappedInputs.hashCode();
      h = h * 31 + forceRedeploy.hashCode();
      h = h * 31 + ignoreDeployStatus.hashCode();
      h = h * 31 + excludedInputs.hashCode();
      h = h * 31 + excludedArtifacts.hashCode();
      h = h * 31 + postDeployActions.hashCode();
      h = h * 31 + artifactMappingOverrides.hashCode();
      memoizedHashCode = h;
    }
    return h;
  }

  /**
   * Prints the value {@code SyncDeployedTemplateRequest} with attribute values.
   * @return A string representation of the value
   */
  @Override
  @Unsafe
  public String toString() {
    // The map and collection fields print their elements. Treat this string as unsafe and keep it
    // out of safe log arguments.
    return "SyncDeployedTemplateRequest{"
        + "deployedTemplateInstanceRid: " + deployedTemplateInstanceRid
        + ", resourcePreviews: " + resourcePreviews
        + ", mappedInputs: " + mappedInputs
        + ", forceRedeploy: " + forceRedeploy
        + ", ignoreDeployStatus: " + ignoreDeployStatus
        + ", excludedInputs: " + excludedInputs
        + ", excludedArtifacts: " + excludedArtifacts
        + ", postDeployActions: " + postDeployActions
        + ", artifactMappingOverrides: " + artifactMappingOverrides
        + "}";
  }

  /**
   * Every null field is collected before throwing, so one exception names all missing fields.
   * Through the builder, only deployedTemplateInstanceRid can be null, because the other fields
   * start non-null and their setters reject null.
   */
  private static void validateFields(
      TemplateInstanceRid deployedTemplateInstanceRid,
      Set<ResourcePreview> resourcePreviews,
      Map<ArtifactRid, ResourceIdentifier> mappedInputs,
      Optional<Boolean> forceRedeploy,
      Optional<Boolean> ignoreDeployStatus,
      Optional<Set<ArtifactRid>> excludedInputs,
      Optional<Set<ArtifactRid>> excludedArtifacts,
      Optional<List<PostDeployAction>> postDeployActions,
      Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides) {
    // The list stays null while nothing is missing, so a valid request allocates nothing here.
    List<String> missingFields = null;
    missingFields = addFieldIfMissing(missingFields, deployedTemplateInstanceRid, "deployedTemplateInstanceRid");
    missingFields = addFieldIfMissing(missingFields, resourcePreviews, "resourcePreviews");
    missingFields = addFieldIfMissing(missingFields, mappedInputs, "mappedInputs");
    missingFields = addFieldIfMissing(missingFields, forceRedeploy, "forceRedeploy");
    missingFields = addFieldIfMissing(missingFields, ignoreDeployStatus, "ignoreDeployStatus");
    missingFields = addFieldIfMissing(missingFields, excludedInputs, "excludedInputs");
    missingFields = addFieldIfMissing(missingFields, excludedArtifacts, "excludedArtifacts");
    missingFields = addFieldIfMissing(missingFields, postDeployActions, "postDeployActions");
    missingFields = addFieldIfMissing(missingFields, artifactMappingOverrides, "artifactMappingOverrides");
    if (missingFields != null) {
      throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
    }
  }

  /**
   * The list is created on the first missing field and threaded back through the return value. The
   * size 9 matches the field count, so it never has to grow.
   */
  private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
    List<String> missingFields = prev;
    if (fieldValue == null) {
      if (missingFields == null) {
        // Nine is the number of fields checked above. Adding a field means raising this.
        missingFields = new ArrayList<>(9);
      }
      missingFields.add(fieldName);
    }
    return missingFields;
  }

  /**
   * Creates a staged builder for {@link SyncDeployedTemplateRequest SyncDeployedTemplateRequest}.
   * @return A new SyncDeployedTemplateRequest builder
   */
  public static DeployedTemplateInstanceRidStageBuilder builder() {
    // The returned type exposes only the first stage, so callers must supply
    // deployedTemplateInstanceRid (or use from) before build() becomes callable.
    return new DefaultBuilder();
  }

  /**
   * This is the first stage. Either set the required rid, or copy a whole instance with from,
   * which returns the full Builder.
   */
  public interface DeployedTemplateInstanceRidStageBuilder {
    /**
     * Initializes the value for the {@link SyncDeployedTemplateRequest#getDeployedTemplateInstanceRid() deployedTemplateInstanceRid} attribute.
     * @param deployedTemplateInstanceRid The value for deployedTemplateInstanceRid 
     * @return {@code this} builder for chained invocation
     */
    Completed_StageBuilder deployedTemplateInstanceRid(@Nonnull TemplateInstanceRid deployedTemplateInstanceRid);
    Builder from(SyncDeployedTemplateRequest instance);
  }

  /**
   * All remaining fields have defaults, so build() is available from this stage.
   */
  public interface Completed_StageBuilder {
    /**
     * Builds a new {@link SyncDeployedTemplateRequest SyncDeployedTemplateRequest}.
     * @return An immutable instance of SyncDeployedTemplateRequest
     * @throws IllegalStateException if build has already been called
     * @throws SafeIllegalArgumentException containing missing field names if any required fields are missing
     */
    @CheckReturnValue
    SyncDeployedTemplateRequest build();
    Completed_StageBuilder resourcePreviews(@Nonnull Iterable<ResourcePreview> elements);
    Completed_StageBuilder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> elements);
    Completed_StageBuilder resourcePreviews(ResourcePreview element);
    Completed_StageBuilder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappings);
    Completed_StageBuilder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappings);
    Completed_StageBuilder mappedInputs(ArtifactRid key, ResourceIdentifier value);
    Completed_StageBuilder forceRedeploy(@Nonnull Optional<@Safe Boolean> forceRedeploy);
    Completed_StageBuilder forceRedeploy(@Safe boolean forceRedeploy);
    Completed_StageBuilder ignoreDeployStatus(@Nonnull Optional<@Safe Boolean> ignoreDeployStatus);
    Completed_StageBuilder ignoreDeployStatus(@Safe boolean ignoreDeployStatus);
    Completed_StageBuilder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs);
    Completed_StageBuilder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs);
    Completed_StageBuilder excludedArtifacts(@Nonnull Optional<? extends Set<ArtifactRid>> excludedArtifacts);
    Completed_StageBuilder excludedArtifacts(@Nonnull Set<ArtifactRid> excludedArtifacts);
    Completed_StageBuilder postDeployActions(@Nonnull Optional<? extends List<PostDeployAction>> postDeployActions);
    Completed_StageBuilder postDeployActions(@Nonnull List<PostDeployAction> postDeployActions);
    Completed_StageBuilder artifactMappingOverrides(@Nonnull Map<ArtifactRid, ArtifactMappingOverride> mappings);
    Completed_StageBuilder putAllArtifactMappingOverrides(@Nonnull Map<ArtifactRid, ArtifactMappingOverride> mappings);
    Completed_StageBuilder artifactMappingOverrides(ArtifactRid key, ArtifactMappingOverride value);
  }

  /**
   * DefaultBuilder implements both stages through this interface, so one object serves every step
   * of the chain.
   */
  public interface Builder extends DeployedTemplateInstanceRidStageBuilder, Completed_StageBuilder {
    @Override
    Builder deployedTemplateInstanceRid(@Nonnull TemplateInstanceRid deployedTemplateInstanceRid);
    @Override
    Builder from(SyncDeployedTemplateRequest instance);
    @Override
    @CheckReturnValue
    SyncDeployedTemplateRequest build();
    @Override
    Builder resourcePreviews(@Nonnull Iterable<ResourcePreview> elements);
    @Override
    Builder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> elements);
    @Override
    Builder resourcePreviews(ResourcePreview element);
    @Override
    Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappings);
    @Override
    Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappings);
    @Override
    Builder mappedInputs(ArtifactRid key, ResourceIdentifier value);
    @Override
    Builder forceRedeploy(@Nonnull Optional<@Safe Boolean> forceRedeploy);
    @Override
    Builder forceRedeploy(@Safe boolean forceRedeploy);
    @Override
    Builder ignoreDeployStatus(@Nonnull Optional<@Safe Boolean> ignoreDeployStatus);
    @Override
    Builder ignoreDeployStatus(@Safe boolean ignoreDeployStatus);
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
    Builder artifactMappingOverrides(@Nonnull Map<ArtifactRid, ArtifactMappingOverride> mappings);
    @Override
    Builder putAllArtifactMappingOverrides(@Nonnull Map<ArtifactRid, ArtifactMappingOverride> mappings);
    @Override
    Builder artifactMappingOverrides(ArtifactRid key, ArtifactMappingOverride value);
  }

  /**
   * Builds instances of type {@link SyncDeployedTemplateRequest SyncDeployedTemplateRequest}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance. A builder can only be built once.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  static final class DefaultBuilder implements Builder {
    /**
     * Once set, every mutator and build() throws IllegalStateException. This stops built instances
     * from seeing later changes through their read-only views.
     */
    boolean _buildInvoked;
    /**
     * This field is null until set. build() fails with a "missing fields" error if it is never
     * set.
     */
    private TemplateInstanceRid deployedTemplateInstanceRid;
    /**
     * Collections start empty and Optionals start empty, so an omitted JSON property or unset
     * builder field means "none" rather than missing.
     */
    private Set<ResourcePreview> resourcePreviews = ConjureCollections.newSet();
    private Map<ArtifactRid, ResourceIdentifier> mappedInputs = new LinkedHashMap<>();
    private Optional<@Safe Boolean> forceRedeploy = Optional.empty();
    private Optional<@Safe Boolean> ignoreDeployStatus = Optional.empty();
    private Optional<Set<ArtifactRid>> excludedInputs = Optional.empty();
    private Optional<Set<ArtifactRid>> excludedArtifacts = Optional.empty();
    private Optional<List<PostDeployAction>> postDeployActions = Optional.empty();
    private Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides = new LinkedHashMap<>();

    private DefaultBuilder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code SyncDeployedTemplateRequest} instance.
     * All attribute values, including collections and optionals, are replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public Builder from(SyncDeployedTemplateRequest instance) {
      // This replaces every field, including collections. It does not merge with values already in
      // the builder.
      checkNotBuilt();
      deployedTemplateInstanceRid(instance.getDeployedTemplateInstanceRid());
      resourcePreviews(instance.getResourcePreviews());
      mappedInputs(instance.getMappedInputs());
      forceRedeploy(instance.getForceRedeploy());
      ignoreDeployStatus(instance.getIgnoreDeployStatus());
      excludedInputs(instance.getExcludedInputs());
      excludedArtifacts(instance.getExcludedArtifacts());
      postDeployActions(instance.getPostDeployActions());
      artifactMappingOverrides(instance.getArtifactMappingOverrides());
      return this;
    }

    /**
     * Initializes the value for the {@link SyncDeployedTemplateRequest#getDeployedTemplateInstanceRid() deployedTemplateInstanceRid} attribute.
     * @param deployedTemplateInstanceRid The value for deployedTemplateInstanceRid 
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    @JsonSetter("deployedTemplateInstanceRid")
    public Builder deployedTemplateInstanceRid(@Nonnull TemplateInstanceRid deployedTemplateInstanceRid) {
      checkNotBuilt();
      // There is no Nulls.SKIP here, so an explicit JSON null for this property fails at once
      // instead of being reported later as missing.
      this.deployedTemplateInstanceRid = Preconditions.checkNotNull(deployedTemplateInstanceRid, "deployedTemplateInstanceRid cannot be null");
      return this;
    }

    /**
     * Replaces the elements of the {@link SyncDeployedTemplateRequest#getResourcePreviews() resourcePreviews} set.
     * @param elements An iterable of resourcePreviews elements
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    @JsonSetter(value = "resourcePreviews", nulls = Nulls.SKIP)
    public Builder resourcePreviews(@Nonnull Iterable<ResourcePreview> elements) {
      checkNotBuilt();
      // The caller's iterable is copied into a new set, so later changes to it do not reach the
      // builder.
      this.resourcePreviews = ConjureCollections.newSet(Preconditions.checkNotNull(elements, "resourcePreviews cannot be null"));
      return this;
    }

    /**
     * Adds elements to {@link SyncDeployedTemplateRequest#getResourcePreviews() resourcePreviews} set.
     * @param elements An iterable of resourcePreviews elements
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public Builder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> elements) {
      checkNotBuilt();
      ConjureCollections.addAll(this.resourcePreviews, Preconditions.checkNotNull(elements, "resourcePreviews cannot be null"));
      return this;
    }

    /**
     * Adds one element to {@link SyncDeployedTemplateRequest#getResourcePreviews() resourcePreviews} set.
     * @param element A resourcePreviews element
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public Builder resourcePreviews(ResourcePreview element) {
      checkNotBuilt();
      // This adds a single element with no null check, unlike the iterable overloads.
      this.resourcePreviews.add(element);
      return this;
    }

    /**
     * Replaces the mappings of the {@link SyncDeployedTemplateRequest#getMappedInputs() mappedInputs} map.
     * @param entries The entries of the mappedInputs map
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    @JsonSetter(value = "mappedInputs", nulls = Nulls.SKIP)
    public Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> entries) {
      checkNotBuilt();
      // Copying into a LinkedHashMap detaches the builder from the caller's map and keeps the
      // caller's iteration order.
      this.mappedInputs = new LinkedHashMap<>(Preconditions.checkNotNull(entries, "mappedInputs cannot be null"));
      return this;
    }

    /**
     * Put all mappings into {@link SyncDeployedTemplateRequest#getMappedInputs() mappedInputs} map.
     * @param entries The entries that will be added to the mappedInputs map
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> entries) {
      checkNotBuilt();
      // Keys already present are overwritten by the incoming values.
      this.mappedInputs.putAll(Preconditions.checkNotNull(entries, "mappedInputs cannot be null"));
      return this;
    }

    /**
     * Put a key-value mapping into {@link SyncDeployedTemplateRequest#getMappedInputs() mappedInputs} map.
     * @param key The key in the mappedInputs map
     * @param value The associated value in the mappedInputs map
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public Builder mappedInputs(ArtifactRid key, ResourceIdentifier value) {
      checkNotBuilt();
      // There is no null check on key or value. An existing key is overwritten.
      this.mappedInputs.put(key, value);
      return this;
    }

    /**
     * Initializes the optional value {@link SyncDeployedTemplateRequest#getForceRedeploy() forceRedeploy} to forceRedeploy.
     * @param forceRedeploy The value for forceRedeploy
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    @JsonSetter(value = "forceRedeploy", nulls = Nulls.SKIP)
    public Builder forceRedeploy(@Nonnull Optional<@Safe Boolean> forceRedeploy) {
      checkNotBuilt();
      this.forceRedeploy = Preconditions.checkNotNull(forceRedeploy, "forceRedeploy cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link SyncDeployedTemplateRequest#getForceRedeploy() forceRedeploy} to forceRedeploy.
     * @param forceRedeploy The value for forceRedeploy
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public Builder forceRedeploy(@Safe boolean forceRedeploy) {
      checkNotBuilt();
      // The primitive overload cannot receive null, so it always yields a present Optional.
      this.forceRedeploy = Optional.of(forceRedeploy);
      return this;
    }

    /**
     * Initializes the optional value {@link SyncDeployedTemplateRequest#getIgnoreDeployStatus() ignoreDeployStatus} to ignoreDeployStatus.
     * @param ignoreDeployStatus The value for ignoreDeployStatus
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    @JsonSetter(value = "ignoreDeployStatus", nulls = Nulls.SKIP)
    public Builder ignoreDeployStatus(@Nonnull Optional<@Safe Boolean> ignoreDeployStatus) {
      checkNotBuilt();
      this.ignoreDeployStatus = Preconditions.checkNotNull(ignoreDeployStatus, "ignoreDeployStatus cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link SyncDeployedTemplateRequest#getIgnoreDeployStatus() ignoreDeployStatus} to ignoreDeployStatus.
     * @param ignoreDeployStatus The value for ignoreDeployStatus
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public Builder ignoreDeployStatus(@Safe boolean ignoreDeployStatus) {
      checkNotBuilt();
      this.ignoreDeployStatus = Optional.of(ignoreDeployStatus);
      return this;
    }

    /**
     * Initializes the optional value {@link SyncDeployedTemplateRequest#getExcludedInputs() excludedInputs} to excludedInputs.
     * @param excludedInputs The value for excludedInputs
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    @JsonSetter(value = "excludedInputs", nulls = Nulls.SKIP)
    public Builder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs) {
      checkNotBuilt();
      // Mapping with identity turns Optional<? extends Set> into Optional<Set> without an
      // unchecked cast. The Optional itself must be non-null, but it may be empty.
      this.excludedInputs = Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null").map(Function.identity());
      return this;
    }

    /**
     * Initializes the optional value {@link SyncDeployedTemplateRequest#getExcludedInputs() excludedInputs} to excludedInputs.
     * @param excludedInputs The value for excludedInputs
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public Builder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs) {
      checkNotBuilt();
      // The set is wrapped as given, not copied, so the built instance shares it with the caller.
      this.excludedInputs = Optional.of(Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link SyncDeployedTemplateRequest#getExcludedArtifacts() excludedArtifacts} to excludedArtifacts.
     * @param excludedArtifacts The value for excludedArtifacts
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    @JsonSetter(value = "excludedArtifacts", nulls = Nulls.SKIP)
    public Builder excludedArtifacts(@Nonnull Optional<? extends Set<ArtifactRid>> excludedArtifacts) {
      checkNotBuilt();
      this.excludedArtifacts = Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null").map(Function.identity());
      return this;
    }

    /**
     * Initializes the optional value {@link SyncDeployedTemplateRequest#getExcludedArtifacts() excludedArtifacts} to excludedArtifacts.
     * @param excludedArtifacts The value for excludedArtifacts
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public Builder excludedArtifacts(@Nonnull Set<ArtifactRid> excludedArtifacts) {
      checkNotBuilt();
      this.excludedArtifacts = Optional.of(Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link SyncDeployedTemplateRequest#getPostDeployActions() postDeployActions} to postDeployActions.
     * @param postDeployActions The value for postDeployActions
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    @JsonSetter(value = "postDeployActions", nulls = Nulls.SKIP)
    public Builder postDeployActions(@Nonnull Optional<? extends List<PostDeployAction>> postDeployActions) {
      checkNotBuilt();
      this.postDeployActions = Preconditions.checkNotNull(postDeployActions, "postDeployActions cannot be null").map(Function.identity());
      return this;
    }

    /**
     * Initializes the optional value {@link SyncDeployedTemplateRequest#getPostDeployActions() postDeployActions} to postDeployActions.
     * @param postDeployActions The value for postDeployActions
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public Builder postDeployActions(@Nonnull List<PostDeployAction> postDeployActions) {
      checkNotBuilt();
      // The list is kept as given and is neither copied nor made read-only.
      this.postDeployActions = Optional.of(Preconditions.checkNotNull(postDeployActions, "postDeployActions cannot be null"));
      return this;
    }

    /**
     * Replaces the mappings of the {@link SyncDeployedTemplateRequest#getArtifactMappingOverrides() artifactMappingOverrides} map.
     * @param entries The entries of the artifactMappingOverrides map
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    @JsonSetter(value = "artifactMappingOverrides", nulls = Nulls.SKIP)
    public Builder artifactMappingOverrides(@Nonnull Map<ArtifactRid, ArtifactMappingOverride> entries) {
      checkNotBuilt();
      // Copying detaches the builder from the caller's map and keeps its iteration order.
      this.artifactMappingOverrides = new LinkedHashMap<>(Preconditions.checkNotNull(entries, "artifactMappingOverrides cannot be null"));
      return this;
    }

    /**
     * Put all mappings into {@link SyncDeployedTemplateRequest#getArtifactMappingOverrides() artifactMappingOverrides} map.
     * @param entries The entries that will be added to the artifactMappingOverrides map
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public Builder putAllArtifactMappingOverrides(@Nonnull Map<ArtifactRid, ArtifactMappingOverride> entries) {
      checkNotBuilt();
      this.artifactMappingOverrides.putAll(Preconditions.checkNotNull(entries, "artifactMappingOverrides cannot be null"));
      return this;
    }

    /**
     * Put a key-value mapping into {@link SyncDeployedTemplateRequest#getArtifactMappingOverrides() artifactMappingOverrides} map.
     * @param key The key in the artifactMappingOverrides map
     * @param value The associated value in the artifactMappingOverrides map
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    public Builder artifactMappingOverrides(ArtifactRid key, ArtifactMappingOverride value) {
      checkNotBuilt();
      // There is no null check on key or value. An existing key is overwritten.
      this.artifactMappingOverrides.put(key, value);
      return this;
    }

    /**
     * Builds a new {@link SyncDeployedTemplateRequest SyncDeployedTemplateRequest}.
     * @return An immutable instance of SyncDeployedTemplateRequest
     * @throws IllegalStateException if build has already been called
     * @throws SafeIllegalArgumentException containing missing field names if any required fields are missing
     */
    @Override
    @CheckReturnValue
    public SyncDeployedTemplateRequest build() {
      checkNotBuilt();
      // The flag is set before validation runs, so a builder whose build throws for missing fields
      // cannot be retried. Use a new builder instead.
      _buildInvoked = true;
      // The builder's own collections are handed over without copying. This is sound only because
      // the flag above blocks any further change.
      return new SyncDeployedTemplateRequest(
          deployedTemplateInstanceRid,
          resourcePreviews,
          mappedInputs,
          forceRedeploy,
          ignoreDeployStatus,
          excludedInputs,
          excludedArtifacts,
          postDeployActions,
          artifactMappingOverrides);
    }

    private void checkNotBuilt() {
      // Every mutator calls this first, which keeps built instances immutable. The builder is not
      // thread-safe, and this check gives no protection across threads.
      Preconditions.checkState(!_buildInvoked, "Build has already been called");
    }
  }
}
