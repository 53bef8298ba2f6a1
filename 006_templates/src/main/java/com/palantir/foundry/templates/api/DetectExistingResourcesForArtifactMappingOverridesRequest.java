/*
 * Defines an immutable request that carries a template manifest id, an installation root resource
 * id and a set of artifact ids to check. Instances are made only through a staged builder, which
 * requires the manifest id and then the root id before build() becomes reachable; the artifact set
 * is optional and starts empty. Jackson deserializes through the same builder, and the private
 * constructor rejects any null field. The hash code is cached after first use, and equality uses
 * the cache to rule out unequal pairs early.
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
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings({"AnnotationModifier", "CheckReturnValue", "Generated"})
@Unsafe
@JsonDeserialize(builder = DetectExistingResourcesForArtifactMappingOverridesRequest.DefaultBuilder.class)
public final class DetectExistingResourcesForArtifactMappingOverridesRequest {
    private final TemplateManifestRid templateManifestRid;

    private final ResourceIdentifier installationRootRid;

    // Holds an unmodifiable view of the builder's set, so callers cannot change it through the
    // getter.
    private final Set<ArtifactRid> artifactRidsToDetect;

    // Validation runs before any field is set, so a request with nulls is never created, and every
    // missing name is reported in one exception. The set is wrapped rather than copied; the
    // builder's one-shot build flag keeps the wrapped set from further change through the builder.
    private DetectExistingResourcesForArtifactMappingOverridesRequest(TemplateManifestRid templateManifestRid, ResourceIdentifier installationRootRid, Set<ArtifactRid> artifactRidsToDetect) {
        validateFields(templateManifestRid, installationRootRid, artifactRidsToDetect);
        this.templateManifestRid = templateManifestRid;
        this.installationRootRid = installationRootRid;
        this.artifactRidsToDetect = Collections.unmodifiableSet(artifactRidsToDetect);
    }

    @JsonProperty("templateManifestRid")
    public TemplateManifestRid getTemplateManifestRid() {
        return this.templateManifestRid;
    }

    @JsonProperty("installationRootRid")
    @Safe
    public ResourceIdentifier getInstallationRootRid() {
        return this.installationRootRid;
    }

    @JsonProperty("artifactRidsToDetect")
    public Set<ArtifactRid> getArtifactRidsToDetect() {
        return this.artifactRidsToDetect;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DetectExistingResourcesForArtifactMappingOverridesRequest
                && equalTo((DetectExistingResourcesForArtifactMappingOverridesRequest) other));
    }

    private boolean equalTo(DetectExistingResourcesForArtifactMappingOverridesRequest other) {
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field comparison is skipped; if either cache is still 0, the fields are always compared.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0) {
            if (this.memoizedHashCode != other.memoizedHashCode) {
                return false;
            }
        }
        return templateManifestRid.equals(other.templateManifestRid)
                && installationRootRid.equals(other.installationRootRid)
                && artifactRidsToDetect.equals(other.artifactRidsToDetect);
    }

    // A value of 0 means not yet computed. A request whose real hash is 0 is simply recomputed on
    // each call.
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines the three field hashes in declaration order with int overflow wrapping; for
            // example, field hashes 1, 2 and 3 give 31+1=32, then 32*31+2=994, then
            // 994*31+3=30817.
            int hash = 1;
            hash = 31 * hash + templateManifestRid.hashCode();
            hash = 31 * hash + installationRootRid.hashCode();
            hash = 31 * hash + artifactRidsToDetect.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DetectExistingResourcesForArtifactMappingOverridesRequest{"
                + "templateManifestRid: " + templateManifestRid
                + ", installationRootRid: " + installationRootRid
                + ", artifactRidsToDetect: " + artifactRidsToDetect + "}";
    }

    // Goes through the staged builder, so a null argument fails in the setter's null check before
    // the constructor is reached.
    public static DetectExistingResourcesForArtifactMappingOverridesRequest of(
            TemplateManifestRid templateManifestRid, @Safe ResourceIdentifier installationRootRid, Set<ArtifactRid> artifactRidsToDetect) {
        return builder().templateManifestRid(templateManifestRid).installationRootRid(installationRootRid).artifactRidsToDetect(artifactRidsToDetect).build();
    }

    // Collects the name of each null argument in order; for example, a null manifest id and a null
    // root id produce missingFields = [templateManifestRid, installationRootRid] in the thrown
    // exception.
    private static void validateFields(TemplateManifestRid templateManifestRid, ResourceIdentifier installationRootRid, Set<ArtifactRid> artifactRidsToDetect) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        missingFields = addFieldIfMissing(missingFields, installationRootRid, "installationRootRid");
        missingFields = addFieldIfMissing(missingFields, artifactRidsToDetect, "artifactRidsToDetect");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    // Creates the list only when the first null is found, so the common all-present path allocates
    // nothing and returns null.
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

    // Returns the first stage, so code that compiles against this API must set the manifest id and
    // then the root id before build() is available.
    public static TemplateManifestRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface TemplateManifestRidStageBuilder {
        InstallationRootRidStageBuilder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        /**
         * Copying from an existing request sets every required field at once, so it returns the
         * full Builder and skips the remaining stages.
         */
        Builder from(DetectExistingResourcesForArtifactMappingOverridesRequest other);
    }

    public interface InstallationRootRidStageBuilder {
        Completed_StageBuilder installationRootRid(@Nonnull @Safe ResourceIdentifier installationRootRid);
    }

    // This stage is reached only after both required ids are set; the artifact set may be left
    // untouched, in which case build() uses an empty set.
    public interface Completed_StageBuilder {
        /**
         * Returns an immutable instance of DetectExistingResourcesForArtifactMappingOverridesRequest initialized from the
         * builder's values.
         */
        @CheckReturnValue
        DetectExistingResourcesForArtifactMappingOverridesRequest build();

        Completed_StageBuilder artifactRidsToDetect(@Nonnull Iterable<ArtifactRid> artifactRidsToDetect);

        /**
         * Adds all the specified values to the underlying collection.
         *
         * @throws NullPointerException if {@code artifactRidsToDetect} is null
         */
        Completed_StageBuilder addAllArtifactRidsToDetect(@Nonnull Iterable<ArtifactRid> artifactRidsToDetect);

        /**
         * Adds the specified value to the underlying collection.
         */
        Completed_StageBuilder artifactRidsToDetect(ArtifactRid artifactRidsToDetect);
    }

    // One type implements every stage. Each stage method returns this same object, so the staging
    // is enforced only by the declared return types.
    public interface Builder extends TemplateManifestRidStageBuilder, InstallationRootRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        @Override
        Builder from(DetectExistingResourcesForArtifactMappingOverridesRequest other);

        @Override
        Builder installationRootRid(@Nonnull @Safe ResourceIdentifier installationRootRid);

        @Override
        @CheckReturnValue
        DetectExistingResourcesForArtifactMappingOverridesRequest build();

        @Override
        Builder artifactRidsToDetect(@Nonnull Iterable<ArtifactRid> artifactRidsToDetect);

        @Override
        Builder addAllArtifactRidsToDetect(@Nonnull Iterable<ArtifactRid> artifactRidsToDetect);

        @Override
        Builder artifactRidsToDetect(ArtifactRid artifactRidsToDetect);
    }

    // Jackson uses this builder for deserialization; unknown JSON properties are ignored, and a
    // missing required property leaves its field null, which the constructor's validation then
    // rejects.
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        private TemplateManifestRid templateManifestRid;

        @Safe
        private ResourceIdentifier installationRootRid;

        /**
         * Starts as an empty set, so build() never receives a null set unless a setter stored one.
         */
        private Set<ArtifactRid> artifactRidsToDetect = ConjureCollections.newSet();

        /**
         * Set by build(). Every mutator checks it, so the set handed to the built object cannot be
         * changed afterwards through this builder.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(DetectExistingResourcesForArtifactMappingOverridesRequest other) {
            checkNotBuilt();
            templateManifestRid(other.getTemplateManifestRid());
            installationRootRid(other.getInstallationRootRid());
            artifactRidsToDetect(other.getArtifactRidsToDetect());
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
        @JsonSetter("installationRootRid")
        public Builder installationRootRid(@Nonnull @Safe ResourceIdentifier installationRootRid) {
            checkNotBuilt();
            this.installationRootRid = Preconditions.checkNotNull(installationRootRid, "installationRootRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "artifactRidsToDetect",
                nulls = Nulls.SKIP
        )
        public Builder artifactRidsToDetect(@Nonnull Iterable<ArtifactRid> artifactRidsToDetect) {
            checkNotBuilt();
            // Replaces any earlier contents rather than adding to them; use
            // addAllArtifactRidsToDetect to merge.
            this.artifactRidsToDetect = ConjureCollections.newSet(Preconditions.checkNotNull(artifactRidsToDetect, "artifactRidsToDetect cannot be null"));
            return this;
        }

        @Override
        public Builder addAllArtifactRidsToDetect(@Nonnull Iterable<ArtifactRid> artifactRidsToDetect) {
            checkNotBuilt();
            // Appends to the current set; by the Set contract, an id that is already present is
            // kept once.
            ConjureCollections.addAll(this.artifactRidsToDetect, Preconditions.checkNotNull(artifactRidsToDetect, "artifactRidsToDetect cannot be null"));
            return this;
        }

        @Override
        public Builder artifactRidsToDetect(ArtifactRid artifactRidsToDetect) {
            checkNotBuilt();
            this.artifactRidsToDetect.add(artifactRidsToDetect);
            return this;
        }

        @Override
        @CheckReturnValue
        public DetectExistingResourcesForArtifactMappingOverridesRequest build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so even if validation throws, this
            // builder cannot be used again.
            _buildInvoked = true;
            return new DetectExistingResourcesForArtifactMappingOverridesRequest(templateManifestRid, installationRootRid, artifactRidsToDetect);
        }

        /**
         * Fails with an illegal-state error on any call after build().
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
