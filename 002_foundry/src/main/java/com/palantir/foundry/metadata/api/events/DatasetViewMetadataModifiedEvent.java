/*
 * Holds one immutable event about a dataset view's metadata, with a dataset identifier, a
 * transaction identifier, and branch, namespace and user strings, all five required. Instances
 * come only from Builder, used directly by callers or by Jackson, since @JsonDeserialize names the
 * builder and its @JsonSetter methods. build() passes the collected fields to the private
 * constructor, which calls validateFields and throws if any is still null. Every instance
 * therefore has five non-null fields. The hash code is computed on first use and cached in
 * memoizedHashCode, and equalTo reads that cache to reject unequal pairs early.
 */
package com.palantir.foundry.metadata.api.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = DatasetViewMetadataModifiedEvent.Builder.class)
public final class DatasetViewMetadataModifiedEvent {
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    private final ResourceIdentifier transactionRid;

    private final String namespace;

    private final String userId;

    private DatasetViewMetadataModifiedEvent(
            ResourceIdentifier datasetRid,
            String branchId,
            ResourceIdentifier transactionRid,
            String namespace,
            String userId) {
        // Validation runs before any assignment, so a failed build throws without leaving a
        // half-set object. Builder fields start null, so a build() that skipped a setter is caught
        // here.
        validateFields(datasetRid, branchId, transactionRid, namespace, userId);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
        this.transactionRid = transactionRid;
        this.namespace = namespace;
        this.userId = userId;
    }

    @JsonProperty("datasetRid")
    @Safe
    public ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    @JsonProperty("branchId")
    @Unsafe
    public String getBranchId() {
        return branchId;
    }

    @JsonProperty("transactionRid")
    @Safe
    public ResourceIdentifier getTransactionRid() {
        return transactionRid;
    }

    @JsonProperty("namespace")
    @Unsafe
    public String getNamespace() {
        return namespace;
    }

    @JsonProperty("userId")
    @Safe
    public String getUserId() {
        return userId;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof DatasetViewMetadataModifiedEvent
                        && equalTo((DatasetViewMetadataModifiedEvent) other));
    }

    /**
     * Zero means the hash has not been computed yet, which is why the field is not final. A real
     * hash of 0 is simply recomputed on each call, with the same result.
     */
    private int memoizedHashCode;

    /**
     * Equal objects must have equal hashes, so two differing cached hashes prove inequality
     * without comparing fields. The shortcut applies only when both sides have already cached a
     * hash. Otherwise all five fields are compared, and none can be null after constructor
     * validation.
     */
    private boolean equalTo(DatasetViewMetadataModifiedEvent other) {
        // type checking handled by callers
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && branchId.equals(other.branchId)
                && transactionRid.equals(other.transactionRid)
                && namespace.equals(other.namespace)
                && userId.equals(other.userId);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // The usual multiply-by-31 fold runs over the fields in declaration order. For
            // example, a first field hashing to 5 gives 31*1+5 = 36, and each later field
            // multiplies the running value by 31 before adding its own hash.
            result = 1;
            result = 31 * result + datasetRid.hashCode();
            result = 31 * result + branchId.hashCode();
            result = 31 * result + transactionRid.hashCode();
            result = 31 * result + namespace.hashCode();
            result = 31 * result + userId.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "DatasetViewMetadataModifiedEvent{datasetRid: " + datasetRid + ", branchId: " + branchId
                + ", transactionRid: " + transactionRid + ", namespace: " + namespace + ", userId: " + userId + "}";
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            String branchId,
            ResourceIdentifier transactionRid,
            String namespace,
            String userId) {
        // The list stays null until a field is found missing, so a complete event allocates
        // nothing. The exception names all missing fields at once, for example [branchId, userId]
        // when both were unset.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        missingFields = addFieldIfMissing(missingFields, transactionRid, "transactionRid");
        missingFields = addFieldIfMissing(missingFields, namespace, "namespace");
        missingFields = addFieldIfMissing(missingFields, userId, "userId");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev untouched when the value is present. Otherwise it creates the list on demand,
     * sized for the five fields, and appends the name.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(5);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are dropped during deserialization instead of making it fail.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier datasetRid;

        @Unsafe
        private String branchId;

        @Safe
        private ResourceIdentifier transactionRid;

        @Unsafe
        private String namespace;

        @Safe
        private String userId;

        private Builder() {}

        /**
         * Copies each field of an existing event through the normal setters, so the same
         * used-builder and null checks apply. Later setter calls can then override single fields.
         */
        public Builder from(DatasetViewMetadataModifiedEvent other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            transactionRid(other.getTransactionRid());
            namespace(other.getNamespace());
            userId(other.getUserId());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Safe @Nonnull ResourceIdentifier datasetRid) {
            checkNotBuilt();
            // A null argument fails here, at the call, instead of later being reported as a
            // missing field by build().
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        @JsonSetter("branchId")
        public Builder branchId(@Unsafe @Nonnull String branchId) {
            checkNotBuilt();
            this.branchId = Preconditions.checkNotNull(branchId, "branchId cannot be null");
            return this;
        }

        @JsonSetter("transactionRid")
        public Builder transactionRid(@Safe @Nonnull ResourceIdentifier transactionRid) {
            checkNotBuilt();
            this.transactionRid = Preconditions.checkNotNull(transactionRid, "transactionRid cannot be null");
            return this;
        }

        @JsonSetter("namespace")
        public Builder namespace(@Unsafe @Nonnull String namespace) {
            checkNotBuilt();
            this.namespace = Preconditions.checkNotNull(namespace, "namespace cannot be null");
            return this;
        }

        @JsonSetter("userId")
        public Builder userId(@Safe @Nonnull String userId) {
            checkNotBuilt();
            this.userId = Preconditions.checkNotNull(userId, "userId cannot be null");
            return this;
        }

        @CheckReturnValue
        public DatasetViewMetadataModifiedEvent build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so even a build() that throws on
            // validation leaves the builder used, and any further call fails checkState.
            _buildInvoked = true;
            return new DatasetViewMetadataModifiedEvent(datasetRid, branchId, transactionRid, namespace, userId);
        }

        boolean _buildInvoked;

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
