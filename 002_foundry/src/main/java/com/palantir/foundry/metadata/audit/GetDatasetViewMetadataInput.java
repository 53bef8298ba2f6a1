/*
 * Holds an immutable request made of a dataset RID, a branch ID, a set of namespace strings, and
 * an optional version ID and end transaction RID, and maps it to and from JSON through Jackson.
 * Instances come only from the nested Builder. Callers or Jackson set fields on it, then build()
 * passes them to the private constructor, which checks that none is null and wraps the namespace
 * set read-only. The builder refuses any call after build(), so the set it hands over is not
 * changed through it afterwards. Equality and hashing cover all five fields, and the hash is
 * cached on first use.
 */
package com.palantir.foundry.metadata.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = GetDatasetViewMetadataInput.Builder.class)
public final class GetDatasetViewMetadataInput {
    private final ResourceIdentifier datasetRid;
    private final String branchId;
    private final Set<String> namespaces;
    private final Optional<String> versionId;
    private final Optional<ResourceIdentifier> endTransactionRid;

    /**
     * Cached hash where zero means not yet computed, so an instance whose real hash is zero
     * recomputes it on every call. Threads that race here all store the same value, since it
     * derives only from final fields.
     */
    private int memoizedHashCode;

    private GetDatasetViewMetadataInput(
            ResourceIdentifier datasetRid,
            String branchId,
            Set<String> namespaces,
            Optional<String> versionId,
            Optional<ResourceIdentifier> endTransactionRid) {
        // Validation runs before any assignment, so null arguments fail with one exception that
        // names every missing field instead of a bare NullPointerException from unmodifiableSet.
        validateFields(datasetRid, branchId, namespaces, versionId, endTransactionRid);
        this.datasetRid = datasetRid;
        this.branchId = branchId;
        // Wraps the builder's set rather than copying it. The builder cannot alter it later
        // because each of its mutators fails once build() has run. Callers of getNamespaces get a
        // view whose mutators throw UnsupportedOperationException.
        this.namespaces = Collections.unmodifiableSet(namespaces);
        this.versionId = versionId;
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

    @JsonProperty("namespaces")
    @Unsafe
    public Set<String> getNamespaces() {
        return namespaces;
    }

    @JsonProperty("versionId")
    @Safe
    public Optional<String> getVersionId() {
        return versionId;
    }

    @JsonProperty("endTransactionRid")
    @Safe
    public Optional<ResourceIdentifier> getEndTransactionRid() {
        return endTransactionRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetDatasetViewMetadataInput && equalTo((GetDatasetViewMetadataInput) other));
    }

    private boolean equalTo(GetDatasetViewMetadataInput other) {
        // Quick rejection: if both hashes are already cached and differ, the objects cannot be
        // equal. Matching or uncached hashes still fall through to the full field comparison.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && branchId.equals(other.branchId)
                && namespaces.equals(other.namespaces)
                && versionId.equals(other.versionId)
                && endTransactionRid.equals(other.endTransactionRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // A 31-multiplier fold seeded with 1, in field order. With field hashes h1..h5 the
            // result is 31^5 + 31^4·h1 + 31^3·h2 + 31^2·h3 + 31·h4 + h5, wrapping on int overflow.
            int hash = 1;
            hash = 31 * hash + datasetRid.hashCode();
            hash = 31 * hash + branchId.hashCode();
            hash = 31 * hash + namespaces.hashCode();
            hash = 31 * hash + versionId.hashCode();
            hash = 31 * hash + endTransactionRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints branchId and namespaces, which carry @Unsafe, hence the @Unsafe on this method.
        return "GetDatasetViewMetadataInput{"
                + "datasetRid: " + datasetRid
                + ", branchId: " + branchId
                + ", namespaces: " + namespaces
                + ", versionId: " + versionId
                + ", endTransactionRid: " + endTransactionRid
                + "}";
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            String branchId,
            Set<String> namespaces,
            Optional<String> versionId,
            Optional<ResourceIdentifier> endTransactionRid) {
        // Stays null while nothing is missing, so the normal path allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, branchId, "branchId");
        missingFields = addFieldIfMissing(missingFields, namespaces, "namespaces");
        missingFields = addFieldIfMissing(missingFields, versionId, "versionId");
        missingFields = addFieldIfMissing(missingFields, endTransactionRid, "endTransactionRid");
        if (missingFields != null) {
            // Example: builder().branchId("main").build() leaves datasetRid null, so this throws
            // with missingFields = [datasetRid]. The builder starts namespaces, versionId and
            // endTransactionRid at empty values and its setters reject null, so the names expected
            // here are datasetRid and branchId.
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present. Otherwise it appends the name, creating
     * the list on the first miss with room for all five fields.
     */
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier datasetRid;

        @Unsafe
        private String branchId;

        private Set<@Unsafe String> namespaces = ConjureCollections.newSet();
        private Optional<@Safe String> versionId = Optional.empty();
        private Optional<@Safe ResourceIdentifier> endTransactionRid = Optional.empty();

        /**
         * Set by build(). After that, every setter and build() itself fail in checkNotBuilt, so
         * one builder yields at most one instance.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies each field through the public setters, replacing rather than merging, so
         * namespaces added earlier are discarded.
         */
        public Builder from(GetDatasetViewMetadataInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            branchId(other.getBranchId());
            namespaces(other.getNamespaces());
            versionId(other.getVersionId());
            endTransactionRid(other.getEndTransactionRid());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            // This setter has no Nulls.SKIP, so a JSON null for datasetRid, as for branchId,
            // reaches this check and fails instead of being skipped.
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
         * With Nulls.SKIP, a JSON null leaves the current set in place instead of reaching the
         * null check below.
         */
        @JsonSetter(value = "namespaces", nulls = Nulls.SKIP)
        public Builder namespaces(@Nonnull Iterable<@Unsafe String> namespaces) {
            checkNotBuilt();
            // Replaces the whole set, whereas addAllNamespaces and the single-string overload add
            // to it.
            this.namespaces = ConjureCollections.newSet(Preconditions.checkNotNull(namespaces, "namespaces cannot be null"));
            return this;
        }

        /**
         * Adds to the existing set; strings already present stay as one entry.
         */
        public Builder addAllNamespaces(@Nonnull Iterable<@Unsafe String> namespaces) {
            checkNotBuilt();
            ConjureCollections.addAll(this.namespaces, Preconditions.checkNotNull(namespaces, "namespaces cannot be null"));
            return this;
        }

        /**
         * Adds one string to the set; repeated calls accumulate.
         */
        public Builder namespaces(@Unsafe String namespaces) {
            checkNotBuilt();
            this.namespaces.add(namespaces);
            return this;
        }

        @JsonSetter(value = "versionId", nulls = Nulls.SKIP)
        public Builder versionId(@Nonnull Optional<@Safe String> versionId) {
            checkNotBuilt();
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        /**
         * Stores Optional.of(value), so this overload cannot reset versionId to empty; the
         * Optional overload can.
         */
        public Builder versionId(@Nonnull @Safe String versionId) {
            checkNotBuilt();
            this.versionId = Optional.of(Preconditions.checkNotNull(versionId, "versionId cannot be null"));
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

        @CheckReturnValue
        public GetDatasetViewMetadataInput build() {
            checkNotBuilt();
            // The flag is set before construction, so even if validation throws, this builder
            // stays closed.
            _buildInvoked = true;
            return new GetDatasetViewMetadataInput(datasetRid, branchId, namespaces, versionId, endTransactionRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
