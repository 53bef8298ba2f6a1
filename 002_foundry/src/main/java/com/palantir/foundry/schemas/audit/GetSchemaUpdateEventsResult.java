/*
 * Immutable value holding one required int page size, created only through its single-use Builder,
 * which Jackson also uses for JSON input. The builder tracks whether pageSize was ever set,
 * because an int field cannot signal absence, and build() refuses to produce an instance without
 * it. Equality and hashing both reduce to the page size alone.
 */
package com.palantir.foundry.schemas.audit;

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

import javax.annotation.Nullable;

@JsonDeserialize(builder = GetSchemaUpdateEventsResult.Builder.class)
@Safe
public final class GetSchemaUpdateEventsResult {
    private final int pageSize;

    private GetSchemaUpdateEventsResult(int pageSize) {
        this.pageSize = pageSize;
    }

    @JsonProperty("pageSize")
    @Safe
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetSchemaUpdateEventsResult
                && equalTo((GetSchemaUpdateEventsResult) other));
    }

    private boolean equalTo(GetSchemaUpdateEventsResult other) {
        return pageSize == other.pageSize;
    }

    @Override
    public int hashCode() {
        // The int itself serves as the hash, so equal sizes give equal hashes; there is nothing to
        // compute, so nothing is cached.
        return pageSize;
    }

    @Override
    @Safe
    public String toString() {
        return "GetSchemaUpdateEventsResult{"
                + "pageSize: " + pageSize + "}";
    }

    /**
     * Goes through the builder so that construction follows the same checks as deserialization;
     * this call cannot fail on a missing field, since the size is always set.
     */
    public static GetSchemaUpdateEventsResult of(@Safe int pageSize) {
        return builder()
                .pageSize(pageSize)
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private int pageSize;

        /**
         * Needed because pageSize defaults to 0; without it, an absent JSON property would
         * silently become a page size of 0.
         */
        private boolean _pageSizeInitialized = false;

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetSchemaUpdateEventsResult other) {
            checkNotBuilt();
            pageSize(other.getPageSize());
            return this;
        }

        @JsonSetter("pageSize")
        public Builder pageSize(@Safe int pageSize) {
            checkNotBuilt();
            this.pageSize = pageSize;
            // Marks the field as set even when the value is 0, so an explicit 0 passes build().
            _pageSizeInitialized = true;
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            // Only one field is tracked, so a failure always lists exactly ["pageSize"].
            missingFields = addFieldIfMissing(missingFields, _pageSizeInitialized, "pageSize");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
            }
        }

        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @CheckReturnValue
        public GetSchemaUpdateEventsResult build() {
            checkNotBuilt();
            // Flagged before validation, so a build that throws for a missing size still leaves
            // the builder closed to further calls.
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new GetSchemaUpdateEventsResult(pageSize);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
