/*
 * Immutable JSON request for deleting namespaced transaction metadata page by page, carrying a
 * list of namespaces and an optional UUID to resume from. Both builder fields start non-null:
 * namespaces as an empty list and resumeFrom as Optional.empty. Because of this, neither key has
 * to appear in the JSON, and a JSON null for either leaves the default in place. The Builder can
 * replace the namespace list, append to it in bulk or one element at a time, and accepts
 * resumeFrom either bare or wrapped. Build locks the builder and hands its list to the instance
 * behind an unmodifiable view; equality uses the cached hash to exit early.
 */
package com.palantir.foundry.metadata.api;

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
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = DeleteNamespacedTransactionMetadataPagedRequest.Builder.class)
public final class DeleteNamespacedTransactionMetadataPagedRequest {
    private final List<String> namespaces;

    private final Optional<UUID> resumeFrom;

    private int memoizedHashCode;

    private DeleteNamespacedTransactionMetadataPagedRequest(List<String> namespaces, Optional<UUID> resumeFrom) {
        validateFields(namespaces, resumeFrom);
        // Wraps the builder's own list rather than copying it; once build has run, the builder's
        // add methods fail their state check, so this view no longer changes through them.
        this.namespaces = Collections.unmodifiableList(namespaces);
        this.resumeFrom = resumeFrom;
    }

    @JsonProperty("namespaces")
    @Unsafe
    public List<String> getNamespaces() {
        // Callers get the unmodifiable view, so attempts to modify it throw
        // UnsupportedOperationException.
        return namespaces;
    }

    @JsonProperty("resumeFrom")
    @Safe
    public Optional<UUID> getResumeFrom() {
        return resumeFrom;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DeleteNamespacedTransactionMetadataPagedRequest
                        && equalTo((DeleteNamespacedTransactionMetadataPagedRequest) other));
    }

    private boolean equalTo(DeleteNamespacedTransactionMetadataPagedRequest other) {
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // List equality is order-sensitive, so the same namespaces in a different order are not
        // equal.
        return namespaces.equals(other.namespaces) && resumeFrom.equals(other.resumeFrom);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // The list hash covers every element in order, so caching saves a full walk on
            // repeated calls.
            hash = 31 * hash + namespaces.hashCode();
            hash = 31 * hash + resumeFrom.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DeleteNamespacedTransactionMetadataPagedRequest{" + "namespaces: " + namespaces + ", resumeFrom: "
                + resumeFrom + "}";
    }

    public static DeleteNamespacedTransactionMetadataPagedRequest of(@Unsafe List<String> namespaces,
            @Safe UUID resumeFrom) {
        // Always wraps the UUID with Optional.of, so a null resumeFrom throws here; a request
        // without a resume point has to come from the builder.
        return builder().namespaces(namespaces).resumeFrom(Optional.of(resumeFrom)).build();
    }

    private static void validateFields(List<String> namespaces, Optional<UUID> resumeFrom) {
        List<String> _missingFields = null;
        _missingFields = addFieldIfMissing(_missingFields, namespaces, "namespaces");
        _missingFields = addFieldIfMissing(_missingFields, resumeFrom, "resumeFrom");
        if (_missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", _missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> _missingFields, Object fieldValue, String fieldName) {
        List<String> missingFields = _missingFields;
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty, so a request that never sets namespaces builds with an empty list rather
         * than failing validation.
         */
        private List<@Unsafe String> namespaces = ConjureCollections.newList();

        /**
         * Defaults to empty, meaning no resume point, so this field is optional both in JSON and
         * in builder use.
         */
        private Optional<@Safe UUID> resumeFrom = Optional.empty();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(DeleteNamespacedTransactionMetadataPagedRequest other) {
            checkNotBuilt();
            namespaces(other.getNamespaces());
            resumeFrom(other.getResumeFrom());
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter on a JSON null, which keeps the empty-list
         * default instead of reaching the null check.
         */
        @JsonSetter(
                value = "namespaces",
                nulls = Nulls.SKIP)
        public Builder namespaces(@Nonnull Iterable<@Unsafe String> namespaces) {
            checkNotBuilt();
            // Replaces whatever was collected before; e.g. adding "a" and then calling this with
            // ["b"] leaves only ["b"].
            this.namespaces = ConjureCollections
                    .newList(Preconditions.checkNotNull(namespaces, "namespaces cannot be null"));
            return this;
        }

        public Builder addAllNamespaces(@Nonnull Iterable<@Unsafe String> namespaces) {
            checkNotBuilt();
            // Appends to the current list instead of replacing it, so repeated calls accumulate in
            // order.
            ConjureCollections.addAll(this.namespaces,
                    Preconditions.checkNotNull(namespaces, "namespaces cannot be null"));
            return this;
        }

        public Builder namespaces(@Unsafe String namespaces) {
            checkNotBuilt();
            // Appends one element to the list collected so far.
            this.namespaces.add(namespaces);
            return this;
        }

        @JsonSetter(
                value = "resumeFrom",
                nulls = Nulls.SKIP)
        public Builder resumeFrom(@Nonnull Optional<@Safe UUID> resumeFrom) {
            checkNotBuilt();
            // This overload takes the Optional itself, so Optional.empty() can be passed to clear
            // a previously set resume point.
            this.resumeFrom = Preconditions.checkNotNull(resumeFrom, "resumeFrom cannot be null");
            return this;
        }

        public Builder resumeFrom(@Nonnull @Safe UUID resumeFrom) {
            checkNotBuilt();
            // The bare-UUID overload wraps a non-null value, so it can only set a resume point,
            // never clear one.
            this.resumeFrom = Optional.of(Preconditions.checkNotNull(resumeFrom, "resumeFrom cannot be null"));
            return this;
        }

        @CheckReturnValue
        public DeleteNamespacedTransactionMetadataPagedRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            // The builder's list object passes straight to the constructor, so the built-once flag
            // set just above is what keeps it from later changes through the builder.
            return new DeleteNamespacedTransactionMetadataPagedRequest(namespaces, resumeFrom);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
