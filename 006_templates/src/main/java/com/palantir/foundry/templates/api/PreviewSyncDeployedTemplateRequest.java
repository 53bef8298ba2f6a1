/*
 * Describes a request to preview syncing a deployed template instance: the instance RID, a map
 * from ArtifactRid to the ResourceIdentifier it is mapped to, and an optional set of excluded
 * ArtifactRids. Java callers reach it through a staged builder: builder() returns a stage that
 * accepts only the instance RID (or from), and the next stage exposes the optional fields and
 * build(). Jackson instead deserializes through DefaultBuilder, which implements every stage, so a
 * JSON body missing the RID reaches validateFields and is rejected there. equals and hashCode
 * cover all three fields, with the hash memoized.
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

@Unsafe
@JsonDeserialize(builder = PreviewSyncDeployedTemplateRequest.DefaultBuilder.class)
public final class PreviewSyncDeployedTemplateRequest {
    private final TemplateInstanceRid deployedTemplateInstanceRid;

    /**
     * Read-only view of the builder's LinkedHashMap, so iteration follows insertion order.
     */
    private final Map<ArtifactRid, ResourceIdentifier> mappedInputs;

    /**
     * Empty when no exclusions were supplied. The of factory always sets it to a present Optional.
     */
    private final Optional<Set<ArtifactRid>> excludedInputs;

    /**
     * Zero marks "not yet computed"; see hashCode.
     */
    private int memoizedHashCode;

    private PreviewSyncDeployedTemplateRequest(
            TemplateInstanceRid deployedTemplateInstanceRid,
            Map<ArtifactRid, ResourceIdentifier> mappedInputs,
            Optional<Set<ArtifactRid>> excludedInputs) {
        validateFields(deployedTemplateInstanceRid, mappedInputs, excludedInputs);
        this.deployedTemplateInstanceRid = deployedTemplateInstanceRid;
        // Wraps rather than copies the builder's map. Once build() has run, the builder refuses
        // further puts, so the view stays fixed through that builder.
        this.mappedInputs = Collections.unmodifiableMap(mappedInputs);
        this.excludedInputs = excludedInputs;
    }

    @JsonProperty(value = "deployedTemplateInstanceRid")
    public TemplateInstanceRid getDeployedTemplateInstanceRid() {
        return deployedTemplateInstanceRid;
    }

    @JsonProperty(value = "mappedInputs")
    public Map<ArtifactRid, ResourceIdentifier> getMappedInputs() {
        return mappedInputs;
    }

    @JsonProperty(value = "excludedInputs")
    public Optional<Set<ArtifactRid>> getExcludedInputs() {
        return excludedInputs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof PreviewSyncDeployedTemplateRequest && equalTo((PreviewSyncDeployedTemplateRequest)
                        other));
    }

    private boolean equalTo(PreviewSyncDeployedTemplateRequest other) {
        // When both cached hashes exist and differ, the objects cannot be equal, so the field
        // comparisons are skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return deployedTemplateInstanceRid.equals(other.deployedTemplateInstanceRid)
                && mappedInputs.equals(other.mappedInputs)
                && excludedInputs.equals(other.excludedInputs);
    }

    @Override
    public int hashCode() {
        // Combines the three field hashes as 31 * (31 * (31 + a) + b) + c. For a = 1, b = 2, c = 3
        // that is 31 * (31 * 32 + 2) + 3 = 30817. The result is cached unless it happens to be
        // zero.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + deployedTemplateInstanceRid.hashCode();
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
        return "PreviewSyncDeployedTemplateRequest{" + "deployedTemplateInstanceRid: " + deployedTemplateInstanceRid
                + ", " + "mappedInputs: " + mappedInputs + ", " + "excludedInputs: " + excludedInputs + "}";
    }

    /**
     * Always wraps excludedInputs in Optional.of, so a null set throws a NullPointerException and
     * the result always has exclusions present. Use the builder to leave them absent.
     */
    public static PreviewSyncDeployedTemplateRequest of(
            TemplateInstanceRid deployedTemplateInstanceRid,
            Map<ArtifactRid, ResourceIdentifier> mappedInputs,
            Set<ArtifactRid> excludedInputs) {
        return builder()
                .deployedTemplateInstanceRid(deployedTemplateInstanceRid)
                .mappedInputs(mappedInputs)
                .excludedInputs(Optional.of(excludedInputs))
                .build();
    }

    /**
     * Reports all null fields in one exception. In practice the RID is the field that can be
     * missing, when Jackson builds from JSON without it, because the map and Optional start
     * non-null in DefaultBuilder.
     */
    private static void validateFields(
            TemplateInstanceRid deployedTemplateInstanceRid,
            Map<ArtifactRid, ResourceIdentifier> mappedInputs,
            Optional<Set<ArtifactRid>> excludedInputs) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, deployedTemplateInstanceRid, "deployedTemplateInstanceRid");
        missingFields = addFieldIfMissing(missingFields, mappedInputs, "mappedInputs");
        missingFields = addFieldIfMissing(missingFields, excludedInputs, "excludedInputs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list lazily on the first missing field; capacity 3 covers all three checked
     * fields. Returns null when nothing is missing.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns the first stage, so Java callers must supply the instance RID before build() becomes
     * reachable.
     */
    public static DeployedTemplateInstanceRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage: either set the required RID or copy every field from an existing request with
     * from.
     */
    public interface DeployedTemplateInstanceRidStageBuilder {
        Completed_StageBuilder deployedTemplateInstanceRid(@Nonnull TemplateInstanceRid deployedTemplateInstanceRid);

        Builder from(PreviewSyncDeployedTemplateRequest other);
    }

    /**
     * Final stage: the map and the exclusions are optional here, and build() can be called at any
     * point.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        PreviewSyncDeployedTemplateRequest build();

        Completed_StageBuilder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        Completed_StageBuilder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs);

        Completed_StageBuilder mappedInputs(ArtifactRid key, ResourceIdentifier value);

        Completed_StageBuilder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs);

        Completed_StageBuilder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs);
    }

    /**
     * Merges both stages so that DefaultBuilder and from can return one type on which every method
     * is available.
     */
    public interface Builder extends DeployedTemplateInstanceRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder deployedTemplateInstanceRid(@Nonnull TemplateInstanceRid deployedTemplateInstanceRid);

        @Override
        Builder from(PreviewSyncDeployedTemplateRequest other);

        @Override
        @CheckReturnValue
        PreviewSyncDeployedTemplateRequest build();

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

    /**
     * Sole implementation of the stages and the class Jackson instantiates. Unknown JSON
     * properties are ignored.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        boolean _buildInvoked;

        private TemplateInstanceRid deployedTemplateInstanceRid;

        private Map<ArtifactRid, ResourceIdentifier> mappedInputs;

        private Optional<Set<ArtifactRid>> excludedInputs;

        /**
         * Starts with an empty insertion-ordered map and no exclusions, so only the RID must be
         * supplied for build() to pass validation.
         */
        private DefaultBuilder() {
            this.mappedInputs = new LinkedHashMap<>();
            this.excludedInputs = Optional.empty();
        }

        /**
         * Overwrites all three fields with those of other; any entries already put into this
         * builder's map are discarded.
         */
        @Override
        public Builder from(PreviewSyncDeployedTemplateRequest other) {
            checkNotBuilt();
            deployedTemplateInstanceRid(other.getDeployedTemplateInstanceRid());
            mappedInputs(other.getMappedInputs());
            excludedInputs(other.getExcludedInputs());
            return this;
        }

        @Override
        @JsonSetter("deployedTemplateInstanceRid")
        public Builder deployedTemplateInstanceRid(@Nonnull TemplateInstanceRid deployedTemplateInstanceRid) {
            checkNotBuilt();
            this.deployedTemplateInstanceRid =
                    Preconditions.checkNotNull(deployedTemplateInstanceRid, "deployedTemplateInstanceRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "mappedInputs",
                nulls = Nulls.SKIP)
        public Builder mappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            // Copies the argument into a fresh LinkedHashMap, replacing earlier entries. Later
            // changes to the caller's map are not seen, and a JSON null is skipped, keeping the
            // current map.
            this.mappedInputs = new LinkedHashMap<>(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        @Override
        public Builder putAllMappedInputs(@Nonnull Map<ArtifactRid, ResourceIdentifier> mappedInputs) {
            checkNotBuilt();
            // Merges into the current map; for a duplicate key the value from the argument wins.
            this.mappedInputs.putAll(Preconditions.checkNotNull(mappedInputs, "mappedInputs cannot be null"));
            return this;
        }

        @Override
        public Builder mappedInputs(ArtifactRid key, ResourceIdentifier value) {
            checkNotBuilt();
            // Adds or overwrites one entry. For example, putting key A twice keeps only the second
            // value.
            mappedInputs.put(key, value);
            return this;
        }

        @Override
        @JsonSetter(
                value = "excludedInputs",
                nulls = Nulls.SKIP)
        public Builder excludedInputs(@Nonnull Optional<? extends Set<ArtifactRid>> excludedInputs) {
            checkNotBuilt();
            // map(Function.identity()) turns Optional<? extends Set> into Optional<Set> without
            // unwrapping. An empty Optional stays empty, and a JSON null is skipped, leaving the
            // current value.
            this.excludedInputs =
                    Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null").map(Function.identity());
            return this;
        }

        @Override
        public Builder excludedInputs(@Nonnull Set<ArtifactRid> excludedInputs) {
            checkNotBuilt();
            // Rejects a null set, then wraps it, so exclusions become present even for an empty
            // set.
            this.excludedInputs = Optional.of(Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        @Override
        @CheckReturnValue
        public PreviewSyncDeployedTemplateRequest build() {
            // The builder is marked as used before construction, so even if validateFields throws,
            // this builder cannot be reused.
            checkNotBuilt();
            this._buildInvoked = true;
            return new PreviewSyncDeployedTemplateRequest(deployedTemplateInstanceRid, mappedInputs, excludedInputs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
