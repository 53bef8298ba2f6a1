/*
 * Immutable request value that holds a dataset identifier, a transaction identifier and a version
 * string, and all three are required. Callers get instances only through the nested Builder,
 * either directly or via of() or Jackson deserialization. build() passes the builder's fields to
 * the private constructor, which collects the name of every field still null and reports them all
 * in one exception. Each builder builds at most once, and after that every setter and build() fail
 * their state check. The hash code is computed lazily and cached, and equals uses two cached
 * hashes to reject unequal objects early.
 */
package com.palantir.foundry.metadata.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = DeleteTransactionMetadataInput.Builder.class)
@Safe
public final class DeleteTransactionMetadataInput {

    private final ResourceIdentifier datasetRid;

    private final ResourceIdentifier transactionRid;

    private final String versionId;

    /**
     * Cached hash, where 0 means not yet computed. An object whose real hash is 0 therefore
     * recomputes it on every call. Concurrent first calls may each compute it, but they all store
     * the same value because the inputs are final.
     */
    private int memoizedHashCode;

    private DeleteTransactionMetadataInput(ResourceIdentifier datasetRid, ResourceIdentifier transactionRid,
            String versionId) {
        // Validation runs before any assignment, so no constructed object holds a null field. The
        // builder setters already refuse null, so this check only fails for fields that were never
        // set at all.
        validateFields(datasetRid, transactionRid, versionId);
        this.datasetRid = datasetRid;
        this.transactionRid = transactionRid;
        this.versionId = versionId;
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

    @JsonProperty("versionId")
    @Safe
    public String getVersionId() {
        return versionId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof DeleteTransactionMetadataInput
                && equalTo((DeleteTransactionMetadataInput) other));
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Fields are folded with the 31 multiplier in declaration order. For field hashes 1, 2
            // and 3 this gives 31*1+1=32, then 31*32+2=994, then 31*994+3=30817. Reordering these
            // lines changes every hash.
            hash = 31 * hash + datasetRid.hashCode();
            hash = 31 * hash + transactionRid.hashCode();
            hash = 31 * hash + versionId.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "DeleteTransactionMetadataInput"
            + "{"
            + "datasetRid: " + datasetRid
            + ", transactionRid: " + transactionRid
            + ", versionId: " + versionId
            + "}";
    }

    public static DeleteTransactionMetadataInput of(
            @Safe ResourceIdentifier datasetRid,
            @Safe ResourceIdentifier transactionRid,
            @Safe String versionId) {
        return builder()
                .datasetRid(datasetRid)
                .transactionRid(transactionRid)
                .versionId(versionId)
                .build();
    }

    private boolean equalTo(DeleteTransactionMetadataInput other) {
        // Two objects with differing cached hashes cannot be equal, so the field comparison is
        // skipped. If either side has not cached its hash yet (still 0), the method falls through
        // to comparing fields.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.datasetRid.equals(other.datasetRid)
                && this.transactionRid.equals(other.transactionRid)
                && this.versionId.equals(other.versionId);
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            ResourceIdentifier transactionRid,
            String versionId) {
        // The list stays null while every field is present, so the common path allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, transactionRid, "transactionRid");
        missingFields = addFieldIfMissing(missingFields, versionId, "versionId");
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
                // The capacity matches the three fields that can be reported missing.
                missingFields = new ArrayList<>(3);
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
        @Safe
        private ResourceIdentifier datasetRid;

        @Safe
        private ResourceIdentifier transactionRid;

        @Safe
        private String versionId;

        /**
         * One-shot flag set by build(). Every setter checks it through checkNotBuilt, so a builder
         * that has built can't be changed or reused.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Values are copied through the public setters, so their null checks and state checks
         * still apply.
         */
        public Builder from(DeleteTransactionMetadataInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            transactionRid(other.getTransactionRid());
            versionId(other.getVersionId());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            // An explicit null is rejected at set time with this message, not later at build.
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        @JsonSetter("transactionRid")
        public Builder transactionRid(@Nonnull @Safe ResourceIdentifier transactionRid) {
            checkNotBuilt();
            this.transactionRid = Preconditions.checkNotNull(transactionRid, "transactionRid cannot be null");
            return this;
        }

        @JsonSetter("versionId")
        public Builder versionId(@Nonnull @Safe String versionId) {
            checkNotBuilt();
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        @CheckReturnValue
        public DeleteTransactionMetadataInput build() {
            checkNotBuilt();
            // The flag is set before the constructor runs. If construction throws for a missing
            // field, this builder is still spent and can't be completed and retried.
            _buildInvoked = true;
            return new DeleteTransactionMetadataInput(datasetRid, transactionRid, versionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
