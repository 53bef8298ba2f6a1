/*
 * Holds an immutable request whose only value is an optional limit, mapped to and from JSON by
 * Jackson through the nested Builder. Both of() and builder() end in Builder.build(), which passes
 * the limit to the private constructor for a null check; after that the builder rejects every
 * call.
 */
package com.palantir.foundry.build2.jobspecgraph.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(
        builder = GetJobSpecEventsRequest.Builder.class)
public final class GetJobSpecEventsRequest {
    private final OptionalInt limit;

    private GetJobSpecEventsRequest(OptionalInt limit) {
        validateFields(limit);
        this.limit = limit;
    }

    @JsonProperty("limit")
    @Safe
    public OptionalInt getLimit() {
        return limit;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetJobSpecEventsRequest && equalTo((GetJobSpecEventsRequest) other));
    }

    /**
     * No cached hash here: equality and hashing delegate straight to OptionalInt, so two empty
     * limits are equal and an empty limit hashes to 0.
     */
    private boolean equalTo(GetJobSpecEventsRequest other) {
        return limit.equals(other.limit);
    }

    @Override
    public int hashCode() {
        return limit.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "GetJobSpecEventsRequest{" + "limit: " + limit + '}';
    }

    /**
     * Shortcut for builder().limit(limit).build(); a null argument fails in the builder's
     * checkNotNull, before validateFields runs.
     */
    public static GetJobSpecEventsRequest of(@Safe OptionalInt limit) {
        return builder().limit(limit).build();
    }

    /**
     * Validates all required fields are non-null.
     */
    private static void validateFields(OptionalInt limit) {
        // Can only throw if a null limit reaches the constructor, which the builder's empty
        // default and null check prevent.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, limit, "limit");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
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

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty, so JSON without limit, or with limit set to null (skipped via Nulls.SKIP),
         * builds a request with no limit.
         */
        @Safe
        private OptionalInt limit = OptionalInt.empty();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetJobSpecEventsRequest other) {
            checkNotBuilt();
            limit(other.getLimit());
            return this;
        }

        @JsonSetter(
                value = "limit",
                nulls = Nulls.SKIP)
        public Builder limit(@Nonnull @Safe OptionalInt limit) {
            checkNotBuilt();
            this.limit = Preconditions.checkNotNull(limit, "limit cannot be null");
            return this;
        }

        /**
         * Stores the int as a present value; use the OptionalInt overload to set an empty limit.
         */
        public Builder limit(@Safe int limit) {
            checkNotBuilt();
            this.limit = OptionalInt.of(limit);
            return this;
        }

        @CheckReturnValue
        public GetJobSpecEventsRequest build() {
            checkNotBuilt();
            // Flagging first means this builder rejects any further call, even a second build().
            _buildInvoked = true;
            return new GetJobSpecEventsRequest(limit);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
