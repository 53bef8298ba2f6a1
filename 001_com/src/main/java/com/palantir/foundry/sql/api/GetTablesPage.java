/*
 * Immutable value holding one page of table descriptions and an optional token for the following
 * page. Jackson builds it through the nested Builder, and so can callers. You fill the builder
 * with the list and token setters or with from(), then call build() once. build() passes the
 * builder's list to the private constructor, which rejects null fields and wraps the list in an
 * unmodifiable view. Equality and hashing cover both fields, and the hash is cached in a plain int
 * the first time it is computed.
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

@Unsafe
@JsonDeserialize(
        builder = GetTablesPage.Builder.class
)
public final class GetTablesPage {
    /**
     * Read-only view over the list the builder accumulated; after build() every builder mutator
     * refuses to run, so the list is not changed through them.
     */
    private final List<TableInfo> tables;

    private final Optional<String> nextPageToken;

    /**
     * Cached hash where 0 means not yet computed, so a page whose real hash is 0 is recomputed on
     * each call; concurrent first calls just compute the same value twice.
     */
    private int memoizedHashCode;

    private GetTablesPage(List<TableInfo> tables, Optional<String> nextPageToken) {
        validateFields(tables, nextPageToken);
        this.tables = Collections.unmodifiableList(tables);
        this.nextPageToken = nextPageToken;
    }

    @JsonProperty("tables")
    public List<TableInfo> getTables() {
        return tables;
    }

    @JsonProperty("nextPageToken")
    @Unsafe
    public Optional<String> getNextPageToken() {
        return nextPageToken;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetTablesPage && equalTo((GetTablesPage) other));
    }

    private boolean equalTo(GetTablesPage other) {
        // Shortcut: if both hashes are already cached and they differ, the pages cannot be equal,
        // so the list comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return tables.equals(other.tables)
                && nextPageToken.equals(other.nextPageToken);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Combines fields with the usual 31 multiplier, giving 31 * (31 + tables.hashCode()) +
            // nextPageToken.hashCode(), so field order affects the result.
            hash = 31 * hash + tables.hashCode();
            hash = 31 * hash + nextPageToken.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetTablesPage{" + "tables: " + tables + ", nextPageToken: " + nextPageToken + "}";
    }

    /**
     * Optional.of throws NullPointerException for a null token, so this factory only builds pages
     * that carry a next token; use the builder for a page without one.
     */
    public static GetTablesPage of(List<TableInfo> tables, @Unsafe String nextPageToken) {
        return GetTablesPage.builder()
                .tables(tables)
                .nextPageToken(Optional.of(nextPageToken))
                .build();
    }

    /**
     * Gathers the names of every null field and reports them together in one exception; the list
     * stays null when nothing is missing, so the normal path allocates nothing.
     */
    private static void validateFields(List<TableInfo> tables, Optional<String> nextPageToken) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, tables, "tables");
        missingFields = addFieldIfMissing(missingFields, nextPageToken, "nextPageToken");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName only when fieldValue is null, creating the list lazily with room for this
     * type's two fields, and returns the possibly new list so calls can be chained.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue,
            String fieldName) {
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

    public static final class Builder {
        private List<TableInfo> tables;

        private Optional<String> nextPageToken;

        /**
         * Set by build(); every mutator and build() itself check it, so one builder yields at most
         * one instance.
         */
        boolean _buildInvoked; // initialized to false

        private Builder() {
            // Defaults of an empty list and an empty token mean that JSON omitting either property
            // still builds a page.
            this.tables = new ArrayList<>();
            this.nextPageToken = Optional.empty();
        }

        /**
         * Goes through the replacing setters, so tables already added to this builder are
         * discarded rather than kept.
         */
        public Builder from(GetTablesPage other) {
            checkNotBuilt();
            tables(other.getTables());
            nextPageToken(other.getNextPageToken());
            return this;
        }

        /**
         * Jackson skips an explicit JSON null here, keeping the current list, and fails when the
         * array contains a null element.
         */
        @JsonSetter(
                value = "tables",
                nulls = Nulls.SKIP,
                contentNulls = Nulls.FAIL
        )
        public Builder tables(@Nonnull Iterable<TableInfo> tables) {
            checkNotBuilt();
            // Replaces whatever list was accumulated so far; a null iterable fails the
            // precondition instead of clearing the list.
            this.tables = ConjureCollections.newArrayList(Preconditions.checkNotNull(tables, "tables cannot be null"));
            return this;
        }

        /**
         * Appends to the current list, unlike tables(Iterable), which replaces it.
         */
        public Builder addAllTables(@Nonnull Iterable<TableInfo> tables) {
            checkNotBuilt();
            ConjureCollections.addAll(this.tables, Preconditions.checkNotNull(tables, "tables cannot be null"));
            return this;
        }

        /**
         * Appends a single entry to the current list.
         */
        public Builder tables(TableInfo tables) {
            checkNotBuilt();
            this.tables.add(tables);
            return this;
        }

        /**
         * An explicit JSON null is skipped, leaving the empty default in place.
         */
        @JsonSetter(
                value = "nextPageToken",
                nulls = Nulls.SKIP
        )
        public Builder nextPageToken(@Nonnull Optional<@Unsafe String> nextPageToken) {
            checkNotBuilt();
            this.nextPageToken = Preconditions.checkNotNull(nextPageToken, "nextPageToken cannot be null");
            return this;
        }

        public Builder nextPageToken(@Nonnull @Unsafe String nextPageToken) {
            checkNotBuilt();
            // Wraps a non-null string, so passing null raises the precondition error rather than
            // producing an empty token.
            this.nextPageToken = Optional.of(Preconditions.checkNotNull(nextPageToken, "nextPageToken cannot be null"));
            return this;
        }

        public GetTablesPage build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Hands over the builder's own list; the constructor wraps it as read-only.
            return new GetTablesPage(tables, nextPageToken);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
