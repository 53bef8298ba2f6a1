/*
 * Describes a request to preview an update to a created template, identified only by its
 * TemplateManifestRid. Java callers build it through a staged builder whose first stage accepts
 * only the RID or from, so build() cannot be reached without it. Jackson deserializes through
 * DefaultBuilder, where a missing RID surfaces in validateFields. equals, hashCode and toString
 * all delegate to that one field. The class is marked @Safe, and so is toString, so its values may
 * be logged.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = PreviewUpdateCreatedTemplateRequest.DefaultBuilder.class)
public final class PreviewUpdateCreatedTemplateRequest {
    /**
     * Never null after construction; validateFields throws first.
     */
    private final TemplateManifestRid templateManifestRid;

    private PreviewUpdateCreatedTemplateRequest(TemplateManifestRid templateManifestRid) {
        validateFields(templateManifestRid);
        this.templateManifestRid = templateManifestRid;
    }

    @JsonProperty(value = "templateManifestRid")
    public TemplateManifestRid getTemplateManifestRid() {
        return templateManifestRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof PreviewUpdateCreatedTemplateRequest
                        && equalTo((PreviewUpdateCreatedTemplateRequest) other));
    }

    /**
     * Compares only the single RID, since it is the whole state of the request.
     */
    private boolean equalTo(PreviewUpdateCreatedTemplateRequest other) {
        return templateManifestRid.equals(other.templateManifestRid);
    }

    @Override
    public int hashCode() {
        // Reuses the RID's own hash directly; with a single field there is no combining step and
        // nothing is cached.
        return templateManifestRid.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "PreviewUpdateCreatedTemplateRequest{" + "templateManifestRid: " + templateManifestRid + "}";
    }

    public static PreviewUpdateCreatedTemplateRequest of(TemplateManifestRid templateManifestRid) {
        return builder().templateManifestRid(templateManifestRid).build();
    }

    /**
     * Throws with the list of missing field names, which here can only be templateManifestRid.
     */
    private static void validateFields(TemplateManifestRid templateManifestRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list lazily on the first null; capacity 1 matches the single checked field.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns the first stage, which forces the RID to be set before build() is available.
     */
    public static TemplateManifestRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface TemplateManifestRidStageBuilder {
        Completed_StageBuilder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        Builder from(PreviewUpdateCreatedTemplateRequest other);
    }

    /**
     * After the RID is set, only build() remains, because the request has no optional fields.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        PreviewUpdateCreatedTemplateRequest build();
    }

    public interface Builder extends TemplateManifestRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        @Override
        Builder from(PreviewUpdateCreatedTemplateRequest other);

        @Override
        @CheckReturnValue
        PreviewUpdateCreatedTemplateRequest build();
    }

    /**
     * Sole stage implementation and Jackson's deserialization builder; unknown JSON properties are
     * ignored.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        boolean _buildInvoked;

        private TemplateManifestRid templateManifestRid;

        private DefaultBuilder() {}

        /**
         * Copies the single field from other; a builder already used by build() rejects this call.
         */
        @Override
        public Builder from(PreviewUpdateCreatedTemplateRequest other) {
            checkNotBuilt();
            templateManifestRid(other.getTemplateManifestRid());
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
        @CheckReturnValue
        public PreviewUpdateCreatedTemplateRequest build() {
            // A second build() on the same builder fails with "Build has already been called".
            checkNotBuilt();
            this._buildInvoked = true;
            return new PreviewUpdateCreatedTemplateRequest(templateManifestRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
