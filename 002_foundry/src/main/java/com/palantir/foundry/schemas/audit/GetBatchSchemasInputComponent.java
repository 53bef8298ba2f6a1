/*
 * Describes one dataset in a batch schema request: a required dataset resource identifier and
 * branch id, plus an optional end transaction identifier and version id. Instances are made only
 * through the Builder, which Jackson also uses for JSON input. build() hands the fields to the
 * private constructor, which rejects any that are null. The two required fields have no builder
 * defaults, so a build without them fails, while the optional ones start empty. Equality covers
 * all four fields, and the hash is cached once computed.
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

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = GetBatchSchemasInputComponent.Builder.class)
public final class GetBatchSchemasInputComponent {
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    private final Optional<ResourceIdentifier> endTransactionRid;

    private final Optional<String> versionId;

    /**
     * Reached only from Builder.build(), so this validation is the last check before an instance
     * exists.
     */
    private GetBatchSchemasInputComponent(
            ResourceIdentifier datasetRid,
            String branchId,
            Optional<ResourceIdentifier> endTransactionRid,
            Optional<String> versionId) {
        validateFields(datasetRid, branchId, endTransactionRid, versionId);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
        this.endTransactionRid = endTransactionRid;
        this.versionId = versionId;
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

    @JsonProperty("versionId")
    @Safe
    public Optional<String> getVersionId() {
        return versionId;
    }

    @java.lang.Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetBatchSchemasInputComponent
                && equalTo((GetBatchSchemasInputComponent) other));
    }

    private boolean equalTo(GetBatchSchemasInputComponent other) {
        // Differing cached hashes prove inequality without comparing fields; a zero hash counts as
        // not yet computed and skips this shortcut.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && branchId.equals(other.branchId)
                && endTransactionRid.equals(other.endTransactionRid)
                && versionId.equals(other.versionId);
    }

    @java.lang.Override
    public int hashCode() {
        // Folds the four field hashes as 31 * hash + next, starting from 1, with int overflow
        // wrapping. For field hashes a, b, c and d the result is 923521 + 29791a + 961b + 31c + d.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + datasetRid.hashCode();
            hash = 31 * hash + branchId.hashCode();
            hash = 31 * hash + endTransactionRid.hashCode();
            hash = 31 * hash + versionId.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    private int memoizedHashCode;

    @java.lang.Override
    @Unsafe
    public String toString() {
        return "GetBatchSchemasInputComponent{" + "datasetRid: " + datasetRid + ", " + "branchId: " + branchId + ", "
                + "endTransactionRid: " + endTransactionRid + ", " + "versionId: " + versionId + "}";
    }

    private static void validateFields(ResourceIdentifier datasetRid,
            String branchId,
            Optional<ResourceIdentifier> endTransactionRid,
            Optional<String> versionId) {
        // A builder given only branchId fails here with missingFields [datasetRid]; one given
        // nothing fails with [datasetRid, branchId], since the two optionals default to empty and
        // pass.
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        missingFields = addFieldIfMissing(missingFields, endTransactionRid, "endTransactionRid");
        missingFields = addFieldIfMissing(missingFields, versionId, "versionId");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static java.util.List<String> addFieldIfMissing(java.util.List<String> prev, Object fieldValue,
            String fieldName) {
        java.util.List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity four matches the number of fields checked, so the list never grows.
                missingFields = new java.util.ArrayList<>(4);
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
         * No default: it stays null until datasetRid(...) is called, which is how a missing
         * required field reaches validateFields.
         */
        @Safe
        private ResourceIdentifier datasetRid;

        @Unsafe
        private String branchId;

        /**
         * Empty by default; Nulls.SKIP on its JSON setter means an explicit JSON null leaves it
         * empty rather than failing.
         */
        private Optional<@Safe ResourceIdentifier> endTransactionRid = Optional.empty();

        private Optional<@Safe String> versionId = Optional.empty();

        /**
         * Set by build(); checkNotBuilt then makes every later call on this builder fail.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetBatchSchemasInputComponent other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            endTransactionRid(other.getEndTransactionRid());
            versionId(other.getVersionId());
            return this;
        }

        /**
         * This setter has no Nulls.SKIP, so a JSON null for datasetRid reaches checkNotNull and
         * fails deserialization at once; branchId behaves the same.
         */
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

        @JsonSetter(
                value = "endTransactionRid",
                nulls = Nulls.SKIP)
        public Builder endTransactionRid(@Nonnull Optional<@Safe ResourceIdentifier> endTransactionRid) {
            checkNotBuilt();
            this.endTransactionRid = Preconditions.checkNotNull(endTransactionRid,
                    "endTransactionRid cannot be null");
            return this;
        }

        /**
         * Convenience overload that always stores a present value; to clear the field, pass
         * Optional.empty() to the other overload.
         */
        public Builder endTransactionRid(@Nonnull @Safe ResourceIdentifier endTransactionRid) {
            checkNotBuilt();
            this.endTransactionRid = Optional.of(Preconditions.checkNotNull(endTransactionRid,
                    "endTransactionRid cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "versionId",
                nulls = Nulls.SKIP)
        public Builder versionId(@Nonnull Optional<@Safe String> versionId) {
            checkNotBuilt();
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        /**
         * Works like the Optional overload but always leaves versionId present, after rejecting a
         * null string.
         */
        public Builder versionId(@Nonnull @Safe String versionId) {
            checkNotBuilt();
            this.versionId = Optional.of(Preconditions.checkNotNull(versionId, "versionId cannot be null"));
            return this;
        }

        @CheckReturnValue
        public GetBatchSchemasInputComponent build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Required fields still null at this point make the constructor throw, even though the
            // builder is already marked as built.
            return new GetBatchSchemasInputComponent(datasetRid, branchId, endTransactionRid, versionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
