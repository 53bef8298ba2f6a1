/*
 * Wraps one required TemplateInstanceConfiguration in an immutable request value. Jackson reads it
 * through DefaultBuilder, and callers build it through of() or the staged builder(). The typed
 * chain must set templateInstanceConfiguration before build() is available. JSON input may omit
 * the field, and the constructor's validation then throws instead of creating an instance. equals,
 * hashCode and toString all defer to that one configuration.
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
    builder = UpdateTemplateInstanceConfigurationForTemplateInstanceRequest.DefaultBuilder.class)
public final class UpdateTemplateInstanceConfigurationForTemplateInstanceRequest {
    /**
     * Non-null in every constructed instance, since validateFields throws before the assignment;
     * equalTo and hashCode call methods on it without a null check.
     */
    private final TemplateInstanceConfiguration templateInstanceConfiguration;

    private UpdateTemplateInstanceConfigurationForTemplateInstanceRequest(TemplateInstanceConfiguration templateInstanceConfiguration) {
        // Validation happens here and not in build(), so any instance that exists has passed it,
        // whichever path created it.
        validateFields(templateInstanceConfiguration);
        this.templateInstanceConfiguration = templateInstanceConfiguration;
    }

    @JsonProperty("templateInstanceConfiguration")
    public TemplateInstanceConfiguration getTemplateInstanceConfiguration() {
        return templateInstanceConfiguration;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Identity short-circuits; otherwise only another instance of this final class can match,
        // compared by its configuration through equalTo.
        return this == other
            || (other instanceof UpdateTemplateInstanceConfigurationForTemplateInstanceRequest
                    && equalTo((UpdateTemplateInstanceConfigurationForTemplateInstanceRequest) other));
    }

    private boolean equalTo(UpdateTemplateInstanceConfigurationForTemplateInstanceRequest other) {
        return templateInstanceConfiguration.equals(other.templateInstanceConfiguration);
    }

    @Override
    public int hashCode() {
        return templateInstanceConfiguration.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "UpdateTemplateInstanceConfigurationForTemplateInstanceRequest{templateInstanceConfiguration: "
                + templateInstanceConfiguration
                + "}";
    }

    /**
     * Equivalent to the one-step builder chain; a null argument fails in the setter with a
     * null-check message, not the missing-fields exception.
     */
    public static UpdateTemplateInstanceConfigurationForTemplateInstanceRequest of(TemplateInstanceConfiguration templateInstanceConfiguration) {
        return builder()
                .templateInstanceConfiguration(templateInstanceConfiguration)
                .build();
    }

    /**
     * Gathers missing field names into a list and throws once; here the only possible content is
     * [templateInstanceConfiguration], reported as the missingFields argument.
     */
    private static void validateFields(TemplateInstanceConfiguration templateInstanceConfiguration) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateInstanceConfiguration, "templateInstanceConfiguration");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }

    }

    /**
     * Returns prev untouched when the value is present, so the list is created only on the first
     * missing field and stays null when all are set.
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
     * The returned first stage has no build(), so the typed API cannot produce an instance without
     * a configuration.
     */
    public static TemplateInstanceConfigurationStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Either supply the value, moving to the completed stage, or copy one from an existing request
     * via from(), which returns the full Builder.
     */
    public interface TemplateInstanceConfigurationStageBuilder {
        Completed_StageBuilder templateInstanceConfiguration(@Nonnull TemplateInstanceConfiguration templateInstanceConfiguration);

        Builder from(UpdateTemplateInstanceConfigurationForTemplateInstanceRequest other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        UpdateTemplateInstanceConfigurationForTemplateInstanceRequest build();
    }

    /**
     * Combines both stages; its methods return Builder so the value can be reset any number of
     * times before build().
     */
    public interface Builder extends TemplateInstanceConfigurationStageBuilder, Completed_StageBuilder {
        Builder templateInstanceConfiguration(@Nonnull TemplateInstanceConfiguration templateInstanceConfiguration);

        Builder from(UpdateTemplateInstanceConfigurationForTemplateInstanceRequest other);

        @CheckReturnValue
        UpdateTemplateInstanceConfigurationForTemplateInstanceRequest build();
    }

    /**
     * Jackson uses this builder for deserialization, calls the annotated setter for the known
     * property, ignores any other properties and finishes with build().
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Flips to true in build(); checkNotBuilt makes every later call on the same builder fail,
         * so one builder never yields two instances.
         */
        boolean _buildInvoked;
        private TemplateInstanceConfiguration templateInstanceConfiguration;

        private DefaultBuilder() {}

        @Override
        public Builder from(UpdateTemplateInstanceConfigurationForTemplateInstanceRequest other) {
            checkNotBuilt();
            // Reuses the setter so the null and built-state checks run the same way as for a
            // direct call; a null other throws NullPointerException at the getter.
            templateInstanceConfiguration(other.getTemplateInstanceConfiguration());
            return this;
        }

        @Override
        @JsonSetter("templateInstanceConfiguration")
        public Builder templateInstanceConfiguration(@Nonnull TemplateInstanceConfiguration templateInstanceConfiguration) {
            checkNotBuilt();
            this.templateInstanceConfiguration = Preconditions.checkNotNull(templateInstanceConfiguration, "templateInstanceConfiguration cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public UpdateTemplateInstanceConfigurationForTemplateInstanceRequest build() {
            checkNotBuilt();
            // Set ahead of the constructor call, so a failed validation still leaves this builder
            // closed.
            _buildInvoked = true;
            return new UpdateTemplateInstanceConfigurationForTemplateInstanceRequest(templateInstanceConfiguration);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
