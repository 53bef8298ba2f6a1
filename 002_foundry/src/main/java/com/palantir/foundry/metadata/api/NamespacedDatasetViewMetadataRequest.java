/*
 * Immutable request value holding a dataset identifier, a branch id, a namespace and optional
 * end-transaction and version ids, built only through its nested Builder, which Jackson also uses
 * to read it from JSON. Each Builder setter rejects null and refuses calls after build(). build()
 * passes the collected values to the private constructor, which rejects the instance if any field
 * is still null and names every such field in one exception. Instances cache their hash code after
 * first use, and equals uses that cache to reject unequal pairs early.
 */
package com.palantir.foundry.metadata.api;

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

@JsonDeserialize(builder = NamespacedDatasetViewMetadataRequest.Builder.class)
@Unsafe
public final class NamespacedDatasetViewMetadataRequest {
    private final ResourceIdentifier datasetRid;

    private final String branchId;

    private final String namespace;

    private final Optional<ResourceIdentifier> endTransactionRid;

    private final Optional<String> versionId;

    /**
     * Cached result of hashCode(), where zero means not yet computed, so a hash that truly equals
     * zero is recomputed on every call. It is not final because it is filled in lazily, and since
     * it depends only on the final fields, every computation stores the same number.
     */
    private int memoizedHashCode;

    private NamespacedDatasetViewMetadataRequest(
            ResourceIdentifier datasetRid,
            String branchId,
            String namespace,
            Optional<ResourceIdentifier> endTransactionRid,
            Optional<String> versionId) {
        // Runs before any field is assigned, so a missing value aborts construction with an
        // exception listing all null fields, not just the first one found.
        validateFields(datasetRid, branchId, namespace, endTransactionRid, versionId);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
        this.namespace = namespace;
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

    @JsonProperty("namespace")
    @Unsafe
    public String getNamespace() {
        return namespace;
    }

    @JsonProperty("endTransactionRid")
    @Safe
    public Optional<ResourceIdentifier> getEndTransactionRid() {
        return endTransactionRid;
    }

    @JsonProperty("versionId")
    @Safe
    public Optional<String> getVersionId() {
        return versionId;
    }

    @Override
    @SuppressWarnings({"CyclomaticComplexity", "NPathComplexity"})
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof NamespacedDatasetViewMetadataRequest
                        && equalTo((NamespacedDatasetViewMetadataRequest) other));
    }

    @SuppressWarnings("ShortCircuitBoolean")
    private boolean equalTo(NamespacedDatasetViewMetadataRequest other) {
        // If both hashes are cached and they differ, the objects must differ, so the
        // field-by-field comparison is skipped; if either side still holds zero, the full
        // comparison runs.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Optional fields compare by contents, so two requests with empty endTransactionRid match,
        // while one empty and one present do not.
        return datasetRid.equals(other.datasetRid)
                && branchId.equals(other.branchId)
                && namespace.equals(other.namespace)
                && endTransactionRid.equals(other.endTransactionRid)
                && versionId.equals(other.versionId);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Polynomial with multiplier 31 and seed 1 over the fields in declaration order; an
            // empty Optional contributes 0.
            int hash = 1;
            hash = 31 * hash + datasetRid.hashCode();
            hash = 31 * hash + branchId.hashCode();
            hash = 31 * hash + namespace.hashCode();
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
        // Prints every field, including branchId and namespace, whose getters also carry the
        // @Unsafe marking.
        return "NamespacedDatasetViewMetadataRequest{"
                + "datasetRid: " + datasetRid
                + ", branchId: " + branchId
                + ", namespace: " + namespace
                + ", endTransactionRid: " + endTransactionRid
                + ", versionId: " + versionId
                + "}";
    }

    @SuppressWarnings({"CyclomaticComplexity", "NPathComplexity"})
    private static void validateFields(
            ResourceIdentifier datasetRid,
            String branchId,
            String namespace,
            Optional<ResourceIdentifier> endTransactionRid,
            Optional<String> versionId) {
        // The list stays null until a missing field appears, so a null result means every field is
        // present. For example, a Builder given only datasetRid fails here naming [branchId,
        // namespace]; the two Optionals are never reported from the Builder because they start
        // empty and their setters reject null.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        missingFields = addFieldIfMissing(missingFields, namespace, "namespace");
        missingFields = addFieldIfMissing(missingFields, endTransactionRid, "endTransactionRid");
        missingFields = addFieldIfMissing(missingFields, versionId, "versionId");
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
                missingFields = new ArrayList<>(5);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Use the builder to make sure all fields are set.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier datasetRid;

        @Unsafe
        private String branchId;

        @Unsafe
        private String namespace;

        /**
         * Defaults to empty, so leaving endTransactionRid out of the builder calls or the JSON
         * gives an absent value rather than a validation failure.
         */
        private Optional<@Safe ResourceIdentifier> endTransactionRid =
                Optional.empty();

        private Optional<@Safe String> versionId = Optional.empty();

        /**
         * One-shot flag: once build() sets it, every setter, from() and a second build() throw
         * through checkNotBuilt, so a Builder cannot be reused.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies through the public setters, so the null checks and the built-state check still
         * apply; callers can then override single fields before build().
         */
        public Builder from(NamespacedDatasetViewMetadataRequest other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            namespace(other.getNamespace());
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

        @JsonSetter("namespace")
        public Builder namespace(@Nonnull @Unsafe String namespace) {
            checkNotBuilt();
            this.namespace = Preconditions.checkNotNull(namespace, "namespace cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson ignore an explicit JSON null here and keep the empty default,
         * instead of passing null to a setter that would throw.
         */
        @JsonSetter(value = "endTransactionRid", nulls = Nulls.SKIP)
        public Builder endTransactionRid(@Nonnull Optional<@Safe ResourceIdentifier> endTransactionRid) {
            checkNotBuilt();
            this.endTransactionRid = Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null");
            return this;
        }

        /**
         * Overload for a present value, wrapped with Optional.of after the null check; to clear
         * the field, pass Optional.empty() to the other overload.
         */
        public Builder endTransactionRid(@Nonnull @Safe ResourceIdentifier endTransactionRid) {
            checkNotBuilt();
            this.endTransactionRid = Optional.of(Preconditions.checkNotNull(endTransactionRid, "endTransactionRid cannot be null"));
            return this;
        }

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
        public NamespacedDatasetViewMetadataRequest build() {
            checkNotBuilt();
            // Set before construction, so even when the constructor throws, this Builder counts as
            // used.
            _buildInvoked = true;
            return new NamespacedDatasetViewMetadataRequest(
                    datasetRid, branchId, namespace, endTransactionRid, versionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
