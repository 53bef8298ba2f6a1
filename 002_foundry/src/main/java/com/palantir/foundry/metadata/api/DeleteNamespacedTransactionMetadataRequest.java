/*
 * Holds an immutable request made of a list of namespace strings and an optional dry-run flag,
 * which Jackson maps to the JSON keys namespaces and enableDryRun. Every instance, including those
 * Jackson deserializes, comes from Builder.build(), which passes the builder's collected values to
 * the private constructor; the constructor validates them and stores the list as a read-only view.
 * A Builder is single-use: once build() has run, every setter and build() itself fail the
 * _buildInvoked check. equals and hashCode compare both fields, and the hash is cached after its
 * first computation.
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = DeleteNamespacedTransactionMetadataRequest.Builder.class)
@SuppressWarnings({"deprecation"})
@Unsafe
public final class DeleteNamespacedTransactionMetadataRequest {
    // Read-only view of the list the builder collected; the builder cannot change that list after
    // build(), so its contents stay fixed.
    private final List<@Unsafe String> namespaces;

    // Empty when no flag was given; its getter and builder setters are marked deprecated.
    private final Optional<@Safe Boolean> enableDryRun;

    private DeleteNamespacedTransactionMetadataRequest(
            List<@Unsafe String> namespaces, Optional<@Safe Boolean> enableDryRun) {

        // Validation runs before any field is assigned, so a failing call leaves no partly built
        // object.
        validateFields(namespaces, enableDryRun);

        this.namespaces = Collections.unmodifiableList(namespaces);
        this.enableDryRun = enableDryRun;
    }

    @JsonProperty("namespaces")
    @Unsafe
    public List<@Unsafe String> getNamespaces() {
        return namespaces;
    }

    @JsonProperty("enableDryRun")
    @Safe
    @Deprecated
    public Optional<@Safe Boolean> getEnableDryRun() {
        return enableDryRun;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DeleteNamespacedTransactionMetadataRequest
                        && equalTo((DeleteNamespacedTransactionMetadataRequest) other));
    }

    // The cached-hash shortcut applies only when both sides have already computed a non-zero hash;
    // otherwise the result depends on comparing both fields.
    private boolean equalTo(DeleteNamespacedTransactionMetadataRequest other) {

        // Differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }

        return namespaces.equals(other.namespaces) && enableDryRun.equals(other.enableDryRun);
    }

    // Cache for hashCode(), where 0 means not yet computed; a real hash of 0 is computed again on
    // each call and gives the same value.
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {

            int hash = 1;

            // Worked example: an empty list has hash code 1 and Optional.empty() has 0, so hash
            // becomes 31*1+1 = 32, then 31*32+0 = 992.
            hash = 31 * hash + namespaces.hashCode();

            hash = 31 * hash + enableDryRun.hashCode();

            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DeleteNamespacedTransactionMetadataRequest{namespaces: " + namespaces + ", enableDryRun: "
                + enableDryRun + "}";
    }

    // Wraps the primitive flag with Optional.of, so a request made here always has enableDryRun
    // present; use the builder to leave it empty.
    public static DeleteNamespacedTransactionMetadataRequest of(@Unsafe List<@Unsafe String> namespaces, @Safe boolean enableDryRun) {
        return builder().namespaces(namespaces).enableDryRun(Optional.of(enableDryRun)).build();
    }

    private static void validateFields(List<@Unsafe String> namespaces, Optional<@Safe Boolean> enableDryRun) {
        // Stays null unless a field is missing, so no list is allocated on the normal path.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, namespaces, "namespaces");
        missingFields = addFieldIfMissing(missingFields, enableDryRun, "enableDryRun");
        if (null != missingFields) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    @SuppressWarnings("ReturnValueIgnored")
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (null == fieldValue) {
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
        /**
         * Starts as an empty list, so a builder that never sets namespaces still builds a request,
         * with no namespaces.
         */
        private List<@Unsafe String> namespaces = ConjureCollections.newList();

        private Optional<@Safe Boolean> enableDryRun = Optional.empty();

        /**
         * Set by build(); from then on checkNotBuilt() rejects every call, which keeps the list
         * handed to the built object from being changed through this builder.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Goes through the public setters, so values already set on this builder are replaced, not
         * merged.
         */
        public Builder from(DeleteNamespacedTransactionMetadataRequest other) {
            checkNotBuilt();

            namespaces(other.getNamespaces());
            enableDryRun(other.getEnableDryRun());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for namespaces leaves the current list in place instead of
         * reaching the null check.
         */
        @JsonSetter(
                value = "namespaces",
                nulls = Nulls.SKIP)
        public Builder namespaces(@Nonnull Iterable<@Unsafe String> namespaces) {
            checkNotBuilt();
            // Replaces whatever was collected before with a list of the given elements.
            this.namespaces = ConjureCollections.newList(
                    Preconditions.checkNotNull(namespaces, "namespaces cannot be null"));
            return this;
        }

        /**
         * Appends to the current list rather than replacing it, so it can follow earlier
         * namespaces(...) calls.
         */
        public Builder addAllNamespaces(@Nonnull Iterable<@Unsafe String> namespaces) {
            checkNotBuilt();
            ConjureCollections.addAll(this.namespaces, Preconditions.checkNotNull(namespaces, "namespaces cannot be null"));
            return this;
        }

        /**
         * Appends one namespace; the order of calls gives the order of elements.
         */
        public Builder namespaces(@Unsafe String namespaces) {
            checkNotBuilt();
            this.namespaces.add(namespaces);
            return this;
        }

        @Deprecated
        @JsonSetter(
                value = "enableDryRun",
                nulls = Nulls.SKIP)
        public Builder enableDryRun(@Nonnull Optional<@Safe Boolean> enableDryRun) {
            checkNotBuilt();
            this.enableDryRun = Preconditions.checkNotNull(enableDryRun, "enableDryRun cannot be null");
            return this;
        }

        @Deprecated
        public Builder enableDryRun(@Safe boolean enableDryRun) {
            checkNotBuilt();
            this.enableDryRun = Optional.of(enableDryRun);
            return this;
        }

        @CheckReturnValue
        public DeleteNamespacedTransactionMetadataRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new DeleteNamespacedTransactionMetadataRequest(namespaces, enableDryRun);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
