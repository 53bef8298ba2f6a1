/*
 * Wraps one required GetBranchesResponse for JSON under the key "getBranchesResponse". The class
 * and its toString() carry the logsafe @Unsafe marker, so their contents must be treated as not
 * safe to log. Instances come only from the nested Builder, which Jackson also uses when reading
 * JSON. The response is stored without copying. Equality and hashing delegate directly to it, with
 * no cached hash. The builder starts with no value, so build() fails unless the response was set.
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.jobspecgraph.api.GetBranchesResponse;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = GetBranchesResult.Builder.class)
public final class GetBranchesResult {
    private final GetBranchesResponse getBranchesResponse;

    private GetBranchesResult(GetBranchesResponse getBranchesResponse) {
        // Throws a SafeIllegalArgumentException listing "getBranchesResponse" when the builder
        // never received a value, for example when JSON lacks the key.
        validateFields(getBranchesResponse);
        this.getBranchesResponse = getBranchesResponse;
    }

    @JsonProperty(value = "getBranchesResponse")
    public GetBranchesResponse getGetBranchesResponse() {
        return getBranchesResponse;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetBranchesResult && equalTo((GetBranchesResult) other));
    }

    private boolean equalTo(GetBranchesResult other) {
        // Safe to call without a null guard because the constructor never lets a null response
        // through.
        return getBranchesResponse.equals(other.getBranchesResponse);
    }

    @Override
    public int hashCode() {
        // Recomputed on each call, so the cost is whatever the wrapped response's hashCode costs.
        return getBranchesResponse.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        // The result embeds the wrapped response's own string form, which is why this method is
        // marked @Unsafe.
        return "GetBranchesResult{" + "getBranchesResponse: " + getBranchesResponse + "}";
    }

    /**
     * Routes through a new builder, so a null response fails the setter's null check before
     * construction.
     */
    public static GetBranchesResult of(GetBranchesResponse getBranchesResponse) {
        return builder().getBranchesResponse(getBranchesResponse).build();
    }

    private static void validateFields(GetBranchesResponse getBranchesResponse) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, getBranchesResponse, "getBranchesResponse");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Lazily creates the list for the first null value and otherwise returns prev unchanged.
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
         * Stays null until set; the constructor, not build(), rejects a null value.
         */
        private GetBranchesResponse getBranchesResponse;

        private Builder() {}

        public Builder from(GetBranchesResult other) {
            checkNotBuilt();
            // Copies the reference to the other result's response, replacing any value already set
            // on this builder.
            getBranchesResponse(other.getGetBranchesResponse());
            return this;
        }

        /**
         * Without Nulls.SKIP, a JSON null is passed to this setter and fails the null check
         * immediately.
         */
        @JsonSetter(value = "getBranchesResponse")
        public Builder getBranchesResponse(@Nonnull GetBranchesResponse getBranchesResponse) {
            checkNotBuilt();
            this.getBranchesResponse =
                    Preconditions.checkNotNull(getBranchesResponse, "getBranchesResponse cannot be null");
            return this;
        }

        @CheckReturnValue
        public GetBranchesResult build() {
            checkNotBuilt();
            // Flag set first, so even a build that throws in validation cannot be retried on the
            // same builder.
            _buildInvoked = true;
            return new GetBranchesResult(getBranchesResponse);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Read by checkNotBuilt at the start of every setter and build(); once true, those calls
         * throw an illegal-state exception.
         */
        boolean _buildInvoked;
    }
}
