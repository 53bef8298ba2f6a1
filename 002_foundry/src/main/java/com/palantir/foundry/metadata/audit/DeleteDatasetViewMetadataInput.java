/*
 * Holds a dataset RID, a branch ID, a version ID and an optional end transaction RID as an
 * immutable value. Jackson reads it through the nested Builder and writes it through the annotated
 * getters. The Builder collects fields and rejects nulls at each setter. Its single permitted
 * build() call hands the fields to the private constructor, which runs validateFields and throws
 * one exception naming every field still null. equals, hashCode and toString cover all four
 * fields; the hash is cached in memoizedHashCode, and equalTo reuses it as a quick inequality
 * check.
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

@Unsafe
@JsonDeserialize(builder = DeleteDatasetViewMetadataInput.Builder.class)
public final class DeleteDatasetViewMetadataInput {
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    private final String versionId;

    /**
     * Through the Builder this is never null, because the Builder defaults it to Optional.empty()
     * and its setters reject null; an empty Optional is a legal value and is not reported as
     * missing.
     */
    private final Optional<ResourceIdentifier> endTransactionRid;

    private DeleteDatasetViewMetadataInput(
            ResourceIdentifier datasetRid,
            String branchId,
            String versionId,
            Optional<ResourceIdentifier> endTransactionRid) {
        // Validation runs before any assignment, so a failing input throws and no instance escapes
        // with null fields.
        validateFields(datasetRid, branchId, versionId, endTransactionRid);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
        this.versionId = versionId;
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

    @JsonProperty("versionId")
    @Safe
    public String getVersionId() {
        return versionId;
    }

    @JsonProperty("endTransactionRid")
    @Safe
    public Optional<ResourceIdentifier> getEndTransactionRid() {
        return endTransactionRid;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof DeleteDatasetViewMetadataInput && equalTo((DeleteDatasetViewMetadataInput) other));
    }

    /**
     * Zero means the hash has not been computed yet, and hashCode fills it lazily; a field set
     * whose hash truly is 0 is simply recomputed on each call with the same result.
     */
    private int memoizedHashCode;

    private boolean equalTo(DeleteDatasetViewMetadataInput other) {
        // Only when both hashes are cached and differ can the objects be told apart without
        // comparing fields; a zero on either side falls through to the full comparison.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && branchId.equals(other.branchId)
                && versionId.equals(other.versionId)
                && endTransactionRid.equals(other.endTransactionRid);
    }

    @java.lang.Override
    public int hashCode() {
        // Folding each field from a start of 1 gives 31^4 + 31^3·h(datasetRid) + 31^2·h(branchId)
        // + 31·h(versionId) + h(endTransactionRid), wrapping on int overflow, so reordering the
        // fields changes every hash.
        int result = memoizedHashCode;
        if (result == 0) {
            result = 1;
            result = (result * 31) + datasetRid.hashCode();
            result = (result * 31) + branchId.hashCode();
            result = (result * 31) + versionId.hashCode();
            result = (result * 31) + endTransactionRid.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // The output includes branchId, whose getter is marked Unsafe, so the whole string carries
        // the Unsafe mark.
        return "DeleteDatasetViewMetadataInput{"
                + "datasetRid: "
                + datasetRid
                + ", branchId: "
                + branchId
                + ", versionId: "
                + versionId
                + ", endTransactionRid: "
                + endTransactionRid
                + "}";
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            String branchId,
            String versionId,
            Optional<ResourceIdentifier> endTransactionRid) {
        // The list is only created once some field turns out null, so the path where every field
        // is present allocates nothing.
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");

        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");

        missingFields = addFieldIfMissing(missingFields, versionId, "versionId");

        missingFields = addFieldIfMissing(missingFields, endTransactionRid, "endTransactionRid");

        // All missing names are reported together in field order; for example, with datasetRid and
        // versionId unset the argument is [datasetRid, versionId].
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 4 equals the number of checked fields, so the list never has to grow.
                missingFields = new ArrayList<String>(4);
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
        @Safe
        private ResourceIdentifier datasetRid;

        @Unsafe
        private String branchId;

        @Safe
        private String versionId;

        private Optional<@Safe ResourceIdentifier> endTransactionRid = Optional.empty();

        /**
         * Set by build(); from then on checkNotBuilt makes every setter, from() and build() throw,
         * so each Builder yields at most one instance.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies through the public setters, so the same null checks apply, and later setter calls
         * overwrite the copied values.
         */
        public Builder from(DeleteDatasetViewMetadataInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            versionId(other.getVersionId());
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

        @JsonSetter("versionId")
        public Builder versionId(@Nonnull @Safe String versionId) {
            checkNotBuilt();
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, Jackson does not call this setter for a JSON null, so the field keeps
         * Optional.empty() instead of failing the null check; passing Optional.empty() directly
         * clears an earlier value.
         */
        @JsonSetter(value = "endTransactionRid", nulls = Nulls.SKIP)
        public Builder endTransactionRid(@Nonnull Optional<@Safe ResourceIdentifier> endTransactionRid) {
            checkNotBuilt();
            this.endTransactionRid = Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null");
            return this;
        }

        /**
         * Overload for a present value that wraps it in Optional.of; it carries no JsonSetter, so
         * Jackson uses the Optional overload.
         */
        public Builder endTransactionRid(@Nonnull @Safe ResourceIdentifier endTransactionRid) {
            checkNotBuilt();
            this.endTransactionRid =
                    Optional.of(Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null"));
            return this;
        }

        @CheckReturnValue
        public DeleteDatasetViewMetadataInput build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Required fields that were never set reach the constructor as null and are reported
            // there, not here.
            return new DeleteDatasetViewMetadataInput(datasetRid, branchId, versionId, endTransactionRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
