/*
 * Combines a required resolution strategy with an optional deletion column name as an immutable
 * value, created only through its single-use builder, which Jackson also uses for deserialization.
 * The builder starts the deletion column as an empty Optional, and both of its overloads reject
 * null. As a result, in practice only a missing resolution strategy can fail validation in the
 * constructor. Equality and hashing cover both fields; the hash is cached after the first
 * computation, and equals uses it as a fast rejection.
 */
package com.palantir.foundry.schemas.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = PrimaryKeyResolutionDuplicate.Builder.class)
public final class PrimaryKeyResolutionDuplicate {
    private final PrimaryKeyResolutionStrategy resolutionStrategy;
    private final Optional<String> deletionColumn;
    /**
     * Cache for hashCode(); zero marks "not computed", so an actual zero hash is recomputed each
     * time.
     */
    private int memoizedHashCode;

    private PrimaryKeyResolutionDuplicate(
            PrimaryKeyResolutionStrategy resolutionStrategy, Optional<String> deletionColumn) {
        // For example builder().build() throws here with missingFields listing only
        // "resolutionStrategy", because deletionColumn already defaults to empty.
        validateFields(resolutionStrategy, deletionColumn);
        this.resolutionStrategy = resolutionStrategy;
        this.deletionColumn = deletionColumn;
    }

    @JsonProperty("resolutionStrategy")
    public PrimaryKeyResolutionStrategy getResolutionStrategy() {
        return resolutionStrategy;
    }

    @JsonProperty("deletionColumn")
    @Unsafe
    public Optional<String> getDeletionColumn() {
        return deletionColumn;
    }

    @Override
    @SuppressWarnings("checkstyle:equalsHashCode")
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof PrimaryKeyResolutionDuplicate && equalTo((PrimaryKeyResolutionDuplicate) other));
    }

    private boolean equalTo(PrimaryKeyResolutionDuplicate other) {
        // Differing cached hashes prove the objects differ, so the field comparison is skipped; if
        // either hash is still zero the full comparison runs.
        if ((memoizedHashCode != 0) && (other.memoizedHashCode != 0) && (memoizedHashCode != other.memoizedHashCode)) {
            return false;
        }
        // Optional equality compares contents, so two empty deletion columns are equal, and two
        // present ones must hold equal strings.
        return resolutionStrategy.equals(other.resolutionStrategy) && deletionColumn.equals(other.deletionColumn);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Example: Optional.empty() hashes to 0, so with a strategy hash of 2 and no deletion
            // column the result is 31 * (31 + 2) + 0 = 1023.
            hash = 31 * hash + resolutionStrategy.hashCode();
            hash = 31 * hash + deletionColumn.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "PrimaryKeyResolutionDuplicate{resolutionStrategy: " + resolutionStrategy + ", deletionColumn: "
                + deletionColumn + "}";
    }

    /**
     * Shortcut for a present deletion column; Optional.of rejects a null column, so callers
     * wanting no deletion column must use the builder.
     */
    public static PrimaryKeyResolutionDuplicate of(
            PrimaryKeyResolutionStrategy resolutionStrategy, @Unsafe String deletionColumn) {
        return builder()
                .resolutionStrategy(resolutionStrategy)
                .deletionColumn(Optional.of(deletionColumn))
                .build();
    }

    private static void validateFields(
            PrimaryKeyResolutionStrategy resolutionStrategy, Optional<String> deletionColumn) {
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, resolutionStrategy, "resolutionStrategy");

        missingFields = addFieldIfMissing(missingFields, deletionColumn, "deletionColumn");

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
        private PrimaryKeyResolutionStrategy resolutionStrategy;

        /**
         * Defaults to empty, so leaving the column unset, or skipping a JSON null, still yields a
         * valid instance.
         */
        private Optional<@Unsafe String> deletionColumn = Optional.empty();

        private Builder() {}

        /**
         * Goes through the public setters, so copying from an existing instance applies the same
         * null checks and fails once this builder has been built.
         */
        public Builder from(PrimaryKeyResolutionDuplicate other) {
            checkNotBuilt();
            resolutionStrategy(other.getResolutionStrategy());
            deletionColumn(other.getDeletionColumn());
            return this;
        }

        @JsonSetter("resolutionStrategy")
        public Builder resolutionStrategy(@Nonnull PrimaryKeyResolutionStrategy resolutionStrategy) {
            checkNotBuilt();
            this.resolutionStrategy =
                    Preconditions.checkNotNull(resolutionStrategy, "resolutionStrategy cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP a JSON null leaves the empty default instead of reaching the null check
         * below.
         */
        @JsonSetter(value = "deletionColumn", nulls = Nulls.SKIP)
        public Builder deletionColumn(@Nonnull Optional<@Unsafe String> deletionColumn) {
            checkNotBuilt();
            this.deletionColumn = Preconditions.checkNotNull(deletionColumn, "deletionColumn cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a present value; the null check runs before Optional.of,
         * so the error carries the field's own message.
         */
        public Builder deletionColumn(@Nonnull @Unsafe String deletionColumn) {
            checkNotBuilt();
            this.deletionColumn = Optional.of(Preconditions.checkNotNull(deletionColumn, "deletionColumn cannot be null"));
            return this;
        }

        @CheckReturnValue
        public PrimaryKeyResolutionDuplicate build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new PrimaryKeyResolutionDuplicate(resolutionStrategy, deletionColumn);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
