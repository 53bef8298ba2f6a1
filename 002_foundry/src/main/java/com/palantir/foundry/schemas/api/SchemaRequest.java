/*
 * Describes a request made of a required dataset-and-branch value plus an optional end transaction
 * resource identifier and an optional version id. Instances come only from the single-use builder,
 * which Jackson also uses. Both optionals default to empty and their setters reject null, so the
 * constructor's validation can in practice fail only on an unset datasetAndBranchId. Equals
 * compares all three fields after a cached-hash shortcut.
 */
package com.palantir.foundry.schemas.api;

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

@Unsafe
@JsonDeserialize(builder = SchemaRequest.Builder.class)
public final class SchemaRequest {
    private final DatasetAndBranchId datasetAndBranchId;
    private final Optional<ResourceIdentifier> endTransactionRid;

    private final Optional<String> versionId;

    /**
     * Filled lazily by hashCode() and zero until first requested; a real zero result is recomputed
     * on each call.
     */
    private int memoizedHashCode;

    private SchemaRequest(
            DatasetAndBranchId datasetAndBranchId,
            Optional<ResourceIdentifier> endTransactionRid,
            Optional<String> versionId) {
        // Runs before any field is assigned, so a constructed request always has a non-null
        // datasetAndBranchId; for example builder().build() throws with missingFields containing
        // only "datasetAndBranchId".
        validateFields(datasetAndBranchId, endTransactionRid, versionId);
        this.datasetAndBranchId = datasetAndBranchId;
        this.endTransactionRid = endTransactionRid;
        this.versionId = versionId;
    }

    @JsonProperty("datasetAndBranchId")
    public DatasetAndBranchId getDatasetAndBranchId() {
        return datasetAndBranchId;
    }

    @JsonProperty("endTransactionRid")
    @Safe
    public Optional<ResourceIdentifier> getEndTransactionRid() {
        return endTransactionRid;
    }

    @JsonProperty("versionId")
    @Safe
    public Optional<String> getVersionId() {
        return versionId;
    }

    @Override
    @SuppressWarnings("checkstyle:equalsHashCode")
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof SchemaRequest && equalTo((SchemaRequest) other));
    }

    private boolean equalTo(SchemaRequest other) {
        // A mismatch can end the comparison early only when both sides have cached a hash;
        // otherwise all three fields are compared.
        if ((memoizedHashCode != 0) && (other.memoizedHashCode != 0) && (memoizedHashCode != other.memoizedHashCode)) {
            return false;
        }
        return datasetAndBranchId.equals(other.datasetAndBranchId)
                && endTransactionRid.equals(other.endTransactionRid)
                && versionId.equals(other.versionId);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Folds the fields in declaration order; with both optionals empty (hash 0) and a
            // datasetAndBranchId hash of 1, the result is 31 * (31 * (31 + 1) + 0) + 0 = 30752.
            hash = 31 * hash + datasetAndBranchId.hashCode();
            hash = 31 * hash + endTransactionRid.hashCode();
            hash = 31 * hash + versionId.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Includes every field; the optionals print in their wrapped form, such as Optional.empty
        // when absent.
        return "SchemaRequest{datasetAndBranchId: " + datasetAndBranchId + ", endTransactionRid: " + endTransactionRid
                + ", versionId: " + versionId + "}";
    }

    /**
     * Requires both optionals to be present: Optional.of throws on a null endTransactionRid or
     * versionId, so absent values need the builder.
     */
    public static SchemaRequest of(
            DatasetAndBranchId datasetAndBranchId,
            @Safe ResourceIdentifier endTransactionRid,
            @Safe String versionId) {
        return builder()
                .datasetAndBranchId(datasetAndBranchId)
                .endTransactionRid(Optional.of(endTransactionRid))
                .versionId(Optional.of(versionId))
                .build();
    }

    private static void validateFields(
            DatasetAndBranchId datasetAndBranchId, Optional<ResourceIdentifier> endTransactionRid, Optional<String> versionId) {
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, datasetAndBranchId, "datasetAndBranchId");

        missingFields = addFieldIfMissing(missingFields, endTransactionRid, "endTransactionRid");

        missingFields = addFieldIfMissing(missingFields, versionId, "versionId");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for the three checked fields, the most that can be reported at once.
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
        private DatasetAndBranchId datasetAndBranchId;

        /**
         * Starts empty, so a request built without calling either endTransactionRid overload is
         * still valid.
         */
        private Optional<@Safe ResourceIdentifier> endTransactionRid = Optional.empty();

        private Optional<@Safe String> versionId = Optional.empty();

        private Builder() {}

        /**
         * Copies through the public setters, so each field gets the same null check; calling this
         * after build() fails.
         */
        public Builder from(SchemaRequest other) {
            checkNotBuilt();
            datasetAndBranchId(other.getDatasetAndBranchId());
            endTransactionRid(other.getEndTransactionRid());
            versionId(other.getVersionId());
            return this;
        }

        @JsonSetter("datasetAndBranchId")
        public Builder datasetAndBranchId(@Nonnull DatasetAndBranchId datasetAndBranchId) {
            checkNotBuilt();
            this.datasetAndBranchId =
                    Preconditions.checkNotNull(datasetAndBranchId, "datasetAndBranchId cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP means a JSON null keeps the empty default instead of reaching the null check.
         */
        @JsonSetter(value = "endTransactionRid", nulls = Nulls.SKIP)
        public Builder endTransactionRid(@Nonnull Optional<@Safe ResourceIdentifier> endTransactionRid) {
            checkNotBuilt();
            this.endTransactionRid =
                    Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null");
            return this;
        }

        /**
         * Wraps a present identifier; passing null fails the precondition with the field's message
         * before Optional.of is reached.
         */
        public Builder endTransactionRid(@Nonnull @Safe ResourceIdentifier endTransactionRid) {
            checkNotBuilt();
            this.endTransactionRid =
                    Optional.of(Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null"));
            return this;
        }

        @JsonSetter(value = "versionId", nulls = Nulls.SKIP)
        public Builder versionId(@Nonnull Optional<@Safe String> versionId) {
            checkNotBuilt();
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        /**
         * Overload for a present version id; as with the identifier, the null check runs before
         * wrapping.
         */
        public Builder versionId(@Nonnull @Safe String versionId) {
            checkNotBuilt();
            this.versionId = Optional.of(Preconditions.checkNotNull(versionId, "versionId cannot be null"));
            return this;
        }

        @CheckReturnValue
        public SchemaRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new SchemaRequest(datasetAndBranchId, endTransactionRid, versionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Package-private flag set by build(); from then on every setter, from() and build() fail
         * the state check.
         */
        boolean _buildInvoked;
    }
}
