/*
 * Holds an immutable request with one required template manifest identifier, a set of artifact
 * previews and four optional values. The staged builder demands templateManifestRid first, then
 * offers every other setter and build in any order. The optional fields start as an empty set and
 * empty Optionals, so they may be omitted. Jackson deserializes through the same DefaultBuilder
 * and skips JSON nulls for the defaulted fields, so the defaults survive. The constructor wraps
 * the builder's set in an unmodifiable view, and the builder refuses all use after build, so a
 * built value cannot change.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = UpdateCreatedTemplateRequestV2.DefaultBuilder.class)
public final class UpdateCreatedTemplateRequestV2 {
    private final TemplateManifestRid templateManifestRid;
    private final Set<ArtifactPreview> artifactPreviews;
    private final Optional<String> changelogEntryString;
    private final Optional<TemplateVersion> templateVersion;
    private final Optional<String> defaultDeployTargetName;
    private final Optional<Boolean> allowArtifactsWithIssues;

    private UpdateCreatedTemplateRequestV2(
            TemplateManifestRid templateManifestRid,
            Set<ArtifactPreview> artifactPreviews,
            Optional<String> changelogEntryString,
            Optional<TemplateVersion> templateVersion,
            Optional<String> defaultDeployTargetName,
            Optional<Boolean> allowArtifactsWithIssues) {
        // Checks all six arguments before assigning. Builder setters refuse null and the optional
        // fields start non-null, so through the builder the usual failure is an unset
        // templateManifestRid, reported as missingFields [templateManifestRid].
        validateFields(templateManifestRid, artifactPreviews, changelogEntryString, templateVersion, defaultDeployTargetName, allowArtifactsWithIssues);
        this.templateManifestRid = templateManifestRid;
        // Wraps rather than copies, so the view reads the builder's own set. It stays fixed only
        // because every builder mutator calls checkNotBuilt and build marks the builder as used.
        this.artifactPreviews = Collections.unmodifiableSet(artifactPreviews);
        this.changelogEntryString = changelogEntryString;
        this.templateVersion = templateVersion;
        this.defaultDeployTargetName = defaultDeployTargetName;
        this.allowArtifactsWithIssues = allowArtifactsWithIssues;
    }

    @JsonProperty("templateManifestRid")
    public TemplateManifestRid getTemplateManifestRid() {
        return templateManifestRid;
    }

    @JsonProperty("artifactPreviews")
    public Set<ArtifactPreview> getArtifactPreviews() {
        return artifactPreviews;
    }

    @JsonProperty("changelogEntryString")
    @Unsafe
    public Optional<String> getChangelogEntryString() {
        return changelogEntryString;
    }

    @JsonProperty("templateVersion")
    public Optional<TemplateVersion> getTemplateVersion() {
        return templateVersion;
    }

    @JsonProperty("defaultDeployTargetName")
    @Unsafe
    public Optional<String> getDefaultDeployTargetName() {
        return defaultDeployTargetName;
    }

    @JsonProperty("allowArtifactsWithIssues")
    @Safe
    public Optional<Boolean> getAllowArtifactsWithIssues() {
        return allowArtifactsWithIssues;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof UpdateCreatedTemplateRequestV2 && equalTo((UpdateCreatedTemplateRequestV2) other));
    }

    private boolean equalTo(UpdateCreatedTemplateRequestV2 other) {
        // Cached hashes that differ prove inequality and skip all six field comparisons. A zero
        // hash means not cached yet.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return templateManifestRid.equals(other.templateManifestRid)
                && artifactPreviews.equals(other.artifactPreviews)
                && changelogEntryString.equals(other.changelogEntryString)
                && templateVersion.equals(other.templateVersion)
                && defaultDeployTargetName.equals(other.defaultDeployTargetName)
                && allowArtifactsWithIssues.equals(other.allowArtifactsWithIssues);
    }

    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Example: with only the identifier set, the empty set and the four empty Optionals
            // each hash to 0, so hash = (31 + h(rid)) * 31^5 = (31 + h(rid)) * 28629151, wrapped
            // to int.
            int hash = 1;
            hash = 31 * hash + templateManifestRid.hashCode();
            hash = 31 * hash + artifactPreviews.hashCode();
            hash = 31 * hash + changelogEntryString.hashCode();
            hash = 31 * hash + templateVersion.hashCode();
            hash = 31 * hash + defaultDeployTargetName.hashCode();
            hash = 31 * hash + allowArtifactsWithIssues.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints the @Unsafe string fields in full, inside their Optional wrappers' own text.
        return "UpdateCreatedTemplateRequestV2{"
                + "templateManifestRid: " + templateManifestRid
                + ", artifactPreviews: " + artifactPreviews
                + ", changelogEntryString: " + changelogEntryString
                + ", templateVersion: " + templateVersion
                + ", defaultDeployTargetName: " + defaultDeployTargetName
                + ", allowArtifactsWithIssues: " + allowArtifactsWithIssues
                + '}';
    }

    private static void validateFields(
            TemplateManifestRid templateManifestRid, Set<ArtifactPreview> artifactPreviews, Optional<String> changelogEntryString, Optional<TemplateVersion> templateVersion, Optional<String> defaultDeployTargetName, Optional<Boolean> allowArtifactsWithIssues) {
        // Runs through the six arguments in declaration order and reports every null one together,
        // rather than stopping at the first.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        missingFields = addFieldIfMissing(missingFields, artifactPreviews, "artifactPreviews");
        missingFields = addFieldIfMissing(missingFields, changelogEntryString, "changelogEntryString");
        missingFields = addFieldIfMissing(missingFields, templateVersion, "templateVersion");
        missingFields = addFieldIfMissing(missingFields, defaultDeployTargetName, "defaultDeployTargetName");
        missingFields = addFieldIfMissing(missingFields, allowArtifactsWithIssues, "allowArtifactsWithIssues");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Six matches the field count, so the list never has to grow even when every field
                // is missing.
                missingFields = new ArrayList<>(6);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Only templateManifestRid or from can be called first. After either, all remaining setters
     * and build become available.
     */
    public static TemplateManifestRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface TemplateManifestRidStageBuilder {
        Completed_StageBuilder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        Builder from(UpdateCreatedTemplateRequestV2 other);
    }

    /**
     * Every optional setter returns this same stage, so setters can be chained in any order and
     * repeated. A later call replaces an earlier value, except for the two adding artifactPreviews
     * methods.
     */
    public interface Completed_StageBuilder {
        /**
         * Returns a new UpdateCreatedTemplateRequestV2 built from the builder's current state.
         *
         * @throws SafeIllegalArgumentException if all required fields have not been set
         */
        @CheckReturnValue
        UpdateCreatedTemplateRequestV2 build();

        Completed_StageBuilder artifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews);

        Completed_StageBuilder addAllArtifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews);

        Completed_StageBuilder artifactPreviews(ArtifactPreview artifactPreviews);

        Completed_StageBuilder changelogEntryString(@Nonnull Optional<@Unsafe String> changelogEntryString);

        Completed_StageBuilder changelogEntryString(@Nonnull @Unsafe String changelogEntryString);

        Completed_StageBuilder templateVersion(@Nonnull Optional<TemplateVersion> templateVersion);

        Completed_StageBuilder templateVersion(@Nonnull TemplateVersion templateVersion);

        Completed_StageBuilder defaultDeployTargetName(@Nonnull Optional<@Unsafe String> defaultDeployTargetName);

        Completed_StageBuilder defaultDeployTargetName(@Nonnull @Unsafe String defaultDeployTargetName);

        Completed_StageBuilder allowArtifactsWithIssues(@Nonnull Optional<@Safe Boolean> allowArtifactsWithIssues);

        Completed_StageBuilder allowArtifactsWithIssues(@Safe boolean allowArtifactsWithIssues);
    }

    /**
     * from fills every field, including the required one, so it returns the merged type on which
     * any setter or build is callable.
     */
    public interface Builder extends TemplateManifestRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        @Override
        Builder from(UpdateCreatedTemplateRequestV2 other);

        /**
         * Returns a new UpdateCreatedTemplateRequestV2 built from the builder's current state.
         *
         * @throws SafeIllegalArgumentException if all required fields have not been set
         */
        @Override
        @CheckReturnValue
        UpdateCreatedTemplateRequestV2 build();

        @Override
        Builder artifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews);

        @Override
        Builder addAllArtifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews);

        @Override
        Builder artifactPreviews(ArtifactPreview artifactPreviews);

        @Override
        Builder changelogEntryString(@Nonnull Optional<@Unsafe String> changelogEntryString);

        @Override
        Builder changelogEntryString(@Nonnull @Unsafe String changelogEntryString);

        @Override
        Builder templateVersion(@Nonnull Optional<TemplateVersion> templateVersion);

        @Override
        Builder templateVersion(@Nonnull TemplateVersion templateVersion);

        @Override
        Builder defaultDeployTargetName(@Nonnull Optional<@Unsafe String> defaultDeployTargetName);

        @Override
        Builder defaultDeployTargetName(@Nonnull @Unsafe String defaultDeployTargetName);

        @Override
        Builder allowArtifactsWithIssues(@Nonnull Optional<@Safe Boolean> allowArtifactsWithIssues);

        @Override
        Builder allowArtifactsWithIssues(@Safe boolean allowArtifactsWithIssues);
    }

    /**
     * Unknown JSON properties are ignored. A JSON object needs only templateManifestRid, since
     * every other property falls back to the initial values below.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        private TemplateManifestRid templateManifestRid;

        /**
         * This working set is shared by the three artifactPreviews methods. build hands this very
         * set to the constructor.
         */
        private Set<ArtifactPreview> artifactPreviews = ConjureCollections.newSet();

        private Optional<@Unsafe String> changelogEntryString = Optional.empty();

        private Optional<TemplateVersion> templateVersion = Optional.empty();

        private Optional<@Unsafe String> defaultDeployTargetName = Optional.empty();

        private Optional<@Safe Boolean> allowArtifactsWithIssues = Optional.empty();

        /**
         * Once true, checkNotBuilt fails every later call. This keeps the set already handed to
         * the built object from changing.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(UpdateCreatedTemplateRequestV2 other) {
            checkNotBuilt();
            templateManifestRid(other.getTemplateManifestRid());
            artifactPreviews(other.getArtifactPreviews());
            changelogEntryString(other.getChangelogEntryString());
            templateVersion(other.getTemplateVersion());
            defaultDeployTargetName(other.getDefaultDeployTargetName());
            allowArtifactsWithIssues(other.getAllowArtifactsWithIssues());
            return this;
        }

        @Override
        @JsonSetter("templateManifestRid")
        public Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid) {
            checkNotBuilt();
            this.templateManifestRid = Preconditions.checkNotNull(templateManifestRid, "templateManifestRid cannot be null");
            return this;
        }

        /**
         * Replaces the whole current set with a new one built from the argument's elements. A JSON
         * null is skipped by Jackson, which keeps the set already held.
         */
        @Override
        @JsonSetter(value = "artifactPreviews", nulls = Nulls.SKIP)
        public Builder artifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews) {
            checkNotBuilt();
            this.artifactPreviews = ConjureCollections.newSet(Preconditions.checkNotNull(artifactPreviews, "artifactPreviews cannot be null"));
            return this;
        }

        @Override
        public Builder addAllArtifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews) {
            checkNotBuilt();
            ConjureCollections.addAll(this.artifactPreviews, Preconditions.checkNotNull(artifactPreviews, "artifactPreviews cannot be null"));
            return this;
        }

        @Override
        public Builder artifactPreviews(ArtifactPreview artifactPreviews) {
            checkNotBuilt();
            this.artifactPreviews.add(artifactPreviews);
            return this;
        }

        @Override
        @JsonSetter(value = "changelogEntryString", nulls = Nulls.SKIP)
        public Builder changelogEntryString(@Nonnull Optional<@Unsafe String> changelogEntryString) {
            checkNotBuilt();
            this.changelogEntryString = Preconditions.checkNotNull(changelogEntryString, "changelogEntryString cannot be null");
            return this;
        }

        @Override
        public Builder changelogEntryString(@Nonnull @Unsafe String changelogEntryString) {
            checkNotBuilt();
            this.changelogEntryString = Optional.of(Preconditions.checkNotNull(changelogEntryString, "changelogEntryString cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(value = "templateVersion", nulls = Nulls.SKIP)
        public Builder templateVersion(@Nonnull Optional<TemplateVersion> templateVersion) {
            checkNotBuilt();
            this.templateVersion = Preconditions.checkNotNull(templateVersion, "templateVersion cannot be null");
            return this;
        }

        @Override
        public Builder templateVersion(@Nonnull TemplateVersion templateVersion) {
            checkNotBuilt();
            this.templateVersion = Optional.of(Preconditions.checkNotNull(templateVersion, "templateVersion cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(value = "defaultDeployTargetName", nulls = Nulls.SKIP)
        public Builder defaultDeployTargetName(@Nonnull Optional<@Unsafe String> defaultDeployTargetName) {
            checkNotBuilt();
            this.defaultDeployTargetName = Preconditions.checkNotNull(defaultDeployTargetName, "defaultDeployTargetName cannot be null");
            return this;
        }

        @Override
        public Builder defaultDeployTargetName(@Nonnull @Unsafe String defaultDeployTargetName) {
            checkNotBuilt();
            this.defaultDeployTargetName = Optional.of(Preconditions.checkNotNull(defaultDeployTargetName, "defaultDeployTargetName cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(value = "allowArtifactsWithIssues", nulls = Nulls.SKIP)
        public Builder allowArtifactsWithIssues(@Nonnull Optional<@Safe Boolean> allowArtifactsWithIssues) {
            checkNotBuilt();
            this.allowArtifactsWithIssues = Preconditions.checkNotNull(allowArtifactsWithIssues, "allowArtifactsWithIssues cannot be null");
            return this;
        }

        @Override
        public Builder allowArtifactsWithIssues(@Safe boolean allowArtifactsWithIssues) {
            checkNotBuilt();
            this.allowArtifactsWithIssues = Optional.of(allowArtifactsWithIssues);
            return this;
        }

        @Override
        @CheckReturnValue
        public UpdateCreatedTemplateRequestV2 build() {
            // The check must run before the flag is set, so a second build fails instead of
            // returning another object over the same set.
            checkNotBuilt();
            _buildInvoked = true;
            return new UpdateCreatedTemplateRequestV2(templateManifestRid, artifactPreviews, changelogEntryString, templateVersion, defaultDeployTargetName, allowArtifactsWithIssues);
        }

        /**
         * Guards every builder method and makes a builder unusable after its one successful build.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
