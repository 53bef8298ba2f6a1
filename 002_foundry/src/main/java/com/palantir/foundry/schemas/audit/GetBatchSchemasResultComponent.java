/*
 * Holds an immutable record of five values: a dataset identifier, a branch string, an optional
 * end-transaction identifier, an optional request version and a required response version. Jackson
 * writes these through the annotated getters and reads them back through the nested Builder.
 * Construction always goes through Builder.build(), which passes the collected values to the
 * private constructor, where validateFields rejects any that are still null. The Builder can be
 * used once, so every call on it after build() fails. Equality compares all five values, and
 * hashCode caches its result in memoizedHashCode, which equalTo also uses to reject unequal pairs
 * early.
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
@JsonDeserialize(builder = GetBatchSchemasResultComponent.Builder.class)
public final class GetBatchSchemasResultComponent {
    private final ResourceIdentifier datasetRid;
    private final String branchId;
    private final Optional<ResourceIdentifier> endTransactionRid;
    private final Optional<String> requestVersionId;
    private final String responseVersionId;
    /**
     * Zero means not yet computed. hashCode() fills it lazily without synchronization, so
     * concurrent callers may each compute and store the same value.
     */
    private int memoizedHashCode;

    private GetBatchSchemasResultComponent(
            ResourceIdentifier datasetRid,
            String branchId,
            Optional<@Safe ResourceIdentifier> endTransactionRid,
            Optional<@Safe String> requestVersionId,
            String responseVersionId) {
        // Validation runs before any field is assigned, and every missing name is collected into
        // one exception instead of stopping at the first.
        validateFields(datasetRid, branchId, endTransactionRid, requestVersionId, responseVersionId);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
        this.endTransactionRid = endTransactionRid;
        this.requestVersionId = requestVersionId;
        this.responseVersionId = responseVersionId;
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
    public Optional<@Safe ResourceIdentifier> getEndTransactionRid() {
        return endTransactionRid;
    }

    @JsonProperty("requestVersionId")
    @Safe
    public Optional<@Safe String> getRequestVersionId() {
        return requestVersionId;
    }

    @JsonProperty("responseVersionId")
    @Safe
    public String getResponseVersionId() {
        return responseVersionId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetBatchSchemasResultComponent && equalTo((GetBatchSchemasResultComponent) other));
    }

    private boolean equalTo(GetBatchSchemasResultComponent other) {
        // If both hashes are already cached and differ, the objects cannot be equal, so the
        // field-by-field comparison is skipped. A cached value of zero counts as not computed, so
        // the shortcut never applies to such objects.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && branchId.equals(other.branchId)
                && endTransactionRid.equals(other.endTransactionRid)
                && requestVersionId.equals(other.requestVersionId)
                && responseVersionId.equals(other.responseVersionId);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Fields are combined in declaration order with multiplier 31, and overflow wraps. For
            // example, if every field hashed to 0 the result would be 31^5 = 28629151. A true
            // result of 0 is recomputed on every call because 0 means uncached.
            int hash = 1;
            hash = 31 * hash + datasetRid.hashCode();
            hash = 31 * hash + branchId.hashCode();
            hash = 31 * hash + endTransactionRid.hashCode();
            hash = 31 * hash + requestVersionId.hashCode();
            hash = 31 * hash + responseVersionId.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // The output includes branchId, which is why this method carries @Unsafe.
        return "GetBatchSchemasResultComponent{"
                + "datasetRid: "
                + datasetRid
                + ", branchId: "
                + branchId
                + ", endTransactionRid: "
                + endTransactionRid
                + ", requestVersionId: "
                + requestVersionId
                + ", responseVersionId: "
                + responseVersionId
                + "}";
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            String branchId,
            Optional<@Safe ResourceIdentifier> endTransactionRid,
            Optional<@Safe String> requestVersionId,
            String responseVersionId) {
        // Stays null while every field is present, so the common case allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        // The Builder starts both Optionals as Optional.empty() and its setters reject null, so
        // through build() only datasetRid, branchId and responseVersionId can be reported. For
        // example, a builder given only datasetRid fails with missingFields [branchId,
        // responseVersionId].
        missingFields = addFieldIfMissing(missingFields, endTransactionRid, "endTransactionRid");
        missingFields = addFieldIfMissing(missingFields, requestVersionId, "requestVersionId");
        missingFields = addFieldIfMissing(missingFields, responseVersionId, "responseVersionId");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 5 matches the number of fields checked, so the list never has to
                // grow.
                missingFields = new ArrayList<>(5);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Set by build(). Once it is true, checkNotBuilt makes every setter and build() itself
         * throw, so one Builder yields at most one instance.
         */
        boolean _buildInvoked;

        @Safe
        private ResourceIdentifier datasetRid;

        @Unsafe
        private String branchId;

        /**
         * Defaults to empty, so leaving this unset, or receiving a JSON null that Nulls.SKIP
         * ignores, gives Optional.empty() rather than a missing-field error.
         */
        private Optional<@Safe ResourceIdentifier> endTransactionRid = Optional.empty();

        private Optional<@Safe String> requestVersionId = Optional.empty();

        @Safe
        private String responseVersionId;

        private Builder() {}

        /**
         * Copies through the public setters, so each value passes the same null checks, and the
         * Optional getters select the Optional overloads. It must be called before build().
         */
        public Builder from(GetBatchSchemasResultComponent other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            endTransactionRid(other.getEndTransactionRid());
            requestVersionId(other.getRequestVersionId());
            responseVersionId(other.getResponseVersionId());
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

        /**
         * Nulls.SKIP makes a JSON null leave the field at its current value instead of passing
         * null here, which the null check would reject.
         */
        @JsonSetter(value = "endTransactionRid", nulls = Nulls.SKIP)
        public Builder endTransactionRid(@Nonnull Optional<@Safe ResourceIdentifier> endTransactionRid) {
            checkNotBuilt();
            this.endTransactionRid = Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null");
            return this;
        }

        public Builder endTransactionRid(@Nonnull @Safe ResourceIdentifier endTransactionRid) {
            checkNotBuilt();
            this.endTransactionRid = Optional.of(Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null"));
            return this;
        }

        @JsonSetter(value = "requestVersionId", nulls = Nulls.SKIP)
        public Builder requestVersionId(@Nonnull Optional<@Safe String> requestVersionId) {
            checkNotBuilt();
            this.requestVersionId = Preconditions.checkNotNull(requestVersionId, "requestVersionId cannot be null");
            return this;
        }

        public Builder requestVersionId(@Nonnull @Safe String requestVersionId) {
            checkNotBuilt();
            this.requestVersionId = Optional.of(Preconditions.checkNotNull(requestVersionId, "requestVersionId cannot be null"));
            return this;
        }

        @JsonSetter("responseVersionId")
        public Builder responseVersionId(@Nonnull @Safe String responseVersionId) {
            checkNotBuilt();
            this.responseVersionId = Preconditions.checkNotNull(responseVersionId, "responseVersionId cannot be null");
            return this;
        }

        @CheckReturnValue
        public GetBatchSchemasResultComponent build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so even when validation throws, this
            // Builder cannot be reused.
            _buildInvoked = true;
            return new GetBatchSchemasResultComponent(datasetRid, branchId, endTransactionRid, requestVersionId, responseVersionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
