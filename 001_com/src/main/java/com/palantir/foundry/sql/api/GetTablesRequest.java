/*
 * Immutable request for table listings with four optional string properties: catalog name, schema
 * name, table name and page token. Jackson and callers create it through the nested Builder, which
 * starts every property at Optional.empty(). The setters overwrite values until build() is called
 * once. The private constructor checks that no field is null, and equality and hashing cover all
 * four fields, with the hash cached on first use.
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
        builder = GetTablesRequest.Builder.class
)
public final class GetTablesRequest {
    /**
     * All four fields are Optional rather than nullable; an empty Optional means the property was
     * not supplied.
     */
    private final Optional<String> catalogName;

    private final Optional<String> schemaName;

    private final Optional<String> tableName;

    private final Optional<String> pageToken;

    /**
     * Cached hash where 0 means not yet computed; a request whose real hash is 0 is recomputed on
     * each call.
     */
    private int memoizedHashCode;

    private GetTablesRequest(Optional<String> catalogName, Optional<String> schemaName,
            Optional<String> tableName, Optional<String> pageToken) {
        validateFields(catalogName, schemaName, tableName, pageToken);
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.pageToken = pageToken;
    }

    @JsonProperty("catalogName")
    @Unsafe
    public Optional<String> getCatalogName() {
        return catalogName;
    }

    @JsonProperty("schemaName")
    @Unsafe
    public Optional<String> getSchemaName() {
        return schemaName;
    }

    @JsonProperty("tableName")
    @Unsafe
    public Optional<String> getTableName() {
        return tableName;
    }

    @JsonProperty("pageToken")
    @Unsafe
    public Optional<String> getPageToken() {
        return pageToken;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetTablesRequest && equalTo((GetTablesRequest) other));
    }

    private boolean equalTo(GetTablesRequest other) {
        // If both cached hashes are present and differ, the requests are unequal without comparing
        // any field.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Compares fields in declaration order and stops at the first mismatch.
        return catalogName.equals(other.catalogName)
                && schemaName.equals(other.schemaName)
                && tableName.equals(other.tableName)
                && pageToken.equals(other.pageToken);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Folds the fields in declaration order, so the same two strings in catalogName and
            // schemaName give a different hash when they are swapped.
            hash = 31 * hash + catalogName.hashCode();
            hash = 31 * hash + schemaName.hashCode();
            hash = 31 * hash + tableName.hashCode();
            hash = 31 * hash + pageToken.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every value, including the page token.
        return "GetTablesRequest{" + "catalogName: " + catalogName + ", schemaName: " + schemaName + ", tableName: " + tableName + ", pageToken: " + pageToken + "}";
    }

    /**
     * Checks all four fields and lists every null one in a single exception instead of failing on
     * the first.
     */
    private static void validateFields(Optional<String> catalogName, Optional<String> schemaName,
            Optional<String> tableName, Optional<String> pageToken) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, catalogName, "catalogName");
        missingFields = addFieldIfMissing(missingFields, schemaName, "schemaName");
        missingFields = addFieldIfMissing(missingFields, tableName, "tableName");
        missingFields = addFieldIfMissing(missingFields, pageToken, "pageToken");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue,
            String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 4 matches the number of fields, so the list never needs to grow.
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        // Returns prev unchanged when the field is present, so a null prev stays null.
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Optional<String> catalogName;

        private Optional<String> schemaName;

        private Optional<String> tableName;

        private Optional<String> pageToken;

        /**
         * Set by build(); after that, every setter and build() fail the state check.
         */
        boolean _buildInvoked; // initialized to false

        /**
         * Every property starts empty, so a request built with no setters, or from JSON with no
         * properties, passes validation.
         */
        private Builder() {
            this.catalogName = Optional.empty();
            this.schemaName = Optional.empty();
            this.tableName = Optional.empty();
            this.pageToken = Optional.empty();
        }

        /**
         * Overwrites all four properties with the other request's values, including empty ones, so
         * earlier settings on this builder are lost.
         */
        public Builder from(GetTablesRequest other) {
            checkNotBuilt();
            catalogName(other.getCatalogName());
            schemaName(other.getSchemaName());
            tableName(other.getTableName());
            pageToken(other.getPageToken());
            return this;
        }

        /**
         * Jackson skips an explicit JSON null, so the property keeps its current value, which is
         * empty unless set earlier.
         */
        @JsonSetter(
                value = "catalogName",
                nulls = Nulls.SKIP
        )
        public Builder catalogName(@Nonnull Optional<@Unsafe String> catalogName) {
            checkNotBuilt();
            this.catalogName = Preconditions.checkNotNull(catalogName, "catalogName cannot be null");
            return this;
        }

        /**
         * A null string fails the precondition; use the Optional overload with Optional.empty() to
         * clear the property.
         */
        public Builder catalogName(@Nonnull @Unsafe String catalogName) {
            checkNotBuilt();
            this.catalogName = Optional.of(Preconditions.checkNotNull(catalogName, "catalogName cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "schemaName",
                nulls = Nulls.SKIP
        )
        public Builder schemaName(@Nonnull Optional<@Unsafe String> schemaName) {
            checkNotBuilt();
            this.schemaName = Preconditions.checkNotNull(schemaName, "schemaName cannot be null");
            return this;
        }

        public Builder schemaName(@Nonnull @Unsafe String schemaName) {
            checkNotBuilt();
            this.schemaName = Optional.of(Preconditions.checkNotNull(schemaName, "schemaName cannot be null"));
            return this;
        }

        /**
         * Same JSON null handling as the other properties: explicit nulls are skipped.
         */
        @JsonSetter(
                value = "tableName",
                nulls = Nulls.SKIP
        )
        public Builder tableName(@Nonnull Optional<@Unsafe String> tableName) {
            checkNotBuilt();
            this.tableName = Preconditions.checkNotNull(tableName, "tableName cannot be null");
            return this;
        }

        public Builder tableName(@Nonnull @Unsafe String tableName) {
            checkNotBuilt();
            this.tableName = Optional.of(Preconditions.checkNotNull(tableName, "tableName cannot be null"));
            return this;
        }

        /**
         * The token is passed through unchanged.
         */
        @JsonSetter(
                value = "pageToken",
                nulls = Nulls.SKIP
        )
        public Builder pageToken(@Nonnull Optional<@Unsafe String> pageToken) {
            checkNotBuilt();
            this.pageToken = Preconditions.checkNotNull(pageToken, "pageToken cannot be null");
            return this;
        }

        /**
         * Wraps a non-null token; null raises the precondition error.
         */
        public Builder pageToken(@Nonnull @Unsafe String pageToken) {
            checkNotBuilt();
            this.pageToken = Optional.of(Preconditions.checkNotNull(pageToken, "pageToken cannot be null"));
            return this;
        }

        public GetTablesRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            // The builder's Optionals are passed directly; since Optional is immutable, they can
            // be shared.
            return new GetTablesRequest(catalogName, schemaName, tableName, pageToken);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
