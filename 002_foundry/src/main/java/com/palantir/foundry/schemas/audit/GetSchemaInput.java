/*
 * Holds an immutable record of four values: a dataset identifier, a branch string, and two
 * optional values, an end-transaction identifier and a version id. Jackson serializes it through
 * the getters and deserializes it through the nested Builder. The Builder setters reject null,
 * build() passes the values to the private constructor, and validateFields there reports any
 * required value still unset. The Builder refuses all calls after build(). hashCode caches into
 * memoizedHashCode, and equalTo checks that cache before comparing fields.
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
@JsonDeserialize(builder = GetSchemaInput.Builder.class)
public final class GetSchemaInput {
    private final ResourceIdentifier datasetRid;
    private final String branchId;
    private final Optional<ResourceIdentifier> endTransactionRid;
    private final Optional<String> versionId;
    /**
     * Zero marks "not computed". The field is written lazily and without locking, so parallel
     * callers may each store the same value.
     */
    private int memoizedHashCode;

    private GetSchemaInput(
            ResourceIdentifier datasetRid,
            String branchId,
            Optional<@Safe ResourceIdentifier> endTransactionRid,
            Optional<@Safe String> versionId) {
        // All missing fields are checked and reported together before any assignment happens.
        validateFields(datasetRid, branchId, endTransactionRid, versionId);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
        this.endTransactionRid = endTransactionRid;
        this.versionId = versionId;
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

    @JsonProperty("versionId")
    @Safe
    public Optional<@Safe String> getVersionId() {
        return versionId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetSchemaInput && equalTo((GetSchemaInput) other));
    }

    private boolean equalTo(GetSchemaInput other) {
        // Cached hashes that are both non-zero and different prove inequality without comparing
        // fields. Objects with an uncached hash, or a real hash of 0, always take the full
        // comparison.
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
            // If every field hashed to 0, the hash would go 1, 31, 961, 29791, 923521. Real values
            // depend on each field's hashCode and wrap on overflow.
            int hash = 1;
            hash = 31 * hash + datasetRid.hashCode();
            hash = 31 * hash + branchId.hashCode();
            hash = 31 * hash + endTransactionRid.hashCode();
            hash = 31 * hash + versionId.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // The output contains branchId, so this string is @Unsafe and must not be logged as safe.
        return "GetSchemaInput{"
                + "datasetRid: "
                + datasetRid
                + ", branchId: "
                + branchId
                + ", endTransactionRid: "
                + endTransactionRid
                + ", versionId: "
                + versionId
                + "}";
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            String branchId,
            Optional<@Safe ResourceIdentifier> endTransactionRid,
            Optional<@Safe String> versionId) {
        // Remains null when nothing is missing, so valid input allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        // Both Optionals default to empty and their setters reject null, so through build() only
        // datasetRid and branchId can be reported. For example, an untouched builder fails with
        // missingFields [datasetRid, branchId].
        missingFields = addFieldIfMissing(missingFields, endTransactionRid, "endTransactionRid");
        missingFields = addFieldIfMissing(missingFields, versionId, "versionId");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 4 equals the number of fields checked.
                missingFields = new ArrayList<>(4);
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
         * Becomes true in build(). From then on checkNotBuilt makes every setter and build()
         * throw.
         */
        boolean _buildInvoked;

        @Safe
        private ResourceIdentifier datasetRid;

        @Unsafe
        private String branchId;

        /**
         * Starts empty, so an absent or JSON-null endTransactionRid yields Optional.empty().
         */
        private Optional<@Safe ResourceIdentifier> endTransactionRid = Optional.empty();

        private Optional<@Safe String> versionId = Optional.empty();

        private Builder() {}

        /**
         * Reuses the setters, so their null checks and the not-built check apply. The Optional
         * getters resolve to the Optional overloads.
         */
        public Builder from(GetSchemaInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            endTransactionRid(other.getEndTransactionRid());
            versionId(other.getVersionId());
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

        /**
         * With Nulls.SKIP, a JSON null never reaches this setter, so the empty default stays.
         */
        @JsonSetter(value = "versionId", nulls = Nulls.SKIP)
        public Builder versionId(@Nonnull Optional<@Safe String> versionId) {
            checkNotBuilt();
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        public Builder versionId(@Nonnull @Safe String versionId) {
            checkNotBuilt();
            this.versionId = Optional.of(Preconditions.checkNotNull(versionId, "versionId cannot be null"));
            return this;
        }

        @CheckReturnValue
        public GetSchemaInput build() {
            checkNotBuilt();
            // Marked built before construction, so a validation failure still leaves this Builder
            // unusable.
            _buildInvoked = true;
            return new GetSchemaInput(datasetRid, branchId, endTransactionRid, versionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
