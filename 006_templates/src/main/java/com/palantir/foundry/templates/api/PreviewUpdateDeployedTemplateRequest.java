/*
 * Holds an immutable request that names a deployed template instance and a new template manifest,
 * plus an optional map of inputs and an optional set of excluded inputs. Instances come only from
 * DefaultBuilder, either called by hand through the staged interfaces or by Jackson during
 * deserialization. The staged interfaces force the instance rid to be set first, then the manifest
 * rid, before build and the optional setters become reachable. The constructor checks for nulls
 * and reports every missing field at once. After build, the builder rejects every further call.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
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
 * Jackson builds instances through DefaultBuilder instead of a constructor, and the Unsafe marker
 * flags the whole object for logging because toString prints every field.
 */
@Unsafe
@JsonDeserialize(builder = PreviewUpdateDeployedTemplateRequest.DefaultBuilder.class)
@SuppressWarnings({"checkstyle:all"})
public final class PreviewUpdateDeployedTemplateRequest {
    private final TemplateInstanceRid deployedTemplateInstanceRid;

    private final TemplateManifestRid newTemplateManifestRid;

    // Read-only view over the LinkedHashMap the builder filled, so iteration keeps the insertion
    // order of the builder calls.
    private final Map<ArtifactRid, ResourceIdentifier> mappedInputs;

    // An empty Optional means no exclusions were given; DefaultBuilder starts it as
    // Optional.empty() and never stores null.
    private final Optional<Set<ArtifactRid>> excludedInputs;

    // Zero means "not yet computed"; an object whose real hash is 0 recomputes it on every call,
    // which gives the same result.
    private int memoizedHashCode;

    private PreviewUpdateDeployedTemplateRequest(
            TemplateInstanceRid deployedTemplateInstanceRid,
            TemplateManifestRid newTemplateManifestRid,
            Map<ArtifactRid, ResourceIdentifier> mappedInputs,
            Optional<Set<ArtifactRid>> excludedInputs) {
        // Validation runs before any field is assigned, so a request with a null required field is
        // never constructed.
        validateFields(
                deployedTemplateInstanceRid,
                newTemplateManifestRid,
                mappedInputs,
                excludedInputs);
        this.deployedTemplateInstanceRid = deployedTemplateInstanceRid;
        this.newTemplateManifestRid = newTemplateManifestRid;
        // The map is wrapped rather than copied; the builder that owns the underlying map rejects
        // every mutator once build has run.
        this.mappedInputs = Collections.unmodifiableMap(mappedInputs);
        this.excludedInputs = excludedInputs;
    }

    @JsonProperty("deployedTemplateInstanceRid")
    public TemplateInstanceRid getDeployedTemplateInstanceRid() {
        return deployedTemplateInstanceRid;
    }

    @JsonProperty("newTemplateManifestRid")
    public TemplateManifestRid getNewTemplateManifestRid() {
        return newTemplateManifestRid;
    }

    @JsonProperty("mappedInputs")
    public Map<ArtifactRid, ResourceIdentifier> getMappedInputs() {
        return mappedInputs;
    }

