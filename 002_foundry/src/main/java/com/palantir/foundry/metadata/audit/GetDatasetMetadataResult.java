/*
 * Immutable result that carries a list of version id strings. Instances are made through the
 * nested Builder, which also backs of() and Jackson deserialization. The builder starts with an
 * empty list, so a result built with nothing added holds an empty list and never fails validation.
 * The list can be replaced wholesale, extended from an iterable, or extended one element at a
 * time. After a single build() the builder locks, and the constructor exposes the list only as a
 * read-only view.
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

@JsonDeserialize(builder = GetDatasetMetadataResult.Builder.class)
@Safe
public final class GetDatasetMetadataResult {

    /**
     * This field is never null and cannot be modified through this class.
     */
    private final List<String> versionIds;

    private int memoizedHashCode;

    private GetDatasetMetadataResult(List<String> versionIds) {
        validateFields(versionIds);
        // This is a read-only view over the builder's list. The builder refuses every change after
        // build(), so the contents are fixed from this point on.
        this.versionIds = Collections.unmodifiableList(versionIds);
    }

    @JsonProperty("versionIds")
    @Safe
    public List<String> getVersionIds() {
        return versionIds;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetDatasetMetadataResult
                && equalTo((GetDatasetMetadataResult) other));
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // The list's own hash is used directly. An empty list hashes to 1 and caches normally,
            // and only a real hash of 0 is recomputed on each call.
            result = versionIds.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "GetDatasetMetadataResult"
            + "{"
            + "versionIds: " + versionIds
            + "}";
    }

    public static GetDatasetMetadataResult of(@Safe List<String> versionIds) {
        return builder()
                .versionIds(versionIds)
                .build();
    }

    /**
     * When both hashes are cached and differ, the lists cannot be equal. Otherwise the lists are
     * compared element by element in order.
     */
    private boolean equalTo(GetDatasetMetadataResult other) {
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.versionIds.equals(other.versionIds);
    }

    private static void validateFields(List<String> versionIds) {
        List<String> missingFields = null;
        // This check cannot fail through the builder, whose field starts as a list and whose
        // setters refuse a null iterable.
        missingFields = addFieldIfMissing(missingFields, versionIds, "versionIds");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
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
        /**
         * This default makes versionIds optional in practice: a build with no calls gives an empty
         * list.
         */
        private List<@Safe String> versionIds = ConjureCollections.newList();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetDatasetMetadataResult other) {
            checkNotBuilt();
            versionIds(other.getVersionIds());
            return this;
        }

        /**
         * Replaces any ids added so far. A JSON null is skipped, which leaves the current list, an
         * empty one by default.
         */
        @JsonSetter(value = "versionIds", nulls = Nulls.SKIP)
        public Builder versionIds(@Nonnull Iterable<@Safe String> versionIds) {
            checkNotBuilt();
            this.versionIds = ConjureCollections.newList(
                    Preconditions.checkNotNull(versionIds, "versionIds cannot be null"));
            return this;
        }

        /**
         * Appends to the existing list rather than replacing it. For example, after
         * versionIds(["a"]) followed by addAllVersionIds(["b","c"]), the list is [a, b, c].
         */
        public Builder addAllVersionIds(@Nonnull Iterable<@Safe String> versionIds) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.versionIds,
                    Preconditions.checkNotNull(versionIds, "versionIds cannot be null"));
            return this;
        }

        /**
         * Despite sharing its name with the Iterable setter, this overload appends one id instead
         * of replacing the list.
         */
        public Builder versionIds(@Safe String versionIds) {
            checkNotBuilt();
            this.versionIds.add(versionIds);
            return this;
        }

        @CheckReturnValue
        public GetDatasetMetadataResult build() {
            checkNotBuilt();
            // Marking the builder built here prevents any later add from changing the list that
            // the new result wraps.
            _buildInvoked = true;
            return new GetDatasetMetadataResult(versionIds);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
