/*
 * Immutable value naming a dataset, a branch and an end transaction, all three required, created
 * through a single-use Builder that Jackson also uses for JSON. The builder setters reject null at
 * once, and the private constructor then reports every field still unset in one exception.
 * Equality checks all three fields, and the combined hash is cached after first use. toString
 * prints every field and is marked unsafe to log because it includes branchId.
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

@JsonDeserialize(builder = GetSchemaVersionsInputComponent.Builder.class)
@Unsafe
public final class GetSchemaVersionsInputComponent {
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    private final ResourceIdentifier endTransactionRid;

    /**
     * Lazily filled hash, where 0 marks "not computed", so a component whose hash really is 0
     * recomputes it on every call.
     */
    private int memoizedHashCode;

    private GetSchemaVersionsInputComponent(ResourceIdentifier datasetRid, String branchId,
            ResourceIdentifier endTransactionRid) {
        // The builder starts with all three fields null, so a builder that skipped any setter
        // fails here rather than in build() itself.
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
        return this == other || (other instanceof GetSchemaVersionsInputComponent
                && equalTo((GetSchemaVersionsInputComponent) other));
    }

    private boolean equalTo(GetSchemaVersionsInputComponent other) {
        // Early exit when both hashes are cached and differ; otherwise every field is compared.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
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
            // With field hashes d, b and e this gives ((31 + d)*31 + b)*31 + e = 29791 + 961d +
            // 31b + e, wrapping on int overflow. Field order matters, so swapping values between
            // the two rid fields normally changes the hash.
            int h = 1;
            h *= 31;
            h += datasetRid.hashCode();
            h *= 31;
            h += branchId.hashCode();
            h *= 31;
            h += endTransactionRid.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Includes branchId in plain text, which is why the method carries @Unsafe even though
        // both rids are marked @Safe.
        return "GetSchemaVersionsInputComponent{"
                + "datasetRid: " + datasetRid + ", branchId: " + branchId + ", endTransactionRid: " + endTransactionRid + "}";
    }

    public static GetSchemaVersionsInputComponent of(
            @Safe ResourceIdentifier datasetRid,
            @Unsafe String branchId,
            @Safe ResourceIdentifier endTransactionRid) {
        return builder()
                .datasetRid(datasetRid)
                .branchId(branchId)
                .endTransactionRid(endTransactionRid)
                .build();
    }

    private static void validateFields(ResourceIdentifier datasetRid, String branchId,
            ResourceIdentifier endTransactionRid) {
        List<String> missingFields = null;
        // All three checks run before any throw, so the error names every gap together; a builder
        // given only datasetRid fails with missingFields ["branchId", "endTransactionRid"].
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        missingFields = addFieldIfMissing(missingFields, endTransactionRid, "endTransactionRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 3 covers the worst case, all three fields missing, without
                // resizing.
                missingFields = new ArrayList<>(3);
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

        @Safe
        private ResourceIdentifier endTransactionRid;

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Each value goes through the normal setters, so the copy is null-checked and is refused
         * once this builder has been built.
         */
        public Builder from(GetSchemaVersionsInputComponent other) {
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
            this.endTransactionRid = Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public GetSchemaVersionsInputComponent build() {
            checkNotBuilt();
            // Set before the constructor runs, so a build that throws for missing fields still
            // closes this builder, and a new one is needed.
            _buildInvoked = true;
            return new GetSchemaVersionsInputComponent(datasetRid, branchId, endTransactionRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
