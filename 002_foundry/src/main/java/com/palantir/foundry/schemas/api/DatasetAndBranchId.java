/*
 * Immutable pair of a dataset rid and a branch id, created only through Builder, which both of()
 * and Jackson deserialization use. The builder's setters reject null, build() marks the builder
 * used, and the constructor then checks that both fields were set, reporting every missing one in
 * a single exception. Equality covers both fields, and the hash is computed once and then cached.
 */
package com.palantir.foundry.schemas.api;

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
 * A dataset and one of its branches. The branch id is Unsafe, so the whole value and its toString
 * are Unsafe.
 */
@Unsafe
@JsonDeserialize(builder = DatasetAndBranchId.Builder.class)
public final class DatasetAndBranchId {
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    /**
     * Cached hash, where 0 means not yet computed. A value whose hash really is 0 is therefore
     * recomputed on every call.
     */
    private int memoizedHashCode;

    private DatasetAndBranchId(ResourceIdentifier datasetRid, String branchId) {
        // Runs before the fields are assigned, so no instance ever holds a null field. A builder
        // given only a datasetRid fails here with missingFields [branchId].
        validateFields(datasetRid, branchId);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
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

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DatasetAndBranchId && equalTo((DatasetAndBranchId) other));
    }

    private boolean equalTo(DatasetAndBranchId other) {
        // When both hashes are already cached and differ, the values cannot be equal, so the field
        // comparisons are skipped. A zero on either side means the hash is not cached, and the
        // check falls through.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid) && branchId.equals(other.branchId);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines the fields in declaration order as (31 + datasetRid hash) * 31 + branchId
            // hash, with int overflow wrapping silently.
            int hash = 1;
            hash = 31 * hash + datasetRid.hashCode();
            hash = 31 * hash + branchId.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DatasetAndBranchId{" + "datasetRid: " + datasetRid + ", branchId: " + branchId + "}";
    }

    public static DatasetAndBranchId of(@Safe ResourceIdentifier datasetRid, @Unsafe String branchId) {
        return builder().datasetRid(datasetRid).branchId(branchId).build();
    }

    private static void validateFields(ResourceIdentifier datasetRid, String branchId) {
        // Stays null until a field is missing, so the usual path, with every field set, allocates
        // no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present. Otherwise it appends the name, creating
     * the list on first use with room for the two required fields.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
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
        @Safe
        private ResourceIdentifier datasetRid;

        @Unsafe
        private String branchId;

        private Builder() {}

        public Builder from(DatasetAndBranchId other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Safe @Nonnull ResourceIdentifier datasetRid) {
            checkNotBuilt();
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        @JsonSetter("branchId")
        public Builder branchId(@Unsafe @Nonnull String branchId) {
            checkNotBuilt();
            this.branchId = Preconditions.checkNotNull(branchId, "branchId cannot be null");
            return this;
        }

        @CheckReturnValue
        public DatasetAndBranchId build() {
            checkNotBuilt();
            // This flag is set before the constructor runs its checks. A build that fails for a
            // missing field still leaves this builder spent, so a second build() fails with "Build
            // has already been called".
            _buildInvoked = true;
            return new DatasetAndBranchId(datasetRid, branchId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * True once build() has been called. checkNotBuilt reads it at the start of every setter,
         * from and build.
         */
        boolean _buildInvoked;
    }
}
