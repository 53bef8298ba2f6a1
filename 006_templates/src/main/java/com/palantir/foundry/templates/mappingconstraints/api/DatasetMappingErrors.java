/*
 * Holds the result of a dataset mapping check: the set of missing columns, the set of extra
 * columns, and a required cause. Instances are immutable and are created only through a staged
 * builder, which demands a cause, or a copy of another instance, before build can be called;
 * Jackson deserializes through that same builder. The constructor rejects null fields and wraps
 * both sets as unmodifiable views. The hash code is computed lazily and cached, and equality uses
 * two differing cached hashes as a quick negative answer.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.templates.api.DatasetColumn;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = DatasetMappingErrors.DefaultBuilder.class)
public final class DatasetMappingErrors {
    private final Set<DatasetColumn> missingColumns;

    private final Set<DatasetColumn> extraColumns;

    private final DatasetMappingErrorCause cause;

    /**
     * Cached hashCode, where 0 means not yet computed; an object whose real hash is 0 simply
     * recomputes it on each call. Apart from hashCode, it is read only to short-circuit equalTo.
     */
    private int memoizedHashCode;

    private DatasetMappingErrors(
            Set<DatasetColumn> missingColumns,
            Set<DatasetColumn> extraColumns,
            DatasetMappingErrorCause cause) {
        // Validation runs before any field is assigned, so a null passed in from a builder never
        // yields a half-built object.
        validateFields(missingColumns, extraColumns, cause);
        // Wraps the builder's sets rather than copying them. The builder rejects every call once
        // build has run, so the sets are not changed through the builder afterwards.
        this.missingColumns = Collections.unmodifiableSet(missingColumns);
        this.extraColumns = Collections.unmodifiableSet(extraColumns);
        this.cause = cause;
    }

    @JsonProperty("missingColumns")
    public Set<DatasetColumn> getMissingColumns() {
        return this.missingColumns;
    }

    @JsonProperty("extraColumns")
    public Set<DatasetColumn> getExtraColumns() {
        return this.extraColumns;
    }

    @JsonProperty("cause")
    public DatasetMappingErrorCause getCause() {
        return this.cause;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof DatasetMappingErrors && equalTo((DatasetMappingErrors) other));
    }

    /**
     * The hash shortcut applies only when both sides have already computed a hash; otherwise the
     * field-by-field comparison decides.
     */
    private boolean equalTo(DatasetMappingErrors other) {
        // Differing cached hash codes mean the objects cannot be equal
        if (this.memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.missingColumns.equals(other.missingColumns)
                && this.extraColumns.equals(other.extraColumns)
                && this.cause.equals(other.cause);
    }

    /**
     * Combines the three field hashes with the usual multiplier of 31, starting from 1. With field
     * hashes a, b and c the result is ((31 + a) * 31 + b) * 31 + c, and any int overflow wraps
     * silently.
     */
    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + this.missingColumns.hashCode();
            hash = 31 * hash + this.extraColumns.hashCode();
            hash = 31 * hash + this.cause.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    /**
     * The output includes both column sets in full, matching the Unsafe marking on the class.
     */
    @Override
    @Unsafe
    public String toString() {
        return "DatasetMappingErrors{missingColumns: " + missingColumns + ", extraColumns: " + extraColumns
                + ", cause: " + cause + "}";
    }

    /**
     * Goes through the builder and sets the cause first, because the cause stage must be passed
     * before the set setters are reachable. Null sets fail the builder's null checks.
     */
    public static DatasetMappingErrors of(
            final Set<DatasetColumn> missingColumns,
            final Set<DatasetColumn> extraColumns,
            final DatasetMappingErrorCause cause) {
        return DatasetMappingErrors.builder()
                .cause(cause)
                .missingColumns(missingColumns)
                .extraColumns(extraColumns)
                .build();
    }

    /**
     * Collects the name of every null field before throwing, so a single error reports all of
     * them; for example, a null cause alone gives missingFields [cause].
     */
    private static void validateFields(
            Set<DatasetColumn> missingColumns,
            Set<DatasetColumn> extraColumns,
            DatasetMappingErrorCause cause) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, missingColumns, "missingColumns");
        missingFields = addFieldIfMissing(missingFields, extraColumns, "extraColumns");
        missingFields = addFieldIfMissing(missingFields, cause, "cause");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only when the first null field is found, sized 3 for the three checked
     * fields. It returns the list, or the unchanged null, so it can be passed into the next call.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static CauseStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Entry stage: a cause, or from with a whole instance, must come first. The sets already
     * default to empty, so nothing else is required before build.
     */
    public interface CauseStageBuilder {
        Completed_StageBuilder cause(@Nonnull DatasetMappingErrorCause cause);

        Builder from(DatasetMappingErrors other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        DatasetMappingErrors build();

        Completed_StageBuilder missingColumns(@Nonnull Iterable<DatasetColumn> missingColumns);

        Completed_StageBuilder addAllMissingColumns(@Nonnull Iterable<DatasetColumn> missingColumns);

        Completed_StageBuilder missingColumns(DatasetColumn missingColumns);

        Completed_StageBuilder extraColumns(@Nonnull Iterable<DatasetColumn> extraColumns);

        Completed_StageBuilder addAllExtraColumns(@Nonnull Iterable<DatasetColumn> extraColumns);

        Completed_StageBuilder extraColumns(DatasetColumn extraColumns);
    }

    /**
     * Full builder type, returned by from and by every DefaultBuilder method, so after from all
     * setters and build are available in any order.
     */
    public interface Builder extends CauseStageBuilder, Completed_StageBuilder {
        @Override
        Builder cause(@Nonnull DatasetMappingErrorCause cause);

        @Override
        Builder from(DatasetMappingErrors other);

        @Override
        @CheckReturnValue
        DatasetMappingErrors build();

        @Override
        Builder missingColumns(@Nonnull Iterable<DatasetColumn> missingColumns);

        @Override
        Builder addAllMissingColumns(@Nonnull Iterable<DatasetColumn> missingColumns);

        @Override
        Builder missingColumns(DatasetColumn missingColumns);

        @Override
        Builder extraColumns(@Nonnull Iterable<DatasetColumn> extraColumns);

        @Override
        Builder addAllExtraColumns(@Nonnull Iterable<DatasetColumn> extraColumns);

        @Override
        Builder extraColumns(DatasetColumn extraColumns);
    }

    /**
     * Also serves as the Jackson deserializer: unknown JSON properties are ignored, and the
     * methods marked JsonSetter receive the three fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build; checkNotBuilt then rejects every later call, including a second build.
         */
        boolean _buildInvoked;

        /**
         * Starts empty, so a JSON field that is absent or null (skipped through Nulls.SKIP) leaves
         * an empty set rather than failing validation.
         */
        private Set<DatasetColumn> missingColumns = ConjureCollections.newSet();

        private Set<DatasetColumn> extraColumns = ConjureCollections.newSet();

        private DatasetMappingErrorCause cause;

        private DefaultBuilder() {}

        /**
         * Overwrites all three fields from the other instance, replacing any sets already
         * collected rather than merging with them.
         */
        @Override
        public Builder from(DatasetMappingErrors other) {
            checkNotBuilt();
            missingColumns(other.getMissingColumns());
            extraColumns(other.getExtraColumns());
            cause(other.getCause());
            return this;
        }

        @Override
        @JsonSetter(value = "missingColumns", nulls = Nulls.SKIP)
        public Builder missingColumns(@Nonnull Iterable<DatasetColumn> missingColumns) {
            checkNotBuilt();
            this.missingColumns = ConjureCollections.newSet(
                    Preconditions.checkNotNull(missingColumns, "missingColumns cannot be null"));
            return this;
        }

        /**
         * Appends to the current set; entries equal to ones already present add nothing.
         */
        @Override
        public Builder addAllMissingColumns(@Nonnull Iterable<DatasetColumn> missingColumns) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.missingColumns, Preconditions.checkNotNull(missingColumns, "missingColumns cannot be null"));
            return this;
        }

        /**
         * Adds one column to the set already collected, keeping earlier entries.
         */
        @Override
        public Builder missingColumns(DatasetColumn missingColumns) {
            checkNotBuilt();
            this.missingColumns.add(missingColumns);
            return this;
        }

        /**
         * Replaces the set in the same way as missingColumns(Iterable); a JSON null leaves the
         * current set untouched.
         */
        @Override
        @JsonSetter(value = "extraColumns", nulls = Nulls.SKIP)
        public Builder extraColumns(@Nonnull Iterable<DatasetColumn> extraColumns) {
            checkNotBuilt();
            this.extraColumns = ConjureCollections.newSet(
                    Preconditions.checkNotNull(extraColumns, "extraColumns cannot be null"));
            return this;
        }

        @Override
        public Builder addAllExtraColumns(@Nonnull Iterable<DatasetColumn> extraColumns) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.extraColumns, Preconditions.checkNotNull(extraColumns, "extraColumns cannot be null"));
            return this;
        }

        @Override
        public Builder extraColumns(DatasetColumn extraColumns) {
            checkNotBuilt();
            this.extraColumns.add(extraColumns);
            return this;
        }

        /**
         * Unlike the set setters, this one has no Nulls.SKIP, so a null cause reaches the null
         * check and is rejected here.
         */
        @Override
        @JsonSetter("cause")
        public Builder cause(@Nonnull DatasetMappingErrorCause cause) {
            checkNotBuilt();
            this.cause = Preconditions.checkNotNull(cause, "cause cannot be null");
            return this;
        }

        /**
         * Marks the builder as used before constructing the object, so even if validation throws,
         * the builder cannot be built again.
         */
        @Override
        @CheckReturnValue
        public DatasetMappingErrors build() {
            checkNotBuilt();
            this._buildInvoked = true;
            return new DatasetMappingErrors(missingColumns, extraColumns, cause);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
