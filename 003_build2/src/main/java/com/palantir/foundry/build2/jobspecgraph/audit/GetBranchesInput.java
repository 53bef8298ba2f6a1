/*
 * Wraps one required GetBranchesRequest for JSON under the key "getBranchesRequest", marked @Safe
 * for logsafe so its toString() may be logged. The value can only come from the nested Builder,
 * which Jackson also uses when reading JSON. The request is stored as given, not copied. Equality
 * and hashing delegate straight to the wrapped request, with no caching. Unlike the
 * collection-holding types here, the builder has no default value, so the field must be set before
 * build().
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.jobspecgraph.api.GetBranchesRequest;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = GetBranchesInput.Builder.class)
public final class GetBranchesInput {
    private final GetBranchesRequest getBranchesRequest;

    private GetBranchesInput(GetBranchesRequest getBranchesRequest) {
        // The reachable failure path: a builder whose setter was never called (including JSON
        // without this key) passes null here, which throws a SafeIllegalArgumentException listing
        // "getBranchesRequest".
        validateFields(getBranchesRequest);
        this.getBranchesRequest = getBranchesRequest;
    }

    @JsonProperty(value = "getBranchesRequest")
    public GetBranchesRequest getGetBranchesRequest() {
        return getBranchesRequest;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetBranchesInput && equalTo((GetBranchesInput) other));
    }

    private boolean equalTo(GetBranchesInput other) {
        // The field is never null after construction, so no null guard is needed before equals.
        return getBranchesRequest.equals(other.getBranchesRequest);
    }

    @Override
    public int hashCode() {
        return getBranchesRequest.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "GetBranchesInput{" + "getBranchesRequest: " + getBranchesRequest + "}";
    }

    /**
     * Goes through a fresh builder, so a null request fails the setter's null check before
     * construction.
     */
    public static GetBranchesInput of(GetBranchesRequest getBranchesRequest) {
        return builder().getBranchesRequest(getBranchesRequest).build();
    }

    private static void validateFields(GetBranchesRequest getBranchesRequest) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, getBranchesRequest, "getBranchesRequest");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list only when a field is null, and returns prev unchanged otherwise.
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

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Null until the setter is called; build() leaves it to the constructor to reject a
         * still-null value.
         */
        private GetBranchesRequest getBranchesRequest;

        private Builder() {}

        public Builder from(GetBranchesInput other) {
            checkNotBuilt();
            // Replaces whatever request this builder held with the other input's request, sharing
            // the same instance.
            getBranchesRequest(other.getGetBranchesRequest());
            return this;
        }

        /**
         * No Nulls.SKIP here, so an explicit JSON null reaches the setter and fails the null
         * check, while an absent key leaves the field null for the constructor to reject.
         */
        @JsonSetter(value = "getBranchesRequest")
        public Builder getBranchesRequest(@Nonnull GetBranchesRequest getBranchesRequest) {
            checkNotBuilt();
            this.getBranchesRequest =
                    Preconditions.checkNotNull(getBranchesRequest, "getBranchesRequest cannot be null");
            return this;
        }

        @CheckReturnValue
        public GetBranchesInput build() {
            checkNotBuilt();
            // Marked before construction, so a build that fails validation still spends the
            // builder.
            _buildInvoked = true;
            return new GetBranchesInput(getBranchesRequest);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Once true, checkNotBuilt makes every later setter and build() call throw an
         * illegal-state exception.
         */
        boolean _buildInvoked;
    }
}
