/*
 * Immutable request value that names a transaction inside a dataset through two required
 * identifiers. Values are built only by the nested Builder, which of() and Jackson deserialization
 * also use. The builder's build() hands both fields to the private constructor, which rejects the
 * object if either was never set and names each missing field. A builder is single-use, and its
 * hash is computed on first request and cached for later hashCode and equals calls.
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

@JsonDeserialize(builder = DeleteTransactionMetadatasInput.Builder.class)
@Safe
public final class DeleteTransactionMetadatasInput {

    private final ResourceIdentifier datasetRid;

    private final ResourceIdentifier transactionRid;

    /**
     * A value of 0 means the hash has not been computed yet. If the real hash is 0, it is simply
     * recomputed on every call.
     */
    private int memoizedHashCode;

    private DeleteTransactionMetadatasInput(ResourceIdentifier datasetRid, ResourceIdentifier transactionRid) {
        // This check is reached only for fields never given to the builder, because the setters
        // already reject null.
        validateFields(datasetRid, transactionRid);
        this.datasetRid = datasetRid;
        this.transactionRid = transactionRid;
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

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof DeleteTransactionMetadatasInput
                && equalTo((DeleteTransactionMetadatasInput) other));
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // For field hashes 1 and 2 this yields 31*1+1=32 and then 31*32+2=994. Both fields
            // take part, in declaration order.
            hash = 31 * hash + datasetRid.hashCode();
            hash = 31 * hash + transactionRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "DeleteTransactionMetadatasInput"
            + "{"
            + "datasetRid: " + datasetRid
            + ", transactionRid: " + transactionRid
            + "}";
    }

    public static DeleteTransactionMetadatasInput of(
            @Safe ResourceIdentifier datasetRid,
            @Safe ResourceIdentifier transactionRid) {
        return builder()
                .datasetRid(datasetRid)
                .transactionRid(transactionRid)
                .build();
    }

    private boolean equalTo(DeleteTransactionMetadatasInput other) {
        // This is a shortcut: differing hashes prove inequality only when both are already cached
        // (nonzero). Otherwise the fields decide.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.datasetRid.equals(other.datasetRid)
                && this.transactionRid.equals(other.transactionRid);
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            ResourceIdentifier transactionRid) {
        // The list remains null unless something is missing, so valid input allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, transactionRid, "transactionRid");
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
                // Room is reserved for at most the two required fields.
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
        @Safe
        private ResourceIdentifier datasetRid;

        @Safe
        private ResourceIdentifier transactionRid;

        /**
         * Set by build(). Once true, every mutator and any further build() fail the state check.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * This fails if the builder has already built, and it overwrites both fields with the
         * other instance's values.
         */
        public Builder from(DeleteTransactionMetadatasInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            transactionRid(other.getTransactionRid());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            // Null is refused immediately, so a built object can only lack a field that was never
            // set.
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        @JsonSetter("transactionRid")
        public Builder transactionRid(@Nonnull @Safe ResourceIdentifier transactionRid) {
            checkNotBuilt();
            this.transactionRid = Preconditions.checkNotNull(transactionRid, "transactionRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public DeleteTransactionMetadatasInput build() {
            checkNotBuilt();
            // The builder is marked spent before construction, so it cannot be retried even if
            // validation throws.
            _buildInvoked = true;
            return new DeleteTransactionMetadatasInput(datasetRid, transactionRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
