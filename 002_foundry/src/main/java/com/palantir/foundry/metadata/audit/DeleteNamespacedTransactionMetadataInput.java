/*
 * Holds a dataset RID, a transaction RID and a list of namespace strings as an immutable value
 * that Jackson reads through the nested Builder and writes through the annotated getters. The
 * Builder gathers the two RIDs and grows or replaces the namespace list. Its single allowed
 * build() call passes everything to the private constructor, which checks that no field is null
 * and wraps the list read-only. The static of() factory takes the same builder path. Equality,
 * hashing and toString cover all three fields, and the hash is cached for reuse.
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = DeleteNamespacedTransactionMetadataInput.Builder.class)
public final class DeleteNamespacedTransactionMetadataInput {
    private final ResourceIdentifier datasetRid;

    private final ResourceIdentifier transactionRid;

    private final List<String> namespaces;

    private DeleteNamespacedTransactionMetadataInput(
            ResourceIdentifier datasetRid, ResourceIdentifier transactionRid, List<String> namespaces) {
        validateFields(datasetRid, transactionRid, namespaces);
        this.datasetRid = datasetRid;
        this.transactionRid = transactionRid;
        // The wrapper is a view of the builder's own list; because every builder mutator calls
        // checkNotBuilt and build() locks the builder, no builder call can change that list after
        // this point.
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

    @JsonProperty("namespaces")
    @Unsafe
    public List<String> getNamespaces() {
        // Returns the read-only view, so mutation attempts by callers throw
        // UnsupportedOperationException.
        return namespaces;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof DeleteNamespacedTransactionMetadataInput
                        && equalTo((DeleteNamespacedTransactionMetadataInput) other));
    }

    /**
     * Cached hash; zero stands for not computed yet, so a real hash of 0 is just recomputed on
     * each call.
     */
    private int memoizedHashCode;

    private boolean equalTo(DeleteNamespacedTransactionMetadataInput other) {
        // Cached hashes that differ prove inequality cheaply; if either side is still zero, the
        // fields are compared in full.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && transactionRid.equals(other.transactionRid)
                && namespaces.equals(other.namespaces);
    }

    @java.lang.Override
    public int hashCode() {
        // Folding from 1 gives 31^3 + 31^2·h(datasetRid) + 31·h(transactionRid) + h(namespaces);
        // list hashing and equality depend on element order, so [a, b] and [b, a] compare unequal.
        int result = memoizedHashCode;
        if (result == 0) {
            result = 1;
            result = (result * 31) + datasetRid.hashCode();
            result = (result * 31) + transactionRid.hashCode();
            result = (result * 31) + namespaces.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DeleteNamespacedTransactionMetadataInput{"
                + "datasetRid: "
                + datasetRid
                + ", transactionRid: "
                + transactionRid
                + ", namespaces: "
                + namespaces
                + "}";
    }

    /**
     * Routes through the builder, so a null argument fails the matching setter's null check before
     * validation runs, and the list replaces the empty default.
     */
    public static DeleteNamespacedTransactionMetadataInput of(
            @Safe ResourceIdentifier datasetRid, @Safe ResourceIdentifier transactionRid, @Unsafe List<String> namespaces) {
        return builder()
                .datasetRid(datasetRid)
                .transactionRid(transactionRid)
                .namespaces(namespaces)
                .build();
    }

    private static void validateFields(
            ResourceIdentifier datasetRid, ResourceIdentifier transactionRid, List<String> namespaces) {
        // Missing names are gathered lazily and reported in one exception, for example
        // [datasetRid, transactionRid] when neither RID was set.
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");

        missingFields = addFieldIfMissing(missingFields, transactionRid, "transactionRid");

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
                // Capacity 3 matches the three checked fields.
                missingFields = new ArrayList<String>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are ignored rather than rejected.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier datasetRid;

        @Safe
        private ResourceIdentifier transactionRid;

        /**
         * Starts empty, so JSON that omits namespaces builds with an empty list instead of failing
         * validation.
         */
        private List<@Unsafe String> namespaces = ConjureCollections.newList();

        /**
         * Once true, every mutator and build() throw, so each Builder produces at most one
         * instance.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Goes through the setters, so null checks apply and the namespace list is replaced, not
         * appended to.
         */
        public Builder from(DeleteNamespacedTransactionMetadataInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            transactionRid(other.getTransactionRid());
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
         * Replaces whatever was collected so far; with Nulls.SKIP, a JSON null leaves the current
         * list untouched.
         */
        @JsonSetter(value = "namespaces", nulls = Nulls.SKIP)
        public Builder namespaces(@Nonnull Iterable<@Unsafe String> namespaces) {
            checkNotBuilt();
            this.namespaces = ConjureCollections.newList(Preconditions.checkNotNull(namespaces, "namespaces cannot be null"));
            return this;
        }

        /**
         * Appends to the current list; for example, namespaces([a]) then addAllNamespaces([b, c])
         * gives [a, b, c], while a later namespaces([d]) resets it to [d].
         */
        public Builder addAllNamespaces(@Nonnull Iterable<@Unsafe String> namespaces) {
            checkNotBuilt();
            ConjureCollections.addAll(this.namespaces, Preconditions.checkNotNull(namespaces, "namespaces cannot be null"));
            return this;
        }

        /**
         * Appends a single element to the current list, keeping what was added before.
         */
        public Builder namespaces(@Unsafe String namespaces) {
            checkNotBuilt();
            this.namespaces.add(namespaces);
            return this;
        }

        @CheckReturnValue
        public DeleteNamespacedTransactionMetadataInput build() {
            checkNotBuilt();
            _buildInvoked = true;
            // RIDs that were never set reach the constructor as null and are reported there.
            return new DeleteNamespacedTransactionMetadataInput(datasetRid, transactionRid, namespaces);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
