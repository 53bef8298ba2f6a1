/*
 * Holds an immutable request made of three sets of previews and artifact ids, a required template
 * id and an optional manifest id, read and written as JSON through Jackson. Callers build it with
 * a staged builder, and Jackson deserializes it through the same DefaultBuilder. Values go into
 * the builder's mutable sets, and build passes those sets to the private constructor. The
 * constructor checks that no field is null, then wraps each set in a read-only view. The builder
 * is single-use: after build, every further call on it throws. equals and hashCode share a lazily
 * cached hash, which lets unequal objects be rejected early.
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

@SuppressWarnings("CheckReturnValue")
@JsonDeserialize(
        builder = GetDeployableArtifactsRequestV2.DefaultBuilder.class)
@Unsafe
public final class GetDeployableArtifactsRequestV2 {
    /**
     * Each set field is a read-only view over the builder's own set, not a copy. It stays fixed
     * only because checkNotBuilt stops every builder setter once build has run.
     */
    private final Set<ResourcePreview> resourcePreviews;

    private final Set<ArtifactRid> excludedInputs;

    private final Set<ArtifactRid> excludedArtifacts;

    /**
     * templateRid is the one field with no default in the builder, so in practice it is the only
     * value validateFields can find missing.
     */
    private final TemplateRid templateRid;

    /**
     * An absent manifest id is Optional.empty and never null. A null here is reported as missing.
     */
    private final Optional<TemplateManifestRid> templateManifestRid;

    /**
     * Zero means the hash has not been computed yet. An object whose real hash is 0 recomputes it
     * on every call.
     */
    private int memoizedHashCode;

    private GetDeployableArtifactsRequestV2(
            Set<ResourcePreview> resourcePreviews,
            Set<ArtifactRid> excludedInputs,
            Set<ArtifactRid> excludedArtifacts,
            TemplateRid templateRid,
            Optional<TemplateManifestRid> templateManifestRid) {
        // Validation must run before wrapping, because Collections.unmodifiableSet throws a bare
        // NullPointerException on null and would hide the list of missing field names.
        validateFields(resourcePreviews,excludedInputs,excludedArtifacts,templateRid,templateManifestRid);
        this.resourcePreviews = Collections.unmodifiableSet(resourcePreviews);
        this.excludedInputs = Collections.unmodifiableSet(excludedInputs);
        this.excludedArtifacts = Collections.unmodifiableSet(excludedArtifacts);
        this.templateRid = templateRid;
        this.templateManifestRid = templateManifestRid;
    }

    @JsonProperty("resourcePreviews")
    public Set<ResourcePreview> getResourcePreviews() {
        return resourcePreviews;
    }

    @JsonProperty("excludedInputs")
    public Set<ArtifactRid> getExcludedInputs() {
        return excludedInputs;
    }

    @JsonProperty("excludedArtifacts")
    public Set<ArtifactRid> getExcludedArtifacts() {
        return excludedArtifacts;
    }

    @JsonProperty("templateRid")
    public TemplateRid getTemplateRid() {
        return templateRid;
    }

    @JsonProperty("templateManifestRid")
    public Optional<TemplateManifestRid> getTemplateManifestRid() {
        return templateManifestRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetDeployableArtifactsRequestV2 && equalTo((GetDeployableArtifactsRequestV2) other));
    }

    private boolean equalTo(GetDeployableArtifactsRequestV2 other) {
        // Equal objects always have equal hashes, so if both hashes are already cached and they
        // differ, the objects cannot be equal and the field-by-field comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return resourcePreviews.equals(other.resourcePreviews)
                && excludedInputs.equals(other.excludedInputs)
                && excludedArtifacts.equals(other.excludedArtifacts)
                && templateRid.equals(other.templateRid)
                && templateManifestRid.equals(other.templateManifestRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Starts at 1 and folds in each field with multiplier 31, letting int overflow wrap.
            // If every field hash were 0, the result would be 31, 961, 29791, 923521, then
            // 28629151.
            result = 1;
            result = 31 * result + resourcePreviews.hashCode();
            result = 31 * result + excludedInputs.hashCode();
            result = 31 * result + excludedArtifacts.hashCode();
            result = 31 * result + templateRid.hashCode();
            result = 31 * result + templateManifestRid.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every field in full, which is why the method is marked @Unsafe for logging.
        return "GetDeployableArtifactsRequestV2{"
                + "resourcePreviews: " + resourcePreviews
                + ", excludedInputs: " + excludedInputs
                + ", excludedArtifacts: " + excludedArtifacts
                + ", templateRid: " + templateRid
                + ", templateManifestRid: " + templateManifestRid
                + "}";
    }

    private static void validateFields(
            Set<ResourcePreview> resourcePreviews,
            Set<ArtifactRid> excludedInputs,
            Set<ArtifactRid> excludedArtifacts,
            TemplateRid templateRid,
            Optional<TemplateManifestRid> templateManifestRid) {
        // The list stays null until a missing field is found, so the usual case where all fields
        // are set allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, resourcePreviews, "resourcePreviews");
        missingFields = addFieldIfMissing(missingFields, excludedInputs, "excludedInputs");
        missingFields = addFieldIfMissing(missingFields, excludedArtifacts, "excludedArtifacts");
        missingFields = addFieldIfMissing(missingFields, templateRid, "templateRid");
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        if (missingFields != null) {
            // Reports every missing field at once rather than only the first. For example, JSON
            // without templateRid gives missingFields ["templateRid"].
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is non-null. Otherwise it returns prev, or a new list
     * if prev was null, with the name appended.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity of 5 matches the number of fields checked.
                missingFields = new ArrayList<>(5);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns the first stage, so Java callers must supply templateRid, or copy a whole request
     * with from, before build is reachable.
     */
    public static TemplateRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface TemplateRidStageBuilder {
        Completed_StageBuilder templateRid(@Nonnull TemplateRid templateRid);

        Builder from(GetDeployableArtifactsRequestV2 other);
    }

    /**
     * Second stage: every remaining field has a default, so build may be called at once.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        GetDeployableArtifactsRequestV2 build();

        Completed_StageBuilder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        Completed_StageBuilder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        Completed_StageBuilder resourcePreviews(ResourcePreview resourcePreviews);

        Completed_StageBuilder excludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs);

        Completed_StageBuilder addAllExcludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs);

        Completed_StageBuilder excludedInputs(ArtifactRid excludedInputs);

        Completed_StageBuilder excludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts);

        Completed_StageBuilder addAllExcludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts);

        Completed_StageBuilder excludedArtifacts(ArtifactRid excludedArtifacts);

        Completed_StageBuilder templateManifestRid(@Nonnull Optional<TemplateManifestRid> templateManifestRid);

        Completed_StageBuilder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);
    }

    /**
     * Combines both stages so that DefaultBuilder can return itself from every step, whichever
     * stage the caller holds.
     */
    public interface Builder extends TemplateRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder templateRid(@Nonnull TemplateRid templateRid);

        @Override
        Builder from(GetDeployableArtifactsRequestV2 other);

        @Override
        @CheckReturnValue
        GetDeployableArtifactsRequestV2 build();

        @Override
        Builder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        @Override
        Builder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews);

        @Override
        Builder resourcePreviews(ResourcePreview resourcePreviews);

        @Override
        Builder excludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs);

        @Override
        Builder addAllExcludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs);

        @Override
        Builder excludedInputs(ArtifactRid excludedInputs);

        @Override
        Builder excludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts);

        @Override
        Builder addAllExcludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts);

        @Override
        Builder excludedArtifacts(ArtifactRid excludedArtifacts);

        @Override
        Builder templateManifestRid(@Nonnull Optional<TemplateManifestRid> templateManifestRid);

        @Override
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);
    }

    /**
     * Unknown JSON properties are ignored rather than failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        /**
         * The collections start empty and the Optional starts empty, so a request built without
         * touching them has empty sets, not missing fields.
         */
        private Set<ResourcePreview> resourcePreviews = ConjureCollections.newSet();

        private Set<ArtifactRid> excludedInputs = ConjureCollections.newSet();

        private Set<ArtifactRid> excludedArtifacts = ConjureCollections.newSet();

        private TemplateRid templateRid;

        private Optional<TemplateManifestRid> templateManifestRid = Optional.empty();

        /**
         * Set by build. checkNotBuilt then rejects every later call, which keeps the sets already
         * handed to the built object from changing.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {

        }

        @Override
        public Builder from(GetDeployableArtifactsRequestV2 other) {
            checkNotBuilt();
            // Replaces, rather than merges, each field with the other request's values. The
            // setters copy the other request's read-only sets into fresh sets that this builder
            // can still modify.
            resourcePreviews(other.getResourcePreviews());
            excludedInputs(other.getExcludedInputs());
            excludedArtifacts(other.getExcludedArtifacts());
            templateRid(other.getTemplateRid());
            templateManifestRid(other.getTemplateManifestRid());
            return this;
        }

        @Override
        @JsonSetter(
                value = "resourcePreviews",
                nulls = Nulls.SKIP
        )
        public Builder resourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews) {
            checkNotBuilt();
            // Replaces the whole set with a new set holding the given elements. With Nulls.SKIP, a
            // JSON null never reaches this method and the current set stays.
            this.resourcePreviews = ConjureCollections.newSet(Preconditions.checkNotNull(resourcePreviews, "resourcePreviews cannot be null"));
            return this;
        }

        @Override
        public Builder addAllResourcePreviews(@Nonnull Iterable<ResourcePreview> resourcePreviews) {
            checkNotBuilt();
            // Adds to the existing set instead of replacing it. Elements already present are kept
            // once, by set rules.
            ConjureCollections.addAll(this.resourcePreviews, Preconditions.checkNotNull(resourcePreviews, "resourcePreviews cannot be null"));
            return this;
        }

        @Override
        public Builder resourcePreviews(ResourcePreview resourcePreviews) {
            checkNotBuilt();
            // Adds a single element to the current set.
            this.resourcePreviews.add(resourcePreviews);
            return this;
        }

        @Override
        @JsonSetter(
                value = "excludedInputs",
                nulls = Nulls.SKIP
        )
        public Builder excludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs) {
            checkNotBuilt();
            // Same replace-or-skip rule as resourcePreviews: an explicit JSON null leaves the
            // current set in place.
            this.excludedInputs = ConjureCollections.newSet(Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        @Override
        public Builder addAllExcludedInputs(@Nonnull Iterable<ArtifactRid> excludedInputs) {
            checkNotBuilt();
            // Appends the given ids to the existing excludedInputs set.
            ConjureCollections.addAll(this.excludedInputs, Preconditions.checkNotNull(excludedInputs, "excludedInputs cannot be null"));
            return this;
        }

        @Override
        public Builder excludedInputs(ArtifactRid excludedInputs) {
            checkNotBuilt();
            this.excludedInputs.add(excludedInputs);
            return this;
        }

        @Override
        @JsonSetter(
                value = "excludedArtifacts",
                nulls = Nulls.SKIP
        )
        public Builder excludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts) {
            checkNotBuilt();
            // Replaces excludedArtifacts with a fresh set built from the argument.
            this.excludedArtifacts = ConjureCollections.newSet(Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        @Override
        public Builder addAllExcludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts) {
            checkNotBuilt();
            ConjureCollections.addAll(this.excludedArtifacts, Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        @Override
        public Builder excludedArtifacts(ArtifactRid excludedArtifacts) {
            checkNotBuilt();
            this.excludedArtifacts.add(excludedArtifacts);
            return this;
        }

        @Override
        @JsonSetter("templateRid")
        public Builder templateRid(@Nonnull TemplateRid templateRid) {
            checkNotBuilt();
            // Unlike the other JSON setters, this one has no Nulls.SKIP, so a JSON null reaches
            // this method and fails the null check here.
            this.templateRid = Preconditions.checkNotNull(templateRid, "templateRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "templateManifestRid",
                nulls = Nulls.SKIP
        )
        public Builder templateManifestRid(@Nonnull Optional<TemplateManifestRid> templateManifestRid) {
            checkNotBuilt();
            // Takes the Optional as given; a JSON null is skipped and leaves Optional.empty in
            // place.
            this.templateManifestRid = Preconditions.checkNotNull(templateManifestRid, "templateManifestRid cannot be null");
            return this;
        }

        @Override
        public Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid) {
            checkNotBuilt();
            // Wraps a present id. Passing null fails the check instead of producing an empty
            // Optional.
            this.templateManifestRid = Optional.of(Preconditions.checkNotNull(templateManifestRid, "templateManifestRid cannot be null"));
            return this;
        }

        @Override
        @CheckReturnValue
        public GetDeployableArtifactsRequestV2 build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so even if validation throws, this
            // builder can no longer be used.
            _buildInvoked = true;
            return new GetDeployableArtifactsRequestV2(resourcePreviews, excludedInputs, excludedArtifacts, templateRid, templateManifestRid);
        }

        private void checkNotBuilt() {
            // Guards every setter, from and build alike.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
