package com.palantir.foundry.metadata.api.events;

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
@JsonDeserialize(builder = SchemaDeletedEvent.Builder.class)
public final class SchemaDeletedEvent {
    private final ResourceIdentifier datasetRid;
    private final String branchId;
    private final ResourceIdentifier transactionRid;
    private final String deletedSchemaVersion;
    private final Optional<String> latestSchemaVersion;
    private final boolean isLatestView;
    private final String userId;
    /**
     * Cache for hashCode(); 0 means not yet computed. If the real hash happens to be 0, it is
     * recomputed on every call, which is slower but still correct.
     */
    private int memoizedHashCode;

    private SchemaDeletedEvent(
            ResourceIdentifier datasetRid,
            String branchId,
            ResourceIdentifier transactionRid,
            String deletedSchemaVersion,
            Optional<String> latestSchemaVersion,
            boolean isLatestView,
            String userId) {
        // Validation runs before any field is assigned, so a rejected call never yields a partly
        // filled object. isLatestView is absent from the check because a boolean cannot be null;
        // Builder tracks it separately.
        validateFields(datasetRid, branchId, transactionRid, deletedSchemaVersion, latestSchemaVersion, userId);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
        this.transactionRid = transactionRid;
        this.deletedSchemaVersion = deletedSchemaVersion;
        this.latestSchemaVersion = latestSchemaVersion;
        this.isLatestView = isLatestView;
        this.userId = userId;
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
     * @return The value of the {@code branchId} attribute
     */
    @JsonProperty("branchId")
    @Unsafe
    public String getBranchId() {
        return branchId;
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
     * @return The value of the {@code deletedSchemaVersion} attribute
     */
    @JsonProperty("deletedSchemaVersion")
    @Safe
    public String getDeletedSchemaVersion() {
        return deletedSchemaVersion;
    }

    /**
     * @return The value of the {@code latestSchemaVersion} attribute
     */
    @JsonProperty("latestSchemaVersion")
    @Safe
    public Optional<String> getLatestSchemaVersion() {
        return latestSchemaVersion;
    }

    /**
     * @return The value of the {@code isLatestView} attribute
     */
    @JsonProperty("isLatestView")
    @Safe
    public boolean getIsLatestView() {
        return isLatestView;
    }

    /**
     * @return The value of the {@code userId} attribute
     */
    @JsonProperty("userId")
    @Safe
    public String getUserId() {
        return userId;
    }

    /**
     * This instance is equal to all instances of {@code SchemaDeletedEvent} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code other}
     */
    @Override
    public boolean equals(@Nullable Object another) {
        return this == another
                || (another instanceof SchemaDeletedEvent && equalTo((SchemaDeletedEvent) another));
    }

    private boolean equalTo(SchemaDeletedEvent another) {
        // Equal objects have equal hashes, so two cached hashes that differ prove inequality
        // without comparing fields. A 0 on either side means not cached and forces the full
        // comparison.
        if (memoizedHashCode != 0 && another.memoizedHashCode != 0 && memoizedHashCode != another.memoizedHashCode) {
            return false;
        }
        // Fields are compared without null checks because the constructor rejects any null.
        return datasetRid.equals(another.datasetRid)
                && branchId.equals(another.branchId)
                && transactionRid.equals(another.transactionRid)
                && deletedSchemaVersion.equals(another.deletedSchemaVersion)
                && latestSchemaVersion.equals(another.latestSchemaVersion)
                && isLatestView == another.isLatestView
                && userId.equals(another.userId);
    }

    /**
     * Computes a hash code from attributes: {@code datasetRid}, {@code branchId}, {@code transactionRid}, {@code deletedSchemaVersion}, {@code latestSchemaVersion}, {@code isLatestView}, {@code userId}.
     * @return a hash code value for this object
     */
    @Override
    public int hashCode() {
        int h = memoizedHashCode;
        if (h == 0) {
            // Uses a 31-multiplier combination seeded with 1, and field order affects the result.
            // After the first step, h = 31 * 1 + datasetRid.hashCode(). Keep the field set in line
            // with equalTo, or equal objects could hash differently.
            h = 1;
            h = 31 * h + datasetRid.hashCode();
            h = 31 * h + branchId.hashCode();
            h = 31 * h + transactionRid.hashCode();
            h = 31 * h + deletedSchemaVersion.hashCode();
            h = 31 * h + latestSchemaVersion.hashCode();
            h = 31 * h + Boolean.hashCode(isLatestView);
            h = 31 * h + userId.hashCode();
            // Racing threads may both compute this, but from the same final fields they store the
            // same int.
            memoizedHashCode = h;
        }
        return h;
    }

    /**
     * Prints the immutable value {@code SchemaDeletedEvent} with attribute values.
     * @return A string representation of the value
     */
    @Unsafe
    @Override
    public String toString() {
        return "SchemaDeletedEvent{"
                + "datasetRid: " + datasetRid
                + ", branchId: " + branchId
                + ", transactionRid: " + transactionRid
                + ", deletedSchemaVersion: " + deletedSchemaVersion
                + ", latestSchemaVersion: " + latestSchemaVersion
                + ", isLatestView: " + isLatestView
                + ", userId: " + userId
                + "}";
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            String branchId,
            ResourceIdentifier transactionRid,
            String deletedSchemaVersion,
            Optional<String> latestSchemaVersion,
            String userId) {
        // Collects every missing name before throwing, so one exception lists all of them rather
        // than only the first. The list stays null while nothing is missing, which avoids an
        // allocation on the normal path.
        List<String> fieldNames = null;
        fieldNames = addFieldIfMissing(fieldNames, datasetRid, "datasetRid");
        fieldNames = addFieldIfMissing(fieldNames, branchId, "branchId");
        fieldNames = addFieldIfMissing(fieldNames, transactionRid, "transactionRid");
        fieldNames = addFieldIfMissing(fieldNames, deletedSchemaVersion, "deletedSchemaVersion");
        // Through the builder this is never null, since it starts as Optional.empty() and both
        // setters reject null.
        fieldNames = addFieldIfMissing(fieldNames, latestSchemaVersion, "latestSchemaVersion");
        fieldNames = addFieldIfMissing(fieldNames, userId, "userId");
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
                // Capacity 6 matches the six reference fields checked, so even when all are
                // missing the list is not resized.
                fieldNames = new ArrayList<>(6);
            }
            fieldNames.add(fieldName);
        }
        return fieldNames;
    }

