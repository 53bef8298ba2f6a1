/*
 * Describes one schema version found for a dataset branch at an end transaction: the dataset RID,
 * branch id, end transaction RID, schema version id and schema branch id. All five fields are
 * required. The builder gathers them, and the constructor rejects any that are null, naming every
 * missing field in a single exception. Instances are immutable and serve as set elements in
 * GetSchemaVersionsResult, so equals and hashCode across all five fields decide which entries are
 * duplicates. The hash is cached after its first computation.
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

@SuppressWarnings({
    "checkstyle:DesignForExtension",
    "CheckReturnValue",
    "OptionalUsedAsFieldOrParameterType",
    "VisibilityModifier"
})
@Unsafe
@JsonDeserialize(builder = GetSchemaVersionsResultComponent.Builder.class)
public final class GetSchemaVersionsResultComponent {
    // Every field here is non-null once the constructor returns, because validateFields runs
    // before any assignment.
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    private final ResourceIdentifier endTransactionRid;

    private final String schemaVersionId;

    private final String schemaBranchId;

    // Zero marks the hash as not yet cached. A genuine hash of 0 is simply recomputed on every
    // call.
    private int memoizedHashCode;

    private GetSchemaVersionsResultComponent(
            ResourceIdentifier datasetRid,
            String branchId,
            ResourceIdentifier endTransactionRid,
            String schemaVersionId,
            String schemaBranchId) {
        // Validation runs before the fields are set. On failure no instance is created, so a
        // partly filled object is never visible.
        validateFields(datasetRid, branchId, endTransactionRid, schemaVersionId, schemaBranchId);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
        this.endTransactionRid = endTransactionRid;
        this.schemaVersionId = schemaVersionId;
        this.schemaBranchId = schemaBranchId;
    }

    @JsonProperty("datasetRid")
    @Safe
    public ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    // @Unsafe marks branch ids as not fit for logging. That is why toString and the class as a
    // whole are also marked @Unsafe.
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

    @JsonProperty("schemaVersionId")
    @Safe
    public String getSchemaVersionId() {
        return schemaVersionId;
    }

    @JsonProperty("schemaBranchId")
    @Unsafe
    public String getSchemaBranchId() {
        return schemaBranchId;
    }

    @Override
    @SuppressWarnings("checkstyle:HiddenField")
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetSchemaVersionsResultComponent
                        && equalTo((GetSchemaVersionsResultComponent) other));
    }

    private boolean equalTo(GetSchemaVersionsResultComponent other) {
        // Two cached hashes that differ prove inequality without comparing any fields. Otherwise
        // all five fields are compared.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // These direct equals calls need no null guard because the constructor guarantees that
        // every field is set.
        return datasetRid.equals(other.datasetRid)
                && branchId.equals(other.branchId)
                && endTransactionRid.equals(other.endTransactionRid)
                && schemaVersionId.equals(other.schemaVersionId)
                && schemaBranchId.equals(other.schemaBranchId);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Each step multiplies the running value by 31 and adds the next field's hash. For
            // example, if every field hashed to 0, the results would be 31, 961, 29791, 923521 and
            // finally 28629151.
            result = 31 + ((datasetRid == null) ? 0 : datasetRid.hashCode());
            result = 31 * result + ((branchId == null) ? 0 : branchId.hashCode());
            result = 31 * result + ((endTransactionRid == null) ? 0 : endTransactionRid.hashCode());
            result = 31 * result + ((schemaVersionId == null) ? 0 : schemaVersionId.hashCode());
            result = 31 * result + ((schemaBranchId == null) ? 0 : schemaBranchId.hashCode());
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // The output includes branchId and schemaBranchId, which are @Unsafe, so this string must
        // not be logged as a safe value.
        return "GetSchemaVersionsResultComponent{" + "datasetRid: "
                + datasetRid
                + ", branchId: "
                + branchId
                + ", endTransactionRid: "
                + endTransactionRid
                + ", schemaVersionId: "
                + schemaVersionId
                + ", schemaBranchId: "
                + schemaBranchId
                + "}";
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            String branchId,
            ResourceIdentifier endTransactionRid,
            String schemaVersionId,
            String schemaBranchId) {
        List<String> missingFields = null;
        // The order of these calls fixes the order of names in the exception. For example, if
        // branchId and schemaBranchId were both missing, the list would read [branchId,
        // schemaBranchId].
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        missingFields = addFieldIfMissing(missingFields, endTransactionRid, "endTransactionRid");
        missingFields = addFieldIfMissing(missingFields, schemaVersionId, "schemaVersionId");
        missingFields = addFieldIfMissing(missingFields, schemaBranchId, "schemaBranchId");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity of 5 matches the number of fields, so adding every field name never
                // forces a resize.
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
         * This becomes true at build(). Every setter, from and build check it first and fail once
         * it is set.
         */
        boolean _buildInvoked;

        @Safe
        private ResourceIdentifier datasetRid;

        @Unsafe
        private String branchId;

        @Safe
        private ResourceIdentifier endTransactionRid;

        @Safe
        private String schemaVersionId;

        @Unsafe
        private String schemaBranchId;

        private Builder() {}

        /**
         * from copies all five values through the public setters, which recheck null and the built
         * flag. On an already built builder it fails before copying anything.
         */
        public Builder from(GetSchemaVersionsResultComponent other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            endTransactionRid(other.getEndTransactionRid());
            schemaVersionId(other.getSchemaVersionId());
            schemaBranchId(other.getSchemaBranchId());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            // A null value is rejected here, immediately. A field that is never set stays null
            // until build(), where validateFields reports it.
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

        @JsonSetter("schemaVersionId")
        public Builder schemaVersionId(@Nonnull @Safe String schemaVersionId) {
            checkNotBuilt();
            this.schemaVersionId = Preconditions.checkNotNull(schemaVersionId, "schemaVersionId cannot be null");
            return this;
        }

        @JsonSetter("schemaBranchId")
        public Builder schemaBranchId(@Nonnull @Unsafe String schemaBranchId) {
            checkNotBuilt();
            this.schemaBranchId = Preconditions.checkNotNull(schemaBranchId, "schemaBranchId cannot be null");
            return this;
        }

        @CheckReturnValue
        public GetSchemaVersionsResultComponent build() {
            checkNotBuilt();
            // The builder is locked even if the constructor below throws for missing fields.
            _buildInvoked = true;
            return new GetSchemaVersionsResultComponent(
                    datasetRid, branchId, endTransactionRid, schemaVersionId, schemaBranchId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
