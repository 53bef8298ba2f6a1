/*
 * Holds one schema-modified event as an immutable value that Jackson reads and writes by property
 * name. Both deserialization and direct construction go through the nested Builder. Its setters
 * reject nulls and record whether the primitive flag was given. build() then hands the values to
 * the private constructor, which checks again that all five reference fields are present. Equality
 * compares all six fields, and the hash is computed once and cached in a non-final field. A
 * builder serves a single build, and any call on it after build() fails its state check.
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

/**
 * Marked unsafe as a whole because branchId is marked unsafe for logging, even though every other
 * value is marked safe.
 */
@Unsafe
@JsonDeserialize(builder = SchemaModifiedEventV2.Builder.class)
public final class SchemaModifiedEventV2 {
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    private final ResourceIdentifier transactionRid;

    private final String latestSchemaVersion;

    private final boolean isLatestView;

    private final String userId;

    /**
     * Zero means the hash has not been computed yet; a real hash of zero is simply recomputed on
     * each call, which only costs time.
     */
    private int memoizedHashCode;

    private SchemaModifiedEventV2(
            ResourceIdentifier datasetRid,
            String branchId,
            ResourceIdentifier transactionRid,
            String latestSchemaVersion,
            boolean isLatestView,
            String userId) {
        // Validation runs before any assignment, so a failed check throws before the object
        // exists. The boolean is not checked here because a primitive cannot be null; the builder
        // tracks it separately.
        validateFields(datasetRid, branchId, transactionRid, latestSchemaVersion, userId);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
        this.transactionRid = transactionRid;
        this.latestSchemaVersion = latestSchemaVersion;
        this.isLatestView = isLatestView;
        this.userId = userId;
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

    @JsonProperty("transactionRid")
    @Safe
    public ResourceIdentifier getTransactionRid() {
        return transactionRid;
    }

    @JsonProperty("latestSchemaVersion")
    @Safe
    public String getLatestSchemaVersion() {
        return latestSchemaVersion;
    }

    @JsonProperty("isLatestView")
    @Safe
    public boolean getIsLatestView() {
        return isLatestView;
    }

    @JsonProperty("userId")
    @Safe
    public String getUserId() {
        return userId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof SchemaModifiedEventV2 && equalTo((SchemaModifiedEventV2) other));
    }

