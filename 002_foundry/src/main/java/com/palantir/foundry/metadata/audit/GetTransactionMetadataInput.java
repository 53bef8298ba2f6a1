/*
 * Immutable request value naming a dataset and a transaction, with an optional namespace and an
 * optional version id, created by callers or by Jackson through its Builder. The builder collects
 * fields and build runs once; the constructor then checks that no field is null and throws an
 * exception listing every missing name. Equality and hashing cover all four fields, and the hash
 * is cached in a mutable field that equality also uses for a quick negative check. The Safe and
 * Unsafe marks tell logging which values may be logged, so toString is marked Unsafe because it
 * prints the namespace.
 */
package com.palantir.foundry.metadata.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** input object representing query inputs for transaction metadata */
@JsonDeserialize(builder = GetTransactionMetadataInput.Builder.class)
@Unsafe
public final class GetTransactionMetadataInput {
    private final @Safe ResourceIdentifier datasetRid;
    private final @Safe ResourceIdentifier transactionRid;
    private final @Unsafe Optional<String> namespace;
    private final @Safe Optional<String> versionId;
    /**
     * Zero means "not computed yet"; a real hash of zero is recomputed on each call, which only
     * costs time. The field is written without synchronization, and threads that race here all
     * compute the same value.
     */
    private int memoizedHashCode;

    private GetTransactionMetadataInput(
            ResourceIdentifier datasetRid,
            ResourceIdentifier transactionRid,
            Optional<String> namespace,
            Optional<String> versionId) {
        // Validation runs before any assignment, so a half-filled instance never exists. The
        // builder's Optional fields start empty, so in practice only the two identifiers can be
        // reported missing.
        validateFields(datasetRid, transactionRid, namespace, versionId);
        this.datasetRid = datasetRid;
        this.transactionRid = transactionRid;
        this.namespace = namespace;
        this.versionId = versionId;
    }

    @JsonProperty("datasetRid")
    public @Safe ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    @JsonProperty("transactionRid")
    public @Safe ResourceIdentifier getTransactionRid() {
        return transactionRid;
    }

    @JsonProperty("namespace")
    public @Unsafe Optional<String> getNamespace() {
        return namespace;
    }

    @JsonProperty("versionId")
    public @Safe Optional<String> getVersionId() {
        return versionId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetTransactionMetadataInput && equalTo((GetTransactionMetadataInput)
                other));
    }

    private boolean equalTo(GetTransactionMetadataInput other) {
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field comparison is skipped. A zero on either side means the hash is unknown, and the
        // check falls through to the fields.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other
                .memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && transactionRid.equals(other.transactionRid)
                && namespace.equals(other.namespace)
                && versionId.equals(other.versionId);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds the fields with multiplier 31, starting from 1. With component hashes 1, 2, 3
            // and 4 the steps give 32, 994, 30817 and finally 955331. An empty Optional
            // contributes 0.
            int hash = 1;
            hash = 31 * hash + datasetRid.hashCode();
            hash = 31 * hash + transactionRid.hashCode();
            hash = 31 * hash + namespace.hashCode();
            hash = 31 * hash + versionId.hashCode();
            result = hash;
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public @Unsafe String toString() {
        // Optionals print in their own form, for example "namespace: Optional.empty" or
        // "versionId: Optional[v1]".
        return "GetTransactionMetadataInput{"
                + "datasetRid: " + datasetRid
                + ", transactionRid: " + transactionRid
                + ", namespace: " + namespace
                + ", versionId: " + versionId
                + "}";
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            ResourceIdentifier transactionRid,
            Optional<String> namespace,
            Optional<String> versionId) {
        // The list is created only when the first null is found, so the usual case where every
        // field is present allocates nothing.
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, transactionRid, "transactionRid");
        missingFields = addFieldIfMissing(missingFields, namespace, "namespace");
        missingFields = addFieldIfMissing(missingFields, versionId, "versionId");

        // For example, a builder given only datasetRid reaches here with ["transactionRid"], and
        // the exception attaches that list through SafeArg.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged for a non-null value. Otherwise it appends the name, creating a list
     * sized for the four fields on first use.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are dropped instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private @Safe ResourceIdentifier datasetRid;
        private @Safe ResourceIdentifier transactionRid;

        /**
         * Optional fields default to empty. Omitting them, or sending JSON null (which Nulls.SKIP
         * skips), leaves them empty rather than null.
         */
        private Optional<@Unsafe String> namespace = Optional.empty();
        private Optional<@Safe String> versionId = Optional.empty();
        /**
         * Set by build. Afterwards every setter and a second build fail through checkNotBuilt, so
         * one builder yields at most one instance.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies all four fields through the public setters, so their null checks and the
         * built-state check apply. The Optionals are handed over as they are.
         */
        public Builder from(GetTransactionMetadataInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            transactionRid(other.getTransactionRid());
            namespace(other.getNamespace());
            versionId(other.getVersionId());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            // Rejects null at set time with a named message. A setter that is never called shows
            // up at build time as a missing field instead.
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
         * Nulls.SKIP makes Jackson skip this setter for a JSON null, which keeps the empty
         * default.
         */
        @JsonSetter(value = "namespace", nulls = Nulls.SKIP)
        public Builder namespace(@Nonnull Optional<@Unsafe String> namespace) {
            checkNotBuilt();
            this.namespace = Preconditions.checkNotNull(namespace, "namespace cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a plain string. Jackson binds the annotated Optional
         * overload instead.
         */
        public Builder namespace(@Nonnull @Unsafe String namespace) {
            checkNotBuilt();
            this.namespace = Optional.of(Preconditions.checkNotNull(namespace, "namespace cannot be null"));
            return this;
        }

        @JsonSetter(value = "versionId", nulls = Nulls.SKIP)
        public Builder versionId(@Nonnull Optional<@Safe String> versionId) {
            checkNotBuilt();
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        public Builder versionId(@Nonnull @Safe String versionId) {
            checkNotBuilt();
            this.versionId = Optional.of(Preconditions.checkNotNull(versionId, "versionId cannot be null"));
            return this;
        }

        /**
         * The result must be used. The flag is raised before construction, so the builder is spent
         * even when validation throws.
         */
        @CheckReturnValue
        public GetTransactionMetadataInput build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new GetTransactionMetadataInput(datasetRid, transactionRid, namespace, versionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
