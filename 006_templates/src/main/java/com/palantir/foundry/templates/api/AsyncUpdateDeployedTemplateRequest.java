/*
 * Wraps one required UpdateDeployedTemplateRequest in a value object mapped to JSON, passing
 * equality, hashing and printing through to it. Instances come from DefaultBuilder by one of three
 * routes: of(), the one-stage builder chain, or Jackson, which calls the @JsonSetter method and
 * then build(). The constructor rejects a null field with a list of missing names, and each
 * builder can build once.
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
@JsonDeserialize(builder = AsyncUpdateDeployedTemplateRequest.DefaultBuilder.class)
public final class AsyncUpdateDeployedTemplateRequest {
    private final UpdateDeployedTemplateRequest updateDeployedTemplateRequest;

    private AsyncUpdateDeployedTemplateRequest(UpdateDeployedTemplateRequest updateDeployedTemplateRequest) {
        validateFields(updateDeployedTemplateRequest);
        this.updateDeployedTemplateRequest = updateDeployedTemplateRequest;
    }

    @JsonProperty("updateDeployedTemplateRequest")
    public UpdateDeployedTemplateRequest getUpdateDeployedTemplateRequest() {
        return updateDeployedTemplateRequest;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof AsyncUpdateDeployedTemplateRequest
                        && equalTo((AsyncUpdateDeployedTemplateRequest) other));
    }

    private boolean equalTo(AsyncUpdateDeployedTemplateRequest other) {
        return updateDeployedTemplateRequest.equals(other.updateDeployedTemplateRequest);
    }

    /**
     * Uses the wrapped value's hash directly with no caching, in line with equalTo comparing only
     * that field.
     */
    @Override
    public int hashCode() {
        return updateDeployedTemplateRequest.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        return "AsyncUpdateDeployedTemplateRequest{" + "updateDeployedTemplateRequest: " + updateDeployedTemplateRequest
                + "}";
    }

    /**
     * Shortcut for builder().updateDeployedTemplateRequest(x).build(). A null argument fails in
     * the setter's null check before the constructor runs.
     */
    public static AsyncUpdateDeployedTemplateRequest of(UpdateDeployedTemplateRequest updateDeployedTemplateRequest) {
        return builder().updateDeployedTemplateRequest(updateDeployedTemplateRequest)
                .build();
    }

    /**
     * The setter already rejects null, so this fires only when build() runs without the setter,
     * for example when Jackson reads JSON lacking updateDeployedTemplateRequest. That gives
     * missingFields [updateDeployedTemplateRequest].
     */
    private static void validateFields(UpdateDeployedTemplateRequest updateDeployedTemplateRequest) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(
                missingFields, updateDeployedTemplateRequest, "updateDeployedTemplateRequest");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates a one-slot list on the first missing name; callers must keep the returned list.
     */
    @SuppressWarnings("CheckReturnValue")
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
     * Starts at the only required stage; build() becomes reachable once that field is set.
     */
    public static UpdateDeployedTemplateRequestStageBuilder builder() {
        return new AsyncUpdateDeployedTemplateRequest.DefaultBuilder();
    }

    public interface UpdateDeployedTemplateRequestStageBuilder {
        Completed_StageBuilder updateDeployedTemplateRequest(
                @Nonnull UpdateDeployedTemplateRequest updateDeployedTemplateRequest);

        Builder from(AsyncUpdateDeployedTemplateRequest other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        AsyncUpdateDeployedTemplateRequest build();
    }

    public interface Builder extends UpdateDeployedTemplateRequestStageBuilder, Completed_StageBuilder {
        @Override
        Builder updateDeployedTemplateRequest(
                @Nonnull UpdateDeployedTemplateRequest updateDeployedTemplateRequest);

        @Override
        Builder from(AsyncUpdateDeployedTemplateRequest other);

        @Override
        @CheckReturnValue
        AsyncUpdateDeployedTemplateRequest build();
    }

    /**
     * Implements every stage and returns this from each setter; Jackson creates it and ignores
     * unknown JSON properties.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    @SuppressWarnings("HiddenField")
    static final class DefaultBuilder
            implements UpdateDeployedTemplateRequestStageBuilder, Completed_StageBuilder, Builder {
        private UpdateDeployedTemplateRequest updateDeployedTemplateRequest;

        boolean _buildInvoked;

        private DefaultBuilder() {}

        /**
         * @return this builder for use in a chained invocation
         */
        @Override
        public Builder from(AsyncUpdateDeployedTemplateRequest other) {
            checkNotBuilt();
            // Copies through the setter so its null check applies; the returned Builder allows
            // build() at once.
            updateDeployedTemplateRequest(other.getUpdateDeployedTemplateRequest());
            return this;
        }

        /**
         * @return this builder for use in a chained invocation
         */
        @Override
        @JsonSetter("updateDeployedTemplateRequest")
        public Builder updateDeployedTemplateRequest(
                @Nonnull UpdateDeployedTemplateRequest updateDeployedTemplateRequest) {
            checkNotBuilt();
            this.updateDeployedTemplateRequest = Preconditions.checkNotNull(
                    updateDeployedTemplateRequest, "updateDeployedTemplateRequest cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public AsyncUpdateDeployedTemplateRequest build() {
            checkNotBuilt();
            // Set before construction, so even a build() that throws from validateFields blocks
            // any further use of this builder.
            _buildInvoked = true;
            return new AsyncUpdateDeployedTemplateRequest(updateDeployedTemplateRequest);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