    /**
     * Creates a builder for {@link SchemaDeletedEvent SchemaDeletedEvent}.
     * <pre>
     * SchemaDeletedEvent.builder()
     *    .datasetRid(com.palantir.ri.ResourceIdentifier) // required {@link SchemaDeletedEvent#getDatasetRid() datasetRid}
     *    .branchId(String) // required {@link SchemaDeletedEvent#getBranchId() branchId}
     *    .transactionRid(com.palantir.ri.ResourceIdentifier) // required {@link SchemaDeletedEvent#getTransactionRid() transactionRid}
     *    .deletedSchemaVersion(String) // required {@link SchemaDeletedEvent#getDeletedSchemaVersion() deletedSchemaVersion}
     *    .latestSchemaVersion(String) // optional {@link SchemaDeletedEvent#getLatestSchemaVersion() latestSchemaVersion}
     *    .isLatestView(boolean) // required {@link SchemaDeletedEvent#getIsLatestView() isLatestView}
     *    .userId(String) // required {@link SchemaDeletedEvent#getUserId() userId}
     *    .build();
     * </pre>
     * @return A new SchemaDeletedEvent builder
     */
    public static SchemaDeletedEvent.Builder builder() {
        return new SchemaDeletedEvent.Builder();
    }

    /**
     * Builds instances of type {@link SchemaDeletedEvent SchemaDeletedEvent}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Reference fields stay null until set, and build() reports any still null. Unknown JSON
         * properties are ignored because of the annotation on this class.
         */
        @Safe
        private ResourceIdentifier datasetRid;
        @Unsafe
        private String branchId;
        @Safe
        private ResourceIdentifier transactionRid;
        @Safe
        private String deletedSchemaVersion;
        /**
         * Starts empty, so leaving this unset, or omitting it from JSON, gives an absent value
         * instead of a missing-field error.
         */
        private Optional<@Safe String> latestSchemaVersion = Optional.empty();
        @Safe
        private boolean isLatestView;
        @Safe
        private String userId;
        /**
         * A boolean defaults to false, which cannot be told apart from an explicit false. This
         * flag records whether isLatestView was set, so build() can reject its absence.
         */
        private boolean _isLatestViewInitialized = false;

        private Builder() {}

