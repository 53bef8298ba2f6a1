/*
 * Represents one page of schema listings plus an optional token for fetching the following page,
 * as an immutable value that Jackson reads and writes. Builder.build() seals the builder and
 * passes both fields to the private constructor, which rejects null and wraps the list read-only.
 * A page without a next token carries Optional.empty(), which is the builder's default, while of()
 * always sets a token. Equality and the cached hash cover both fields.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * GetSchemasPage represents one of the paginated responses for a GetSchemas request.
 */
@Unsafe
@JsonDeserialize(
        builder = GetSchemasPage.Builder.class)
public final class GetSchemasPage {
    private final List<SchemaInfo> schemas;

    /**
     * Optional rather than null; empty marks a page that has no next-page token.
     */
    private final Optional<String> nextPageToken;

    /**
     * Zero means not yet computed; hashCode() fills it on first use.
     */
    private int memoizedHashCode;

    private GetSchemasPage(List<SchemaInfo> schemas, Optional<String> nextPageToken) {
        validateFields(schemas, nextPageToken);
        this.schemas = Collections.unmodifiableList(schemas);
        this.nextPageToken = nextPageToken;
    }

    @JsonProperty("schemas")
    public List<SchemaInfo> getSchemas() {
        return schemas;
    }

    /**
     * NextPageToken provides the next page's token, if present.
     */
    @Unsafe
    @JsonProperty("nextPageToken")
    public Optional<String> getNextPageToken() {
        return nextPageToken;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetSchemasPage && equalTo((GetSchemasPage) other));
    }

    private boolean equalTo(GetSchemasPage other) {
        // differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // An empty token and a present one never compare equal, so two pages with the same schemas
        // differ if only one has a next token.
        return schemas.equals(other.schemas) && nextPageToken.equals(other.nextPageToken);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Gives 31 * (31 + schemasHash) + tokenHash with int wrap-around; e.g. an empty list
            // (hash 1) and an empty Optional (hash 0) give 31 * 32 + 0 = 992.
            int hash = 1;
            hash = (31 * hash) + schemas.hashCode();
            hash = (31 * hash) + nextPageToken.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetSchemasPage{" + "schemas: " + schemas + ", nextPageToken: " + nextPageToken + "}";
    }

    /**
     * Optional.of throws NullPointerException on a null token, so this factory cannot produce a
     * page without a next token; that takes the builder with nextPageToken left unset.
     */
    public static GetSchemasPage of(List<SchemaInfo> schemas, @Unsafe String nextPageToken) {
        return builder().schemas(schemas).nextPageToken(Optional.of(nextPageToken)).build();
    }

    private static void validateFields(List<SchemaInfo> schemas, Optional<String> nextPageToken) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, schemas, "schemas");
        // Through Builder neither field can be null, since both start non-null and every replacing
        // setter rejects null; the check guards the constructor itself.
        missingFields = addFieldIfMissing(missingFields, nextPageToken, "nextPageToken");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list lazily; capacity 2 matches the number of fields checked.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Single-use: each setter and build() calls checkNotBuilt, so any call after build() fails.
     */
    public static final class Builder {
        private List<SchemaInfo> schemas = new ArrayList<>();

        private Optional<@Unsafe String> nextPageToken = Optional.empty();

        boolean _buildInvoked;

        private Builder() {
        }

        /**
         * Copies through the public setters; the Optional overload keeps an absent token absent.
         */
        public Builder from(GetSchemasPage other) {
            checkNotBuilt();
            schemas(other.getSchemas());
            nextPageToken(other.getNextPageToken());
            return this;
        }

        /**
         * A JSON null keeps the default empty list, and a null element in the array fails
         * deserialization.
         */
        @JsonSetter(
                value = "schemas",
                nulls = Nulls.SKIP,
                contentNulls = Nulls.FAIL)
        public Builder schemas(@Nonnull Iterable<SchemaInfo> schemas) {
            checkNotBuilt();
            // Replaces earlier entries; addAllSchemas and the single-item overload append instead.
            this.schemas = ConjureCollections.newArrayList(Preconditions.checkNotNull(schemas, "schemas cannot be null"));
            return this;
        }

        public Builder addAllSchemas(@Nonnull Iterable<SchemaInfo> schemas) {
            checkNotBuilt();
            ConjureCollections.addAll(this.schemas, Preconditions.checkNotNull(schemas, "schemas cannot be null"));
            return this;
        }

        public Builder schemas(SchemaInfo schemas) {
            checkNotBuilt();
            this.schemas.add(schemas);
            return this;
        }

        /**
         * NextPageToken provides the next page's token, if present.
         */
        @JsonSetter(
                value = "nextPageToken",
                nulls = Nulls.SKIP)
        public Builder nextPageToken(@Nonnull Optional<@Unsafe String> nextPageToken) {
            // Because of Nulls.SKIP a JSON null never calls this setter, so the token stays at its
            // default Optional.empty().
            checkNotBuilt();
            this.nextPageToken = Preconditions.checkNotNull(nextPageToken, "nextPageToken cannot be null");
            return this;
        }

        /**
         * NextPageToken provides the next page's token, if present.
         */
        public Builder nextPageToken(@Nonnull @Unsafe String nextPageToken) {
            checkNotBuilt();
            // Wraps a plain string so callers need not build the Optional; null is rejected before
            // wrapping.
            this.nextPageToken = Optional.of(Preconditions.checkNotNull(nextPageToken, "nextPageToken cannot be null"));
            return this;
        }

        public GetSchemasPage build() {
            checkNotBuilt();
            // Set before construction, so the builder stays sealed even if validation throws.
            _buildInvoked = true;
            return new GetSchemasPage(
                    schemas,
                    nextPageToken);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
