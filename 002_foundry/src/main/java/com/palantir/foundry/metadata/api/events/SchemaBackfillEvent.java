/*
 * Holds an immutable event naming a dataset identifier and a branch string, both required. It is
 * created through Builder, the of factory, or Jackson deserialization via @JsonDeserialize.
 * build() passes the fields to the private constructor. Its validateFields throws
 * SafeIllegalArgumentException naming whichever fields are still null. hashCode is cached lazily
 * in memoizedHashCode, and equalTo compares cached hashes before comparing fields.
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

@Unsafe
@JsonDeserialize(builder = SchemaBackfillEvent.Builder.class)
public final class SchemaBackfillEvent {
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    private SchemaBackfillEvent(ResourceIdentifier datasetRid, String branchId) {
        // Runs before assignment, so an incomplete builder throws before any field is set.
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

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof SchemaBackfillEvent && equalTo((SchemaBackfillEvent) other));
    }

    private int memoizedHashCode;

    /**
     * Unequal cached hashes, when both are computed, end the check early. Otherwise both fields
     * are compared directly, and neither can be null after validation.
     */
    private boolean equalTo(SchemaBackfillEvent other) {
        // type checking handled by callers
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && branchId.equals(other.branchId);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Worked example with a datasetRid hash of 2 and a branchId hash of 3: 31*1+2 = 33,
            // then 31*33+3 = 1026, which is stored for later calls.
            result = 1;
            result = 31 * result + datasetRid.hashCode();
            result = 31 * result + branchId.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "SchemaBackfillEvent{datasetRid: " + datasetRid + ", branchId: " + branchId + "}";
    }

    /**
     * Goes through the builder, so a null argument fails that setter's checkNotNull with a message
     * naming the field. It does not surface as the missing-fields exception.
     */
    public static SchemaBackfillEvent of(@Safe ResourceIdentifier datasetRid, @Unsafe String branchId) {
        return builder()
                .datasetRid(datasetRid)
                .branchId(branchId)
                .build();
    }

    private static void validateFields(ResourceIdentifier datasetRid, String branchId) {
        List<String> missingFields = null;
        // Each missing field is appended in order, so unset datasetRid and branchId yield
        // [datasetRid, branchId] in one exception.
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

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

        /**
         * Copies both fields through the checked setters. Either one can then be overridden before
         * build().
         */
        public Builder from(SchemaBackfillEvent other) {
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
        public SchemaBackfillEvent build() {
            checkNotBuilt();
            // Marks the builder used before construction, so it cannot be reused even if
            // validation throws.
            _buildInvoked = true;
            return new SchemaBackfillEvent(datasetRid, branchId);
        }

        boolean _buildInvoked;

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
