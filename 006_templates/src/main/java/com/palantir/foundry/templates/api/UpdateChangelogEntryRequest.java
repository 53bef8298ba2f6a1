/*
 * Holds an immutable pair of a template manifest identifier and a markdown string, both required.
 * Callers use a staged builder whose interfaces demand templateManifestRid, then markdownContent,
 * then build. Jackson deserializes through the same DefaultBuilder. Nulls are refused twice: each
 * setter rejects a null argument, and the constructor throws one SafeIllegalArgumentException
 * listing every field still null. The hash code is computed once, cached, and reused by equality
 * to reject mismatches early.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = UpdateChangelogEntryRequest.DefaultBuilder.class)
public final class UpdateChangelogEntryRequest {
    private final TemplateManifestRid templateManifestRid;
    private final String markdownContent;

    /**
     * Only DefaultBuilder.build calls this, so every instance passes validateFields. A JSON body
     * without markdownContent arrives here with null and fails with missingFields
     * [markdownContent].
     */
    private UpdateChangelogEntryRequest(
            TemplateManifestRid templateManifestRid,
            String markdownContent) {
        validateFields(templateManifestRid, markdownContent);
        this.templateManifestRid = templateManifestRid;
        this.markdownContent = markdownContent;
    }

    @JsonProperty("templateManifestRid")
    public TemplateManifestRid getTemplateManifestRid() {
        return templateManifestRid;
    }

    @JsonProperty("markdownContent")
    @Unsafe
    public String getMarkdownContent() {
        return markdownContent;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof UpdateChangelogEntryRequest && equalTo((UpdateChangelogEntryRequest) other));
    }

    private boolean equalTo(UpdateChangelogEntryRequest other) {
        // Equal objects always have equal hash codes, so two cached hashes that differ prove
        // inequality and skip the field comparison. Zero means not yet cached and proves nothing.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return templateManifestRid.equals(other.templateManifestRid)
                && markdownContent.equals(other.markdownContent);
    }

    /**
     * Zero stands for "not computed". A real hash of zero is simply recomputed on each call, with
     * the same result.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds the two field hashes as 31*(31*1 + h(rid)) + h(markdown), which is 961 +
            // 31*h(rid) + h(markdown), wrapping on int overflow.
            int hash = 1;
            hash = 31 * hash + templateManifestRid.hashCode();
            hash = 31 * hash + markdownContent.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "UpdateChangelogEntryRequest{"
                + "templateManifestRid: " + templateManifestRid
                + ", markdownContent: " + markdownContent
                + '}';
    }

    public static UpdateChangelogEntryRequest of(
            TemplateManifestRid templateManifestRid,
            @Unsafe String markdownContent) {
        return builder()
                .templateManifestRid(templateManifestRid)
                .markdownContent(markdownContent)
                .build();
    }

    private static void validateFields(
            TemplateManifestRid templateManifestRid, String markdownContent) {
        // The list stays null when nothing is missing, so a complete request allocates nothing
        // here.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        missingFields = addFieldIfMissing(missingFields, markdownContent, "markdownContent");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged for a non-null value. Otherwise it allocates a list on first use,
     * sized for the two fields, and appends the name.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Exposes only the first stage, so code that calls markdownContent or build before
     * templateManifestRid does not compile.
     */
    public static TemplateManifestRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface TemplateManifestRidStageBuilder {
        MarkdownContentStageBuilder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        Builder from(UpdateChangelogEntryRequest other);
    }

    public interface MarkdownContentStageBuilder {
        Completed_StageBuilder markdownContent(@Nonnull @Unsafe String markdownContent);
    }

    public interface Completed_StageBuilder {
        /**
         * Returns a new UpdateChangelogEntryRequest built from the builder's current state.
         *
         * @throws SafeIllegalArgumentException if all required fields have not been set
         */
        @CheckReturnValue
        UpdateChangelogEntryRequest build();
    }

    /**
     * from sets every field at once, so it returns this merged type, on which any setter or build
     * is callable.
     */
    public interface Builder extends TemplateManifestRidStageBuilder, MarkdownContentStageBuilder, Completed_StageBuilder {
        @Override
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        @Override
        Builder from(UpdateChangelogEntryRequest other);

        @Override
        Builder markdownContent(@Nonnull @Unsafe String markdownContent);

        /**
         * Returns a new UpdateChangelogEntryRequest built from the builder's current state.
         *
         * @throws SafeIllegalArgumentException if all required fields have not been set
         */
        @Override
        @CheckReturnValue
        UpdateChangelogEntryRequest build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        private TemplateManifestRid templateManifestRid;

        @Unsafe
        private String markdownContent;

        /**
         * Set by build. Once true, every setter, from and build itself fail the checkState in
         * checkNotBuilt, so a builder is single-use.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(UpdateChangelogEntryRequest other) {
            checkNotBuilt();
            templateManifestRid(other.getTemplateManifestRid());
            markdownContent(other.getMarkdownContent());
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
        @JsonSetter("markdownContent")
        public Builder markdownContent(@Nonnull @Unsafe String markdownContent) {
            checkNotBuilt();
            this.markdownContent = Preconditions.checkNotNull(markdownContent, "markdownContent cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public UpdateChangelogEntryRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new UpdateChangelogEntryRequest(templateManifestRid, markdownContent);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
