/*
 * Immutable response holding a list of version id strings, built through a Builder that Jackson
 * also uses for deserialization. The builder accumulates ids in a mutable list, either by
 * replacing it, appending a collection, or appending one id. Build hands that list to the
 * constructor, which wraps it read-only. Equality compares the lists, with a cached list hash as a
 * fast negative check.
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

@JsonDeserialize(builder = GetTransactionMetadataResult.Builder.class)
@Safe
public final class GetTransactionMetadataResult {
    private final List<@Safe String> versionIds;
    /**
     * Zero marks the hash as not yet computed. An actual hash of zero is recomputed each time.
     */
    private int memoizedHashCode;

    private GetTransactionMetadataResult(List<@Safe String> versionIds) {
        validateFields(versionIds);
        // The wrapper is a read-only view over the builder's list. Every builder mutator refuses
        // to run after build, so nothing changes the list through the builder.
        this.versionIds = Collections.unmodifiableList(versionIds);
    }

    @JsonProperty("versionIds")
    public @Safe List<String> getVersionIds() {
        return versionIds;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetTransactionMetadataResult && equalTo((GetTransactionMetadataResult)
                other));
    }

    private boolean equalTo(GetTransactionMetadataResult other) {
        // Two cached hashes that differ prove inequality without walking the lists. Otherwise the
        // lists are compared element by element, in order.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other
                .memoizedHashCode) {
            return false;
        }
        return versionIds.equals(other.versionIds);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // A list hash depends on element order, so ["a","b"] and ["b","a"] hash and compare as
            // different.
            result = versionIds.hashCode();
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public @Safe String toString() {
        return "GetTransactionMetadataResult{" + "versionIds: " + versionIds + "}";
    }

    /**
     * Shortcut for creating a builder, replacing its list and building.
     */
    public static GetTransactionMetadataResult of(@Safe List<String> versionIds) {
        return builder().versionIds(versionIds).build();
    }

    private static void validateFields(List<String> versionIds) {
        List<String> missingFields = null;

        // An empty list is not missing; only a null reference is reported here.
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Mutable accumulator owned by this builder until build passes it to the result.
         */
        private List<@Safe String> versionIds = ConjureCollections.newList();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetTransactionMetadataResult other) {
            checkNotBuilt();
            versionIds(other.getVersionIds());
            return this;
        }

        /**
         * Replaces anything collected so far, whereas addAllVersionIds appends. A JSON null is
         * skipped and leaves the current list.
         */
        @JsonSetter(value = "versionIds", nulls = Nulls.SKIP)
        public Builder versionIds(@Nonnull Iterable<@Safe String> versionIds) {
            checkNotBuilt();
            this.versionIds =
                    ConjureCollections.newList(
                            Preconditions.checkNotNull(versionIds, "versionIds cannot be null"));
            return this;
        }

        /**
         * Appends to the current list, so calling this twice accumulates both inputs.
         */
        public Builder addAllVersionIds(@Nonnull Iterable<@Safe String> versionIds) {
            checkNotBuilt();
            ConjureCollections.addAll(this.versionIds, Preconditions.checkNotNull(versionIds, "versionIds cannot be " +
                    "null"));
            return this;
        }

        /**
         * Appends one id rather than replacing the list, despite sharing the name: versionIds("a")
         * then versionIds("b") yields ["a","b"].
         */
        public Builder versionIds(@Safe String versionIds) {
            checkNotBuilt();
            this.versionIds.add(versionIds);
            return this;
        }

        @CheckReturnValue
        public GetTransactionMetadataResult build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new GetTransactionMetadataResult(versionIds);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
