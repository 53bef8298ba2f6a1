/*
 * Immutable record of one changelog entry for a template: markdown text, manifest and template
 * identifiers, a version, a creation timestamp and user, plus an optional last-update time and
 * updater. The constructor is private, and the shown code creates instances only through
 * DefaultBuilder, which both builder() and Jackson deserialization (via @JsonDeserialize and its
 * @JsonSetter methods) use. Staged builder interfaces force the six required fields to be set in a
 * fixed order before build becomes reachable. The constructor runs validateFields, which gathers
 * every null field name and throws once. Equality and hashing cover all eight fields, and the hash
 * is cached after its first computation.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = ChangelogEntry.DefaultBuilder.class)
public final class ChangelogEntry {
    private final String markdownContent;

    private final TemplateManifestRid templateManifestRid;

    private final TemplateRid templateRid;

    private final TemplateVersion templateVersion;

    private final SafeLong timestamp;

    private final String userId;

    /**
     * Never null once constructed, because validateFields rejects null; an absent update time is
     * Optional.empty.
     */
    private final Optional<SafeLong> updatedAt;

    private final Optional<String> updatedByUserId;

    /**
     * Zero means the hash has not been computed yet; the field is written lazily by hashCode.
     * Concurrent callers may each compute it, but int writes are atomic and every caller computes
     * the same value, so the cached result stays consistent.
     */
    private int memoizedHashCode;

    private ChangelogEntry(
            String markdownContent,
            TemplateManifestRid templateManifestRid,
            TemplateRid templateRid,
            TemplateVersion templateVersion,
            SafeLong timestamp,
            String userId,
            Optional<SafeLong> updatedAt,
            Optional<String> updatedByUserId) {
        // Validation runs before any assignment, so an object with null fields is never created;
        // the thrown exception names all missing fields at once instead of only the first.
        validateFields(
                markdownContent,
                templateManifestRid,
                templateRid,
                templateVersion,
                timestamp,
                userId,
                updatedAt,
                updatedByUserId);
        this.markdownContent = markdownContent;
        this.templateManifestRid = templateManifestRid;
        this.templateRid = templateRid;
        this.templateVersion = templateVersion;
        this.timestamp = timestamp;
        this.userId = userId;
        this.updatedAt = updatedAt;
        this.updatedByUserId = updatedByUserId;
    }

    @JsonProperty("markdownContent")
    @Unsafe
    public String getMarkdownContent() {
        return markdownContent;
    }

    @JsonProperty("templateManifestRid")
    public TemplateManifestRid getTemplateManifestRid() {
        return templateManifestRid;
    }

    @JsonProperty("templateRid")
    public TemplateRid getTemplateRid() {
        return templateRid;
    }

    @JsonProperty("templateVersion")
    public TemplateVersion getTemplateVersion() {
        return templateVersion;
    }

    @JsonProperty("timestamp")
    @Safe
    public SafeLong getTimestamp() {
        return timestamp;
    }

    @JsonProperty("userId")
    @Safe
    public String getUserId() {
        return userId;
    }

    @JsonProperty("updatedAt")
    @Safe
    public Optional<SafeLong> getUpdatedAt() {
        return updatedAt;
    }

    @JsonProperty("updatedByUserId")
    @Safe
    public Optional<String> getUpdatedByUserId() {
        return updatedByUserId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Because the class is final, the instanceof check also rules out subclasses, which keeps
        // equals symmetric.
        return this == other || (other instanceof ChangelogEntry && equalTo((ChangelogEntry) other));
    }

    private boolean equalTo(ChangelogEntry other) {
        // A cheap early exit: two cached hashes that differ prove inequality. If either side has
        // not computed its hash yet (zero), the full field comparison runs.
        if ((memoizedHashCode != 0)
                && (other.memoizedHashCode != 0)
                && (memoizedHashCode != other.memoizedHashCode)) {
            return false;
        }
        // Every field is non-null by the constructor's validation, so equals is called directly
        // with no null guards; the Optionals compare by their contents.
        return markdownContent.equals(other.markdownContent)
                && templateManifestRid.equals(other.templateManifestRid)
                && templateRid.equals(other.templateRid)
                && templateVersion.equals(other.templateVersion)
                && timestamp.equals(other.timestamp)
                && userId.equals(other.userId)
                && updatedAt.equals(other.updatedAt)
                && updatedByUserId.equals(other.updatedByUserId);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold starting from 1: each step is h = h * 31 + fieldHash, in
        // declaration order. For example, if markdownContent hashed to 5 and templateManifestRid
        // to 7, h would be 1 * 31 + 5 = 36, then 36 * 31 + 7 = 1123, and so on through the eight
        // fields, with int overflow wrapping silently.
        int result = memoizedHashCode;
        if (result == 0) {
            int h = 1;
            h *= 31;
            h += markdownContent.hashCode();
            h *= 31;
            h += templateManifestRid.hashCode();
            h *= 31;
            h += templateRid.hashCode();
            h *= 31;
            h += templateVersion.hashCode();
            h *= 31;
            h += timestamp.hashCode();
            h *= 31;
            h += userId.hashCode();
            h *= 31;
            h += updatedAt.hashCode();
            h *= 31;
            h += updatedByUserId.hashCode();
            result = h;
            // A real hash of zero cannot be told apart from "not computed", so such an entry
            // recomputes its hash on every call; the result is still correct.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Includes the raw markdownContent, which is why this method is marked @Unsafe; the
        // Optional fields print through Optional's own toString.
        return "ChangelogEntry{"
                + "markdownContent: "
                + markdownContent + ", templateManifestRid: "
                + templateManifestRid + ", templateRid: "
                + templateRid + ", templateVersion: "
                + templateVersion + ", timestamp: "
                + timestamp + ", userId: "
                + userId + ", updatedAt: "
                + updatedAt + ", updatedByUserId: "
                + updatedByUserId
                + "}";
    }

    private static void validateFields(
            String markdownContent,
            TemplateManifestRid templateManifestRid,
            TemplateRid templateRid,
            TemplateVersion templateVersion,
            SafeLong timestamp,
            String userId,
            Optional<SafeLong> updatedAt,
            Optional<String> updatedByUserId) {
        // The list stays null on the success path, so a fully set entry allocates nothing here.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, markdownContent, "markdownContent");
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        missingFields = addFieldIfMissing(missingFields, templateRid, "templateRid");
        missingFields = addFieldIfMissing(missingFields, templateVersion, "templateVersion");
        missingFields = addFieldIfMissing(missingFields, timestamp, "timestamp");
        missingFields = addFieldIfMissing(missingFields, userId, "userId");
        // The builder starts both Optional fields at Optional.empty and its setters reject null,
        // so through the builder these two checks pass.
        missingFields = addFieldIfMissing(missingFields, updatedAt, "updatedAt");
        missingFields = addFieldIfMissing(missingFields, updatedByUserId, "updatedByUserId");
        if (missingFields != null) {
            // Only field names go into the SafeArg, never values. For example, a builder given
            // only markdownContent reports [templateManifestRid, templateRid, templateVersion,
            // timestamp, userId].
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present. Otherwise it creates the list on the first
     * miss and appends the name; a capacity of 8 matches the field count, so the list never grows.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(8);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * The concrete DefaultBuilder is returned typed as the first stage, so callers see only
     * markdownContent or from until they move on.
     */
    public static MarkdownContentStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Each stage interface exposes one setter that returns the next stage, so the compiler
     * enforces the order markdownContent, templateManifestRid, templateRid, templateVersion,
     * timestamp, userId. from skips the chain and returns the full Builder after copying every
     * field.
     */
    public interface MarkdownContentStageBuilder {
        TemplateManifestRidStageBuilder markdownContent(@Nonnull @Unsafe String markdownContent);

        Builder from(ChangelogEntry other);
    }

    public interface TemplateManifestRidStageBuilder {
        TemplateRidStageBuilder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);
    }

    public interface TemplateRidStageBuilder {
        TemplateVersionStageBuilder templateRid(@Nonnull TemplateRid templateRid);
    }

    public interface TemplateVersionStageBuilder {
        TimestampStageBuilder templateVersion(@Nonnull TemplateVersion templateVersion);
    }

    public interface TimestampStageBuilder {
        UserIdStageBuilder timestamp(@Nonnull @Safe SafeLong timestamp);
    }

    public interface UserIdStageBuilder {
        Completed_StageBuilder userId(@Nonnull @Safe String userId);
    }

    /**
     * Final stage: the optional fields may be set in any order and any number of times, and build
     * is available.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        ChangelogEntry build();

        Completed_StageBuilder updatedAt(@Nonnull Optional<@Safe SafeLong> updatedAt);

        Completed_StageBuilder updatedAt(@Nonnull @Safe SafeLong updatedAt);

        Completed_StageBuilder updatedByUserId(@Nonnull Optional<@Safe String> updatedByUserId);

        Completed_StageBuilder updatedByUserId(@Nonnull @Safe String updatedByUserId);
    }

    /**
     * Merges every stage and narrows each return type to Builder, so one mutable DefaultBuilder
     * can back all stages. A caller holding Builder can set fields in any order and call build
     * early; missing required fields are then reported by validateFields.
     */
    public interface Builder
            extends MarkdownContentStageBuilder,
                    TemplateManifestRidStageBuilder,
                    TemplateRidStageBuilder,
                    TemplateVersionStageBuilder,
                    TimestampStageBuilder,
                    UserIdStageBuilder,
                    Completed_StageBuilder {
        @Override
        Builder markdownContent(@Nonnull @Unsafe String markdownContent);

        @Override
        Builder from(ChangelogEntry other);

        @Override
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        @Override
        Builder templateRid(@Nonnull TemplateRid templateRid);

        @Override
        Builder templateVersion(@Nonnull TemplateVersion templateVersion);

        @Override
        Builder timestamp(@Nonnull @Safe SafeLong timestamp);

        @Override
        Builder userId(@Nonnull @Safe String userId);

        @Override
        @CheckReturnValue
        ChangelogEntry build();

        @Override
        Builder updatedAt(@Nonnull Optional<@Safe SafeLong> updatedAt);

        @Override
        Builder updatedAt(@Nonnull @Safe SafeLong updatedAt);

        @Override
        Builder updatedByUserId(@Nonnull Optional<@Safe String> updatedByUserId);

        @Override
        Builder updatedByUserId(@Nonnull @Safe String updatedByUserId);
    }

    /**
     * Unknown JSON properties are ignored instead of failing deserialization, so extra properties
     * in the input are dropped.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        @Unsafe
        private String markdownContent;

        private TemplateManifestRid templateManifestRid;

        private TemplateRid templateRid;

        private TemplateVersion templateVersion;

        @Safe
        private SafeLong timestamp;

        @Safe
        private String userId;

        /**
         * Both Optionals default to empty, so they may be left out both by builder callers and in
         * JSON input.
         */
        private Optional<@Safe SafeLong> updatedAt = Optional.empty();

        private Optional<@Safe String> updatedByUserId = Optional.empty();

        /**
         * Once set, every setter and build fail through checkNotBuilt, so a builder yields at most
         * one instance.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(ChangelogEntry other) {
            checkNotBuilt();
            markdownContent(other.getMarkdownContent());
            templateManifestRid(other.getTemplateManifestRid());
            templateRid(other.getTemplateRid());
            templateVersion(other.getTemplateVersion());
            timestamp(other.getTimestamp());
            userId(other.getUserId());
            updatedAt(other.getUpdatedAt());
            updatedByUserId(other.getUpdatedByUserId());
            return this;
        }

        @Override
        @JsonSetter("markdownContent")
        public Builder markdownContent(@Nonnull @Unsafe String markdownContent) {
            checkNotBuilt();
            // Null is rejected when the setter is called, with a message naming the field, instead
            // of only later at build.
            this.markdownContent = Preconditions.checkNotNull(markdownContent, "markdownContent cannot be null");
            return this;
        }

        @Override
        @JsonSetter("templateManifestRid")
        public Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid) {
            checkNotBuilt();
            this.templateManifestRid =
                    Preconditions.checkNotNull(templateManifestRid, "templateManifestRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("templateRid")
        public Builder templateRid(@Nonnull TemplateRid templateRid) {
            checkNotBuilt();
            this.templateRid = Preconditions.checkNotNull(templateRid, "templateRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("templateVersion")
        public Builder templateVersion(@Nonnull TemplateVersion templateVersion) {
            checkNotBuilt();
            this.templateVersion = Preconditions.checkNotNull(templateVersion, "templateVersion cannot be null");
            return this;
        }

        @Override
        @JsonSetter("timestamp")
        public Builder timestamp(@Nonnull @Safe SafeLong timestamp) {
            checkNotBuilt();
            this.timestamp = Preconditions.checkNotNull(timestamp, "timestamp cannot be null");
            return this;
        }

        @Override
        @JsonSetter("userId")
        public Builder userId(@Nonnull @Safe String userId) {
            checkNotBuilt();
            this.userId = Preconditions.checkNotNull(userId, "userId cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for updatedAt does not call this setter, so the field keeps
         * its current value (Optional.empty by default) instead of failing checkNotNull.
         */
        @Override
        @JsonSetter(
                value = "updatedAt",
                nulls = Nulls.SKIP)
        public Builder updatedAt(@Nonnull Optional<@Safe SafeLong> updatedAt) {
            checkNotBuilt();
            this.updatedAt = Preconditions.checkNotNull(updatedAt, "updatedAt cannot be null");
            return this;
        }

        @Override
        public Builder updatedAt(@Nonnull @Safe SafeLong updatedAt) {
            checkNotBuilt();
            this.updatedAt = Optional.of(Preconditions.checkNotNull(updatedAt, "updatedAt cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(
                value = "updatedByUserId",
                nulls = Nulls.SKIP)
        public Builder updatedByUserId(@Nonnull Optional<@Safe String> updatedByUserId) {
            checkNotBuilt();
            this.updatedByUserId = Preconditions.checkNotNull(updatedByUserId, "updatedByUserId cannot be null");
            return this;
        }

        @Override
        public Builder updatedByUserId(@Nonnull @Safe String updatedByUserId) {
            checkNotBuilt();
            this.updatedByUserId =
                    Optional.of(Preconditions.checkNotNull(updatedByUserId, "updatedByUserId cannot be null"));
            return this;
        }

        @Override
        @CheckReturnValue
        public ChangelogEntry build() {
            // The check runs before the flag is set, so a second build call throws. The flag is
            // set before the constructor runs, so even a build that fails validation leaves the
            // builder spent; it cannot be patched and retried.
            checkNotBuilt();
            _buildInvoked = true;
            return new ChangelogEntry(
                    markdownContent,
                    templateManifestRid,
                    templateRid,
                    templateVersion,
                    timestamp,
                    userId,
                    updatedAt,
                    updatedByUserId);
        }

        private void checkNotBuilt() {
            // Fails with "Build has already been called" when any mutator or build runs after
            // build.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
