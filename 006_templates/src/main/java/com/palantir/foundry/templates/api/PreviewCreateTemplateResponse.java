/*
 * Defines the immutable response for previewing template creation: a required template identifier
 * plus a set of artifact previews. The builder is staged: builder() exposes only templateRid or
 * from, and only the stage returned by templateRid offers build and the preview setters, so the
 * compiler requires the identifier before build. Jackson bypasses the stages by using
 * DefaultBuilder directly, so a payload without templateRid reaches the constructor with null and
 * fails validation there. Each builder is single-use, and the value's hash is cached after the
 * first hashCode call.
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
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
        builder = PreviewCreateTemplateResponse.DefaultBuilder.class
)
@Unsafe
public final class PreviewCreateTemplateResponse {
    private final Set<ArtifactPreview> artifactPreviews;

    /**
     * Required; the staged builder and the constructor's validation both ensure it is non-null in
     * any built instance.
     */
    private final TemplateRid templateRid;

    private PreviewCreateTemplateResponse(Set<ArtifactPreview> artifactPreviews, TemplateRid templateRid) {
        // Validation happens before wrapping so a null set reports its field name instead of
        // throwing from Collections.unmodifiableSet.
        validateFields(artifactPreviews, templateRid);
        this.artifactPreviews = Collections.unmodifiableSet(artifactPreviews);
        this.templateRid = templateRid;
    }

    @JsonProperty("artifactPreviews")
    public Set<ArtifactPreview> getArtifactPreviews() {
        return artifactPreviews;
    }

    @JsonProperty("templateRid")
    public TemplateRid getTemplateRid() {
        return templateRid;
    }

    @java.lang.Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof PreviewCreateTemplateResponse
                && equalTo((PreviewCreateTemplateResponse) other));
    }

    private boolean equalTo(PreviewCreateTemplateResponse other) {
        // If both hashes are cached and differ, the objects are unequal and the field comparisons
        // are skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return artifactPreviews.equals(other.artifactPreviews)
                && templateRid.equals(other.templateRid);
    }

    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Standard 31-multiplier combination in field order; e.g. set hash 5 and rid hash 7
            // give 31*(31*1+5)+7 = 1123. Zero stays the not-computed marker, so an object whose
            // hash is 0 recomputes each call.
            result = 1;
            result = 31 * result + artifactPreviews.hashCode();
            result = 31 * result + templateRid.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "PreviewCreateTemplateResponse{" +
                "artifactPreviews: " + artifactPreviews
                + ", templateRid: " + templateRid
                + "}";
    }

    public static PreviewCreateTemplateResponse of(Set<ArtifactPreview> artifactPreviews, TemplateRid templateRid) {
        // templateRid must come first because only the stage it returns offers the
        // artifactPreviews setter and build.
        return builder()
                .templateRid(templateRid)
                .artifactPreviews(artifactPreviews)
                .build();
    }

    private static void validateFields(Set<ArtifactPreview> artifactPreviews, TemplateRid templateRid) {
        List<String> missingFields = null;
        // Checks every field before throwing, so a response missing both reports both names in one
        // exception.
        missingFields = addFieldIfMissing(missingFields, artifactPreviews, "artifactPreviews");
        missingFields = addFieldIfMissing(missingFields, templateRid, "templateRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 matches the number of fields that can be reported.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static TemplateRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage: only the required identifier can be set here, unless an existing response is
     * copied with from.
     */
    public interface TemplateRidStageBuilder {
        Completed_StageBuilder templateRid(@Nonnull TemplateRid templateRid);

        /**
         * Returns the full Builder because copying an existing response supplies the required
         * identifier.
         */
        Builder from(PreviewCreateTemplateResponse other);
    }

    /**
     * Final stage, reached once templateRid is set; the preview set is optional and defaults to
     * empty.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        PreviewCreateTemplateResponse build();

        Completed_StageBuilder artifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews);

        Completed_StageBuilder addAllArtifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews);

        Completed_StageBuilder artifactPreviews(ArtifactPreview artifactPreviews);
    }

    /**
     * Combined view that DefaultBuilder implements; its overrides narrow every return type to
     * Builder so any method can be chained after another.
     */
    public interface Builder extends TemplateRidStageBuilder, Completed_StageBuilder {
        @java.lang.Override
        Builder templateRid(@Nonnull TemplateRid templateRid);

        @java.lang.Override
        Builder from(PreviewCreateTemplateResponse other);

        @java.lang.Override
        @CheckReturnValue
        PreviewCreateTemplateResponse build();

        @java.lang.Override
        Builder artifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews);

        @java.lang.Override
        Builder addAllArtifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews);

        @java.lang.Override
        Builder artifactPreviews(ArtifactPreview artifactPreviews);
    }

    /**
     * Unknown JSON properties are ignored, so payloads with extra fields still deserialize.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        /**
         * Starts empty, so a missing or null "artifactPreviews" in JSON yields an empty set.
         */
        private Set<ArtifactPreview> artifactPreviews = ConjureCollections.newSet();

        /**
         * Stays null until templateRid is called; a JSON payload without the key leaves it null
         * for build to reject.
         */
        private TemplateRid templateRid;

        boolean _buildInvoked;

        private DefaultBuilder() {}

        @java.lang.Override
        public Builder from(PreviewCreateTemplateResponse other) {
            checkNotBuilt();
            // Replaces the previews with the other response's set, then sets its identifier, which
            // the other response always holds.
            artifactPreviews(other.getArtifactPreviews());
            templateRid(other.getTemplateRid());
            return this;
        }

        @java.lang.Override
        @JsonSetter(
                value = "artifactPreviews",
                nulls = Nulls.SKIP
        )
        public Builder artifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews) {
            checkNotBuilt();
            // Replaces rather than merges, discarding any previews added before.
            this.artifactPreviews = ConjureCollections.newSet(Preconditions.checkNotNull(artifactPreviews, "artifactPreviews cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder addAllArtifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews) {
            checkNotBuilt();
            // Merges into the current set; duplicates collapse by element equality.
            ConjureCollections.addAll(this.artifactPreviews, Preconditions.checkNotNull(artifactPreviews, "artifactPreviews cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder artifactPreviews(ArtifactPreview artifactPreviews) {
            checkNotBuilt();
            // Adds one preview with no null check here.
            this.artifactPreviews.add(artifactPreviews);
            return this;
        }

        @java.lang.Override
        @JsonSetter("templateRid")
        public Builder templateRid(@Nonnull TemplateRid templateRid) {
            checkNotBuilt();
            // Rejects null eagerly, so a null identifier fails at the setter rather than later at
            // build.
            this.templateRid = Preconditions.checkNotNull(templateRid, "templateRid cannot be null");
            return this;
        }

        @java.lang.Override
        @CheckReturnValue
        public PreviewCreateTemplateResponse build() {
            checkNotBuilt();
            // Locks the builder before construction, so a validation failure still leaves it
            // unusable.
            _buildInvoked = true;
            return new PreviewCreateTemplateResponse(artifactPreviews, templateRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
