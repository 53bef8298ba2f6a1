/*
 * Carries the template manifest identifier for a template deletion request as a single-field
 * immutable value. builder() returns a staged interface on which build cannot be reached until
 * templateManifestRid or from has been called. DefaultBuilder implements every stage at once, and
 * Jackson uses it to read JSON. build checks that the identifier is set and locks the builder
 * against reuse. Equality and hashing delegate to the identifier.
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

@JsonDeserialize(builder = DeleteTemplateRequest.DefaultBuilder.class)
@Safe
public final class DeleteTemplateRequest {
    private final TemplateManifestRid templateManifestRid;

    private DeleteTemplateRequest(TemplateManifestRid templateManifestRid) {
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
                || (other instanceof DeleteTemplateRequest && equalTo((DeleteTemplateRequest) other));
    }

    private boolean equalTo(DeleteTemplateRequest other) {
        return templateManifestRid.equals(other.templateManifestRid);
    }

    @Override
    public int hashCode() {
        // Not cached, unlike the larger requests; it delegates straight to the identifier.
        return templateManifestRid.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "DeleteTemplateRequest{"
                + "templateManifestRid: "
                + templateManifestRid
                + "}";
    }

    /**
     * Goes through the staged builder, so a null argument fails in the setter's null check before
     * build is reached.
     */
    public static DeleteTemplateRequest of(TemplateManifestRid templateManifestRid) {
        return builder().templateManifestRid(templateManifestRid).build();
    }

    /**
     * A null identifier reaches this check only when a DefaultBuilder is built without any setter
     * call, for example when the JSON omits templateManifestRid; the exception then lists
     * "templateManifestRid" as missing.
     */
    private static void validateFields(TemplateManifestRid templateManifestRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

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

    public static TemplateManifestRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage: it offers only the two calls that set the identifier, and each returns a type
     * that exposes build.
     */
    public interface TemplateManifestRidStageBuilder {
        Completed_StageBuilder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        Builder from(DeleteTemplateRequest other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        DeleteTemplateRequest build();
    }

    /**
     * Narrows the return types of both stages to Builder, so one object can serve as every stage
     * and its calls can be chained in any order.
     */
    public interface Builder extends TemplateManifestRidStageBuilder, Completed_StageBuilder {
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        Builder from(DeleteTemplateRequest other);

        @CheckReturnValue
        DeleteTemplateRequest build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        private TemplateManifestRid templateManifestRid;

        private DefaultBuilder() {}

        @Override
        public Builder from(DeleteTemplateRequest other) {
            checkNotBuilt();
            templateManifestRid(other.getTemplateManifestRid());
            return this;
        }

        @java.lang.Override
        @JsonSetter(value = "templateManifestRid")
        public Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid) {
            checkNotBuilt();
            this.templateManifestRid = Preconditions.checkNotNull(
                    templateManifestRid, "templateManifestRid cannot be null");
            return this;
        }

        /**
         * Set by build; afterwards checkNotBuilt makes the setters and any repeat build throw, so
         * one builder yields at most one request.
         */
        boolean _buildInvoked;

        @Override
        @CheckReturnValue
        public DeleteTemplateRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new DeleteTemplateRequest(templateManifestRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