        /**
         * Fill a builder with attribute values from the provided {@code SchemaDeletedEvent} instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder from(SchemaDeletedEvent instance) {
            // Throws if build() was already called, and each setter below checks again.
            checkNotBuilt();
            datasetRid(instance.getDatasetRid());
            branchId(instance.getBranchId());
            transactionRid(instance.getTransactionRid());
            deletedSchemaVersion(instance.getDeletedSchemaVersion());
            latestSchemaVersion(instance.getLatestSchemaVersion());
            // This call also marks isLatestView as set, so a copied builder passes the primitive
            // check.
            isLatestView(instance.getIsLatestView());
            userId(instance.getUserId());
            return this;
        }

        /**
         * Initializes the value for the {@link SchemaDeletedEvent#getDatasetRid() datasetRid} attribute.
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
         * Initializes the value for the {@link SchemaDeletedEvent#getBranchId() branchId} attribute.
         * @param branchId The value for branchId
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("branchId")
        public Builder branchId(@Nonnull @Unsafe String branchId) {
            checkNotBuilt();
            this.branchId = Preconditions.checkNotNull(branchId, "branchId cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link SchemaDeletedEvent#getTransactionRid() transactionRid} attribute.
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
         * Initializes the value for the {@link SchemaDeletedEvent#getDeletedSchemaVersion() deletedSchemaVersion} attribute.
         * @param deletedSchemaVersion The value for deletedSchemaVersion
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("deletedSchemaVersion")
        public Builder deletedSchemaVersion(@Nonnull @Safe String deletedSchemaVersion) {
            checkNotBuilt();
            this.deletedSchemaVersion = Preconditions.checkNotNull(deletedSchemaVersion, "deletedSchemaVersion cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link SchemaDeletedEvent#getLatestSchemaVersion() latestSchemaVersion} to latestSchemaVersion.
         * @param latestSchemaVersion The value for latestSchemaVersion
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(value = "latestSchemaVersion",  nulls = Nulls.SKIP)
        public Builder latestSchemaVersion(@Nonnull Optional<@Safe String> latestSchemaVersion) {
            // A JSON null is skipped by Nulls.SKIP and keeps the current value, empty by default.
            // A null Optional passed from code fails the check below.
            checkNotBuilt();
            this.latestSchemaVersion = Preconditions.checkNotNull(latestSchemaVersion, "latestSchemaVersion cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link SchemaDeletedEvent#getLatestSchemaVersion() latestSchemaVersion} to latestSchemaVersion.
         * @param latestSchemaVersion The value for latestSchemaVersion
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder latestSchemaVersion(@Nonnull @Safe String latestSchemaVersion) {
            checkNotBuilt();
            // Wraps the value in Optional.of after the null check. Only the Optional overload is
            // bound to JSON.
            this.latestSchemaVersion = Optional.of(Preconditions.checkNotNull(latestSchemaVersion, "latestSchemaVersion cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link SchemaDeletedEvent#getIsLatestView() isLatestView} attribute.
         * @param isLatestView The value for isLatestView
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("isLatestView")
        public Builder isLatestView(@Safe boolean isLatestView) {
            checkNotBuilt();
            this.isLatestView = isLatestView;
            _isLatestViewInitialized = true;
            return this;
        }

        /**
         * Initializes the value for the {@link SchemaDeletedEvent#getUserId() userId} attribute.
         * @param userId The value for userId
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("userId")
        public Builder userId(@Nonnull @Safe String userId) {
            checkNotBuilt();
            this.userId = Preconditions.checkNotNull(userId, "userId cannot be null");
            return this;
        }

        /**
         * Builds a new {@link SchemaDeletedEvent SchemaDeletedEvent}.
         * @return An immutable instance of SchemaDeletedEvent
         * @throws com.palantir.logsafe.exceptions.SafeIllegalArgumentException if any required attributes are missing
         */
        @CheckReturnValue
        public SchemaDeletedEvent build() {
            checkNotBuilt();
            // The flag is set before validation, so a build that fails for missing fields still
            // uses up the builder. A fresh builder is needed to retry.
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new SchemaDeletedEvent(datasetRid, branchId, transactionRid, deletedSchemaVersion, latestSchemaVersion, isLatestView, userId);
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> fieldNames = null;
            // isLatestView is the only primitive field, hence the capacity of 1 below.
            fieldNames = addFieldIfMissing(fieldNames, _isLatestViewInitialized, "isLatestView");
            if (fieldNames != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set", SafeArg.of("missingFields", fieldNames));
            }
        }

        private static List<String> addFieldIfMissing(
                List<String> nullableFieldNames, boolean isFieldSet, String fieldName) {
            List<String> fieldNames = nullableFieldNames;
            if (!isFieldSet) {
                if (fieldNames == null) {
                    fieldNames = new ArrayList<>(1);
                }
                fieldNames.add(fieldName);
            }
            return fieldNames;
        }

        boolean _buildInvoked;

        /**
         * Each builder yields at most one instance; any setter or build() after a build throws.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
