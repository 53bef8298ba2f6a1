/*
 * Carries a catalog name and an optional page token that together ask for one page of schemas, as
 * an immutable value that Jackson maps through its property names. Builder.build() seals the
 * builder and passes both fields to the private constructor, which rejects the request if
 * catalogName was never set. An absent token is Optional.empty(), the builder default, while of()
 * always supplies one. Equality and the cached hash cover both fields.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = GetSchemasRequest.Builder.class)
public final class GetSchemasRequest {
    private final String catalogName;

    /**
     * Empty unless a token was set; never null once constructed.
     */
    private final Optional<String> pageToken;

    /**
     * Zero means not yet computed; hashCode() fills it on first use.
     */
    private int memoizedHashCode;

    private GetSchemasRequest(String catalogName, Optional<String> pageToken) {
        validateFields(catalogName, pageToken);
        this.catalogName = catalogName;
        this.pageToken = pageToken;
    }

    @Unsafe
    @JsonProperty("catalogName")
    public String getCatalogName() {
        return catalogName;
    }

    @Unsafe
    @JsonProperty("pageToken")
    public Optional<String> getPageToken() {
        return pageToken;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetSchemasRequest && equalTo((GetSchemasRequest) other));
    }

    private boolean equalTo(GetSchemasRequest other) {
        // differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // catalogName is dereferenced without a null check, which works because the constructor
        // rejects null.
        return catalogName.equals(other.catalogName) && pageToken.equals(other.pageToken);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Computes 31 * (31 + catalogHash) + tokenHash with int wrap-around; an absent token
            // contributes 0, giving 961 + 31 * catalogHash.
            int hash = 1;
            hash = (31 * hash) + catalogName.hashCode();
            hash = (31 * hash) + pageToken.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetSchemasRequest{" + "catalogName: " + catalogName + ", pageToken: " + pageToken + "}";
    }

    /**
     * Optional.of throws NullPointerException on a null pageToken, so this factory always yields a
     * request with a token; a request without one needs the builder.
     */
    public static GetSchemasRequest of(@Unsafe String catalogName, @Unsafe String pageToken) {
        return builder().catalogName(catalogName).pageToken(Optional.of(pageToken)).build();
    }

    private static void validateFields(String catalogName, Optional<String> pageToken) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, catalogName, "catalogName");
        // Through Builder only catalogName can be missing, since the token defaults to
        // Optional.empty() and its setters reject null; an unset catalog yields missingFields
        // [catalogName].
        missingFields = addFieldIfMissing(missingFields, pageToken, "pageToken");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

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
     * Single-use: each setter and build() first calls checkNotBuilt, so any call after build()
     * fails.
     */
    public static final class Builder {
        @Unsafe
        private String catalogName;

        private Optional<@Unsafe String> pageToken = Optional.empty();

        boolean _buildInvoked;

        private Builder() {
        }

        public Builder from(GetSchemasRequest other) {
            checkNotBuilt();
            catalogName(other.getCatalogName());
            pageToken(other.getPageToken());
            return this;
        }

        @JsonSetter(
                value = "catalogName")
        public Builder catalogName(@Nonnull @Unsafe String catalogName) {
            checkNotBuilt();
            this.catalogName = Preconditions.checkNotNull(catalogName, "catalogName cannot be null");
            return this;
        }

        @JsonSetter(
                value = "pageToken",
                nulls = Nulls.SKIP)
        public Builder pageToken(@Nonnull Optional<@Unsafe String> pageToken) {
            // Because of Nulls.SKIP a JSON null token never calls this setter, leaving the default
            // Optional.empty().
            checkNotBuilt();
            this.pageToken = Preconditions.checkNotNull(pageToken, "pageToken cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a non-null string in Optional.
         */
        public Builder pageToken(@Nonnull @Unsafe String pageToken) {
            checkNotBuilt();
            this.pageToken = Optional.of(Preconditions.checkNotNull(pageToken, "pageToken cannot be null"));
            return this;
        }

        public GetSchemasRequest build() {
            checkNotBuilt();
            // Set before construction, so the builder stays sealed even if the constructor throws
            // on a missing catalogName.
            _buildInvoked = true;
            return new GetSchemasRequest(catalogName, pageToken);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
