/*
 * Defines the immutable request for previewing a template deployment: a required manifest
 * identifier, a map from artifact identifiers to resources for the inputs, and two optional sets
 * of excluded inputs and excluded artifacts. A staged builder requires the manifest identifier
 * before build becomes reachable; Jackson uses DefaultBuilder directly, so a missing identifier is
 * caught by the constructor's validation instead. The map defaults to empty and both optionals to
 * empty, and JSON nulls for them are skipped, leaving those defaults. Each builder is single-use;
 * equals compares all four fields, and hashCode is computed once and cached.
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

@JsonDeserialize(
        builder = PreviewDeployTemplateRequest.DefaultBuilder.class
)
@Unsafe
public final class PreviewDeployTemplateRequest {
    private final TemplateManifestRid templateManifestRid;

    /**
     * Read-only view over the builder's LinkedHashMap, so iteration and toString follow insertion
     * order while equals ignores order.
     */
    private final Map<ArtifactRid, ResourceIdentifier> mappedInputs;

    /**
     * Optional distinguishes an absent set from an empty one, and the two are not equal.
     */
    private final Optional<Set<ArtifactRid>> excludedInputs;

    private final Optional<Set<ArtifactRid>> excludedArtifacts;

    private PreviewDeployTemplateRequest(
            TemplateManifestRid templateManifestRid,
            Map<ArtifactRid, ResourceIdentifier> mappedInputs,
            Optional<Set<ArtifactRid>> excludedInputs,
            Optional<Set<ArtifactRid>> excludedArtifacts) {
        // All four fields are checked before any is wrapped, so a null map reports its name rather
        // than failing inside Collections.unmodifiableMap.
        validateFields(templateManifestRid, mappedInputs, excludedInputs, excludedArtifacts);
        this.templateManifestRid = templateManifestRid;
        this.mappedInputs = Collections.unmodifiableMap(mappedInputs);
        this.excludedInputs = excludedInputs;
        this.excludedArtifacts = excludedArtifacts;
    }

    @JsonProperty("templateManifestRid")
    public TemplateManifestRid getTemplateManifestRid() {
        return templateManifestRid;
    }

    @JsonProperty("mappedInputs")
    public Map<ArtifactRid, ResourceIdentifier> getMappedInputs() {
        return mappedInputs;
    }

    @JsonProperty("excludedInputs")
    public Optional<Set<ArtifactRid>> getExcludedInputs() {
        return excludedInputs;
    }

    @JsonProperty("excludedArtifacts")
    public Optional<Set<ArtifactRid>> getExcludedArtifacts() {
        return excludedArtifacts;
    }

    @java.lang.Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof PreviewDeployTemplateRequest
                && equalTo((PreviewDeployTemplateRequest) other));
    }

    private boolean equalTo(PreviewDeployTemplateRequest other) {
        // When both cached hashes exist and differ, the requests cannot be equal, so the field
        // comparisons are skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Optional equality is strict: a request with excludedInputs empty differs from one
        // holding an empty set, even when all other fields match.
        return templateManifestRid.equals(other.templateManifestRid)
                && mappedInputs.equals(other.mappedInputs)
                && excludedInputs.equals(other.excludedInputs)
                && excludedArtifacts.equals(other.excludedArtifacts);
    }

    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds the four field hashes in declaration order with multiplier 31; e.g. hashes 1,
            // 2, 3, 4 give ((((31+1)*31+2)*31+3)*31+4) = 986115. A computed 0 is indistinguishable
            // from not computed and is recomputed each call.
            result = 1;
            result = 31 * result + templateManifestRid.hashCode();
            result = 31 * result + mappedInputs.hashCode();
            result = 31 * result + excludedInputs.hashCode();
            result = 31 * result + excludedArtifacts.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "PreviewDeployTemplateRequest{"
                + "templateManifestRid: " + templateManifestRid
                + ", mappedInputs: " + mappedInputs
                + ", excludedInputs: " + excludedInputs
                + ", excludedArtifacts: " + excludedArtifacts
                + "}";
    }

    private static void validateFields(
            TemplateManifestRid templateManifestRid,
            Map<ArtifactRid, ResourceIdentifier> mappedInputs,
            Optional<Set<ArtifactRid>> excludedInputs,
            Optional<Set<ArtifactRid>> excludedArtifacts) {
        List<String> missingFields = null;
        // Optional fields are checked for null references, not for emptiness; an empty Optional
        // passes.
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        missingFields = addFieldIfMissing(missingFields, mappedInputs, "mappedInputs");
        missingFields = addFieldIfMissing(missingFields, excludedInputs, "excludedInputs");
        missingFields = addFieldIfMissing(missingFields, excludedArtifacts, "excludedArtifacts");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 4 matches the number of fields that can be reported.
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * The returned stage exposes only templateManifestRid or from, so build cannot be reached
     * without the identifier.
     */
    public static TemplateManifestRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Entry stage; from skips straight to the full Builder because a copied request already has
     * the identifier.
     */
    public interface TemplateManifestRidStageBuilder {
        Completed_StageBuilder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        Builder from(PreviewDeployTemplateRequest other);
    }

    /**
     * Final stage: every remaining field has a default, so build is callable right away.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        PreviewDeployTemplateRequest build();

        /**
         * Replaces the whole map, while putAllMappedInputs below merges into it with later keys
         * winning.
         */
        Completed_StageBuilder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        Completed_StageBuilder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        /**
        *
        * Adds a single entry to {@code mappedInputs}.
        * If an entry with the same key already exists, the new entry will override the old one.
        */
        Completed_StageBuilder mappedInputs(ArtifactRid key, ResourceIdentifier value);

        /**
         * Two overloads per optional field: this one takes the Optional as-is, including empty,
         * and the Set one wraps its argument as present.
         */
        Completed_StageBuilder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs);

        Completed_StageBuilder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs);

        Completed_StageBuilder excludedArtifacts(@Nonnull Optional<? extends Set<ArtifactRid>> excludedArtifacts);

        Completed_StageBuilder excludedArtifacts(@Nonnull Set<ArtifactRid> excludedArtifacts);
    }

    /**
     * Combined view that DefaultBuilder implements; its overrides narrow every return type to
     * Builder so any setter can be chained after another.
     */
    public interface Builder extends TemplateManifestRidStageBuilder, Completed_StageBuilder {
        @java.lang.Override
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        @java.lang.Override
        Builder from(PreviewDeployTemplateRequest other);

        @java.lang.Override
        @CheckReturnValue
        PreviewDeployTemplateRequest build();

        @java.lang.Override
        Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        @java.lang.Override
        Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        /**
        *
        * Adds a single entry to {@code mappedInputs}.
        * If an entry with the same key already exists, the new entry will override the old one.
        */
        @java.lang.Override
        Builder mappedInputs(ArtifactRid key, ResourceIdentifier value);

        @java.lang.Override
        Builder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs);

        @java.lang.Override
        Builder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs);

        @java.lang.Override
        Builder excludedArtifacts(@Nonnull Optional<? extends Set<ArtifactRid>> excludedArtifacts);

        @java.lang.Override
        Builder excludedArtifacts(@Nonnull Set<ArtifactRid> excludedArtifacts);
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        private TemplateManifestRid templateManifestRid;

        /**
         * Insertion-ordered so the built request keeps the order in which callers added the
         * entries.
         */
        private Map<ArtifactRid, ResourceIdentifier> mappedInputs = new LinkedHashMap<>();

        /**
         * Both exclusion fields start empty, so omitting them in code or JSON yields an absent set
         * rather than null.
         */
        private Optional<Set<ArtifactRid>> excludedInputs = Optional.empty();

        private Optional<Set<ArtifactRid>> excludedArtifacts = Optional.empty();

        boolean _buildInvoked;

        private DefaultBuilder() {}

        @java.lang.Override
        public Builder from(PreviewDeployTemplateRequest other) {
            checkNotBuilt();
            // Copies all four fields through the public setters, so the same null checks apply;
            // the map setter copies the other request's entries into a new map.
            templateManifestRid(other.getTemplateManifestRid());
            mappedInputs(other.getMappedInputs());
            excludedInputs(other.getExcludedInputs());
            excludedArtifacts(other.getExcludedArtifacts());
            return this;
        }

        @java.lang.Override
        @JsonSetter("templateManifestRid")
        public Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid) {
            checkNotBuilt();
            // Rejects null eagerly, so the error names the field at the call site rather than at
            // build.
            this.templateManifestRid = Preconditions.checkNotNull(templateManifestRid, "templateManifestRid cannot be null");
            return this;
        }

        @java.lang.Override
        @JsonSetter(
                value = "mappedInputs",
                nulls = Nulls.SKIP
        )
        public Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            // Copies into a fresh LinkedHashMap, replacing any entries added before; later changes
            // to the caller's map do not reach the builder.
            this.mappedInputs = new LinkedHashMap<>(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            // Merges into the current map; for a duplicate key the argument's value replaces the
            // existing one.
            this.mappedInputs.putAll(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        /**
        *
        * Adds a single entry to {@code mappedInputs}.
        * If an entry with the same key already exists, the new entry will override the old one.
        */
        @java.lang.Override
        public Builder mappedInputs(ArtifactRid key, ResourceIdentifier value) {
            checkNotBuilt();
            // No null check on key or value here.
            mappedInputs.put(key, value);
            return this;
        }

        @java.lang.Override
        @JsonSetter(
                value = "excludedInputs",
                nulls = Nulls.SKIP
        )
        public Builder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs) {
            checkNotBuilt();
            // map(Function.identity()) converts Optional<? extends Set> to Optional<Set> without
            // unchecked casts; an empty Optional stays empty.
            this.excludedInputs = Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null").map(Function.identity());
            return this;
        }

        @java.lang.Override
        public Builder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs) {
            checkNotBuilt();
            // A non-null set, even an empty one, becomes a present Optional, which is not equal to
            // the default empty Optional.
            this.excludedInputs = Optional.of(Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        @java.lang.Override
        @JsonSetter(
                value = "excludedArtifacts",
                nulls = Nulls.SKIP
        )
        public Builder excludedArtifacts(@Nonnull Optional<? extends Set<ArtifactRid>> excludedArtifacts) {
            checkNotBuilt();
            // Same widening as excludedInputs: identity map keeps the content and turns a wildcard
            // Optional into the field's exact type.
            this.excludedArtifacts = Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null").map(Function.identity());
            return this;
        }

        @java.lang.Override
        public Builder excludedArtifacts(@Nonnull Set<ArtifactRid> excludedArtifacts) {
            checkNotBuilt();
            // Wraps as present; passing an empty set differs from never calling this setter.
            this.excludedArtifacts = Optional.of(Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        @java.lang.Override
        @CheckReturnValue
        public PreviewDeployTemplateRequest build() {
            checkNotBuilt();
            // Locks the builder before construction, so a validation failure still leaves it
            // unusable and the built map view cannot be changed through it.
            _buildInvoked = true;
            return new PreviewDeployTemplateRequest(templateManifestRid, mappedInputs, excludedInputs, excludedArtifacts);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