    @JsonProperty("excludedInputs")
    public Optional<Set<ArtifactRid>> getExcludedInputs() {
        return excludedInputs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof PreviewUpdateDeployedTemplateRequest
                        && equalTo((PreviewUpdateDeployedTemplateRequest) other));
    }

    private boolean equalTo(PreviewUpdateDeployedTemplateRequest other) {
        // Fast reject: if both hashes are cached and they differ, the objects cannot be equal, so
        // the field comparisons are skipped.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Map equality ignores insertion order, so two requests whose mappedInputs were added in
        // different orders still compare equal.
        return deployedTemplateInstanceRid.equals(other.deployedTemplateInstanceRid)
                && newTemplateManifestRid.equals(other.newTemplateManifestRid)
                && mappedInputs.equals(other.mappedInputs)
                && excludedInputs.equals(other.excludedInputs);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold over the four fields in declaration order; with field hashes
        // 1, 2, 3, 4 it gives 32, 994, 30817, then 955331, and larger values wrap on int overflow.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + deployedTemplateInstanceRid.hashCode();
            hash = 31 * hash + newTemplateManifestRid.hashCode();
            hash = 31 * hash + mappedInputs.hashCode();
            hash = 31 * hash + excludedInputs.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every value, including the input mappings, which is why the method carries the
        // Unsafe marker.
        return "PreviewUpdateDeployedTemplateRequest{"
                + "deployedTemplateInstanceRid: "
                + deployedTemplateInstanceRid
                + ", newTemplateManifestRid: "
                + newTemplateManifestRid
                + ", mappedInputs: "
                + mappedInputs
                + ", excludedInputs: "
                + excludedInputs
                + "}";
    }

    private static void validateFields(
            TemplateInstanceRid deployedTemplateInstanceRid,
            TemplateManifestRid newTemplateManifestRid,
            Map<ArtifactRid, ResourceIdentifier> mappedInputs,
            Optional<Set<ArtifactRid>> excludedInputs) {
        // Stays null until the first missing field, so the common case allocates nothing.
        List<String> missingFields = null;

        // When built through DefaultBuilder, only the two rids can be null here, because
        // mappedInputs and excludedInputs start non-null and their setters reject null.
        missingFields = addFieldIfMissing(missingFields, deployedTemplateInstanceRid, "deployedTemplateInstanceRid");

        missingFields = addFieldIfMissing(missingFields, newTemplateManifestRid, "newTemplateManifestRid");

        missingFields = addFieldIfMissing(missingFields, mappedInputs, "mappedInputs");

        missingFields = addFieldIfMissing(missingFields, excludedInputs, "excludedInputs");

        // All missing names go into one exception, for example ["deployedTemplateInstanceRid",
        // "newTemplateManifestRid"] when neither stage setter was called.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    // Returns prev unchanged when the value is present, and otherwise creates the list on first
    // use (capacity 4, one slot per field) and appends the name.
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    // Returns the first stage, so the caller must set the instance rid, or copy from an existing
    // request, before anything else.
    public static DeployedTemplateInstanceRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    // The entry stage offers two ways in: set the instance rid, or use from(...), which copies
    // every field and skips straight to the full Builder.
    public interface DeployedTemplateInstanceRidStageBuilder {
        NewTemplateManifestRidStageBuilder deployedTemplateInstanceRid(
                @Nonnull TemplateInstanceRid deployedTemplateInstanceRid);

        Builder from(PreviewUpdateDeployedTemplateRequest other);
    }

    public interface NewTemplateManifestRidStageBuilder {
        /**
         * Setting the manifest rid unlocks the stage where the optional fields and build are
         * available.
         */
        Completed_StageBuilder newTemplateManifestRid(@Nonnull TemplateManifestRid newTemplateManifestRid);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        PreviewUpdateDeployedTemplateRequest build();

        Completed_StageBuilder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        Completed_StageBuilder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        Completed_StageBuilder mappedInputs(ArtifactRid key, ResourceIdentifier value);

        Completed_StageBuilder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs);

        Completed_StageBuilder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs);
    }

    // Merges every stage into one type, so DefaultBuilder can return itself from each step while
    // the caller still sees only the current stage.
    public interface Builder
            extends DeployedTemplateInstanceRidStageBuilder, NewTemplateManifestRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder deployedTemplateInstanceRid(@Nonnull TemplateInstanceRid deployedTemplateInstanceRid);

        @Override
        Builder from(PreviewUpdateDeployedTemplateRequest other);

        @Override
        Builder newTemplateManifestRid(@Nonnull TemplateManifestRid newTemplateManifestRid);

        @CheckReturnValue
        @Override
        PreviewUpdateDeployedTemplateRequest build();

        @Override
        Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        @Override
        Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        @Override
        Builder mappedInputs(ArtifactRid key, ResourceIdentifier value);

        @Override
        Builder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs);

        @Override
        Builder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs);
    }

    // Unknown JSON properties are dropped instead of failing deserialization.
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build; every mutator and a second build check it and fail the state check once it
         * is true.
         */
        boolean _buildInvoked;

        private TemplateInstanceRid deployedTemplateInstanceRid;

        private TemplateManifestRid newTemplateManifestRid;

        private Map<ArtifactRid, ResourceIdentifier> mappedInputs;

        private Optional<Set<ArtifactRid>> excludedInputs;

        /**
         * The optional fields start non-null so they may be omitted: the map starts empty and the
         * exclusions start as Optional.empty().
         */
        private DefaultBuilder() {
            this.mappedInputs = new LinkedHashMap<>();
            this.excludedInputs = Optional.empty();
        }

        @Override
        public Builder from(PreviewUpdateDeployedTemplateRequest other) {
            // The not-built check comes first, so copying into a used builder fails before any
            // field changes.
            checkNotBuilt();
            deployedTemplateInstanceRid(other.getDeployedTemplateInstanceRid());
            newTemplateManifestRid(other.getNewTemplateManifestRid());
            // Goes through the replacing setter, which copies the source map into a fresh
            // LinkedHashMap, so later puts on this builder leave the source request untouched.
            mappedInputs(other.getMappedInputs());
            excludedInputs(other.getExcludedInputs());
            return this;
        }

        @JsonSetter("deployedTemplateInstanceRid")
        @Override
        public Builder deployedTemplateInstanceRid(
                @Nonnull TemplateInstanceRid deployedTemplateInstanceRid) {
            checkNotBuilt();
            // A null here fails at once with an exception, rather than later as a missing field at
            // build time.
            this.deployedTemplateInstanceRid = Preconditions.checkNotNull(
                    deployedTemplateInstanceRid,
                    "deployedTemplateInstanceRid cannot be null");
            return this;
        }

        @JsonSetter("newTemplateManifestRid")
        @Override
        public Builder newTemplateManifestRid(
                @Nonnull TemplateManifestRid newTemplateManifestRid) {
            checkNotBuilt();
            this.newTemplateManifestRid =
                    Preconditions.checkNotNull(newTemplateManifestRid, "newTemplateManifestRid cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP a JSON null for mappedInputs leaves the builder's empty map in place
         * instead of calling this setter with null.
         */
        @JsonSetter(
                value = "mappedInputs",
                nulls = Nulls.SKIP)
        @Override
        public Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            // Replaces the whole map with a copy and drops anything added earlier; compare
            // putAllMappedInputs, which merges.
            this.mappedInputs = new LinkedHashMap<>(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        @Override
        public Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            // Merges into the current map; on a key collision the incoming value wins, and the
            // original insertion position is kept.
            this.mappedInputs.putAll(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        @Override
        public Builder mappedInputs(ArtifactRid key, ResourceIdentifier value) {
            checkNotBuilt();
            // A second call with the same key overwrites the earlier value.
            this.mappedInputs.put(key, value);
            return this;
        }

        @JsonSetter(
                value = "excludedInputs",
                nulls = Nulls.SKIP)
        @Override
        public Builder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs) {
            checkNotBuilt();
            // The identity map only narrows Optional<? extends Set> to Optional<Set> so it fits
            // the field type; it leaves the contents as they are.
            this.excludedInputs =
                    Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null")
                            .map(Function.identity());
            return this;
        }

        @Override
        public Builder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs) {
            checkNotBuilt();
            // Wraps a plain set as present, so an empty set becomes Optional.of(emptySet) and
            // still differs from Optional.empty() in equals.
            this.excludedInputs =
                    Optional.of(Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        @CheckReturnValue
        @Override
        public PreviewUpdateDeployedTemplateRequest build() {
            checkNotBuilt();
            // The flag is set before construction, so a build that throws on validation still
            // leaves this builder unusable.
            _buildInvoked = true;
            return new PreviewUpdateDeployedTemplateRequest(
                    deployedTemplateInstanceRid,
                    newTemplateManifestRid,
                    mappedInputs,
                    excludedInputs);
        }

        private void checkNotBuilt() {
            // Guards every mutator and build, so no instance can share a map that this builder can
            // still change.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
