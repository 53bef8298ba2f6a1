/*
 * Defines an immutable request value made of a dataset RID, a branch id, a namespace and an
 * optional end-transaction RID, which Jackson reads and writes as JSON. Instances come only from
 * the nested Builder, directly or through Jackson. Each setter rejects null, and build() passes
 * every field to the private constructor. There validateFields reports all required fields still
 * unset in one exception. Each Builder can produce one object, and equals reuses the lazily cached
 * hash code to reject mismatches early.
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

/**
 * Jackson deserializes through Builder, so JSON input gets the same null checks and required-field
 * validation as code that builds the object directly.
 */
@JsonDeserialize(
        builder = PutDatasetViewMetadataInput.Builder.class)
@Unsafe
public final class PutDatasetViewMetadataInput {
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    private final String namespace;

    /**
     * Never null once constructed, because the builder starts this at Optional.empty() and every
     * setter rejects null; absence is an empty Optional.
     */
    private final Optional<ResourceIdentifier> endTransactionRid;

    /**
     * Zero means not yet computed; hashCode fills it on first use, and a real hash of 0 is simply
     * recomputed on each call.
     */
    private int memoizedHashCode;

    private PutDatasetViewMetadataInput(
            ResourceIdentifier datasetRid,
            String branchId,
            String namespace,
            Optional<ResourceIdentifier> endTransactionRid) {
        // Runs before any assignment, so a partly filled object is never created; a missing field
        // throws SafeIllegalArgumentException instead.
        validateFields(datasetRid, branchId, namespace, endTransactionRid);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
        this.namespace = namespace;
        this.endTransactionRid = endTransactionRid;
    }

    @Safe
    @JsonProperty("datasetRid")
    public ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    @Unsafe
    @JsonProperty("branchId")
    public String getBranchId() {
        return branchId;
    }

    @Unsafe
    @JsonProperty("namespace")
    public String getNamespace() {
        return namespace;
    }

    @Safe
    @JsonProperty("endTransactionRid")
    public Optional<ResourceIdentifier> getEndTransactionRid() {
        return endTransactionRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof PutDatasetViewMetadataInput
                && equalTo((PutDatasetViewMetadataInput) other));
    }

    private boolean equalTo(PutDatasetViewMetadataInput other) {
        // Objects with equal fields always hash alike, so two cached hashes that differ prove
        // inequality without comparing fields; an uncached side (0) falls through to the full
        // comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Optional.equals makes two empty end-transaction RIDs equal, and an empty one never
        // equals a present one.
        return datasetRid.equals(other.datasetRid)
                && branchId.equals(other.branchId)
                && namespace.equals(other.namespace)
                && endTransactionRid.equals(other.endTransactionRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds the four field hashes as 31*h+x starting at 1; with field hashes 1, 2, 3, 4
            // this gives 32, 994, 30817, then 955331.
            int hash = 1;
            hash = 31 * hash + datasetRid.hashCode();

            hash = 31 * hash + branchId.hashCode();

            hash = 31 * hash + namespace.hashCode();

            hash = 31 * hash + endTransactionRid.hashCode();

            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints branchId and namespace, which are marked @Unsafe, so the whole result carries
        // @Unsafe for logging.
        return "PutDatasetViewMetadataInput{" +
                "datasetRid: " + datasetRid + ", " +
                "branchId: " + branchId + ", " +
                "namespace: " + namespace + ", " +
                "endTransactionRid: " + endTransactionRid + "}";
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            String branchId,
            String namespace,
            Optional<ResourceIdentifier> endTransactionRid) {
        // Stays null until the first missing field, so the common fully-set case allocates no
        // list; if branchId and namespace were unset the exception would list [branchId,
        // namespace].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        missingFields = addFieldIfMissing(missingFields, namespace, "namespace");
        missingFields = addFieldIfMissing(missingFields, endTransactionRid, "endTransactionRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present, otherwise appends the name, creating the
     * list on first use with room for all four fields.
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
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier datasetRid;

        @Unsafe
        private String branchId;

        @Unsafe
        private String namespace;

        /**
         * Only this field has a default, so it is the only one a caller or JSON payload may leave
         * out.
         */
        private Optional<@Safe ResourceIdentifier> endTransactionRid = Optional.empty();

        private Builder() {
        }

        /**
         * Copies every field through the public setters, so the same null and already-built checks
         * apply to the source's values.
         */
        public Builder from(PutDatasetViewMetadataInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            namespace(other.getNamespace());
            endTransactionRid(other.getEndTransactionRid());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        @JsonSetter("branchId")
        public Builder branchId(@Nonnull @Unsafe String branchId) {
            checkNotBuilt();
            this.branchId = Preconditions.checkNotNull(branchId, "branchId cannot be null");
            return this;
        }

        @JsonSetter("namespace")
        public Builder namespace(@Nonnull @Unsafe String namespace) {
            checkNotBuilt();
            this.namespace = Preconditions.checkNotNull(namespace, "namespace cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes an explicit JSON null leave the field at its current value,
         * Optional.empty() by default, instead of reaching checkNotNull.
         */
        @JsonSetter(value = "endTransactionRid", nulls = Nulls.SKIP)
        public Builder endTransactionRid(@Nonnull Optional<@Safe ResourceIdentifier> endTransactionRid) {
            checkNotBuilt();
            this.endTransactionRid = Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a present RID; a null argument fails checkNotNull before
         * Optional.of runs.
         */
        public Builder endTransactionRid(@Nonnull @Safe ResourceIdentifier endTransactionRid) {
            checkNotBuilt();
            this.endTransactionRid = Optional.of(
                    Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null"));
            return this;
        }

        @CheckReturnValue
        public PutDatasetViewMetadataInput build() {
            checkNotBuilt();
            // Set before construction, so the builder is spent even when validation throws, and a
            // retry must start from a new builder.
            _buildInvoked = true;
            return new PutDatasetViewMetadataInput(
                    datasetRid, branchId, namespace, endTransactionRid);
        }

        /**
         * Once true, every setter and build() fail checkState, making each builder single-use.
         */
        boolean _buildInvoked;

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