    private boolean equalTo(SchemaModifiedEventV2 other) {
        // Cached hashes give a cheap early exit: if both sides have computed a hash and the hashes
        // differ, the objects cannot be equal. A zero on either side means not computed, so the
        // full field comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Every reference field is non-null by construction, so equals is called on each one
        // directly without null checks.
        return datasetRid.equals(other.datasetRid)
                && branchId.equals(other.branchId)
                && transactionRid.equals(other.transactionRid)
                && latestSchemaVersion.equals(other.latestSchemaVersion)
                && isLatestView == other.isLatestView
                && userId.equals(other.userId);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Standard 31-multiplier fold starting at 1. Boolean.hashCode gives 1231 for true and
            // 1237 for false, so two events that differ only in isLatestView get hashes that
            // differ by 31 * 6 = 186.
            int hash = 1;
            hash = 31 * hash + datasetRid.hashCode();
            hash = 31 * hash + branchId.hashCode();
            hash = 31 * hash + transactionRid.hashCode();
            hash = 31 * hash + latestSchemaVersion.hashCode();
            hash = 31 * hash + Boolean.hashCode(isLatestView);
            hash = 31 * hash + userId.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every field, including branchId, which is why this method is marked unsafe.
        return "SchemaModifiedEventV2{"
                + "datasetRid: " + datasetRid
                + ", branchId: " + branchId
                + ", transactionRid: " + transactionRid
                + ", latestSchemaVersion: " + latestSchemaVersion
                + ", isLatestView: " + isLatestView
                + ", userId: " + userId
                + "}";
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            String branchId,
            ResourceIdentifier transactionRid,
            String latestSchemaVersion,
            String userId) {
        // The list stays null until a field is found missing, so the path where every field is
        // present allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        missingFields = addFieldIfMissing(missingFields, transactionRid, "transactionRid");
        missingFields = addFieldIfMissing(missingFields, latestSchemaVersion, "latestSchemaVersion");
        missingFields = addFieldIfMissing(missingFields, userId, "userId");
        // All missing names are collected before throwing, so one exception reports, for example,
        // both branchId and userId if neither was set.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 5 matches the five reference fields checked in validateFields.
                missingFields = new ArrayList<>(5);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns a fresh builder, and each builder can produce at most one instance.
     */
    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier datasetRid;

        @Unsafe
        private String branchId;

        @Safe
        private ResourceIdentifier transactionRid;

        @Safe
        private String latestSchemaVersion;

        @Safe
        private boolean isLatestView;

        @Safe
        private String userId;

        /**
         * Needed because isLatestView defaults to false, which cannot tell an explicit false apart
         * from a value that was never set.
         */
        private boolean _isLatestViewInitialized = false;

        private Builder() {}

        /**
         * Copies through the public setters, so it overwrites any values already set here and
         * marks isLatestView as given. The source is a built instance, so its fields are non-null
         * and pass each setter's check.
         */
        public Builder from(SchemaModifiedEventV2 other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            transactionRid(other.getTransactionRid());
            latestSchemaVersion(other.getLatestSchemaVersion());
            isLatestView(other.getIsLatestView());
            userId(other.getUserId());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Safe @Nonnull ResourceIdentifier datasetRid) {
            checkNotBuilt();
            // Null is rejected here, at set time. The constructor's own check catches fields that
            // were never set at all.
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        @JsonSetter("branchId")
        public Builder branchId(@Unsafe @Nonnull String branchId) {
            checkNotBuilt();
            this.branchId = Preconditions.checkNotNull(branchId, "branchId cannot be null");
            return this;
        }

        @JsonSetter("transactionRid")
        public Builder transactionRid(@Safe @Nonnull ResourceIdentifier transactionRid) {
            checkNotBuilt();
            this.transactionRid = Preconditions.checkNotNull(transactionRid, "transactionRid cannot be null");
            return this;
        }

        @JsonSetter("latestSchemaVersion")
        public Builder latestSchemaVersion(@Safe @Nonnull String latestSchemaVersion) {
            checkNotBuilt();
            this.latestSchemaVersion =
                    Preconditions.checkNotNull(latestSchemaVersion, "latestSchemaVersion cannot be null");
            return this;
        }

        @JsonSetter("isLatestView")
        public Builder isLatestView(@Safe boolean isLatestView) {
            checkNotBuilt();
            this.isLatestView = isLatestView;
            // The flag is set even when the value is false, which is what lets build() accept an
            // explicit false.
            this._isLatestViewInitialized = true;
            return this;
        }

        @JsonSetter("userId")
        public Builder userId(@Safe @Nonnull String userId) {
            checkNotBuilt();
            this.userId = Preconditions.checkNotNull(userId, "userId cannot be null");
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            // Resolves to the builder's boolean overload, which treats false as missing.
            missingFields = addFieldIfMissing(missingFields, _isLatestViewInitialized, "isLatestView");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    // Capacity 1 because only one primitive field is tracked.
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @CheckReturnValue
        public SchemaModifiedEventV2 build() {
            checkNotBuilt();
            // The flag is set before validation, so a build that throws still leaves this builder
            // unusable; a retry needs a new builder.
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            // Reference fields that were never set are still null here, and the constructor throws
            // with their names.
            return new SchemaModifiedEventV2(
                    datasetRid, branchId, transactionRid, latestSchemaVersion, isLatestView, userId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Package-private and false by default; checked by every setter, by from() and by build().
         */
        boolean _buildInvoked;
    }
}
