/*
 * Immutable JSON event recording a column-metadata deletion, carrying a dataset RID, a branch id,
 * a transaction RID and a user id, all of them required. Instances are built only through the
 * nested Builder, which Jackson also uses for deserialization. build() passes the four fields to
 * the private constructor, whose validateFields reports every null field in one exception. The
 * logsafe @Safe/@Unsafe markers classify branchId as unsafe to log and the other three as safe.
 * The class and toString are marked @Unsafe because the string includes branchId. equals and the
 * cached hashCode cover all four fields.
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

@JsonDeserialize(
        builder = ColumnMetadataDeletedEvent.Builder.class)
@Unsafe
@SuppressWarnings({"all", "deprecation"})
public final class ColumnMetadataDeletedEvent {
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    private final ResourceIdentifier transactionRid;

    private final String userId;

    // Zero means "not yet computed"; a true hash of 0 is simply recomputed each time with the same
    // result.
    private int memoizedHashCode;

    private ColumnMetadataDeletedEvent(
            ResourceIdentifier datasetRid,
            String branchId,
            ResourceIdentifier transactionRid,
            String userId) {
        // Runs before any assignment, so a constructed event always has all four fields non-null.
        validateFields(datasetRid, branchId, transactionRid, userId);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
        this.transactionRid = transactionRid;
        this.userId = userId;
    }

    @Safe
    @JsonProperty(value = "datasetRid")
    public ResourceIdentifier getDatasetRid() {
        return this.datasetRid;
    }

    // Marked unsafe for logging, unlike the other three accessors.
    @Unsafe
    @JsonProperty(value = "branchId")
    public String getBranchId() {
        return this.branchId;
    }

    @Safe
    @JsonProperty(value = "transactionRid")
    public ResourceIdentifier getTransactionRid() {
        return this.transactionRid;
    }

    @Safe
    @JsonProperty(value = "userId")
    public String getUserId() {
        return this.userId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof ColumnMetadataDeletedEvent && equalTo((ColumnMetadataDeletedEvent) other));
    }

    private boolean equalTo(ColumnMetadataDeletedEvent other) {
        // Differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // All fields are non-null after construction, so these chained equals calls cannot throw.
        return datasetRid.equals(other.datasetRid) && branchId.equals(other.branchId) && transactionRid.equals(other.transactionRid) && userId.equals(other.userId);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With field hashes d, b, t, u the result is 923521 + 29791d + 961b + 31t + u, that is
            // 31^4 plus the weighted fields, wrapping on int overflow.
            int h = 1;
            h *= 31;
            h = h + datasetRid.hashCode();
            h *= 31;
            h = h + branchId.hashCode();
            h *= 31;
            h = h + transactionRid.hashCode();
            h *= 31;
            h = h + userId.hashCode();
            result = h;
            // Cached so later calls and equalTo's shortcut can reuse it.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Includes the unsafe branchId, hence the @Unsafe marker on this method.
        return "ColumnMetadataDeletedEvent{" +"datasetRid: " + datasetRid + ", "
                + "branchId: " + branchId + ", "
                + "transactionRid: " + transactionRid + ", "
                + "userId: " + userId + "}";
    }

    private static void validateFields(ResourceIdentifier datasetRid,
            String branchId,
            ResourceIdentifier transactionRid,
            String userId) {
        List<String> missingFields = null;
        // Names are collected in declaration order; with branchId and userId null, the exception
        // lists ["branchId", "userId"].
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        missingFields = addFieldIfMissing(missingFields, transactionRid, "transactionRid");
        missingFields = addFieldIfMissing(missingFields, userId, "userId");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 4 matches the number of validated fields.
                missingFields = new ArrayList<String>(4);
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
         * None of these fields has a default, so each setter must be called before build() or
         * validation fails.
         */
        @Safe
        private ResourceIdentifier datasetRid;

        @Unsafe
        private String branchId;

        @Safe
        private ResourceIdentifier transactionRid;

        @Safe
        private String userId;

        /**
         * Set by build() and checked by every mutator, making the builder single-use.
         */
        boolean _buildInvoked;

        private Builder() {

        }

        /**
         * Copies through the setters, so the null checks and the not-built check still apply.
         */
        public Builder from(ColumnMetadataDeletedEvent other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            transactionRid(other.getTransactionRid());
            userId(other.getUserId());
            return this;
        }

        /**
         * Without Nulls.SKIP, an explicit JSON null is passed here and rejected by the null check
         * during deserialization.
         */
        @JsonSetter(value = "datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        @JsonSetter(value = "branchId")
        public Builder branchId(@Nonnull @Unsafe String branchId) {
            checkNotBuilt();
            this.branchId = Preconditions.checkNotNull(branchId, "branchId cannot be null");
            return this;
        }

        @JsonSetter(value = "transactionRid")
        public Builder transactionRid(@Nonnull @Safe ResourceIdentifier transactionRid) {
            checkNotBuilt();
            this.transactionRid = Preconditions.checkNotNull(transactionRid, "transactionRid cannot be null");
            return this;
        }

        @JsonSetter(value = "userId")
        public Builder userId(@Nonnull @Safe String userId) {
            checkNotBuilt();
            this.userId = Preconditions.checkNotNull(userId, "userId cannot be null");
            return this;
        }

        @CheckReturnValue
        public ColumnMetadataDeletedEvent build() {
            checkNotBuilt();
            // The flag is set before validation, so a build that fails for a missing field cannot
            // be retried on this builder.
            _buildInvoked = true;
            return new ColumnMetadataDeletedEvent(datasetRid, branchId, transactionRid, userId);
        }

        private void checkNotBuilt() {
            // Throws logsafe's illegal-state exception on any builder call after build().
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
