/*
 * Defines an immutable request value holding a dataset RID, a transaction RID and an optional
 * namespace, which Jackson reads and writes as JSON. Instances come from of(), from the Builder,
 * or from Jackson through the Builder. Setters reject null, and the constructor lists every
 * required field still unset in one exception. Each Builder is single-use, and equals compares
 * lazily cached hash codes before checking fields.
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

@JsonDeserialize(
        builder = PutTransactionMetadataInput.Builder.class)
@Unsafe
public final class PutTransactionMetadataInput {
    private final ResourceIdentifier datasetRid;

    private final ResourceIdentifier transactionRid;

    /**
     * Never null after construction: the builder defaults it to Optional.empty() and both setter
     * overloads reject null.
     */
    private final Optional<String> namespace;

    /**
     * Zero marks an uncomputed hash; hashCode stores the value on first call, and a true hash of 0
     * is recomputed each time.
     */
    private int memoizedHashCode;

    private PutTransactionMetadataInput(
            ResourceIdentifier datasetRid,
            ResourceIdentifier transactionRid,
            Optional<String> namespace) {
        // Checks all three fields before assignment, so no instance exists with a missing RID.
        validateFields(datasetRid, transactionRid, namespace);
        this.datasetRid = datasetRid;
        this.transactionRid = transactionRid;
        this.namespace = namespace;
    }

    @Safe
    @JsonProperty("datasetRid")
    public ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    @Safe
    @JsonProperty("transactionRid")
    public ResourceIdentifier getTransactionRid() {
        return transactionRid;
    }

    @Unsafe
    @JsonProperty("namespace")
    public Optional<String> getNamespace() {
        return namespace;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof PutTransactionMetadataInput
                && equalTo((PutTransactionMetadataInput) other));
    }

    private boolean equalTo(PutTransactionMetadataInput other) {
        // Equal objects always have equal hashes, so two cached hashes that differ settle
        // inequality early; if either is still 0 the fields decide.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && transactionRid.equals(other.transactionRid)
                && namespace.equals(other.namespace);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds the field hashes as 31*h+x starting at 1; field hashes 1, 2, 3 give 32, 994,
            // then 30817.
            int hash = 1;
            hash = 31 * hash + datasetRid.hashCode();

            hash = 31 * hash + transactionRid.hashCode();

            hash = 31 * hash + namespace.hashCode();

            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // namespace is marked @Unsafe, so the printed form is marked @Unsafe as well.
        return "PutTransactionMetadataInput{" +
                "datasetRid: " + datasetRid + ", " +
                "transactionRid: " + transactionRid + ", " +
                "namespace: " + namespace + "}";
    }

    /**
     * Always makes the namespace present; a null namespace throws NullPointerException from
     * Optional.of before the builder is reached.
     */
    public static PutTransactionMetadataInput of(
            @Safe ResourceIdentifier datasetRid,
            @Safe ResourceIdentifier transactionRid,
            @Unsafe String namespace) {
        return builder()
                .datasetRid(datasetRid)
                .transactionRid(transactionRid)
                .namespace(Optional.of(namespace))
                .build();
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            ResourceIdentifier transactionRid,
            Optional<String> namespace) {
        // Allocates nothing when every field is set; with both RIDs missing the exception lists
        // [datasetRid, transactionRid].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, transactionRid, "transactionRid");
        missingFields = addFieldIfMissing(missingFields, namespace, "namespace");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Leaves prev as is for a present value, otherwise adds the name, creating a list sized for
     * all three fields on first use.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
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

        /**
         * The only defaulted field, so it is the only one callers or JSON may omit.
         */
        private Optional<@Unsafe String> namespace = Optional.empty();

        private Builder() {
        }

        /**
         * Reuses the setters, so the source's values pass the same null and already-built checks.
         */
        public Builder from(PutTransactionMetadataInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            transactionRid(other.getTransactionRid());
            namespace(other.getNamespace());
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
         * Nulls.SKIP keeps an explicit JSON null from reaching checkNotNull; the field stays at
         * its current value, empty by default.
         */
        @JsonSetter(value = "namespace", nulls = Nulls.SKIP)
        public Builder namespace(@Nonnull Optional<@Unsafe String> namespace) {
            checkNotBuilt();
            this.namespace = Preconditions.checkNotNull(namespace, "namespace cannot be null");
            return this;
        }

        /**
         * Wraps a present namespace; null fails checkNotNull before the value is wrapped.
         */
        public Builder namespace(@Nonnull @Unsafe String namespace) {
            checkNotBuilt();
            this.namespace = Optional.of(Preconditions.checkNotNull(namespace, "namespace cannot be null"));
            return this;
        }

        @CheckReturnValue
        public PutTransactionMetadataInput build() {
            checkNotBuilt();
            // Set before the constructor runs, so a builder whose build() threw cannot be retried.
            _buildInvoked = true;
            return new PutTransactionMetadataInput(
                    datasetRid, transactionRid, namespace);
        }

        /**
         * Once true, any later setter or build() fails checkState.
         */
        boolean _buildInvoked;

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
