/*
 * Holds one page of catalog results: the catalogs on the page and an optional token for the next
 * page. Instances are immutable and come only from Builder, which is used directly, through of,
 * and by Jackson during deserialization. The builder gathers the list and the token, build
 * validates and freezes them, and after that the builder refuses any further call. Equality and
 * hashing cover both fields, and the hash is computed once and then cached.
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
@JsonDeserialize(builder = GetCatalogsPage.Builder.class)
public final class GetCatalogsPage {
    /**
     * Read-only view over the list the builder accumulated.
     */
    private final List<CatalogInfo> catalogs;

    private final Optional<String> nextPageToken;

    /**
     * Cached hash. 0 means not yet computed, so a page whose real hash is 0 recomputes it on every
     * call.
     */
    private int memoizedHashCode;

    private GetCatalogsPage(List<CatalogInfo> catalogs, Optional<String> nextPageToken) {
        // Validation runs before any field is assigned, so a failed check leaves no partly built
        // object.
        validateFields(catalogs, nextPageToken);
        // The builder cannot change this list afterwards, because every builder mutator checks
        // _buildInvoked, which build has set.
        this.catalogs = Collections.unmodifiableList(catalogs);
        this.nextPageToken = nextPageToken;
    }

    @JsonProperty(value = "catalogs")
    public List<CatalogInfo> getCatalogs() {
        return catalogs;
    }

    @JsonProperty(value = "nextPageToken")
    @Unsafe
    public Optional<String> getNextPageToken() {
        return nextPageToken;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetCatalogsPage && equalTo((GetCatalogsPage) other));
    }

    private boolean equalTo(GetCatalogsPage other) {
        // Fast rejection: if both hashes are cached and differ, the pages cannot be equal. A 0 on
        // either side means not cached, so the full comparison runs.
        if (this.memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return catalogs.equals(other.catalogs) && nextPageToken.equals(other.nextPageToken);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Standard 31-based combination. An empty catalog list (hash 1) and an empty token
            // (hash 0) give 31 * (31 * 1 + 1) + 0 = 992.
            int hash = 1;
            hash = 31 * hash + catalogs.hashCode();
            hash = 31 * hash + nextPageToken.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetCatalogsPage{" + "catalogs: " + catalogs + ", " + "nextPageToken: " + nextPageToken + "}";
    }

    public static GetCatalogsPage of(List<CatalogInfo> catalogs, @Unsafe String nextPageToken) {
        // The token is always present here; a null token makes Optional.of throw before the
        // builder sees it.
        return builder().catalogs(catalogs).nextPageToken(Optional.of(nextPageToken)).build();
    }

    private static void validateFields(List<CatalogInfo> catalogs, Optional<String> nextPageToken) {
        // Collects the name of every null field and then throws once, so the error lists them all,
        // for example ["catalogs"] when only the list is null.
        List<String> missingFields = null;
        missingFields = GetCatalogsPage.addFieldIfMissing(missingFields, catalogs, "catalogs");
        missingFields = GetCatalogsPage.addFieldIfMissing(missingFields, nextPageToken, "nextPageToken");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only when the first null field is found, sized for the two fields.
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

    public static final class Builder {
        /**
         * Set by build. From then on every setter and build itself fail, so one builder yields at
         * most one instance.
         */
        boolean _buildInvoked;

        /**
         * The defaults make an unset field empty rather than missing, so build passes validation
         * without any setter being called.
         */
        private List<CatalogInfo> catalogs = new ArrayList<>();

        private Optional<@Unsafe String> nextPageToken = Optional.empty();

        private Builder() {}

        public Builder from(GetCatalogsPage other) {
            checkNotBuilt();
            this.catalogs(other.getCatalogs());
            this.nextPageToken(other.getNextPageToken());
            return this;
        }

        /**
         * A JSON null is skipped and leaves the current list in place, while a null element inside
         * the array fails deserialization. This overload replaces the list; addAllCatalogs appends
         * to it.
         */
        @JsonSetter(value = "catalogs", nulls = Nulls.SKIP, contentNulls = Nulls.FAIL)
        public Builder catalogs(@Nonnull Iterable<CatalogInfo> catalogs) {
            checkNotBuilt();
            this.catalogs =
                    ConjureCollections.newArrayList(Preconditions.checkNotNull(catalogs, "catalogs cannot be null"));
            return this;
        }

        public Builder addAllCatalogs(@Nonnull Iterable<CatalogInfo> catalogs) {
            checkNotBuilt();
            ConjureCollections.addAll(this.catalogs, Preconditions.checkNotNull(catalogs, "catalogs cannot be null"));
            return this;
        }

        /**
         * Appends a single catalog to the accumulated list.
         */
        public Builder catalogs(CatalogInfo catalogs) {
            checkNotBuilt();
            this.catalogs.add(catalogs);
            return this;
        }

        /**
         * A JSON null is skipped, so the token stays as it was, empty by default.
         */
        @JsonSetter(value = "nextPageToken", nulls = Nulls.SKIP)
        public Builder nextPageToken(@Nonnull Optional<@Unsafe String> nextPageToken) {
            checkNotBuilt();
            this.nextPageToken = Preconditions.checkNotNull(nextPageToken, "nextPageToken cannot be null");
            return this;
        }

        public Builder nextPageToken(@Nonnull @Unsafe String nextPageToken) {
            checkNotBuilt();
            this.nextPageToken =
                    Optional.of(Preconditions.checkNotNull(nextPageToken, "nextPageToken cannot be null"));
            return this;
        }

        public GetCatalogsPage build() {
            checkNotBuilt();
            this._buildInvoked = true;
            return new GetCatalogsPage(this.catalogs, this.nextPageToken);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
