/*
 * Immutable value naming a table by catalog, schema and table name plus its TableType, read from
 * JSON through its Builder. The Builder rejects null in each setter, and build() may run only once
 * per builder. The constructor then requires all four fields and reports every missing one
 * together in a single exception. Equality compares all four fields, and the hash code is computed
 * lazily and cached; the cached value also serves as a fast inequality check.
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
@JsonDeserialize(builder = TableInfo.Builder.class)
public final class TableInfo {
    private final String catalogName;

    private final String schemaName;

    private final String tableName;

    private final TableType tableType;

    /**
     * Zero means "not yet computed"; if the real hash happens to be 0, it is simply recomputed on
     * each call. Concurrent first calls just compute the same value.
     */
    private int memoizedHashCode;

    private TableInfo(String catalogName, String schemaName, String tableName, TableType tableType) {
        // Validation runs before assignment, so no TableInfo can exist with a null field.
        validateFields(catalogName, schemaName, tableName, tableType);
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.tableType = tableType;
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

    @JsonProperty("tableName")
    @Unsafe
    public String getTableName() {
        return tableName;
    }

    @JsonProperty("tableType")
    public TableType getTableType() {
        return tableType;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof TableInfo && equalTo((TableInfo) other));
    }

    private boolean equalTo(TableInfo other) {
        // If both hashes are already cached and differ, the objects cannot be equal, so the string
        // comparisons are skipped; a 0 on either side means unknown and falls through to the full
        // check.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return catalogName.equals(other.catalogName)
                && schemaName.equals(other.schemaName)
                && tableName.equals(other.tableName)
                && tableType.equals(other.tableType);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Computes h = 31*(31*(31*(31*1 + catalog) + schema) + table) + type with int overflow
            // wrapping; if every component hash were 0, the result would be 31^4 = 923521.
            int h = 1;
            h *= 31;
            h = h + catalogName.hashCode();
            h *= 31;
            h = h + schemaName.hashCode();
            h *= 31;
            h = h + tableName.hashCode();
            h *= 31;
            h = h + tableType.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints all four fields; the @Unsafe annotation marks the output, since it includes the
        // names.
        return "TableInfo{"
                + "catalogName: "
                + catalogName
                + ", schemaName: "
                + schemaName
                + ", tableName: "
                + tableName
                + ", tableType: "
                + tableType
                + "}";
    }

    private static void validateFields(String catalogName, String schemaName, String tableName, TableType tableType) {
        // The list stays null while every field is present, so a valid object allocates nothing
        // here.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, catalogName, "catalogName");
        missingFields = addFieldIfMissing(missingFields, schemaName, "schemaName");
        missingFields = addFieldIfMissing(missingFields, tableName, "tableName");
        missingFields = addFieldIfMissing(missingFields, tableType, "tableType");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present; otherwise it creates the list on first
     * need, sized for the four fields, and appends the name. For example, a null catalogName and
     * tableType give ["catalogName", "tableType"].
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("CheckReturnValue")
    public static final class Builder {
        @Unsafe
        private String catalogName;

        @Unsafe
        private String schemaName;

        @Unsafe
        private String tableName;

        private TableType tableType;

        /**
         * Set by build(); every setter and build() check it, so a builder cannot be changed or
         * reused once it has produced an object.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies through the public setters, so it also fails after build; the other object's
         * fields are non-null by construction, so the null checks pass.
         */
        public Builder from(TableInfo other) {
            checkNotBuilt();
            catalogName(other.getCatalogName());
            schemaName(other.getSchemaName());
            tableName(other.getTableName());
            tableType(other.getTableType());
            return this;
        }

        @JsonSetter("catalogName")
        public Builder catalogName(@Nonnull @Unsafe String catalogName) {
            checkNotBuilt();
            // A null, including a JSON null, fails here with a per-field message rather than later
            // in the constructor's combined check.
            this.catalogName = Preconditions.checkNotNull(catalogName, "catalogName cannot be null");
            return this;
        }

        @JsonSetter("schemaName")
        public Builder schemaName(@Nonnull @Unsafe String schemaName) {
            checkNotBuilt();
            this.schemaName = Preconditions.checkNotNull(schemaName, "schemaName cannot be null");
            return this;
        }

        @JsonSetter("tableName")
        public Builder tableName(@Nonnull @Unsafe String tableName) {
            checkNotBuilt();
            this.tableName = Preconditions.checkNotNull(tableName, "tableName cannot be null");
            return this;
        }

        @JsonSetter("tableType")
        public Builder tableType(@Nonnull TableType tableType) {
            checkNotBuilt();
            this.tableType = Preconditions.checkNotNull(tableType, "tableType cannot be null");
            return this;
        }

        /**
         * The flag is set before the constructor runs, so if validation throws for a missing
         * field, this builder still counts as built and cannot be retried.
         */
        public TableInfo build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new TableInfo(catalogName, schemaName, tableName, tableType);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
