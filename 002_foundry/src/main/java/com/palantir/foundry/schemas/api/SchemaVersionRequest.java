/*
 * Immutable request naming a dataset rid, a branch id and an end transaction rid. It is read from
 * JSON through the nested Builder and written through the annotated getters. All three fields are
 * required: the Builder setters refuse null, and the private constructor rejects any field that
 * was never set, listing every missing name in one exception. A Builder yields one instance only,
 * and after build() both its setters and build() fail. equals compares all three fields and first
 * uses the cached hashes to reject some unequal pairs cheaply.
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
 * Marked unsafe for logging at class level because the branch id is marked unsafe, even though
 * both rids are marked safe.
 */
@Unsafe
@JsonDeserialize(builder = SchemaVersionRequest.Builder.class)
public final class SchemaVersionRequest {
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    private final ResourceIdentifier endTransactionRid;

    /**
     * Lazily filled by hashCode. Zero doubles as "not computed", so a request whose real hash is 0
     * is rehashed on every call.
     */
    private int memoizedHashCode;

    private SchemaVersionRequest(
            ResourceIdentifier datasetRid, String branchId, ResourceIdentifier endTransactionRid) {
        validateFields(datasetRid, branchId, endTransactionRid);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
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

    @JsonProperty("endTransactionRid")
    @Safe
    public ResourceIdentifier getEndTransactionRid() {
        return endTransactionRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof SchemaVersionRequest && equalTo((SchemaVersionRequest) other));
    }

    private boolean equalTo(SchemaVersionRequest other) {
        // If both cached hashes are set and differ, the requests cannot be equal, so the three
        // field comparisons are skipped.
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
            int hash = 1;
            // With field hashes a, b and c, the result is 31 * (31 * (31 + a) + b) + c, i.e. 29791
            // + 961a + 31b + c in wrapping int arithmetic.
            hash = 31 * hash + datasetRid.hashCode();
            hash = 31 * hash + branchId.hashCode();
            hash = 31 * hash + endTransactionRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // The branch id is printed as it is, which is why this method carries the unsafe marker.
        return "SchemaVersionRequest{datasetRid: " + datasetRid
                + ", branchId: " + branchId
                + ", endTransactionRid: " + endTransactionRid
                + "}";
    }

    public static SchemaVersionRequest of(
            @Safe ResourceIdentifier datasetRid, @Unsafe String branchId, @Safe ResourceIdentifier endTransactionRid) {
        // Each argument passes through its builder setter, so a null is rejected there with that
        // field's own message rather than reaching validateFields.
        return builder()
                .datasetRid(datasetRid)
                .branchId(branchId)
                .endTransactionRid(endTransactionRid)
                .build();
    }

    private static void validateFields(
            ResourceIdentifier datasetRid, String branchId, ResourceIdentifier endTransactionRid) {
        // Stays null on the normal path; it is allocated only for the first missing field so that
        // all gaps are reported together.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        missingFields = addFieldIfMissing(missingFields, endTransactionRid, "endTransactionRid");
        // For example, a builder given only datasetRid throws here with missingFields ["branchId",
        // "endTransactionRid"], in the order of the checks above.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 3 equals the number of required fields.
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
     * Extra JSON keys are ignored rather than failing the read.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier datasetRid;

        @Unsafe
        private String branchId;

        @Safe
        private ResourceIdentifier endTransactionRid;

        /**
         * Once true, checkNotBuilt makes every setter and build() fail.
         */
        boolean _buildInvoked;

        private Builder() {
            // Prevent instantiation
        }

        /**
         * Copies each field through its setter, so the built check and null checks apply, and
         * individual fields can be replaced afterwards.
         */
        public Builder from(SchemaVersionRequest other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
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

        @JsonSetter("endTransactionRid")
        public Builder endTransactionRid(@Nonnull @Safe ResourceIdentifier endTransactionRid) {
            checkNotBuilt();
            // Rejecting null here reports the bad call at once, with the field name, instead of
            // only at build time.
            this.endTransactionRid =
                    Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public SchemaVersionRequest build() {
            checkNotBuilt();
            // Set before construction, so a build() that fails validation still uses up the
            // builder.
            _buildInvoked = true;
            return new SchemaVersionRequest(datasetRid, branchId, endTransactionRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
