/*
 * Holds an immutable preview of one resource: its artifact manifest, status, optional deploy
 * parameters and a set of artifact issues. Instances are made through a staged builder, and
 * Jackson uses the same builder when deserializing. The builder stages require artifactManifest
 * and then status before build becomes reachable; deployParameters and artifactIssues start empty
 * and may be set afterwards in any order. build passes the builder's values to the private
 * constructor, which rejects any null field and wraps the issue set read-only. Equality compares
 * all four fields, and the hash is cached after its first computation.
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
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = ResourcePreview.DefaultBuilder.class
)
public final class ResourcePreview {
    private final ArtifactManifest artifactManifest;

    private final Optional<Parameters> deployParameters;

    private final ResourceStatus status;

    private final Set<ArtifactIssue> artifactIssues;

    /**
     * Cached hash, where 0 means not yet computed; a preview whose real hash is 0 is recomputed on
     * every call.
     */
    private int memoizedHashCode;

    private ResourcePreview(
            ArtifactManifest artifactManifest,
            Optional<Parameters> deployParameters,
            ResourceStatus status,
            Set<ArtifactIssue> artifactIssues) {
        // Validation runs before any field is assigned, so a failed build leaves no half-filled
        // instance; the exception lists every null field at once rather than only the first.
        validateFields(artifactManifest, deployParameters, status, artifactIssues);
        this.artifactManifest = artifactManifest;
        this.deployParameters = deployParameters;
        this.status = status;
        // The builder's set is wrapped rather than exposed directly, and the builder refuses
        // further calls after build, so the builder can no longer change this set.
        this.artifactIssues = Collections.unmodifiableSet(artifactIssues);
    }

    @JsonProperty("artifactManifest")
    public ArtifactManifest getArtifactManifest() {
        return artifactManifest;
    }

    @JsonProperty("deployParameters")
    public Optional<Parameters> getDeployParameters() {
        return deployParameters;
    }

    @JsonProperty("status")
    public ResourceStatus getStatus() {
        return status;
    }

    @JsonProperty("artifactIssues")
    public Set<ArtifactIssue> getArtifactIssues() {
        return artifactIssues;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ResourcePreview && equalTo((ResourcePreview) other));
    }

    /**
     * When both hashes are already cached and differ, the objects cannot be equal, so the field
     * comparison is skipped; a cached value of 0 on either side falls through to the full
     * comparison.
     */
    private boolean equalTo(ResourcePreview other) {
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return artifactManifest.equals(other.artifactManifest)
                && deployParameters.equals(other.deployParameters)
                && status.equals(other.status)
                && artifactIssues.equals(other.artifactIssues);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Standard 31-multiplier fold seeded with 1: with field hashes a, b, c and d the
            // result is ((((31 + a) * 31 + b) * 31 + c) * 31 + d), with int overflow wrapping
            // silently.
            hash = 31 * hash + artifactManifest.hashCode();
            hash = 31 * hash + deployParameters.hashCode();
            hash = 31 * hash + status.hashCode();
            hash = 31 * hash + artifactIssues.hashCode();
            result = hash;
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ResourcePreview{"
                + "artifactManifest: " + artifactManifest
                + ", deployParameters: " + deployParameters
                + ", status: " + status
                + ", artifactIssues: " + artifactIssues
                + "}";
    }

    private static void validateFields(
            ArtifactManifest artifactManifest,
            Optional<Parameters> deployParameters,
            ResourceStatus status,
            Set<ArtifactIssue> artifactIssues) {
        // The list stays null until the first missing field is found, so the common all-present
        // path allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, artifactManifest, "artifactManifest");
        missingFields = addFieldIfMissing(missingFields, deployParameters, "deployParameters");
        missingFields = addFieldIfMissing(missingFields, status, "status");
        missingFields = addFieldIfMissing(missingFields, artifactIssues, "artifactIssues");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns the list it was given, or a new one with capacity 4 (one slot per field) the first
     * time a null value is seen; the caller must keep the returned reference.
     */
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

    /**
     * The returned type only exposes artifactManifest or from, so a caller cannot reach build
     * without first supplying the required fields in order.
     */
    public static ArtifactManifestStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface ArtifactManifestStageBuilder {
        /**
         * <p>The information about the artifact for deployable template.</p>
         */
        StatusStageBuilder artifactManifest(@Nonnull ArtifactManifest artifactManifest);

        Builder from(ResourcePreview other);
    }

    public interface StatusStageBuilder {
        /**
         * <p>The status of the resource.</p>
         */
        Completed_StageBuilder status(@Nonnull ResourceStatus status);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        ResourcePreview build();

        Completed_StageBuilder deployParameters(@Nonnull Optional<Parameters> deployParameters);

        Completed_StageBuilder deployParameters(@Nonnull Parameters deployParameters);

        /**
         * <p>Informational issues with the preview calculation.</p>
         */
        Completed_StageBuilder artifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues);

        /**
         * <p>Informational issues with the preview calculation.</p>
         *
         * <p>Adds elements to artifactIssues.</p>
         */
        Completed_StageBuilder addAllArtifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues);

        /**
         * <p>Informational issues with the preview calculation.</p>
         *
         * <p>Adds a single element to artifactIssues.</p>
         */
        Completed_StageBuilder artifactIssues(ArtifactIssue artifactIssue);
    }

    /**
     * Collapses all stages into one type so that every setter returns a builder on which any stage
     * method, including build, stays callable.
     */
    public interface Builder extends ArtifactManifestStageBuilder, StatusStageBuilder, Completed_StageBuilder {
        @Override
        Builder artifactManifest(@Nonnull ArtifactManifest artifactManifest);

        @Override
        Builder from(ResourcePreview other);

        @Override
        Builder status(@Nonnull ResourceStatus status);

        @Override
        @CheckReturnValue
        ResourcePreview build();

        @Override
        Builder deployParameters(@Nonnull Optional<Parameters> deployParameters);

        @Override
        Builder deployParameters(@Nonnull Parameters deployParameters);

        @Override
        Builder artifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues);

        @Override
        Builder addAllArtifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues);

        @Override
        Builder artifactIssues(ArtifactIssue artifactIssue);
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        /**
         * Set by the first build; from then on checkNotBuilt makes every method on this builder
         * throw.
         */
        boolean _buildInvoked;

        private ArtifactManifest artifactManifest;

        /**
         * Defaults to empty so that a JSON document without this key, or with an explicit null
         * (skipped by the setter), still builds.
         */
        private Optional<Parameters> deployParameters = Optional.empty();

        private ResourceStatus status;

        /**
         * Starts as an empty set for the same reason as deployParameters; the single-element and
         * addAll methods mutate this set in place.
         */
        private Set<ArtifactIssue> artifactIssues = ConjureCollections.newSet();

        private DefaultBuilder() {}

        @Override
        public Builder from(ResourcePreview other) {
            checkNotBuilt();
            artifactManifest(other.getArtifactManifest());
            deployParameters(other.getDeployParameters());
            status(other.getStatus());
            artifactIssues(other.getArtifactIssues());
            return this;
        }

        @Override
        @JsonSetter("artifactManifest")
        public Builder artifactManifest(@Nonnull ArtifactManifest artifactManifest) {
            checkNotBuilt();
            this.artifactManifest = Preconditions.checkNotNull(artifactManifest, "artifactManifest cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "deployParameters",
                nulls = Nulls.SKIP
        )
        public Builder deployParameters(@Nonnull Optional<Parameters> deployParameters) {
            checkNotBuilt();
            this.deployParameters = Preconditions.checkNotNull(deployParameters, "deployParameters cannot be null");
            return this;
        }

        @Override
        public Builder deployParameters(@Nonnull Parameters deployParameters) {
            checkNotBuilt();
            this.deployParameters = Optional.of(Preconditions.checkNotNull(deployParameters, "deployParameters cannot be null"));
            return this;
        }

        @Override
        @JsonSetter("status")
        public Builder status(@Nonnull ResourceStatus status) {
            checkNotBuilt();
            this.status = Preconditions.checkNotNull(status, "status cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "artifactIssues",
                nulls = Nulls.SKIP
        )
        public Builder artifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues) {
            checkNotBuilt();
            this.artifactIssues = ConjureCollections.newSet(Preconditions.checkNotNull(artifactIssues, "artifactIssues cannot be null"));
            return this;
        }

        @Override
        public Builder addAllArtifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues) {
            checkNotBuilt();
            // Appends to the existing set, so repeated calls accumulate issues and duplicates
            // collapse according to the set's equality.
            ConjureCollections.addAll(this.artifactIssues, Preconditions.checkNotNull(artifactIssues, "artifactIssues cannot be null"));
            return this;
        }

        @Override
        public Builder artifactIssues(ArtifactIssue artifactIssue) {
            checkNotBuilt();
            this.artifactIssues.add(artifactIssue);
            return this;
        }

        @Override
        @CheckReturnValue
        public ResourcePreview build() {
            // Checked before the flag is set, so a second build call throws instead of returning
            // another instance that shares this builder's issue set.
            checkNotBuilt();
            _buildInvoked = true;
            return new ResourcePreview(artifactManifest, deployParameters, status, artifactIssues);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
