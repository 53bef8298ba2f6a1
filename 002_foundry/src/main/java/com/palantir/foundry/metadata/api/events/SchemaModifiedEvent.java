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
@JsonDeserialize(builder = SchemaModifiedEvent.Builder.class)
public final class SchemaModifiedEvent {
    private final ResourceIdentifier datasetRid;
    private final ResourceIdentifier branchRid;
    private final ResourceIdentifier transactionRid;
    /**
     * Cache for hashCode(); 0 means not yet computed. A true hash of 0 is simply recomputed on
     * each call.
     */
    private int memoizedHashCode;

    private SchemaModifiedEvent(
            ResourceIdentifier datasetRid,
            ResourceIdentifier branchRid,
            ResourceIdentifier transactionRid) {
        // All three fields are reference types, so this null check covers every required field and
        // no separate primitive tracking is needed.
        validateFields(datasetRid, branchRid, transactionRid);
        this.datasetRid = datasetRid;
        this.branchRid = branchRid;
        this.transactionRid = transactionRid;
    }

    /**
     * @return The value of the {@code datasetRid} attribute
     */
    @JsonProperty("datasetRid")
    @Safe
    public ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    /**
     * @return The value of the {@code branchRid} attribute
     */
    @JsonProperty("branchRid")
    @Unsafe
    public ResourceIdentifier getBranchRid() {
        return branchRid;
    }

    /**
     * @return The value of the {@code transactionRid} attribute
     */
    @JsonProperty("transactionRid")
    @Safe
    public ResourceIdentifier getTransactionRid() {
        return transactionRid;
    }

    /**
     * This instance is equal to all instances of {@code SchemaModifiedEvent} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code other}
     */
    @Override
    public boolean equals(@Nullable Object another) {
        return this == another
                || (another instanceof SchemaModifiedEvent && equalTo((SchemaModifiedEvent) another));
    }

