/*
 * Holds an immutable, ordered list of version ID strings and maps it to and from JSON through
 * Jackson. The nested single-use Builder collects the strings by replacing the list, appending a
 * batch or appending one at a time. Its build() hands the list to the private constructor, which
 * rejects null and wraps it read-only. of(list) is a shortcut through the same builder. Equality
 * and the cached hash depend only on the list, so order and duplicates matter.
 */
package com.palantir.foundry.metadata.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = GetDatasetViewMetadataResult.Builder.class)
public final class GetDatasetViewMetadataResult {
    private final List<String> versionIds;

    /**
     * Zero means not yet computed, so a list whose hash is zero is recomputed on each call.
     */
    private int memoizedHashCode;

    private GetDatasetViewMetadataResult(List<String> versionIds) {
        validateFields(versionIds);
        // Wrapped rather than copied. The builder's mutators fail after build(), so the list does
        // not change through it.
        this.versionIds = Collections.unmodifiableList(versionIds);
    }

    @JsonProperty("versionIds")
    @Safe
    public List<String> getVersionIds() {
        return versionIds;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetDatasetViewMetadataResult
                        && equalTo((GetDatasetViewMetadataResult) other));
    }

    private boolean equalTo(GetDatasetViewMetadataResult other) {
        // Differing cached hashes prove inequality. Otherwise the lists are compared element by
        // element, in order.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return versionIds.equals(other.versionIds);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With a single field, the list's own hash is used directly, with no 31 fold; an empty
            // list gives 1.
            result = versionIds.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "GetDatasetViewMetadataResult{"
                + "versionIds: " + versionIds
                + "}";
    }

    /**
     * Replaces the builder's default empty list with the given elements; a null list fails the
     * null check in versionIds.
     */
    public static GetDatasetViewMetadataResult of(@Safe List<String> versionIds) {
        return builder()
                .versionIds(versionIds)
                .build();
    }

    private static void validateFields(List<String> versionIds) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, versionIds, "versionIds");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(1);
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
        private List<@Safe String> versionIds = ConjureCollections.newList();

        /**
         * Set by build(). Every later call on this builder fails, so each builder yields at most
         * one result.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetDatasetViewMetadataResult other) {
            checkNotBuilt();
            // Replaces any strings added earlier with the other result's list.
            versionIds(other.getVersionIds());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for versionIds keeps the current list, so it deserializes
         * to an empty list.
         */
        @JsonSetter(value = "versionIds", nulls = Nulls.SKIP)
        public Builder versionIds(@Nonnull Iterable<@Safe String> versionIds) {
            checkNotBuilt();
            this.versionIds = ConjureCollections.newList(Preconditions.checkNotNull(versionIds, "versionIds cannot be null"));
            return this;
        }

        /**
         * Appends in iteration order after the existing entries and keeps duplicates, unlike the
         * set fields of the two input types.
         */
        public Builder addAllVersionIds(@Nonnull Iterable<@Safe String> versionIds) {
            checkNotBuilt();
            ConjureCollections.addAll(this.versionIds, Preconditions.checkNotNull(versionIds, "versionIds cannot be null"));
            return this;
        }

        /**
         * Appends one string to the end of the list.
         */
        public Builder versionIds(@Safe String versionIds) {
            checkNotBuilt();
            this.versionIds.add(versionIds);
            return this;
        }

        @CheckReturnValue
        public GetDatasetViewMetadataResult build() {
            checkNotBuilt();
            // The flag is set before construction, so a failed build still leaves the builder
            // closed.
            _buildInvoked = true;
            return new GetDatasetViewMetadataResult(versionIds);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
