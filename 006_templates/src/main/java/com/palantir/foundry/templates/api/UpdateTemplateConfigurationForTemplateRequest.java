/*
 * Wraps one required TemplateConfiguration in an immutable request value. Jackson reads it from
 * JSON through DefaultBuilder, and callers build it through of() or the staged builder(). The
 * typed chain must set templateConfiguration before build() becomes reachable. The JSON path can
 * call build() with the field unset, and the constructor's validateFields then rejects it.
 * Equality, hashing and toString all delegate to the single wrapped configuration.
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
    builder = UpdateTemplateConfigurationForTemplateRequest.DefaultBuilder.class)
public final class UpdateTemplateConfigurationForTemplateRequest {
    /**
     * Never null in a constructed instance, because the constructor validates before assigning;
     * equalTo and hashCode rely on that.
     */
    private final TemplateConfiguration templateConfiguration;

    private UpdateTemplateConfigurationForTemplateRequest(TemplateConfiguration templateConfiguration) {
        // Runs before the assignment, so a null value throws SafeIllegalArgumentException naming
        // templateConfiguration instead of producing an object whose equals and hashCode would
        // throw NullPointerException.
        validateFields(templateConfiguration);
        this.templateConfiguration = templateConfiguration;
    }

    @JsonProperty("templateConfiguration")
    public TemplateConfiguration getTemplateConfiguration() {
        return templateConfiguration;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
            || (other instanceof UpdateTemplateConfigurationForTemplateRequest
                    && equalTo((UpdateTemplateConfigurationForTemplateRequest) other));
    }

    private boolean equalTo(UpdateTemplateConfigurationForTemplateRequest other) {
        return templateConfiguration.equals(other.templateConfiguration);
    }

    @Override
    public int hashCode() {
        return templateConfiguration.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "UpdateTemplateConfigurationForTemplateRequest{templateConfiguration: "
                + templateConfiguration
                + "}";
    }

    /**
     * Shortcut for builder().templateConfiguration(x).build(); a null argument fails in the
     * setter's null check before validateFields is reached.
     */
    public static UpdateTemplateConfigurationForTemplateRequest of(TemplateConfiguration templateConfiguration) {
        return builder()
                .templateConfiguration(templateConfiguration)
                .build();
    }

    /**
     * Collects the names of null required fields and throws once with all of them; with a single
     * field the list is at most [templateConfiguration].
     */
    private static void validateFields(TemplateConfiguration templateConfiguration) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateConfiguration, "templateConfiguration");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }

    }

    /**
     * Allocates the list lazily, so a non-null value returns prev unchanged, which stays null when
     * nothing is missing; validateFields treats that null as the no-error signal.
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
     * Returns the first stage, which offers only the setter and from(), so build() cannot be
     * called until a value is supplied.
     */
    public static TemplateConfigurationStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface TemplateConfigurationStageBuilder {
        Completed_StageBuilder templateConfiguration(@Nonnull TemplateConfiguration templateConfiguration);

        Builder from(UpdateTemplateConfigurationForTemplateRequest other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        UpdateTemplateConfigurationForTemplateRequest build();
    }

    /**
     * Merges every stage so that from() and the setter both return a builder on which the value
     * may be overwritten before build().
     */
    public interface Builder extends TemplateConfigurationStageBuilder, Completed_StageBuilder {
        Builder templateConfiguration(@Nonnull TemplateConfiguration templateConfiguration);

        Builder from(UpdateTemplateConfigurationForTemplateRequest other);

        @CheckReturnValue
        UpdateTemplateConfigurationForTemplateRequest build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build(); every method checks it first, so one builder yields at most one instance
         * and later calls fail the state check.
         */
        boolean _buildInvoked;
        private TemplateConfiguration templateConfiguration;

        private DefaultBuilder() {}

        @Override
        public Builder from(UpdateTemplateConfigurationForTemplateRequest other) {
            checkNotBuilt();
            // Goes through the public setter, so the same null check applies; a null other throws
            // NullPointerException at the getter call.
            templateConfiguration(other.getTemplateConfiguration());
            return this;
        }

        @Override
        @JsonSetter("templateConfiguration")
        public Builder templateConfiguration(@Nonnull TemplateConfiguration templateConfiguration) {
            checkNotBuilt();
            this.templateConfiguration = Preconditions.checkNotNull(templateConfiguration, "templateConfiguration cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public UpdateTemplateConfigurationForTemplateRequest build() {
            checkNotBuilt();
            // Set before construction, so even when validation throws, this builder cannot be used
            // again.
            _buildInvoked = true;
            return new UpdateTemplateConfigurationForTemplateRequest(templateConfiguration);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
