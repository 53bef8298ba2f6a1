/*
 * Immutable input naming a dataset, branch, end transaction and version, all four required,
 * deserialized from JSON through its builder. Setters reject nulls as they are called, and build()
 * works once per builder. The constructor gathers every field that was never set into one error.
 * Equality and hashing cover all four fields, and the hash is cached after its first computation.
 */
package com.palantir.foundry.schemas.audit;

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
@JsonDeserialize(builder = DeleteSchemaInput.Builder.class)
public final class DeleteSchemaInput {
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    private final ResourceIdentifier endTransactionRid;

    private final String versionId;

    /**
     * Zero means not yet computed; it is filled on the first hashCode call.
     */
    private int memoizedHashCode;

    private DeleteSchemaInput(
            ResourceIdentifier datasetRid,
            String branchId,
            ResourceIdentifier endTransactionRid,
            String versionId) {
        // Runs before any assignment, so no instance exists with a null field; none of the four
        // fields has a default, so each must be set on the builder.
        validateFields(datasetRid, branchId, endTransactionRid, versionId);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
        this.endTransactionRid = endTransactionRid;
        this.versionId = versionId;
    }

    /**
     * The dataset rid.
     */
    @JsonProperty("datasetRid")
    @Safe
    public ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    /**
     * The branch id.
     */
    @JsonProperty("branchId")
    @Unsafe
    public String getBranchId() {
        return branchId;
    }

    @JsonProperty("endTransactionRid")
    @Safe
    public ResourceIdentifier getEndTransactionRid() {
        return endTransactionRid;
    }

    @JsonProperty("versionId")
    @Safe
    public String getVersionId() {
        return versionId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DeleteSchemaInput && equalTo((DeleteSchemaInput) other));
    }

    private boolean equalTo(DeleteSchemaInput other) {
        // When both cached hashes are present and differ, the instances are unequal without
        // comparing fields; a zero on either side falls through to the field comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && branchId.equals(other.branchId)
                && endTransactionRid.equals(other.endTransactionRid)
                && versionId.equals(other.versionId);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With field hashes a, b, c and d this gives 923521 + 29791a + 961b + 31c + d,
            // wrapping on int overflow, so the same values placed in different fields hash
            // differently.
            int h = 1;
            h = 31 * h + datasetRid.hashCode();
            h = 31 * h + branchId.hashCode();
            h = 31 * h + endTransactionRid.hashCode();
            h = 31 * h + versionId.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @Override
    public String toString() {
        return "DeleteSchemaInput{"
                + "datasetRid: " + datasetRid
                + ", branchId: " + branchId
                + ", endTransactionRid: " + endTransactionRid
                + ", versionId: " + versionId
                + "}";
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            String branchId,
            ResourceIdentifier endTransactionRid,
            String versionId) {
        // Stays null while nothing is missing. Example: a builder with only datasetRid and
        // branchId set fails with missingFields [endTransactionRid, versionId], in declaration
        // order.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        missingFields = addFieldIfMissing(missingFields, endTransactionRid, "endTransactionRid");
        missingFields = addFieldIfMissing(missingFields, versionId, "versionId");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName for a null value, creating the list on the first miss with room for all
     * four fields; the caller must keep the returned reference.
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
     * Builder for {@link DeleteSchemaInput}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private @Safe ResourceIdentifier datasetRid;

        private @Unsafe String branchId;

        private @Safe ResourceIdentifier endTransactionRid;

        private @Safe String versionId;

        /**
         * Flipped by build(); later calls to any setter, from() or build() fail through
         * checkNotBuilt.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies every field from an existing instance, whose values are non-null, so this can
         * seed a modified copy before build().
         */
        public Builder from(DeleteSchemaInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            endTransactionRid(other.getEndTransactionRid());
            versionId(other.getVersionId());
            return this;
        }

        /**
         * The dataset rid.
         *
         * <p>Initializes the value for the {@link DeleteSchemaInput#getDatasetRid()} attribute.
         */
        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        /**
         * The branch id.
         *
         * <p>Initializes the value for the {@link DeleteSchemaInput#getBranchId()} attribute.
         */
        @JsonSetter("branchId")
        public Builder branchId(@Nonnull @Unsafe String branchId) {
            checkNotBuilt();
            this.branchId = Preconditions.checkNotNull(branchId, "branchId cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link DeleteSchemaInput#getEndTransactionRid()} attribute.
         */
        @JsonSetter("endTransactionRid")
        public Builder endTransactionRid(@Nonnull @Safe ResourceIdentifier endTransactionRid) {
            // No null-skipping is configured on this setter, so a JSON null for this key reaches
            // the null check and fails at once rather than at build().
            checkNotBuilt();
            this.endTransactionRid = Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link DeleteSchemaInput#getVersionId()} attribute.
         */
        @JsonSetter("versionId")
        public Builder versionId(@Nonnull @Safe String versionId) {
            checkNotBuilt();
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        /**
         * Builds a new {@link DeleteSchemaInput}.
         *
         * @return An immutable instance of DeleteSchemaInput
         * @throws IllegalArgumentException if any required attributes are missing
         */
        @CheckReturnValue
        public DeleteSchemaInput build() {
            // The flag is set before the constructor runs, so even a build that fails for missing
            // fields uses up the builder.
            checkNotBuilt();
            _buildInvoked = true;
            return new DeleteSchemaInput(datasetRid, branchId, endTransactionRid, versionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
