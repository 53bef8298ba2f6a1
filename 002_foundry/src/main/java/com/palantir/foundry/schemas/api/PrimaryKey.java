/*
 * Pairs an ordered list of column names with a required resolution value, built through a
 * single-use builder that Jackson also uses for deserialization. The builder starts with an empty
 * list that setters either replace or extend. build() hands that list to the private constructor,
 * which validates both fields and exposes the list through an unmodifiable view. The hash is
 * computed lazily and cached, and equality uses the cached values to reject mismatches early.
 */
package com.palantir.foundry.schemas.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = PrimaryKey.Builder.class)
public final class PrimaryKey {
    private final List<String> columns;
    private final PrimaryKeyResolution resolution;
    /**
     * Zero means not yet computed; a hash that really works out to zero is simply recomputed on
     * each call.
     */
    private int memoizedHashCode;

    private PrimaryKey(List<String> columns, PrimaryKeyResolution resolution) {
        validateFields(columns, resolution);
        // The wrapper is a read-only view of the builder's list; since the builder refuses every
        // change after build(), the list behind the view cannot be altered through the builder.
        this.columns = Collections.unmodifiableList(columns);
        this.resolution = resolution;
    }

    @JsonProperty("columns")
    @Unsafe
    public List<String> getColumns() {
        return columns;
    }

    @JsonProperty("resolution")
    public PrimaryKeyResolution getResolution() {
        return resolution;
    }

    @Override
    @SuppressWarnings("checkstyle:equalsHashCode")
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof PrimaryKey && equalTo((PrimaryKey) other));
    }

    private boolean equalTo(PrimaryKey other) {
        // Shortcut only when both hashes are cached: equal objects have equal hashes, so differing
        // cached values prove inequality without comparing the lists.
        if ((memoizedHashCode != 0) && (other.memoizedHashCode != 0) && (memoizedHashCode != other.memoizedHashCode)) {
            return false;
        }
        return columns.equals(other.columns) && resolution.equals(other.resolution);
    }

    @Override
    public int hashCode() {
        // Concurrent callers may each compute and store the value, which is harmless because the
        // result depends only on the final fields.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Example: with a columns hash of 5 and a resolution hash of 7 the result is 31 * (31
            // * 1 + 5) + 7 = 1123.
            hash = 31 * hash + columns.hashCode();
            hash = 31 * hash + resolution.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "PrimaryKey{columns: " + columns + ", resolution: " + resolution + "}";
    }

    public static PrimaryKey of(@Unsafe List<String> columns, PrimaryKeyResolution resolution) {
        return builder().columns(columns).resolution(resolution).build();
    }

    private static void validateFields(List<String> columns, PrimaryKeyResolution resolution) {
        List<String> missingFields = null;

        // The builder starts columns as an empty list, so through the builder only resolution can
        // be reported missing; an empty column list passes.
        missingFields = addFieldIfMissing(missingFields, columns, "columns");

        missingFields = addFieldIfMissing(missingFields, resolution, "resolution");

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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private List<@Unsafe String> columns = ConjureCollections.newList();

        private PrimaryKeyResolution resolution;

        private Builder() {}

        public Builder from(PrimaryKey other) {
            checkNotBuilt();
            columns(other.getColumns());
            resolution(other.getResolution());
            return this;
        }

        /**
         * Nulls.SKIP means a JSON null for columns leaves the setter uncalled and keeps the empty
         * default.
         */
        @JsonSetter(value = "columns", nulls = Nulls.SKIP)
        public Builder columns(@Nonnull Iterable<@Unsafe String> columns) {
            checkNotBuilt();
            this.columns = ConjureCollections.newList(Preconditions.checkNotNull(columns, "columns cannot be null"));
            return this;
        }

        public Builder addAllColumns(@Nonnull Iterable<@Unsafe String> columns) {
            checkNotBuilt();
            ConjureCollections.addAll(this.columns, Preconditions.checkNotNull(columns, "columns cannot be null"));
            return this;
        }

        /**
         * Appends one name to the current list, so repeated calls keep their call order.
         */
        public Builder columns(@Unsafe String columns) {
            checkNotBuilt();
            this.columns.add(columns);
            return this;
        }

        @JsonSetter("resolution")
        public Builder resolution(@Nonnull PrimaryKeyResolution resolution) {
            checkNotBuilt();
            this.resolution = Preconditions.checkNotNull(resolution, "resolution cannot be null");
            return this;
        }

        @CheckReturnValue
        public PrimaryKey build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new PrimaryKey(columns, resolution);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
