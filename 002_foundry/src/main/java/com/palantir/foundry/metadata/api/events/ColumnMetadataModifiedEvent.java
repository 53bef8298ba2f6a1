/*
 * Immutable JSON event recording a column-metadata modification. It has the same four required
 * fields as the deletion event: dataset RID, branch id, transaction RID and user id. Instances
 * come only from the nested Builder, which Jackson also uses for deserialization. build() forwards
 * the fields to the private constructor, where validateFields throws a single exception naming
 * every null field. Logsafe markers classify branchId as unsafe and the rest as safe, which makes
 * toString and the class @Unsafe. equals and the lazily cached hashCode use all four fields.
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
        builder = ColumnMetadataModifiedEvent.Builder.class)
@Unsafe
@SuppressWarnings({"all", "deprecation"})
public final class ColumnMetadataModifiedEvent {
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    private final ResourceIdentifier transactionRid;

    private final String userId;

    // Zero means "not yet computed"; a real hash of 0 is recomputed on each call, harmlessly.
    private int memoizedHashCode;

    private ColumnMetadataModifiedEvent(
            ResourceIdentifier datasetRid,
            String branchId,
            ResourceIdentifier transactionRid,
            String userId) {
        // Validation precedes assignment, so every constructed event has all four fields non-null.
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

    // The only accessor marked unsafe for logging.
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
        return this == other || (other instanceof ColumnMetadataModifiedEvent && equalTo((ColumnMetadataModifiedEvent) other));
    }

    private boolean equalTo(ColumnMetadataModifiedEvent other) {
        // Differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // No null guards are needed, because construction rejects null fields.
        return datasetRid.equals(other.datasetRid) && branchId.equals(other.branchId) && transactionRid.equals(other.transactionRid) && userId.equals(other.userId);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // For field hashes d, b, t, u this gives 923521 + 29791d + 961b + 31t + u, where
            // 923521 is 31^4, wrapping on overflow.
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
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints branchId, which is classified unsafe, hence the @Unsafe marker.
        return "ColumnMetadataModifiedEvent{" +"datasetRid: " + datasetRid + ", "
                + "branchId: " + branchId + ", "
                + "transactionRid: " + transactionRid + ", "
                + "userId: " + userId + "}";
    }

    private static void validateFields(ResourceIdentifier datasetRid,
            String branchId,
            ResourceIdentifier transactionRid,
            String userId) {
        List<String> missingFields = null;
        // Every field is checked before throwing, so one exception lists all missing names in
        // declaration order; for example, a null datasetRid and transactionRid yield
        // ["datasetRid", "transactionRid"].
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
                // Capacity 4 equals the number of validated fields.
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
         * These fields start null with no defaults; build() fails unless all four setters were
         * called.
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
         * Set by build() and checked by every mutator, so the builder produces one instance only.
         */
        boolean _buildInvoked;

        private Builder() {

        }

        /**
         * Uses the setters, so the copied values pass through the same checks as direct calls.
         */
        public Builder from(ColumnMetadataModifiedEvent other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            transactionRid(other.getTransactionRid());
            userId(other.getUserId());
            return this;
        }

        /**
         * With no Nulls.SKIP, an explicit JSON null reaches this setter and fails its null check.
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
        public ColumnMetadataModifiedEvent build() {
            checkNotBuilt();
            // The flag is set before the constructor validates, so a failed build leaves this
            // builder unusable.
            _buildInvoked = true;
            return new ColumnMetadataModifiedEvent(datasetRid, branchId, transactionRid, userId);
        }

        private void checkNotBuilt() {
            // Any builder call after build() fails here with logsafe's illegal-state exception.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
