/*
 * Request body naming one template manifest RID, built through a two-stage builder that Jackson
 * also uses when deserializing. The RID must be set before build becomes reachable, and the
 * private constructor rejects a null RID. Equality, hashing and toString all delegate to that
 * single field, and each builder may build only once.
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
@JsonDeserialize(
        builder = RestoreTemplateRequest.DefaultBuilder.class
)
public final class RestoreTemplateRequest {
    private final TemplateManifestRid templateManifestRid;

    private RestoreTemplateRequest(TemplateManifestRid templateManifestRid) {
        validateFields(templateManifestRid);
        this.templateManifestRid = templateManifestRid;
    }

    /**
     * <p>The RID of the manifest to reinstate.</p>
     */
    @JsonProperty("templateManifestRid")
    public TemplateManifestRid getTemplateManifestRid() {
        return templateManifestRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof RestoreTemplateRequest && equalTo((RestoreTemplateRequest) other));
    }

    private boolean equalTo(RestoreTemplateRequest other) {
        return templateManifestRid.equals(other.templateManifestRid);
    }

    @Override
    public int hashCode() {
        return templateManifestRid.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "RestoreTemplateRequest{"
                + "templateManifestRid: " + templateManifestRid
                + "}";
    }

    /**
     * Shorthand for the builder path with the one required field, so the same null checks apply.
     */
    public static RestoreTemplateRequest of(TemplateManifestRid templateManifestRid) {
        return builder()
                .templateManifestRid(templateManifestRid)
                .build();
    }

    /**
     * Reachable with a null RID when Jackson builds from JSON that lacks the key, because the
     * staged interfaces keep ordinary callers from skipping the setter.
     */
    private static void validateFields(TemplateManifestRid templateManifestRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 1 matches the single field that can be missing.
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static TemplateManifestRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface TemplateManifestRidStageBuilder {
        /**
         * <p>The RID of the manifest to reinstate.</p>
         */
        Completed_StageBuilder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        Builder from(RestoreTemplateRequest other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        RestoreTemplateRequest build();
    }

    public interface Builder extends TemplateManifestRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        @Override
        Builder from(RestoreTemplateRequest other);

        @Override
        @CheckReturnValue
        RestoreTemplateRequest build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        /**
         * Flipped by the first build; after that every builder method throws, including a repeated
         * build.
         */
        boolean _buildInvoked;

        private TemplateManifestRid templateManifestRid;

        private DefaultBuilder() {}

        @Override
        public Builder from(RestoreTemplateRequest other) {
            checkNotBuilt();
            templateManifestRid(other.getTemplateManifestRid());
            return this;
        }

        @Override
        @JsonSetter("templateManifestRid")
        public Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid) {
            checkNotBuilt();
            // An explicit JSON null is passed through to this check, so it fails here rather than
            // in validateFields.
            this.templateManifestRid = Preconditions.checkNotNull(templateManifestRid, "templateManifestRid cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public RestoreTemplateRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new RestoreTemplateRequest(templateManifestRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
