/*
 * Carries a request to put a schema for a dataset branch: the dataset RID, the branch id, and an
 * optional end transaction RID. Values arrive through Builder, either directly, through of, or
 * during Jackson deserialization. build() passes them to a constructor that rejects nulls. Because
 * the optional field starts as Optional.empty() and cannot be set to null, in practice only
 * datasetRid and branchId can be missing. Instances are immutable, and the hash is cached on first
 * use for hashCode and as an early exit in equals.
 */
package com.palantir.foundry.schemas.audit;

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

@SuppressWarnings({
    "checkstyle:DesignForExtension",
    "CheckReturnValue",
    "OptionalUsedAsFieldOrParameterType",
    "VisibilityModifier"
})
@Unsafe
@JsonDeserialize(builder = PutSchemaInput.Builder.class)
public final class PutSchemaInput {
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    // This is never null after construction. An empty Optional means no end transaction was given,
    // and it is a valid state.
    private final Optional<ResourceIdentifier> endTransactionRid;

    private int memoizedHashCode;

    private PutSchemaInput(
            ResourceIdentifier datasetRid, String branchId, Optional<ResourceIdentifier> endTransactionRid) {
        validateFields(datasetRid, branchId, endTransactionRid);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
        this.endTransactionRid = endTransactionRid;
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

    @JsonProperty("endTransactionRid")
    @Safe
    public Optional<ResourceIdentifier> getEndTransactionRid() {
        return endTransactionRid;
    }

    @Override
    @SuppressWarnings("checkstyle:HiddenField")
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof PutSchemaInput && equalTo((PutSchemaInput) other));
    }

    private boolean equalTo(PutSchemaInput other) {
        // Both hashes cached and different means the objects are unequal, so the field comparison
        // is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Optional.equals treats two empty values as equal and otherwise compares the wrapped
        // RIDs. An empty value never equals a present one.
        return datasetRid.equals(other.datasetRid)
                && branchId.equals(other.branchId)
                && endTransactionRid.equals(other.endTransactionRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = 31 + ((datasetRid == null) ? 0 : datasetRid.hashCode());
            result = 31 * result + ((branchId == null) ? 0 : branchId.hashCode());
            // Optional.hashCode is 0 when the Optional is empty, so an input without a transaction
            // adds nothing in this last step beyond the multiplication by 31.
            result = 31 * result + ((endTransactionRid == null) ? 0 : endTransactionRid.hashCode());
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Optional's toString prints "Optional.empty" or the wrapped value in brackets. The whole
        // string holds the @Unsafe branchId.
        return "PutSchemaInput{" + "datasetRid: "
                + datasetRid
                + ", branchId: "
                + branchId
                + ", endTransactionRid: "
                + endTransactionRid
                + "}";
    }

    // This always yields a present endTransactionRid. Optional.of throws NullPointerException on a
    // null RID before the builder's own check runs, so callers without a transaction must use
    // builder().
    public static PutSchemaInput of(@Safe ResourceIdentifier datasetRid, @Unsafe String branchId, @Safe ResourceIdentifier endTransactionRid) {
        return builder()
                .datasetRid(datasetRid)
                .branchId(branchId)
                .endTransactionRid(Optional.of(endTransactionRid))
                .build();
    }

    private static void validateFields(
            ResourceIdentifier datasetRid, String branchId, Optional<ResourceIdentifier> endTransactionRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        // Through the builder, this entry can never be missing, because the builder field defaults
        // to empty and both setters refuse null.
        missingFields = addFieldIfMissing(missingFields, endTransactionRid, "endTransactionRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity of 3 covers every field, so listing all missing names never causes
                // a resize.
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
        boolean _buildInvoked;

        @Safe
        private ResourceIdentifier datasetRid;

        @Unsafe
        private String branchId;

        /**
         * The default is empty, so an omitted JSON property or a builder that never sets this
         * field produces an input without a transaction.
         */
        private Optional<@Safe ResourceIdentifier> endTransactionRid = Optional.empty();

        private Builder() {}

        public Builder from(PutSchemaInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            // from passes the Optional itself, so the Optional overload is chosen and an empty
            // value stays empty instead of failing.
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

        /**
         * Jackson binds the JSON property to this overload. Nulls.SKIP means a JSON null leaves
         * the empty default in place rather than reaching the null check.
         */
        @JsonSetter(value = "endTransactionRid", nulls = Nulls.SKIP)
        public Builder endTransactionRid(@Nonnull Optional<@Safe ResourceIdentifier> endTransactionRid) {
            checkNotBuilt();
            this.endTransactionRid = Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null");
            return this;
        }

        /**
         * This convenience overload wraps a required RID as a present Optional. It is not bound to
         * JSON.
         */
        public Builder endTransactionRid(@Nonnull @Safe ResourceIdentifier endTransactionRid) {
            checkNotBuilt();
            this.endTransactionRid =
                    Optional.of(Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null"));
            return this;
        }

        @CheckReturnValue
        public PutSchemaInput build() {
            checkNotBuilt();
            // The flag is raised before validation, so a build that fails still locks the builder.
            _buildInvoked = true;
            return new PutSchemaInput(datasetRid, branchId, endTransactionRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
