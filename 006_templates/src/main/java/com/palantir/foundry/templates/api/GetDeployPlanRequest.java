/*
 * Holds an immutable request that names a template manifest together with input mappings, resource
 * previews, exclusions, per-artifact mapping overrides and an optional redeploy flag, and builds
 * it either in code or from JSON. Construction goes through a staged builder: builder() first
 * demands templateManifestRid (or a from copy), and every other field is optional because
 * DefaultBuilder starts each one as an empty map, set or Optional. Jackson deserializes through
 * the same DefaultBuilder by matching JSON property names to its @JsonSetter methods, so a JSON
 * null for a skippable field keeps that default. build() hands the builder's collections to the
 * private constructor, which rejects null fields and wraps the maps and the set in unmodifiable
 * views; after that the builder refuses all further calls. Equality and hashing cover all seven
 * fields, and the hash is cached per instance.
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
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = GetDeployPlanRequest.DefaultBuilder.class)
@SuppressWarnings({"BuilderMissingCustomBuilder", "BuilderStartsWithValidate", "BuilderToString", "FinalClass"})
public final class GetDeployPlanRequest {
    // Artifact-to-resource mapping in the builder's insertion order, held as an unmodifiable view
    // and never null once constructed.
    private final Map<ArtifactRid, ResourceIdentifier> mappedInputs;

    // A set, so previews equal to each other appear once; held as an unmodifiable view of the
    // builder's set.
    private final Set<ResourcePreview> resourcePreviews;

    // The only field the staged builder demands before build(); through the builder, a null here
    // is the one missing-field case that can occur, since the other fields default to empty
    // values.
    private final TemplateManifestRid templateManifestRid;

    // Empty when no value was supplied; the Optional itself is never null after validation.
    private final Optional<TemplateInstanceRid> deployedTemplateInstanceRid;

    // Three states: empty when not given, true or false; the builder's primitive overload always
    // produces a present value.
    private final Optional<Boolean> forceRedeploy;

    // Empty means no exclusion set was supplied, which is not equal to a present empty set in
    // equals and hashCode.
    private final Optional<Set<ArtifactRid>> excludedInputs;

    // Overrides keyed by the same artifact rid type as mappedInputs; held as an unmodifiable view
    // of the builder's insertion-ordered map.
    private final Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides;

    // Cached result of hashCode where 0 means not yet computed, so a real hash of 0 is simply
    // recomputed on each call. The field is not volatile; two threads racing only compute and
    // store the same value.
    private int memoizedHashCode;

    // Called only from DefaultBuilder.build(), which passes the builder's own collections.
    private GetDeployPlanRequest(
            Map<ArtifactRid, ResourceIdentifier> mappedInputs,
            Set<ResourcePreview> resourcePreviews,
            TemplateManifestRid templateManifestRid,
            Optional<TemplateInstanceRid> deployedTemplateInstanceRid,
            Optional<Boolean> forceRedeploy,
            Optional<Set<ArtifactRid>> excludedInputs,
            Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides) {
        // Runs before any assignment, so no instance with a null field is created; one exception
        // names every null field at once.
        validateFields(
                mappedInputs,
                resourcePreviews,
                templateManifestRid,
                deployedTemplateInstanceRid,
                forceRedeploy,
                excludedInputs,
                artifactMappingOverrides);
        // Wraps without copying; the builder cannot change the map afterwards because every one of
        // its mutators checks the built flag.
        this.mappedInputs = Collections.unmodifiableMap(mappedInputs);
        this.resourcePreviews = Collections.unmodifiableSet(resourcePreviews);
        this.templateManifestRid = templateManifestRid;
        this.deployedTemplateInstanceRid = deployedTemplateInstanceRid;
        this.forceRedeploy = forceRedeploy;
        this.excludedInputs = excludedInputs;
        this.artifactMappingOverrides = Collections.unmodifiableMap(artifactMappingOverrides);
    }

    /**
     * A map of template artifact rids to mapped ResourceIdentifiers.
     */
    @JsonProperty("mappedInputs")
    public Map<ArtifactRid, ResourceIdentifier> getMappedInputs() {
        // Returns the unmodifiable view, so put or remove on the result throws
        // UnsupportedOperationException.
        return mappedInputs;
    }

    @JsonProperty("resourcePreviews")
    public Set<ResourcePreview> getResourcePreviews() {
        // Unmodifiable; add or remove on the result throws UnsupportedOperationException.
        return resourcePreviews;
    }

    @JsonProperty("templateManifestRid")
    public TemplateManifestRid getTemplateManifestRid() {
        return templateManifestRid;
    }

    @JsonProperty("deployedTemplateInstanceRid")
    public Optional<TemplateInstanceRid> getDeployedTemplateInstanceRid() {
        return deployedTemplateInstanceRid;
    }

    @JsonProperty("forceRedeploy")
    @Safe
    public Optional<Boolean> getForceRedeploy() {
        // @Safe marks this flag as loggable even though the class as a whole is @Unsafe.
        return forceRedeploy;
    }

    @JsonProperty("excludedInputs")
    public Optional<Set<ArtifactRid>> getExcludedInputs() {
        return excludedInputs;
    }

    /**
     * ArtifactMappingOverrides are a way to override ResourceIdentifier mappings for specific input Rids.
     */
    @JsonProperty("artifactMappingOverrides")
    public Map<ArtifactRid, ArtifactMappingOverride> getArtifactMappingOverrides() {
        return artifactMappingOverrides;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The same-reference check short-circuits, and instanceof is false for null, so equalTo
        // never receives null.
        return this == other || (other instanceof GetDeployPlanRequest && equalTo((GetDeployPlanRequest) other));
    }

    private boolean equalTo(GetDeployPlanRequest other) {
        // Fast rejection: when both hashes are already cached and differ, the objects cannot be
        // equal, so the field comparisons are skipped. A cached 0 means unknown and falls through
        // to the full comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Compares all seven fields in declaration order, and && stops at the first mismatch.
        return mappedInputs.equals(other.mappedInputs)
                && resourcePreviews.equals(other.resourcePreviews)
                && templateManifestRid.equals(other.templateManifestRid)
                && deployedTemplateInstanceRid.equals(other.deployedTemplateInstanceRid)
                && forceRedeploy.equals(other.forceRedeploy)
                && excludedInputs.equals(other.excludedInputs)
                && artifactMappingOverrides.equals(other.artifactMappingOverrides);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local, so this call returns one consistent value even if
        // another thread writes the field meanwhile.
        int result = memoizedHashCode;
        if (result == 0) {
            // Same 31-based fold as Objects.hash over the seven fields in order: starting from 1,
            // a mappedInputs hash of 5 gives 31*1+5 = 36, then a resourcePreviews hash of 2 gives
            // 31*36+2 = 1118, and so on; int overflow just wraps.
            int hash = 1;
            hash = 31 * hash + mappedInputs.hashCode();
            hash = 31 * hash + resourcePreviews.hashCode();
            hash = 31 * hash + templateManifestRid.hashCode();
            hash = 31 * hash + deployedTemplateInstanceRid.hashCode();
            hash = 31 * hash + forceRedeploy.hashCode();
            hash = 31 * hash + excludedInputs.hashCode();
            hash = 31 * hash + artifactMappingOverrides.hashCode();
            result = hash;
            // Stored only after the full fold, so no partial value is ever cached; a result of 0
            // is stored but still reads as not computed.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every field, including resource identifiers, previews and overrides, which
        // matches the @Unsafe marking on this method.
        return "GetDeployPlanRequest{" + "mappedInputs: "
                + mappedInputs + ", resourcePreviews: "
                + resourcePreviews + ", templateManifestRid: "
                + templateManifestRid + ", deployedTemplateInstanceRid: "
                + deployedTemplateInstanceRid + ", forceRedeploy: "
                + forceRedeploy + ", excludedInputs: "
                + excludedInputs + ", artifactMappingOverrides: "
                + artifactMappingOverrides + "}";
    }

    private static void validateFields(
            Map<ArtifactRid, ResourceIdentifier> mappedInputs,
            Set<ResourcePreview> resourcePreviews,
            TemplateManifestRid templateManifestRid,
            Optional<TemplateInstanceRid> deployedTemplateInstanceRid,
            Optional<Boolean> forceRedeploy,
            Optional<Set<ArtifactRid>> excludedInputs,
            Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides) {
        // Stays null until the first missing field, so the case where every field is present
        // allocates nothing.
        List<String> missingFields = null;
        // Every field is checked without stopping early, so the list collects all null fields; the
        // Optional and collection fields can only be null here if the constructor receives them
        // null, since DefaultBuilder initialises them.
        missingFields = addFieldIfMissing(missingFields, mappedInputs, "mappedInputs");
        missingFields = addFieldIfMissing(missingFields, resourcePreviews, "resourcePreviews");
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        missingFields = addFieldIfMissing(missingFields, deployedTemplateInstanceRid, "deployedTemplateInstanceRid");
        missingFields = addFieldIfMissing(missingFields, forceRedeploy, "forceRedeploy");
        missingFields = addFieldIfMissing(missingFields, excludedInputs, "excludedInputs");
        missingFields = addFieldIfMissing(missingFields, artifactMappingOverrides, "artifactMappingOverrides");
        // Example: a builder that never received templateManifestRid gives missingFields =
        // [templateManifestRid] and this exception; the list goes in as a SafeArg, so the field
        // names can be logged.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", new Arg[] {SafeArg.of("missingFields", missingFields)});
        }
    }

    // Appends fieldName when fieldValue is null and returns the possibly new list, so callers must
    // reassign the result; capacity 7 matches the number of checked fields, so the list never has
    // to grow.
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(7);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    // Returns the first stage, typed so that only templateManifestRid or from can be called; both
    // lead to stages that expose build().
    public static TemplateManifestRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    // First stage: exposes only the required field and from, so the compiler prevents reaching
    // build() before templateManifestRid is given or copied.
    @SuppressWarnings({"BuilderMissingCustomBuilder", "BuilderToString"})
    public interface TemplateManifestRidStageBuilder {
        /**
         * Initializes the value for the {@link GetDeployPlanRequest#getTemplateManifestRid() templateManifestRid}
         * attribute.
         */
        Completed_StageBuilder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        // Copies every field of an existing request, including templateManifestRid, so it returns
        // the full Builder and skips the required stage.
        Builder from(GetDeployPlanRequest other);
    }

    // Second stage, reached once the required field is set; all its setters are optional and
    // return this stage for chaining.
    @SuppressWarnings({"BuilderMissingCustomBuilder", "BuilderToString"})
    public interface Completed_StageBuilder {
        // @CheckReturnValue lets Error Prone flag calls that discard the built request.
        @CheckReturnValue
        GetDeployPlanRequest build();

        /**
         * Sets or replaces all mappings from the specified map as entries for the {@link
         * GetDeployPlanRequest#getMappedInputs() mappedInputs} map.
         */
        Completed_StageBuilder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        /**
         * Put all mappings from the specified map as entries to {@link GetDeployPlanRequest#getMappedInputs()
         * mappedInputs} map.
         */
        Completed_StageBuilder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        /**
         * Put a single entry to the {@link GetDeployPlanRequest#getMappedInputs() mappedInputs} map.
         */
        Completed_StageBuilder mappedInputs(ArtifactRid key, ResourceIdentifier value);

        /**
         * Sets or replaces all elements for {@link GetDeployPlanRequest#getResourcePreviews() resourcePreviews}.
         */
        Completed_StageBuilder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        /**
         * Adds elements to {@link GetDeployPlanRequest#getResourcePreviews() resourcePreviews}.
         */
        Completed_StageBuilder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        /**
         * Adds a single element to {@link GetDeployPlanRequest#getResourcePreviews() resourcePreviews}.
         */
        Completed_StageBuilder resourcePreviews(ResourcePreview resourcePreviews);

        /**
         * Initializes the optional value {@link GetDeployPlanRequest#getDeployedTemplateInstanceRid()
         * deployedTemplateInstanceRid} to deployedTemplateInstanceRid.
         */
        @SuppressWarnings("CheckReturnValue")
        Completed_StageBuilder deployedTemplateInstanceRid(
                @Nonnull Optional<TemplateInstanceRid> deployedTemplateInstanceRid);

        /**
         * Initializes the optional value {@link GetDeployPlanRequest#getDeployedTemplateInstanceRid()
         * deployedTemplateInstanceRid} to deployedTemplateInstanceRid.
         */
        Completed_StageBuilder deployedTemplateInstanceRid(@Nonnull TemplateInstanceRid deployedTemplateInstanceRid);

        /**
         * Initializes the optional value {@link GetDeployPlanRequest#getForceRedeploy() forceRedeploy} to
         * forceRedeploy.
         */
        @SuppressWarnings("CheckReturnValue")
        Completed_StageBuilder forceRedeploy(@Nonnull Optional<@Safe Boolean> forceRedeploy);

        /**
         * Initializes the optional value {@link GetDeployPlanRequest#getForceRedeploy() forceRedeploy} to forceRedeploy.
         */
        Completed_StageBuilder forceRedeploy(@Safe boolean forceRedeploy);

        /**
         * Initializes the optional value {@link GetDeployPlanRequest#getExcludedInputs() excludedInputs} to
         * excludedInputs.
         */
        Completed_StageBuilder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs);

        /**
         * Initializes the optional value {@link GetDeployPlanRequest#getExcludedInputs() excludedInputs} to
         * excludedInputs.
         */
        Completed_StageBuilder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs);

        /**
         * Sets or replaces all mappings from the specified map as entries for the {@link
         * GetDeployPlanRequest#getArtifactMappingOverrides() artifactMappingOverrides} map.
         */
        Completed_StageBuilder artifactMappingOverrides(
                @Nonnull Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides);

        /**
         * Put all mappings from the specified map as entries to {@link GetDeployPlanRequest#getArtifactMappingOverrides()
         * artifactMappingOverrides} map.
         */
        Completed_StageBuilder putAllArtifactMappingOverrides(
                @Nonnull Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides);

        /**
         * Put a single entry to the {@link GetDeployPlanRequest#getArtifactMappingOverrides()
         * artifactMappingOverrides} map.
         */
        Completed_StageBuilder artifactMappingOverrides(ArtifactRid key, ArtifactMappingOverride value);
    }

    // Union of both stages with covariant returns, so DefaultBuilder can serve every stage, and
    // code holding a Builder can set fields in any order, including templateManifestRid after
    // optional ones.
    @SuppressWarnings({"BuilderMissingCustomBuilder", "BuilderToString"})
    public interface Builder extends TemplateManifestRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        @Override
        Builder from(GetDeployPlanRequest other);

        @Override
        @CheckReturnValue
        GetDeployPlanRequest build();

        /**
         * Sets or replaces all mappings from the specified map as entries for the {@link
         * GetDeployPlanRequest#getMappedInputs() mappedInputs} map.
         */
        @Override
        Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        /**
         * Put all mappings from the specified map as entries to {@link GetDeployPlanRequest#getMappedInputs()
         * mappedInputs} map.
         */
        @Override
        Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        /**
         * Put a single entry to the {@link GetDeployPlanRequest#getMappedInputs() mappedInputs} map.
         */
        @Override
        Builder mappedInputs(ArtifactRid key, ResourceIdentifier value);

        /**
         * Sets or replaces all elements for {@link GetDeployPlanRequest#getResourcePreviews() resourcePreviews}.
         */
        @Override
        Builder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        /**
         * Adds elements to {@link GetDeployPlanRequest#getResourcePreviews() resourcePreviews}.
         */
        @Override
        Builder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        /**
         * Adds a single element to {@link GetDeployPlanRequest#getResourcePreviews() resourcePreviews}.
         */
        @Override
        Builder resourcePreviews(ResourcePreview resourcePreviews);

        /**
         * Initializes the optional value {@link GetDeployPlanRequest#getDeployedTemplateInstanceRid()
         * deployedTemplateInstanceRid} to deployedTemplateInstanceRid.
         */
        @Override
        @SuppressWarnings("CheckReturnValue")
        Builder deployedTemplateInstanceRid(@Nonnull Optional<TemplateInstanceRid> deployedTemplateInstanceRid);

        /**
         * Initializes the optional value {@link GetDeployPlanRequest#getDeployedTemplateInstanceRid()
         * deployedTemplateInstanceRid} to deployedTemplateInstanceRid.
         */
        @Override
        Builder deployedTemplateInstanceRid(@Nonnull TemplateInstanceRid deployedTemplateInstanceRid);

        /**
         * Initializes the optional value {@link GetDeployPlanRequest#getForceRedeploy() forceRedeploy} to
         * forceRedeploy.
         */
        @Override
        @SuppressWarnings("CheckReturnValue")
        Builder forceRedeploy(@Nonnull Optional<@Safe Boolean> forceRedeploy);

        /**
         * Initializes the optional value {@link GetDeployPlanRequest#getForceRedeploy() forceRedeploy} to forceRedeploy.
         */
        @Override
        Builder forceRedeploy(@Safe boolean forceRedeploy);

        /**
         * Initializes the optional value {@link GetDeployPlanRequest#getExcludedInputs() excludedInputs} to
         * excludedInputs.
         */
        @Override
        Builder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs);

        /**
         * Initializes the optional value {@link GetDeployPlanRequest#getExcludedInputs() excludedInputs} to
         * excludedInputs.
         */
        @Override
        Builder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs);

        /**
         * Sets or replaces all mappings from the specified map as entries for the {@link
         * GetDeployPlanRequest#getArtifactMappingOverrides() artifactMappingOverrides} map.
         */
        @Override
        Builder artifactMappingOverrides(@Nonnull Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides);

        /**
         * Put all mappings from the specified map as entries to {@link GetDeployPlanRequest#getArtifactMappingOverrides()
         * artifactMappingOverrides} map.
         */
        @Override
        Builder putAllArtifactMappingOverrides(
                @Nonnull Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides);

        /**
         * Put a single entry to the {@link GetDeployPlanRequest#getArtifactMappingOverrides()
         * artifactMappingOverrides} map.
         */
        @Override
        Builder artifactMappingOverrides(ArtifactRid key, ArtifactMappingOverride value);
    }

    // Mutable, single-use implementation of all stages; unknown JSON properties are ignored during
    // deserialization instead of failing it.
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * LinkedHashMap keeps insertion order, so iterating the built map follows the order of
         * puts.
         */
        private Map<ArtifactRid, ResourceIdentifier> mappedInputs =
                new LinkedHashMap<ArtifactRid, ResourceIdentifier>();

        /**
         * Starts empty, so a request built without previews has an empty set rather than null.
         */
        private Set<ResourcePreview> resourcePreviews = ConjureCollections.<ResourcePreview>newSet();

        /**
         * No default: stays null unless set, which build() then reports as a missing field.
         */
        private TemplateManifestRid templateManifestRid;

        /**
         * These empty Optionals are the values used when neither code nor JSON supplies the field;
         * a JSON null is skipped and leaves them in place.
         */
        private Optional<TemplateInstanceRid> deployedTemplateInstanceRid = Optional.empty();

        private Optional<@Safe Boolean> forceRedeploy = Optional.empty();

        private Optional<Set<ArtifactRid>> excludedInputs = Optional.empty();

        private Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides =
                new LinkedHashMap<ArtifactRid, ArtifactMappingOverride>();

        /**
         * Set by build(); every mutator and build itself check it, which makes the builder
         * single-use.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(GetDeployPlanRequest other) {
            // The replace-style setters below discard anything set earlier on this builder, so
            // from() overrides rather than merges; both maps are copied into new LinkedHashMaps,
            // so the builder's later puts do not touch the source request.
            checkNotBuilt();
            mappedInputs(other.getMappedInputs());
            resourcePreviews(other.getResourcePreviews());
            templateManifestRid(other.getTemplateManifestRid());
            deployedTemplateInstanceRid(other.getDeployedTemplateInstanceRid());
            // The Optional overloads are used so that an empty value in the source stays empty
            // here.
            forceRedeploy(other.getForceRedeploy());
            excludedInputs(other.getExcludedInputs());
            artifactMappingOverrides(other.getArtifactMappingOverrides());
            return this;
        }

        @Override
        @JsonSetter(value = "mappedInputs", nulls = Nulls.SKIP)
        public Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            // Replaces the whole map with a copy of the argument, so later changes to the caller's
            // map do not leak in; a null argument fails the precondition, while a JSON null never
            // reaches here because of Nulls.SKIP.
            this.mappedInputs = new LinkedHashMap<ArtifactRid, ResourceIdentifier>(
                    Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        @Override
        public Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            // Merges into the current map, and for a key already present the new value wins.
            // Example: existing {A→r1} plus {A→r2, B→r3} gives {A→r2, B→r3}, with A kept in its
            // original position.
            this.mappedInputs.putAll(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        @Override
        public Builder mappedInputs(ArtifactRid key, ResourceIdentifier value) {
            checkNotBuilt();
            // Single put with the same last-value-wins rule for a repeated key.
            this.mappedInputs.put(key, value);
            return this;
        }

        @Override
        @JsonSetter(value = "resourcePreviews", nulls = Nulls.SKIP)
        public Builder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews) {
            checkNotBuilt();
            // Builds a fresh set from the iterable and drops whatever was added before.
            this.resourcePreviews = ConjureCollections.<ResourcePreview>newSet(
                    Preconditions.checkNotNull(resourcePreviews, "resourcePreviews cannot be null"));
            return this;
        }

        @Override
        public Builder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews) {
            checkNotBuilt();
            // Adds to the existing set; a preview equal to one already present leaves the set
            // unchanged.
            ConjureCollections.addAll(
                    this.resourcePreviews, Preconditions.checkNotNull(resourcePreviews, "resourcePreviews cannot be null"));
            return this;
        }

        @Override
        public Builder resourcePreviews(ResourcePreview resourcePreviews) {
            checkNotBuilt();
            // The overload is chosen by argument type: a single ResourcePreview is added here,
            // while an Iterable goes to the replacing setter.
            this.resourcePreviews.add(resourcePreviews);
            return this;
        }

        @Override
        @JsonSetter("templateManifestRid")
        public Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid) {
            // No Nulls.SKIP on this setter, so a JSON null is passed in and rejected by the null
            // check instead of silently leaving the field unset.
            checkNotBuilt();
            this.templateManifestRid =
                    Preconditions.checkNotNull(templateManifestRid, "templateManifestRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter(value = "deployedTemplateInstanceRid", nulls = Nulls.SKIP)
        public Builder deployedTemplateInstanceRid(
                @Nonnull Optional<TemplateInstanceRid> deployedTemplateInstanceRid) {
            checkNotBuilt();
            this.deployedTemplateInstanceRid = Preconditions.checkNotNull(
                    deployedTemplateInstanceRid, "deployedTemplateInstanceRid cannot be null");
            return this;
        }

        @Override
        public Builder deployedTemplateInstanceRid(@Nonnull TemplateInstanceRid deployedTemplateInstanceRid) {
            checkNotBuilt();
            // Wraps a required non-null value into the present case; the Optional overload is the
            // way to set it back to empty.
            this.deployedTemplateInstanceRid = Optional.<TemplateInstanceRid>of(Preconditions.checkNotNull(
                    deployedTemplateInstanceRid, "deployedTemplateInstanceRid cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(value = "forceRedeploy", nulls = Nulls.SKIP)
        public Builder forceRedeploy(@Nonnull Optional<@Safe Boolean> forceRedeploy) {
            checkNotBuilt();
            this.forceRedeploy = Preconditions.checkNotNull(forceRedeploy, "forceRedeploy cannot be null");
            return this;
        }

        @Override
        public Builder forceRedeploy(@Safe boolean forceRedeploy) {
            checkNotBuilt();
            // Autoboxes the primitive, so this overload can never produce an empty value.
            this.forceRedeploy = Optional.<java.lang.@Safe Boolean>of(forceRedeploy);
            return this;
        }

        @Override
        @JsonSetter(value = "excludedInputs", nulls = Nulls.SKIP)
        public Builder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs) {
            checkNotBuilt();
            // map(identity) turns Optional<? extends Set> into Optional<Set> without an unchecked
            // cast; an empty input stays empty and the same set reference is kept.
            this.excludedInputs = Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null")
                    .map(Function.<Set<ArtifactRid>>identity());
            return this;
        }

        @Override
        public Builder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs) {
            checkNotBuilt();
            this.excludedInputs =
                    Optional.<Set<ArtifactRid>>of(Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(value = "artifactMappingOverrides", nulls = Nulls.SKIP)
        public Builder artifactMappingOverrides(
                @Nonnull Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides) {
            checkNotBuilt();
            // Same replace-with-copy behaviour as the mappedInputs map setter, including the null
            // check.
            this.artifactMappingOverrides = new LinkedHashMap<ArtifactRid, ArtifactMappingOverride>(
                    Preconditions.checkNotNull(artifactMappingOverrides, "artifactMappingOverrides cannot be null"));
            return this;
        }

        @Override
        public Builder putAllArtifactMappingOverrides(
                @Nonnull Map<ArtifactRid, ArtifactMappingOverride> artifactMappingOverrides) {
            checkNotBuilt();
            // Merges into the current map, so an existing key takes the new override.
            this.artifactMappingOverrides.putAll(
                    Preconditions.checkNotNull(artifactMappingOverrides, "artifactMappingOverrides cannot be null"));
            return this;
        }

        @Override
        public Builder artifactMappingOverrides(ArtifactRid key, ArtifactMappingOverride value) {
            checkNotBuilt();
            // Single put; a repeated key keeps its position and takes the latest override.
            this.artifactMappingOverrides.put(key, value);
            return this;
        }

        @Override
        @CheckReturnValue
        public GetDeployPlanRequest build() {
            // Checks, then marks the builder as built before constructing: if validation throws
            // for a missing templateManifestRid, the builder is still spent and a new one is
            // needed.
            checkNotBuilt();
            _buildInvoked = true;
            // The builder's live collections are handed over and only wrapped; the flag set above
            // stops this builder from editing them afterwards.
            return new GetDeployPlanRequest(
                    mappedInputs,
                    resourcePreviews,
                    templateManifestRid,
                    deployedTemplateInstanceRid,
                    forceRedeploy,
                    excludedInputs,
                    artifactMappingOverrides);
        }

        private void checkNotBuilt() {
            // Throws an illegal-state exception with this message on any call after build(),
            // including a second build().
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
