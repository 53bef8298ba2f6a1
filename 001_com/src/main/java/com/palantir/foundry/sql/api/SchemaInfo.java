/*
 * Pairs a catalog name with a schema name as an immutable value, both required and both marked
 * unsafe for logging, and maps to JSON through Jackson using the nested Builder. Each setter
 * rejects null on the spot, and build rejects a builder missing either name, listing all missing
 * names. The hash code is cached lazily and reused in equals to skip field comparison when two
 * cached hashes differ.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = SchemaInfo.Builder.class)
public final class SchemaInfo {
    private final String catalogName;

    private final String schemaName;

    /**
     * 0 stands for not computed yet, so a pair whose real hash is 0 is recomputed on each call.
     */
    private int memoizedHashCode;

    private SchemaInfo(@Unsafe String catalogName, @Unsafe String schemaName) {
        validateFields(catalogName, schemaName);
        this.catalogName = catalogName;
        this.schemaName = schemaName;
    }

    @JsonProperty("catalogName")
    @Unsafe
    public String getCatalogName() {
        return catalogName;
    }

    @JsonProperty("schemaName")
    @Unsafe
    public String getSchemaName() {
        return schemaName;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
            || (other instanceof SchemaInfo && equalTo((SchemaInfo) other));
    }

    private boolean equalTo(SchemaInfo other) {
        // Differing cached hashes prove inequality; if either side has not computed its hash yet,
        // the fields are compared as usual.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return catalogName.equals(other.catalogName)
            && schemaName.equals(other.schemaName);
    }

    @Override
    public int hashCode() {
        // Example: catalogName "a" (hash 97) and schemaName "b" (hash 98) give 31*1+97 = 128, then
        // 31*128+98 = 4066.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + catalogName.hashCode();
            hash = 31 * hash + schemaName.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints both names verbatim, so the result carries the same @Unsafe marking as the
        // fields.
        return "SchemaInfo{"
            + "catalogName: " + catalogName + ", "
            + "schemaName: " + schemaName
            + "}";
    }

    public static SchemaInfo of(@Unsafe String catalogName, @Unsafe String schemaName) {
        return builder()
            .catalogName(catalogName)
            .schemaName(schemaName)
            .build();
    }

    /**
     * Checks both names before throwing, so a builder with only catalogName set fails with
     * missingFields ["schemaName"] and an empty builder lists ["catalogName", "schemaName"].
     */
    private static void validateFields(String catalogName, String schemaName) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, catalogName, "catalogName");
        missingFields = addFieldIfMissing(missingFields, schemaName, "schemaName");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 matches the at most two names that can be missing.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        boolean _buildInvoked;
        @Unsafe
        private String catalogName;
        @Unsafe
        private String schemaName;

        private Builder() {
        }

        /**
         * Copies both names through the null-checked setters; a built instance never holds null
         * names, so these checks pass.
         */
        public Builder from(SchemaInfo other) {
            checkNotBuilt();
            catalogName(other.getCatalogName());
            schemaName(other.getSchemaName());
            return this;
        }

        @JsonSetter("catalogName")
        public Builder catalogName(@Nonnull @Unsafe String catalogName) {
            checkNotBuilt();
            this.catalogName = Preconditions.checkNotNull(catalogName, "catalogName cannot be null");
            return this;
        }

        @JsonSetter("schemaName")
        public Builder schemaName(@Nonnull @Unsafe String schemaName) {
            checkNotBuilt();
            this.schemaName = Preconditions.checkNotNull(schemaName, "schemaName cannot be null");
            return this;
        }

        public SchemaInfo build() {
            checkNotBuilt();
            // Set before the constructor validates, so the builder is spent even if build throws.
            _buildInvoked = true;
            return new SchemaInfo(catalogName, schemaName);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
