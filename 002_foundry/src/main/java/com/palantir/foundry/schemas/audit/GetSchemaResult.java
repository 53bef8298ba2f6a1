/*
 * Wraps a single list of version id strings as an immutable value marked loggable, which Jackson
 * reads and writes under the property versionIds. The Builder accumulates strings into a mutable
 * list through replace, append-all and append-one methods. build() hands that list to the private
 * constructor, which wraps it read-only. Equality and the cached hash delegate to the list, so two
 * results are equal when they hold the same strings in the same order.
 */
package com.palantir.foundry.schemas.audit;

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
@JsonDeserialize(builder = GetSchemaResult.Builder.class)
public final class GetSchemaResult {
    private final List<@Safe String> versionIds;
    private int memoizedHashCode;

    private GetSchemaResult(List<@Safe String> versionIds) {
        validateFields(versionIds);
        // unmodifiableList gives getVersionIds() callers a read-only view, so they cannot add or
        // remove elements.
        this.versionIds = Collections.unmodifiableList(versionIds);
    }

    @JsonProperty("versionIds")
    @Safe
    public List<@Safe String> getVersionIds() {
        return versionIds;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetSchemaResult && equalTo((GetSchemaResult) other));
    }

    private boolean equalTo(GetSchemaResult other) {
        // Differing cached non-zero hashes mean the lists differ, so the list comparison is
        // skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return versionIds.equals(other.versionIds);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Uses List.hashCode directly. An empty list hashes to 1, so an empty result caches 1,
            // while a list whose hash is exactly 0 is recomputed on each call.
            result = versionIds.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "GetSchemaResult{" + "versionIds: " + versionIds + "}";
    }

    /**
     * A null list fails in the setter's null check before build() runs.
     */
    public static GetSchemaResult of(@Safe List<@Safe String> versionIds) {
        return builder().versionIds(versionIds).build();
    }

    private static void validateFields(List<@Safe String> versionIds) {
        List<String> missingFields = null;
        // The Builder starts with an empty list and its Iterable setters refuse null, so through
        // build() this check does not fire. An empty list is accepted.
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
                // A capacity of 1 matches the single field checked.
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
         * Set by build(), after which every setter and build() throw.
         */
        boolean _buildInvoked;
        /**
         * Starts empty, so a result built with no setter calls simply has no version ids.
         */
        private List<@Safe String> versionIds = ConjureCollections.newList();

        private Builder() {}

        public Builder from(GetSchemaResult other) {
            checkNotBuilt();
            versionIds(other.getVersionIds());
            return this;
        }

        /**
         * Replaces everything accumulated so far. Nulls.SKIP keeps the current list when the JSON
         * value is null.
         */
        @JsonSetter(value = "versionIds", nulls = Nulls.SKIP)
        public Builder versionIds(@Nonnull Iterable<@Safe String> versionIds) {
            checkNotBuilt();
            this.versionIds = ConjureCollections.newList(Preconditions.checkNotNull(
                    versionIds, "versionIds cannot be null"));
            return this;
        }

        /**
         * Appends to the current list, so a later versionIds(Iterable) call would discard these
         * additions.
         */
        public Builder addAllVersionIds(@Nonnull Iterable<@Safe String> versionIds) {
            checkNotBuilt();
            ConjureCollections.addAll(this.versionIds, Preconditions.checkNotNull(
                    versionIds, "versionIds cannot be null"));
            return this;
        }

        public Builder versionIds(@Safe String versionIds) {
            checkNotBuilt();
            this.versionIds.add(versionIds);
            return this;
        }

        @CheckReturnValue
        public GetSchemaResult build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new GetSchemaResult(versionIds);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