    private boolean equalTo(SchemaModifiedEvent another) {
        // Two cached hashes that differ prove inequality; 0 on either side means not cached, so
        // the fields are compared.
        if (memoizedHashCode != 0 && another.memoizedHashCode != 0 && memoizedHashCode != another.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(another.datasetRid)
                && branchRid.equals(another.branchRid)
                && transactionRid.equals(another.transactionRid);
    }

    /**
     * Computes a hash code from attributes: {@code datasetRid}, {@code branchRid}, {@code transactionRid}.
     * @return a hash code value for this object
     */
    @Override
    public int hashCode() {
        int h = memoizedHashCode;
        if (h == 0) {
            // Field order matters: with hashes a, b and c for datasetRid, branchRid and
            // transactionRid, the result is 31 * (31 * (31 * 1 + a) + b) + c. Keep the field set
            // in line with equalTo.
            h = 1;
            h = 31 * h + datasetRid.hashCode();
            h = 31 * h + branchRid.hashCode();
            h = 31 * h + transactionRid.hashCode();
            memoizedHashCode = h;
        }
        return h;
    }

    /**
     * Prints the immutable value {@code SchemaModifiedEvent} with attribute values.
     * @return A string representation of the value
     */
    @Unsafe
    @Override
    public String toString() {
        return "SchemaModifiedEvent{"
                + "datasetRid: " + datasetRid
                + ", branchRid: " + branchRid
                + ", transactionRid: " + transactionRid
                + "}";
    }

    /**
     * Construct a new immutable {@code SchemaModifiedEvent} instance.
     * @param datasetRid The value for the {@code datasetRid} attribute
     * @param branchRid The value for the {@code branchRid} attribute
     * @param transactionRid The value for the {@code transactionRid} attribute
     * @return An immutable SchemaModifiedEvent instance
     */
    public static SchemaModifiedEvent of(@Safe ResourceIdentifier datasetRid, @Unsafe ResourceIdentifier branchRid, @Safe ResourceIdentifier transactionRid) {
        // Each setter rejects null with its own message, so a null argument fails at the first bad
        // field and not with the combined missing-fields list.
        return builder()
                .datasetRid(datasetRid)
                .branchRid(branchRid)
                .transactionRid(transactionRid)
                .build();
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            ResourceIdentifier branchRid,
            ResourceIdentifier transactionRid) {
        // Nulls reach here only when a setter was never called, such as a JSON object lacking the
        // property. All missing names are reported together in one exception.
        List<String> fieldNames = null;
        fieldNames = addFieldIfMissing(fieldNames, datasetRid, "datasetRid");
        fieldNames = addFieldIfMissing(fieldNames, branchRid, "branchRid");
        fieldNames = addFieldIfMissing(fieldNames, transactionRid, "transactionRid");
        if (fieldNames != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", fieldNames));
        }
    }

    private static List<String> addFieldIfMissing(
            List<String> nullableFieldNames, Object fieldValue, String fieldName) {
        List<String> fieldNames = nullableFieldNames;
        if (fieldValue == null) {
            if (fieldNames == null) {
                // Capacity 3 matches the three checked fields.
                fieldNames = new ArrayList<>(3);
            }
            fieldNames.add(fieldName);
        }
        return fieldNames;
    }

    /**
     * Creates a builder for {@link SchemaModifiedEvent SchemaModifiedEvent}.
     * <pre>
     * SchemaModifiedEvent.builder()
     *    .datasetRid(com.palantir.ri.ResourceIdentifier) // required {@link SchemaModifiedEvent#getDatasetRid() datasetRid}
     *    .branchRid(com.palantir.ri.ResourceIdentifier) // required {@link SchemaModifiedEvent#getBranchRid() branchRid}
     *    .transactionRid(com.palantir.ri.ResourceIdentifier) // required {@link SchemaModifiedEvent#getTransactionRid() transactionRid}
     *    .build();
     * </pre>
     * @return A new SchemaModifiedEvent builder
     */
    public static SchemaModifiedEvent.Builder builder() {
        return new SchemaModifiedEvent.Builder();
    }

    /**
     * Builds instances of type {@link SchemaModifiedEvent SchemaModifiedEvent}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {

        /**
         * Fields stay null until set, and the constructor reports any still null. Unknown JSON
         * properties are ignored because of the class annotation.
         */
        @Safe
        private ResourceIdentifier datasetRid;
        @Unsafe
        private ResourceIdentifier branchRid;
        @Safe
        private ResourceIdentifier transactionRid;

        private Builder() {}

        /**
         * Fill a builder with attribute values from the provided {@code SchemaModifiedEvent} instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder from(SchemaModifiedEvent instance) {
            // Throws if this builder has already built, and each setter repeats the check.
            checkNotBuilt();
            datasetRid(instance.getDatasetRid());
            branchRid(instance.getBranchRid());
            transactionRid(instance.getTransactionRid());
            return this;
        }

        /**
         * Initializes the value for the {@link SchemaModifiedEvent#getDatasetRid() datasetRid} attribute.
         * @param datasetRid The value for datasetRid
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link SchemaModifiedEvent#getBranchRid() branchRid} attribute.
         * @param branchRid The value for branchRid
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("branchRid")
        public Builder branchRid(@Nonnull @Unsafe ResourceIdentifier branchRid) {
            checkNotBuilt();
            this.branchRid = Preconditions.checkNotNull(branchRid, "branchRid cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link SchemaModifiedEvent#getTransactionRid() transactionRid} attribute.
         * @param transactionRid The value for transactionRid
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("transactionRid")
        public Builder transactionRid(@Nonnull @Safe ResourceIdentifier transactionRid) {
            checkNotBuilt();
            this.transactionRid = Preconditions.checkNotNull(transactionRid, "transactionRid cannot be null");
            return this;
        }

        /**
         * Builds a new {@link SchemaModifiedEvent SchemaModifiedEvent}.
         * @return An immutable instance of SchemaModifiedEvent
         * @throws com.palantir.logsafe.exceptions.SafeIllegalArgumentException if any required attributes are missing
         */
        @CheckReturnValue
        public SchemaModifiedEvent build() {
            checkNotBuilt();
            // Set before the constructor validates, so a build that fails for missing fields still
            // consumes the builder.
            _buildInvoked = true;
            return new SchemaModifiedEvent(datasetRid, branchRid, transactionRid);
        }

        boolean _buildInvoked;

        /**
         * Builders are single-use; any setter or build() after a build throws.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
