/*
 * Holds a dataset RID, a transaction RID, an optional UUID named resumeFrom and a list of
 * namespace strings as an immutable value. Jackson reads it through the nested Builder and writes
 * it through the annotated getters. The Builder sets the RIDs and the optional UUID and grows or
 * replaces the namespace list. A single build() call then passes the fields to the private
 * constructor, which checks that none is null and wraps the list read-only. Equality, hashing and
 * toString cover all four fields, and the cached hash lets equalTo reject mismatches early.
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
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = DeleteNamespacedTransactionMetadataPagedInput.Builder.class)
public final class DeleteNamespacedTransactionMetadataPagedInput {
    private final ResourceIdentifier datasetRid;

    private final ResourceIdentifier transactionRid;

    /**
     * The Builder keeps this non-null, defaulting to Optional.empty() and rejecting null in both
     * setters, so validation does not report it for builder-made instances.
     */
    private final Optional<UUID> resumeFrom;

    private final List<String> namespaces;

    private DeleteNamespacedTransactionMetadataPagedInput(
            ResourceIdentifier datasetRid,
            ResourceIdentifier transactionRid,
            Optional<UUID> resumeFrom,
            List<String> namespaces) {
        validateFields(datasetRid, transactionRid, resumeFrom, namespaces);
        this.datasetRid = datasetRid;
        this.transactionRid = transactionRid;
        this.resumeFrom = resumeFrom;
        // Read-only view of the builder's list; every builder mutator checks the build flag first,
        // so the list cannot change through the builder once built.
        this.namespaces = Collections.unmodifiableList(namespaces);
    }

    @JsonProperty("datasetRid")
    @Safe
    public ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    @JsonProperty("transactionRid")
    @Safe
    public ResourceIdentifier getTransactionRid() {
        return transactionRid;
    }

    @JsonProperty("resumeFrom")
    @Safe
    public Optional<UUID> getResumeFrom() {
        return resumeFrom;
    }

    @JsonProperty("namespaces")
    @Unsafe
    public List<String> getNamespaces() {
        return namespaces;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof DeleteNamespacedTransactionMetadataPagedInput
                        && equalTo((DeleteNamespacedTransactionMetadataPagedInput) other));
    }

    /**
     * Lazily filled hash cache; zero means not computed, so a genuine 0 hash is recomputed each
     * time.
     */
    private int memoizedHashCode;

    private boolean equalTo(DeleteNamespacedTransactionMetadataPagedInput other) {
        // If both hashes are cached and differ, the objects are unequal without touching the
        // fields; otherwise the full comparison runs.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && transactionRid.equals(other.transactionRid)
                && resumeFrom.equals(other.resumeFrom)
                && namespaces.equals(other.namespaces);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        // The result is 31^4 + 31^3·h(datasetRid) + 31^2·h(transactionRid) + 31·h(resumeFrom) +
        // h(namespaces) with int wrap-around; an empty Optional hashes to 0, so it still takes
        // part in the sum.
        if (result == 0) {
            result = 1;
            result = (result * 31) + datasetRid.hashCode();
            result = (result * 31) + transactionRid.hashCode();
            result = (result * 31) + resumeFrom.hashCode();
            result = (result * 31) + namespaces.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // The output includes the namespaces list, whose getter is marked Unsafe, and prints
        // resumeFrom in Optional's own form, such as Optional.empty.
        return "DeleteNamespacedTransactionMetadataPagedInput{"
                + "datasetRid: "
                + datasetRid
                + ", transactionRid: "
                + transactionRid
                + ", resumeFrom: "
                + resumeFrom
                + ", namespaces: "
                + namespaces
                + "}";
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            ResourceIdentifier transactionRid,
            Optional<UUID> resumeFrom,
            List<String> namespaces) {
        // All missing names go into one exception in field order; for example, only transactionRid
        // unset gives [transactionRid].
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");

        missingFields = addFieldIfMissing(missingFields, transactionRid, "transactionRid");

        missingFields = addFieldIfMissing(missingFields, resumeFrom, "resumeFrom");

        missingFields = addFieldIfMissing(missingFields, namespaces, "namespaces");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 4 equals the number of checked fields, so no resize happens.
                missingFields = new ArrayList<String>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are skipped rather than failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier datasetRid;

        @Safe
        private ResourceIdentifier transactionRid;

        /**
         * Default used when resumeFrom is absent or null in JSON, or never set in code.
         */
        private Optional<@Safe UUID> resumeFrom = Optional.empty();

        /**
         * Starts empty, so omitting namespaces yields an empty list rather than a validation
         * error.
         */
        private List<@Unsafe String> namespaces = ConjureCollections.newList();

        /**
         * Set by build(); afterwards every mutator and build() throw, so the builder is
         * single-use.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies through the setters, so an empty resumeFrom on the source clears any UUID set
         * earlier on this builder.
         */
        public Builder from(DeleteNamespacedTransactionMetadataPagedInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            transactionRid(other.getTransactionRid());
            resumeFrom(other.getResumeFrom());
            namespaces(other.getNamespaces());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        @JsonSetter("transactionRid")
        public Builder transactionRid(@Nonnull @Safe ResourceIdentifier transactionRid) {
            checkNotBuilt();
            this.transactionRid = Preconditions.checkNotNull(transactionRid, "transactionRid cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, Jackson skips this setter for a JSON null, so the empty default stays;
         * passing Optional.empty() in code clears a previous value.
         */
        @JsonSetter(value = "resumeFrom", nulls = Nulls.SKIP)
        public Builder resumeFrom(@Nonnull Optional<@Safe UUID> resumeFrom) {
            checkNotBuilt();
            this.resumeFrom = Preconditions.checkNotNull(resumeFrom, "resumeFrom cannot be null");
            return this;
        }

        /**
         * Overload for a present UUID that wraps it in Optional.of; it is not a JsonSetter, so
         * Jackson uses the Optional overload.
         */
        public Builder resumeFrom(@Nonnull @Safe UUID resumeFrom) {
            checkNotBuilt();
            this.resumeFrom = Optional.of(Preconditions.checkNotNull(resumeFrom, "resumeFrom cannot be null"));
            return this;
        }

        /**
         * Replaces the collected list, and a JSON null is skipped so the current list survives.
         */
        @JsonSetter(value = "namespaces", nulls = Nulls.SKIP)
        public Builder namespaces(@Nonnull Iterable<@Unsafe String> namespaces) {
            checkNotBuilt();
            this.namespaces = ConjureCollections.newList(Preconditions.checkNotNull(namespaces, "namespaces cannot be null"));
            return this;
        }

        /**
         * Appends; for example, namespaces([a]) then addAllNamespaces([b]) gives [a, b], and a
         * following namespaces([c]) resets it to [c].
         */
        public Builder addAllNamespaces(@Nonnull Iterable<@Unsafe String> namespaces) {
            checkNotBuilt();
            ConjureCollections.addAll(this.namespaces, Preconditions.checkNotNull(namespaces, "namespaces cannot be null"));
            return this;
        }

        /**
         * Adds one element to the end of the current list.
         */
        public Builder namespaces(@Unsafe String namespaces) {
            checkNotBuilt();
            this.namespaces.add(namespaces);
            return this;
        }

        @CheckReturnValue
        public DeleteNamespacedTransactionMetadataPagedInput build() {
            checkNotBuilt();
            _buildInvoked = true;
            // RIDs that were never set arrive here as null and make the constructor throw with
            // their names.
            return new DeleteNamespacedTransactionMetadataPagedInput(
                    datasetRid, transactionRid, resumeFrom, namespaces);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
