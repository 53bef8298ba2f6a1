/*
 * Immutable input naming a dataset, a branch and an optional end transaction, deserialized from
 * JSON through its builder. The builder's setters reject nulls at once, and each builder may call
 * build() only once. The constructor reports, in one error, every required field that was never
 * set. Equality and hashing cover all three fields, and the hash is computed on first use and then
 * cached.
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

@Unsafe
@JsonDeserialize(builder = CarryOverSchemaInput.Builder.class)
public final class CarryOverSchemaInput {
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    /**
     * Empty when no end transaction was given; the builder starts this as Optional.empty(), so it
     * is not null from the builder.
     */
    private final Optional<ResourceIdentifier> endTransactionRid;

    /**
     * Zero means not yet computed; it is set on the first hashCode call, and a true hash of zero
     * is simply recomputed each time.
     */
    private int memoizedHashCode;

    private CarryOverSchemaInput(
            ResourceIdentifier datasetRid,
            String branchId,
            Optional<ResourceIdentifier> endTransactionRid) {
        // Validation runs before assignment, so a constructed instance never holds a null field.
        validateFields(datasetRid, branchId, endTransactionRid);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
        this.endTransactionRid = endTransactionRid;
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
    public Optional<ResourceIdentifier> getEndTransactionRid() {
        return endTransactionRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof CarryOverSchemaInput && equalTo((CarryOverSchemaInput) other));
    }

    private boolean equalTo(CarryOverSchemaInput other) {
        // When both hashes are already cached and differ, the objects cannot be equal and the
        // field comparison is skipped; if either hash is still zero, the fields decide.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && branchId.equals(other.branchId)
                && endTransactionRid.equals(other.endTransactionRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With field hashes a, b and c this yields 29791 + 961a + 31b + c, wrapping on int
            // overflow; because field order matters, swapping values between fields changes the
            // hash.
            int h = 1;
            h = 31 * h + datasetRid.hashCode();
            h = 31 * h + branchId.hashCode();
            h = 31 * h + endTransactionRid.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @Override
    public String toString() {
        return "CarryOverSchemaInput{"
                + "datasetRid: " + datasetRid
                + ", branchId: " + branchId
                + ", endTransactionRid: " + endTransactionRid
                + "}";
    }

    /**
     * Factory for the case where the end transaction is known; the rid is wrapped with
     * Optional.of, so passing null fails.
     */
    public static CarryOverSchemaInput of(
            @Safe ResourceIdentifier datasetRid,
            @Unsafe String branchId,
            @Safe ResourceIdentifier endTransactionRid) {
        return builder()
                .datasetRid(datasetRid)
                .branchId(branchId)
                .endTransactionRid(Optional.of(endTransactionRid))
                .build();
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            String branchId,
            Optional<ResourceIdentifier> endTransactionRid) {
        // The list stays null until a field is missing, so the all-present path allocates nothing.
        // Example: a builder that set only branchId fails with missingFields [datasetRid];
        // endTransactionRid defaults to empty and is not reported.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        missingFields = addFieldIfMissing(missingFields, endTransactionRid, "endTransactionRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName when fieldValue is null, creating the list on the first miss with capacity
     * 3, one slot per field. It returns the possibly new list, which the caller must reassign.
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

    /**
     * Builder for {@link CarryOverSchemaInput}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private @Safe ResourceIdentifier datasetRid;

        private @Unsafe String branchId;

        private Optional<@Safe ResourceIdentifier> endTransactionRid = Optional.empty();

        /**
         * Set by build(); after that every setter, from() and build() itself fail through
         * checkNotBuilt, so each builder yields at most one instance.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies all three values from a built instance; those values are non-null, so the null
         * checks in the setters pass.
         */
        public Builder from(CarryOverSchemaInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            endTransactionRid(other.getEndTransactionRid());
            return this;
        }

        /**
         * The dataset rid.
         *
         * <p>Initializes the value for the {@link CarryOverSchemaInput#getDatasetRid()} attribute.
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
         * <p>Initializes the value for the {@link CarryOverSchemaInput#getBranchId()} attribute.
         */
        @JsonSetter("branchId")
        public Builder branchId(@Nonnull @Unsafe String branchId) {
            checkNotBuilt();
            this.branchId = Preconditions.checkNotNull(branchId, "branchId cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link CarryOverSchemaInput#getEndTransactionRid()} attribute.
         */
        @JsonSetter(value = "endTransactionRid", nulls = Nulls.SKIP)
        public Builder endTransactionRid(@Nonnull Optional<@Safe ResourceIdentifier> endTransactionRid) {
            // Because of Nulls.SKIP, a JSON null for endTransactionRid never reaches this setter
            // and the field keeps its empty default.
            checkNotBuilt();
            this.endTransactionRid = Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null");
            return this;
        }

        /**
         * Sets the present value for the {@link CarryOverSchemaInput#getEndTransactionRid()} attribute.
         */
        public Builder endTransactionRid(@Nonnull @Safe ResourceIdentifier endTransactionRid) {
            // Overload for a known rid: it wraps the rid as present, and a null argument fails the
            // null check before wrapping.
            checkNotBuilt();
            this.endTransactionRid =
                    Optional.of(Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null"));
            return this;
        }

        /**
         * Builds a new {@link CarryOverSchemaInput}.
         *
         * @return An immutable instance of CarryOverSchemaInput
         * @throws IllegalArgumentException if any required attributes are missing
         */
        @CheckReturnValue
        public CarryOverSchemaInput build() {
            // The check runs before the flag is set, so a second build() throws instead of
            // returning another instance. A constructor that fails on missing fields still leaves
            // this builder marked as built.
            checkNotBuilt();
            _buildInvoked = true;
            return new CarryOverSchemaInput(datasetRid, branchId, endTransactionRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
