/*
 * Defines an immutable request to create a template: parent and root resource identifiers, a
 * description, a name, a template id, a set of artifact previews and four optional settings.
 * Callers and Jackson both build it through DefaultBuilder. The staged interfaces make a caller
 * supply parentRid, rootRid, templateDescription, templateName and templateRid in that order
 * before build() is available. build() passes the collected values to the private constructor,
 * which rejects any null field and wraps the preview set read-only. Each builder is single-use.
 * The finished object memoizes its hash and uses the memo to end equals early.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = CreateTemplateRequestV2.DefaultBuilder.class
)
public final class CreateTemplateRequestV2 {
    /**
     * A read-only view over the builder's set. It is not a copy, so it stays stable only because
     * the builder refuses further edits once build() has run.
     */
    private final Set<ArtifactPreview> artifactPreviews;

    /**
     * Empty Optional means no changelog entry. The field itself is never null, because
     * validateFields rejects null for every field.
     */
    private final Optional<String> changelogEntryString;

    private final ResourceIdentifier parentRid;

    private final ResourceIdentifier rootRid;

    private final String templateDescription;

    private final String templateName;

    private final TemplateRid templateRid;

    private final Optional<TemplateVersion> templateVersion;

    private final Optional<String> defaultDeployTargetName;

    private final Optional<Boolean> allowArtifactsWithIssues;

    /**
     * Zero means the hash has not been computed yet. A request whose real hash is zero is simply
     * recomputed on each call.
     */
    private int memoizedHashCode;

    private CreateTemplateRequestV2(
            Set<ArtifactPreview> artifactPreviews,
            Optional<String> changelogEntryString,
            ResourceIdentifier parentRid,
            ResourceIdentifier rootRid,
            String templateDescription,
            String templateName,
            TemplateRid templateRid,
            Optional<TemplateVersion> templateVersion,
            Optional<String> defaultDeployTargetName,
            Optional<Boolean> allowArtifactsWithIssues) {
        // Validation comes before any assignment, so a request with a null field is never
        // constructed at all, not just left partly filled.
        validateFields(artifactPreviews, changelogEntryString, parentRid, rootRid, templateDescription, templateName, templateRid, templateVersion, defaultDeployTargetName, allowArtifactsWithIssues);
        // The set is wrapped, not copied, so getArtifactPreviews hands out a view that throws on
        // modification.
        this.artifactPreviews = Collections.unmodifiableSet(artifactPreviews);
        this.changelogEntryString = changelogEntryString;
        this.parentRid = parentRid;
        this.rootRid = rootRid;
        this.templateDescription = templateDescription;
        this.templateName = templateName;
        this.templateRid = templateRid;
        this.templateVersion = templateVersion;
        this.defaultDeployTargetName = defaultDeployTargetName;
        this.allowArtifactsWithIssues = allowArtifactsWithIssues;
    }

    @JsonProperty("artifactPreviews")
    public Set<ArtifactPreview> getArtifactPreviews() {
        return this.artifactPreviews;
    }

    @Unsafe
    @JsonProperty("changelogEntryString")
    public Optional<String> getChangelogEntryString() {
        return this.changelogEntryString;
    }

    @Safe
    @JsonProperty("parentRid")
    public ResourceIdentifier getParentRid() {
        return this.parentRid;
    }

    @Safe
    @JsonProperty("rootRid")
    public ResourceIdentifier getRootRid() {
        return this.rootRid;
    }

    @Unsafe
    @JsonProperty("templateDescription")
    public String getTemplateDescription() {
        return this.templateDescription;
    }

    @Unsafe
    @JsonProperty("templateName")
    public String getTemplateName() {
        return this.templateName;
    }

    @JsonProperty("templateRid")
    public TemplateRid getTemplateRid() {
        return this.templateRid;
    }

    @JsonProperty("templateVersion")
    public Optional<TemplateVersion> getTemplateVersion() {
        return this.templateVersion;
    }

    @Unsafe
    @JsonProperty("defaultDeployTargetName")
    public Optional<String> getDefaultDeployTargetName() {
        return this.defaultDeployTargetName;
    }

    @Safe
    @JsonProperty("allowArtifactsWithIssues")
    public Optional<Boolean> getAllowArtifactsWithIssues() {
        return this.allowArtifactsWithIssues;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // A cast is only attempted after instanceof, so null and other types give false rather
        // than throwing.
        return this == other || (other instanceof CreateTemplateRequestV2 && this.equalTo((CreateTemplateRequestV2) other));
    }

    private boolean equalTo(CreateTemplateRequestV2 other) {
        // This is a fast rejection. When both hashes are already memoized and differ, the objects
        // cannot be equal, so the field-by-field comparison is skipped. A zero memo on either side
        // always falls through to the full comparison.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Every field is non-null by construction, so equals is called directly with no null
        // guards. Optionals compare by their contents.
        return this.artifactPreviews.equals(other.artifactPreviews) && this.changelogEntryString.equals(other.changelogEntryString) && this.parentRid.equals(other.parentRid) && this.rootRid.equals(other.rootRid) && this.templateDescription.equals(other.templateDescription) && this.templateName.equals(other.templateName) && this.templateRid.equals(other.templateRid) && this.templateVersion.equals(other.templateVersion) && this.defaultDeployTargetName.equals(other.defaultDeployTargetName) && this.allowArtifactsWithIssues.equals(other.allowArtifactsWithIssues);
    }

    @Override
    public int hashCode() {
        // The value is read once into a local, so the method returns a consistent result even if
        // another thread stores the memo meanwhile.
        int result = this.memoizedHashCode;
        if (result == 0) {
            // Uses the usual 31-multiplier fold, starting from 1: h = h*31 + fieldHash for each
            // field in declaration order. For example, with just two fields hashing to 5 and 7, h
            // = (1*31+5)*31+7 = 1123. Reordering these steps changes every hash.
            int h = 1;
            h *= 31;
            h += this.artifactPreviews.hashCode();
            h *= 31;
            h += this.changelogEntryString.hashCode();
            h *= 31;
            h += this.parentRid.hashCode();
            h *= 31;
            h += this.rootRid.hashCode();
            h *= 31;
            h += this.templateDescription.hashCode();
            h *= 31;
            h += this.templateName.hashCode();
            h *= 31;
            h += this.templateRid.hashCode();
            h *= 31;
            h += this.templateVersion.hashCode();
            h *= 31;
            h += this.defaultDeployTargetName.hashCode();
            h *= 31;
            h += this.allowArtifactsWithIssues.hashCode();
            result = h;
            // Stored only after the full fold, so equalTo never sees a partly computed memo. Other
            // threads that race here compute the same value.
            this.memoizedHashCode = result;
        }
        return result;
    }

    /**
     * Marked unsafe for logging because the output embeds names, descriptions and changelog text,
     * which are all unsafe values.
     */
    @Unsafe
    @Override
    public String toString() {
        return "CreateTemplateRequestV2{" + "artifactPreviews: " + this.artifactPreviews + ", changelogEntryString: " + this.changelogEntryString + ", parentRid: " + this.parentRid + ", rootRid: " + this.rootRid + ", templateDescription: " + this.templateDescription + ", templateName: " + this.templateName + ", templateRid: " + this.templateRid + ", templateVersion: " + this.templateVersion + ", defaultDeployTargetName: " + this.defaultDeployTargetName + ", allowArtifactsWithIssues: " + this.allowArtifactsWithIssues + "}";
    }

    /**
     * Checks all ten values, so the single exception lists every missing field at once, not only
     * the first. Setters already reject explicit nulls, so this mainly catches required fields
     * that were never set, such as a JSON body without rootRid.
     */
    private static void validateFields(Set<ArtifactPreview> artifactPreviews, Optional<String> changelogEntryString, ResourceIdentifier parentRid, ResourceIdentifier rootRid, String templateDescription, String templateName, TemplateRid templateRid, Optional<TemplateVersion> templateVersion, Optional<String> defaultDeployTargetName, Optional<Boolean> allowArtifactsWithIssues) {
        // Null until the first missing field is found, so a valid request allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, artifactPreviews, "artifactPreviews");
        missingFields = addFieldIfMissing(missingFields, changelogEntryString, "changelogEntryString");
        missingFields = addFieldIfMissing(missingFields, parentRid, "parentRid");
        missingFields = addFieldIfMissing(missingFields, rootRid, "rootRid");
        missingFields = addFieldIfMissing(missingFields, templateDescription, "templateDescription");
        missingFields = addFieldIfMissing(missingFields, templateName, "templateName");
        missingFields = addFieldIfMissing(missingFields, templateRid, "templateRid");
        missingFields = addFieldIfMissing(missingFields, templateVersion, "templateVersion");
        missingFields = addFieldIfMissing(missingFields, defaultDeployTargetName, "defaultDeployTargetName");
        missingFields = addFieldIfMissing(missingFields, allowArtifactsWithIssues, "allowArtifactsWithIssues");
        if (missingFields != null) {
            // The list holds only field names, so it is passed as a SafeArg. For example, a
            // request missing rootRid and templateName reports missingFields [rootRid,
            // templateName], in the order checked above.
            throw new SafeIllegalArgumentException("Some required fields have not been set", new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    /**
     * Threads the list through the calls. It returns prev unchanged when the value is present, and
     * creates the list lazily on the first null.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 10 matches the number of fields checked, so the list never needs to
                // grow.
                missingFields = new ArrayList<>(10);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns the full DefaultBuilder but typed as the first stage, so callers can only set
     * parentRid or copy from an existing request.
     */
    public static ParentRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface ParentRidStageBuilder {
        RootRidStageBuilder parentRid(@Nonnull @Safe ResourceIdentifier parentRid);

        /**
         * from fills every field, so it skips straight to the full Builder type, where all setters
         * and build are available.
         */
        Builder from(CreateTemplateRequestV2 other);
    }

    public interface RootRidStageBuilder {
        TemplateDescriptionStageBuilder rootRid(@Nonnull @Safe ResourceIdentifier rootRid);
    }

    public interface TemplateDescriptionStageBuilder {
        TemplateNameStageBuilder templateDescription(@Nonnull @Unsafe String templateDescription);
    }

    public interface TemplateNameStageBuilder {
        TemplateRidStageBuilder templateName(@Nonnull @Unsafe String templateName);
    }

    public interface TemplateRidStageBuilder {
        Completed_StageBuilder templateRid(@Nonnull TemplateRid templateRid);
    }

    /**
     * Reached only after all five required values are set. The remaining setters are optional
     * because their builder fields start with defaults: an empty set or an empty Optional.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        CreateTemplateRequestV2 build();

        /**
         * This overload replaces the whole set. addAllArtifactPreviews keeps the current contents
         * and appends to them, and the single-element overload adds one item.
         */
        Completed_StageBuilder artifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews);

        Completed_StageBuilder addAllArtifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews);

        Completed_StageBuilder artifactPreviews(ArtifactPreview artifactPreviews);

        /**
         * Each optional field has two setters: one takes an Optional and can clear the value with
         * Optional.empty(), the other takes a plain value and wraps it.
         */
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
     * Extends every stage and narrows each return type to Builder. This lets DefaultBuilder
     * implement all stages with one class while callers holding a Builder can set fields in any
     * order.
     */
    public interface Builder extends ParentRidStageBuilder, RootRidStageBuilder, TemplateDescriptionStageBuilder, TemplateNameStageBuilder, TemplateRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder parentRid(@Nonnull @Safe ResourceIdentifier parentRid);

        @Override
        Builder from(CreateTemplateRequestV2 other);

        @Override
        Builder rootRid(@Nonnull @Safe ResourceIdentifier rootRid);

        @Override
        Builder templateDescription(@Nonnull @Unsafe String templateDescription);

        @Override
        Builder templateName(@Nonnull @Unsafe String templateName);

        @Override
        Builder templateRid(@Nonnull TemplateRid templateRid);

        @Override
        @CheckReturnValue
        CreateTemplateRequestV2 build();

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
     * Unknown JSON properties are dropped, not rejected, so payloads carrying extra fields still
     * deserialize.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        /**
         * Starts as an empty set so that the single-element and addAll setters can add to it
         * without first checking for null.
         */
        private Set<ArtifactPreview> artifactPreviews = ConjureCollections.newSet();

        private Optional<@Unsafe String> changelogEntryString = Optional.empty();

        /**
         * Required fields have no default. They stay null until set, and if still null at build()
         * the constructor's validation reports them.
         */
        @Safe
        private ResourceIdentifier parentRid;

        @Safe
        private ResourceIdentifier rootRid;

        @Unsafe
        private String templateDescription;

        @Unsafe
        private String templateName;

        private TemplateRid templateRid;

        private Optional<TemplateVersion> templateVersion = Optional.empty();

        private Optional<@Unsafe String> defaultDeployTargetName = Optional.empty();

        private Optional<@Safe Boolean> allowArtifactsWithIssues = Optional.empty();

        /**
         * Makes the builder one-shot. Once true, every setter and build fail in checkNotBuilt.
         * This keeps the set handed to the built object from being changed through the builder
         * afterwards.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {
        }

        /**
         * The request being copied already holds non-null values, so none of these setter calls
         * can fail their null checks. Later setter calls can still override individual fields.
         */
        @Override
        public Builder from(CreateTemplateRequestV2 other) {
            checkNotBuilt();
            // Goes through the replacing setter, so any previews added to this builder earlier are
            // discarded, not merged.
            artifactPreviews(other.getArtifactPreviews());
            changelogEntryString(other.getChangelogEntryString());
            parentRid(other.getParentRid());
            rootRid(other.getRootRid());
            templateDescription(other.getTemplateDescription());
            templateName(other.getTemplateName());
            templateRid(other.getTemplateRid());
            templateVersion(other.getTemplateVersion());
            defaultDeployTargetName(other.getDefaultDeployTargetName());
            allowArtifactsWithIssues(other.getAllowArtifactsWithIssues());
            return this;
        }

        /**
         * Nulls.SKIP makes a JSON null leave the default empty set in place instead of reaching
         * the null check.
         */
        @JsonSetter(
                value = "artifactPreviews",
                nulls = Nulls.SKIP
        )
        @Override
        public Builder artifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews) {
            checkNotBuilt();
            // Replaces the current set with a new one built from the iterable, so earlier
            // additions are lost.
            this.artifactPreviews = ConjureCollections.newSet(Preconditions.checkNotNull(artifactPreviews, "artifactPreviews cannot be null"));
            return this;
        }

        @Override
        public Builder addAllArtifactPreviews(@Nonnull Iterable<ArtifactPreview> artifactPreviews) {
            checkNotBuilt();
            // Adds into the existing set. Because it is a set, elements equal to ones already
            // present do not create duplicates.
            ConjureCollections.addAll(this.artifactPreviews, Preconditions.checkNotNull(artifactPreviews, "artifactPreviews cannot be null"));
            return this;
        }

        @Override
        public Builder artifactPreviews(ArtifactPreview artifactPreviews) {
            checkNotBuilt();
            // Adds one element to whatever the set holds so far.
            this.artifactPreviews.add(artifactPreviews);
            return this;
        }

        /**
         * With SKIP, a JSON null keeps Optional.empty(). An explicit Java null still throws here.
         */
        @JsonSetter(
                value = "changelogEntryString",
                nulls = Nulls.SKIP
        )
        @Override
        public Builder changelogEntryString(@Nonnull Optional<@Unsafe String> changelogEntryString) {
            checkNotBuilt();
            this.changelogEntryString = Preconditions.checkNotNull(changelogEntryString, "changelogEntryString cannot be null");
            return this;
        }

        @Override
        public Builder changelogEntryString(@Nonnull @Unsafe String changelogEntryString) {
            checkNotBuilt();
            // The plain-value form requires non-null text. To clear the field, callers pass
            // Optional.empty() to the other overload.
            this.changelogEntryString = Optional.of(Preconditions.checkNotNull(changelogEntryString, "changelogEntryString cannot be null"));
            return this;
        }

        /**
         * Required setters have no SKIP rule, so a JSON null for parentRid reaches this check and
         * deserialization fails instead of leaving the field unset.
         */
        @JsonSetter("parentRid")
        @Override
        public Builder parentRid(@Nonnull @Safe ResourceIdentifier parentRid) {
            checkNotBuilt();
            this.parentRid = Preconditions.checkNotNull(parentRid, "parentRid cannot be null");
            return this;
        }

        @JsonSetter("rootRid")
        @Override
        public Builder rootRid(@Nonnull @Safe ResourceIdentifier rootRid) {
            checkNotBuilt();
            this.rootRid = Preconditions.checkNotNull(rootRid, "rootRid cannot be null");
            return this;
        }

        @JsonSetter("templateDescription")
        @Override
        public Builder templateDescription(@Nonnull @Unsafe String templateDescription) {
            checkNotBuilt();
            this.templateDescription = Preconditions.checkNotNull(templateDescription, "templateDescription cannot be null");
            return this;
        }

        @JsonSetter("templateName")
        @Override
        public Builder templateName(@Nonnull @Unsafe String templateName) {
            checkNotBuilt();
            this.templateName = Preconditions.checkNotNull(templateName, "templateName cannot be null");
            return this;
        }

        @JsonSetter("templateRid")
        @Override
        public Builder templateRid(@Nonnull TemplateRid templateRid) {
            checkNotBuilt();
            this.templateRid = Preconditions.checkNotNull(templateRid, "templateRid cannot be null");
            return this;
        }

        @JsonSetter(
                value = "templateVersion",
                nulls = Nulls.SKIP
        )
        @Override
        public Builder templateVersion(@Nonnull Optional<TemplateVersion> templateVersion) {
            checkNotBuilt();
            this.templateVersion = Preconditions.checkNotNull(templateVersion, "templateVersion cannot be null");
            return this;
        }

        @Override
        public Builder templateVersion(@Nonnull TemplateVersion templateVersion) {
            checkNotBuilt();
            // Wraps a non-null version, so after this call the request always carries a template
            // version.
            this.templateVersion = Optional.of(Preconditions.checkNotNull(templateVersion, "templateVersion cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "defaultDeployTargetName",
                nulls = Nulls.SKIP
        )
        @Override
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

        @JsonSetter(
                value = "allowArtifactsWithIssues",
                nulls = Nulls.SKIP
        )
        @Override
        public Builder allowArtifactsWithIssues(@Nonnull Optional<@Safe Boolean> allowArtifactsWithIssues) {
            checkNotBuilt();
            this.allowArtifactsWithIssues = Preconditions.checkNotNull(allowArtifactsWithIssues, "allowArtifactsWithIssues cannot be null");
            return this;
        }

        @Override
        public Builder allowArtifactsWithIssues(@Safe boolean allowArtifactsWithIssues) {
            checkNotBuilt();
            // The primitive parameter cannot be null, so this overload needs no null check before
            // boxing into an Optional.
            this.allowArtifactsWithIssues = Optional.of(allowArtifactsWithIssues);
            return this;
        }

        @CheckReturnValue
        @Override
        public CreateTemplateRequestV2 build() {
            // The check runs before the flag is set, so a second build() call fails rather than
            // producing a second request that shares the same preview set.
            checkNotBuilt();
            this._buildInvoked = true;
            // The builder's own set goes to the constructor, which wraps it without copying. This
            // is why the builder must stay frozen after this call.
            return new CreateTemplateRequestV2(this.artifactPreviews, this.changelogEntryString, this.parentRid, this.rootRid, this.templateDescription, this.templateName, this.templateRid, this.templateVersion, this.defaultDeployTargetName, this.allowArtifactsWithIssues);
        }

        private void checkNotBuilt() {
            // Fails with an illegal-state error carrying this message when any method runs after
            // build().
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
