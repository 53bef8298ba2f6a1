/*
 * Immutable request value that names a dataset by a required identifier and optionally narrows it
 * with a namespace string and a version string. The nested Builder creates every instance, whether
 * the caller uses it directly, through of(), or through Jackson. Inside the builder, both optional
 * fields start as Optional.empty(), and each has two setters: one replaces the Optional and one
 * wraps a plain string. build() can run once, and the private constructor reports any field left
 * null. As in the sibling types, the hash is cached on first use and equals uses it to reject
 * early.
 */
package com.palantir.foundry.metadata.audit;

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

@JsonDeserialize(builder = GetDatasetMetadataInput.Builder.class)
@Unsafe
public final class GetDatasetMetadataInput {

    private final ResourceIdentifier datasetRid;

    private final Optional<String> namespace;

    private final Optional<String> versionId;

    /**
     * A value of 0 marks an uncomputed hash, so an object whose true hash is 0 recomputes it each
     * time.
     */
    private int memoizedHashCode;

    private GetDatasetMetadataInput(
            ResourceIdentifier datasetRid,
            Optional<String> namespace,
            Optional<String> versionId) {
        validateFields(datasetRid, namespace, versionId);
        this.datasetRid = datasetRid;
        this.namespace = namespace;
        this.versionId = versionId;
    }

    @JsonProperty("datasetRid")
    @Safe
    public ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    @JsonProperty("namespace")
    @Unsafe
    public Optional<String> getNamespace() {
        return namespace;
    }

    @JsonProperty("versionId")
    @Safe
    public Optional<String> getVersionId() {
        return versionId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetDatasetMetadataInput
                && equalTo((GetDatasetMetadataInput) other));
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + datasetRid.hashCode();
            // The Optional fields hash by their contents, so empty and present values of these
            // fields usually give different hashes.
            hash = 31 * hash + namespace.hashCode();
            hash = 31 * hash + versionId.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // The output includes the namespace, whose getter is annotated @Unsafe, so this method and
        // the type carry @Unsafe as well.
        return "GetDatasetMetadataInput"
            + "{"
            + "datasetRid: " + datasetRid
            + ", namespace: " + namespace
            + ", versionId: " + versionId
            + "}";
    }

    /**
     * Both strings are wrapped with Optional.of, which throws on null. This factory therefore
     * always produces a value with namespace and version present, and leaving either empty needs
     * the builder.
     */
    public static GetDatasetMetadataInput of(
            @Safe ResourceIdentifier datasetRid,
            @Unsafe String namespace,
            @Safe String versionId) {
        return builder()
                .datasetRid(datasetRid)
                .namespace(Optional.of(namespace))
                .versionId(Optional.of(versionId))
                .build();
    }

    private boolean equalTo(GetDatasetMetadataInput other) {
        // The early return happens only when both hashes are cached and differ. Otherwise the
        // three fields are compared.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.datasetRid.equals(other.datasetRid)
                && this.namespace.equals(other.namespace)
                && this.versionId.equals(other.versionId);
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            Optional<String> namespace,
            Optional<String> versionId) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        // namespace and versionId are never null here, because the builder starts them at
        // Optional.empty() and refuses null in every setter. In practice, only datasetRid can be
        // reported missing.
        missingFields = addFieldIfMissing(missingFields, namespace, "namespace");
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
                missingFields = new ArrayList<>(3);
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

        /**
         * This default lets a build without any namespace call succeed with the namespace absent.
         */
        private Optional<@Unsafe String> namespace = Optional.empty();

        private Optional<@Safe String> versionId = Optional.empty();

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies all three fields, including the two Optionals, through the public setters so that
         * their checks still run.
         */
        public Builder from(GetDatasetMetadataInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            namespace(other.getNamespace());
            versionId(other.getVersionId());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for namespace does not call this setter, so the field keeps
         * its current value, which is empty by default, instead of failing the null check.
         */
        @JsonSetter(value = "namespace", nulls = Nulls.SKIP)
        public Builder namespace(@Nonnull Optional<@Unsafe String> namespace) {
            checkNotBuilt();
            this.namespace = Preconditions.checkNotNull(namespace, "namespace cannot be null");
            return this;
        }

        /**
         * This overload wraps a plain string as a present value. Passing null throws rather than
         * clearing the field.
         */
        public Builder namespace(@Nonnull @Unsafe String namespace) {
            checkNotBuilt();
            this.namespace = Optional.of(Preconditions.checkNotNull(namespace, "namespace cannot be null"));
            return this;
        }

        /**
         * As with namespace, a JSON null is skipped and the version stays empty unless it was set
         * earlier.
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
        public GetDatasetMetadataInput build() {
            checkNotBuilt();
            // The flag is set before construction, so a failed build still leaves this builder
            // unusable.
            _buildInvoked = true;
            return new GetDatasetMetadataInput(datasetRid, namespace, versionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
