/*
 * Holds an immutable record of six required values about a template instance: two timestamps, a
 * root resource identifier, template and manifest identifiers, and a template name. It is
 * constructed only through a staged builder, also used by Jackson. The builder fixes the order
 * instanceLastUpdatedTimestamp, rootRid, templateRid, manifestRid, templateName,
 * templateLastUpdatedTimestamp, and only then offers build(). build() hands the six values to the
 * private constructor, which lists every one still null and throws. equals and hashCode cover all
 * six fields, and the hash is cached after its first computation.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = UpdateOntologyInputResultAdditionalInfo.DefaultBuilder.class
)
public final class UpdateOntologyInputResultAdditionalInfo {
    /**
     * Required like every field here; none is Optional, so each JSON property must be present for
     * deserialization to succeed.
     */
    private final SafeLong instanceLastUpdatedTimestamp;

    private final ResourceIdentifier rootRid;

    private final TemplateRid templateRid;

    private final TemplateManifestRid manifestRid;

    private final String templateName;

    private final SafeLong templateLastUpdatedTimestamp;

    /**
     * Cached hashCode(); 0 means not yet computed, so a record whose fields happen to combine to 0
     * recomputes the hash each time.
     */
    private int memoizedHashCode;

    private UpdateOntologyInputResultAdditionalInfo(
            SafeLong instanceLastUpdatedTimestamp,
            ResourceIdentifier rootRid,
            TemplateRid templateRid,
            TemplateManifestRid manifestRid,
            String templateName,
            SafeLong templateLastUpdatedTimestamp) {
        // Checks all six values before assigning any, so a failed construction leaves no
        // half-built instance and reports every gap at once.
        validateFields(
                instanceLastUpdatedTimestamp,
                rootRid,
                templateRid,
                manifestRid,
                templateName,
                templateLastUpdatedTimestamp);
        this.instanceLastUpdatedTimestamp = instanceLastUpdatedTimestamp;
        this.rootRid = rootRid;
        this.templateRid = templateRid;
        this.manifestRid = manifestRid;
        this.templateName = templateName;
        this.templateLastUpdatedTimestamp = templateLastUpdatedTimestamp;
    }

    @JsonProperty("instanceLastUpdatedTimestamp")
    @Safe
    public SafeLong getInstanceLastUpdatedTimestamp() {
        return instanceLastUpdatedTimestamp;
    }

    @JsonProperty("rootRid")
    @Safe
    public ResourceIdentifier getRootRid() {
        return rootRid;
    }

    @JsonProperty("templateRid")
    public TemplateRid getTemplateRid() {
        return templateRid;
    }

    @JsonProperty("manifestRid")
    public TemplateManifestRid getManifestRid() {
        return manifestRid;
    }

    @JsonProperty("templateName")
    @Unsafe
    public String getTemplateName() {
        return templateName;
    }

    @JsonProperty("templateLastUpdatedTimestamp")
    @Safe
    public SafeLong getTemplateLastUpdatedTimestamp() {
        return templateLastUpdatedTimestamp;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Identity short-circuits first; instanceof also yields false for null, so null is never
        // equal.
        return this == other
                || (other instanceof UpdateOntologyInputResultAdditionalInfo
                        && equalTo((UpdateOntologyInputResultAdditionalInfo) other));
    }

    private boolean equalTo(UpdateOntologyInputResultAdditionalInfo other) {
        // Two objects that have both cached differing hashes cannot be equal, so this skips six
        // field comparisons; an uncached side (0) falls through to the full check.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Direct dereferences rely on the constructor having rejected nulls; the && chain stops at
        // the first differing field.
        return instanceLastUpdatedTimestamp.equals(other.instanceLastUpdatedTimestamp)
                && rootRid.equals(other.rootRid)
                && templateRid.equals(other.templateRid)
                && manifestRid.equals(other.manifestRid)
                && templateName.equals(other.templateName)
                && templateLastUpdatedTimestamp.equals(other.templateLastUpdatedTimestamp);
    }

    @Override
    public int hashCode() {
        // Fields are combined left to right as hash = 31 * hash + fieldHash, starting from 1. For
        // six field hashes all equal to 1, the steps are 32, 993, 30784, 954305, 29583456 and
        // 917087137, which stays inside int range here; larger inputs wrap silently.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + instanceLastUpdatedTimestamp.hashCode();
            hash = 31 * hash + rootRid.hashCode();
            hash = 31 * hash + templateRid.hashCode();
            hash = 31 * hash + manifestRid.hashCode();
            hash = 31 * hash + templateName.hashCode();
            hash = 31 * hash + templateLastUpdatedTimestamp.hashCode();
            result = hash;
            // Caching is sound because all six fields are final and never reassigned.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every field, templateName included, through each value's own toString.
        return "UpdateOntologyInputResultAdditionalInfo{"
                + "instanceLastUpdatedTimestamp: " + instanceLastUpdatedTimestamp
                + ", rootRid: " + rootRid
                + ", templateRid: " + templateRid
                + ", manifestRid: " + manifestRid
                + ", templateName: " + templateName
                + ", templateLastUpdatedTimestamp: " + templateLastUpdatedTimestamp
                + "}";
    }

    private static void validateFields(
            SafeLong instanceLastUpdatedTimestamp,
            ResourceIdentifier rootRid,
            TemplateRid templateRid,
            TemplateManifestRid manifestRid,
            String templateName,
            SafeLong templateLastUpdatedTimestamp) {
        // Stays null unless some field is missing, avoiding an allocation on the normal path.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, instanceLastUpdatedTimestamp, "instanceLastUpdatedTimestamp");
        missingFields = addFieldIfMissing(missingFields, rootRid, "rootRid");
        missingFields = addFieldIfMissing(missingFields, templateRid, "templateRid");
        missingFields = addFieldIfMissing(missingFields, manifestRid, "manifestRid");
        missingFields = addFieldIfMissing(missingFields, templateName, "templateName");
        missingFields = addFieldIfMissing(missingFields, templateLastUpdatedTimestamp, "templateLastUpdatedTimestamp");
        // For instance, JSON containing only rootRid and templateName reaches here with the other
        // four names in declaration order: instanceLastUpdatedTimestamp, templateRid, manifestRid,
        // templateLastUpdatedTimestamp.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName only when fieldValue is null, creating the list on first use with room for
     * all six names; otherwise it returns prev untouched.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(6);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Typed as the first stage, so the compiler demands each required value in declaration order
     * before build() becomes callable.
     */
    public static UpdateOntologyInputResultAdditionalInfo.InstanceLastUpdatedTimestampStageBuilder builder() {
        return new UpdateOntologyInputResultAdditionalInfo.DefaultBuilder();
    }

    public interface InstanceLastUpdatedTimestampStageBuilder {
        UpdateOntologyInputResultAdditionalInfo.RootRidStageBuilder instanceLastUpdatedTimestamp(
                @Nonnull @Safe SafeLong instanceLastUpdatedTimestamp);

        /**
         * Alternative start that copies all six values from an existing record and returns the
         * full Builder, whose setters may then be called in any order to override individual
         * fields.
         */
        UpdateOntologyInputResultAdditionalInfo.Builder from(
                UpdateOntologyInputResultAdditionalInfo other);
    }

    public interface RootRidStageBuilder {
        UpdateOntologyInputResultAdditionalInfo.TemplateRidStageBuilder rootRid(
                @Nonnull @Safe ResourceIdentifier rootRid);
    }

    public interface TemplateRidStageBuilder {
        UpdateOntologyInputResultAdditionalInfo.ManifestRidStageBuilder templateRid(
                @Nonnull TemplateRid templateRid);
    }

    public interface ManifestRidStageBuilder {
        UpdateOntologyInputResultAdditionalInfo.TemplateNameStageBuilder manifestRid(
                @Nonnull TemplateManifestRid manifestRid);
    }

    public interface TemplateNameStageBuilder {
        UpdateOntologyInputResultAdditionalInfo.TemplateLastUpdatedTimestampStageBuilder
        templateName(@Nonnull @Unsafe String templateName);
    }

    public interface TemplateLastUpdatedTimestampStageBuilder {
        UpdateOntologyInputResultAdditionalInfo.Completed_StageBuilder templateLastUpdatedTimestamp(
                @Nonnull @Safe SafeLong templateLastUpdatedTimestamp);
    }

    /**
     * Reached only after the sixth setter; it offers nothing but build(), since this record has no
     * optional fields to adjust.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        UpdateOntologyInputResultAdditionalInfo build();
    }

    /**
     * Unites every stage and narrows each setter's return type to Builder, so DefaultBuilder can
     * implement all stages by returning itself.
     */
    public interface Builder extends UpdateOntologyInputResultAdditionalInfo.InstanceLastUpdatedTimestampStageBuilder, UpdateOntologyInputResultAdditionalInfo.RootRidStageBuilder, UpdateOntologyInputResultAdditionalInfo.TemplateRidStageBuilder, UpdateOntologyInputResultAdditionalInfo.ManifestRidStageBuilder, UpdateOntologyInputResultAdditionalInfo.TemplateNameStageBuilder, UpdateOntologyInputResultAdditionalInfo.TemplateLastUpdatedTimestampStageBuilder, UpdateOntologyInputResultAdditionalInfo.Completed_StageBuilder {
        @Override
        UpdateOntologyInputResultAdditionalInfo.Builder instanceLastUpdatedTimestamp(
                @Nonnull @Safe SafeLong instanceLastUpdatedTimestamp);

        @Override
        UpdateOntologyInputResultAdditionalInfo.Builder from(
                UpdateOntologyInputResultAdditionalInfo other);

        @Override
        UpdateOntologyInputResultAdditionalInfo.Builder rootRid(@Nonnull @Safe ResourceIdentifier rootRid);

        @Override
        UpdateOntologyInputResultAdditionalInfo.Builder templateRid(@Nonnull TemplateRid templateRid);

        @Override
        UpdateOntologyInputResultAdditionalInfo.Builder manifestRid(@Nonnull TemplateManifestRid manifestRid);

        @Override
        UpdateOntologyInputResultAdditionalInfo.Builder templateName(@Nonnull @Unsafe String templateName);

        @Override
        UpdateOntologyInputResultAdditionalInfo.Builder templateLastUpdatedTimestamp(
                @Nonnull @Safe SafeLong templateLastUpdatedTimestamp);

        @Override
        @CheckReturnValue
        UpdateOntologyInputResultAdditionalInfo build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements UpdateOntologyInputResultAdditionalInfo.Builder {
        /**
         * Left null until its setter runs; a null here when build() runs is what validateFields
         * reports as missing.
         */
        @Safe
        private SafeLong instanceLastUpdatedTimestamp;

        @Safe
        private ResourceIdentifier rootRid;

        private TemplateRid templateRid;

        private TemplateManifestRid manifestRid;

        @Unsafe
        private String templateName;

        @Safe
        private SafeLong templateLastUpdatedTimestamp;

        /**
         * Becomes true in build(); checkNotBuilt then makes every later setter or build() call
         * throw, so a builder yields at most one record.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {

        }

        @Override
        public UpdateOntologyInputResultAdditionalInfo.Builder from(
                UpdateOntologyInputResultAdditionalInfo other) {
            // Checked up front as well as inside each setter, so a used builder fails before any
            // field is touched.
            checkNotBuilt();
            // Copies through the public setters, which reapply the null checks; values read from a
            // built record are never null, so those checks cannot fail here.
            instanceLastUpdatedTimestamp(other.getInstanceLastUpdatedTimestamp());
            rootRid(other.getRootRid());
            templateRid(other.getTemplateRid());
            manifestRid(other.getManifestRid());
            templateName(other.getTemplateName());
            templateLastUpdatedTimestamp(other.getTemplateLastUpdatedTimestamp());
            return this;
        }

        @Override
        @JsonSetter("instanceLastUpdatedTimestamp")
        public UpdateOntologyInputResultAdditionalInfo.Builder instanceLastUpdatedTimestamp(
                @Nonnull @Safe SafeLong instanceLastUpdatedTimestamp) {
            checkNotBuilt();
            // Rejects null at set time, so a null argument fails here naming this field rather
            // than later in validateFields.
            this.instanceLastUpdatedTimestamp = Preconditions.checkNotNull(instanceLastUpdatedTimestamp, "instanceLastUpdatedTimestamp cannot be null");
            return this;
        }

        @Override
        @JsonSetter("rootRid")
        public UpdateOntologyInputResultAdditionalInfo.Builder rootRid(@Nonnull @Safe ResourceIdentifier rootRid) {
            checkNotBuilt();
            this.rootRid = Preconditions.checkNotNull(rootRid, "rootRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("templateRid")
        public UpdateOntologyInputResultAdditionalInfo.Builder templateRid(@Nonnull TemplateRid templateRid) {
            checkNotBuilt();
            this.templateRid = Preconditions.checkNotNull(templateRid, "templateRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("manifestRid")
        public UpdateOntologyInputResultAdditionalInfo.Builder manifestRid(@Nonnull TemplateManifestRid manifestRid) {
            checkNotBuilt();
            this.manifestRid = Preconditions.checkNotNull(manifestRid, "manifestRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("templateName")
        public UpdateOntologyInputResultAdditionalInfo.Builder templateName(@Nonnull @Unsafe String templateName) {
            checkNotBuilt();
            // An empty string passes; only null is rejected.
            this.templateName = Preconditions.checkNotNull(templateName, "templateName cannot be null");
            return this;
        }

        @Override
        @JsonSetter("templateLastUpdatedTimestamp")
        public UpdateOntologyInputResultAdditionalInfo.Builder templateLastUpdatedTimestamp(
                @Nonnull @Safe SafeLong templateLastUpdatedTimestamp) {
            checkNotBuilt();
            // Last staged setter; after it, the staged interface exposes build().
            this.templateLastUpdatedTimestamp = Preconditions.checkNotNull(templateLastUpdatedTimestamp, "templateLastUpdatedTimestamp cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public UpdateOntologyInputResultAdditionalInfo build() {
            checkNotBuilt();
            // The flag is set before construction, so a build() that throws for missing fields
            // still leaves the builder spent.
            this._buildInvoked = true;
            return new UpdateOntologyInputResultAdditionalInfo(
                    instanceLastUpdatedTimestamp,
                    rootRid,
                    templateRid,
                    manifestRid,
                    templateName,
                    templateLastUpdatedTimestamp);
        }

        private void checkNotBuilt() {
            // Shared guard for every setter and build(); once _buildInvoked is set, it throws with
            // the message "Build has already been called".
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
