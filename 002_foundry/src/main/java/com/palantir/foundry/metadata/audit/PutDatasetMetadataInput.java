/*
 * Immutable request naming a dataset and a namespace, deserialized from JSON through its Builder
 * or made directly with of. The builder collects the two fields and build runs once. The
 * constructor rejects a null field by listing its name in the thrown exception. Equality and the
 * cached hash cover both fields, and toString is marked Unsafe because it prints the namespace.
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

@JsonDeserialize(builder = PutDatasetMetadataInput.Builder.class)
@Unsafe
public final class PutDatasetMetadataInput {
    private final @Safe ResourceIdentifier datasetRid;
    private final @Unsafe Optional<String> namespace;
    /**
     * Zero means the hash is not cached yet; a true hash of zero is simply recomputed.
     */
    private int memoizedHashCode;

    private PutDatasetMetadataInput(ResourceIdentifier datasetRid, Optional<String> namespace) {
        // Checking before assigning means a failed build yields no instance. The builder's
        // namespace defaults to empty, so in practice only datasetRid can be reported.
        validateFields(datasetRid, namespace);
        this.datasetRid = datasetRid;
        this.namespace = namespace;
    }

    @JsonProperty("datasetRid")
    public @Safe ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    @JsonProperty("namespace")
    public @Unsafe Optional<String> getNamespace() {
        return namespace;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof PutDatasetMetadataInput && equalTo((PutDatasetMetadataInput) other));
    }

    private boolean equalTo(PutDatasetMetadataInput other) {
        // Cached hashes that differ prove the objects unequal. If either side has not cached its
        // hash, the fields are compared.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other
                .memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid) && namespace.equals(other.namespace);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds with multiplier 31, starting from 1. A dataset hash of 5 and an empty
            // namespace (hash 0) give 31 * (31 + 5) + 0 = 1116.
            int hash = 1;
            hash = 31 * hash + datasetRid.hashCode();
            hash = 31 * hash + namespace.hashCode();
            result = hash;
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public @Unsafe String toString() {
        return "PutDatasetMetadataInput{" + "datasetRid: " + datasetRid + ", namespace: " + namespace + "}";
    }

    /**
     * Optional.of throws NullPointerException for a null namespace, so a result returned from here
     * always has a present namespace. The builder's default, by contrast, is empty.
     */
    public static PutDatasetMetadataInput of(@Safe ResourceIdentifier datasetRid, @Unsafe String namespace) {
        return builder().datasetRid(datasetRid).namespace(Optional.of(namespace)).build();
    }

    private static void validateFields(ResourceIdentifier datasetRid, Optional<String> namespace) {
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        // Only a null Optional counts as missing; an empty one passes.
        missingFields = addFieldIfMissing(missingFields, namespace, "namespace");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for the class's two fields, and created only once a null is seen.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Extra JSON properties are ignored instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private @Safe ResourceIdentifier datasetRid;

        /**
         * Starts empty, so a request without a namespace is still valid.
         */
        private Optional<@Unsafe String> namespace = Optional.empty();
        /**
         * Raised by build. Afterwards the setters and build throw through checkNotBuilt.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Routes through the setters so the null and built-state checks run. The Optional
         * namespace is taken over as it is.
         */
        public Builder from(PutDatasetMetadataInput other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            namespace(other.getNamespace());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null never reaches this setter, which leaves the empty default.
         */
        @JsonSetter(value = "namespace", nulls = Nulls.SKIP)
        public Builder namespace(@Nonnull Optional<@Unsafe String> namespace) {
            checkNotBuilt();
            this.namespace = Preconditions.checkNotNull(namespace, "namespace cannot be null");
            return this;
        }

        /**
         * Wraps a plain string; passing null fails with the named message.
         */
        public Builder namespace(@Nonnull @Unsafe String namespace) {
            checkNotBuilt();
            this.namespace = Optional.of(Preconditions.checkNotNull(namespace, "namespace cannot be null"));
            return this;
        }

        /**
         * The flag is set before the constructor validates, so even a failing build spends the
         * builder.
         */
        @CheckReturnValue
        public PutDatasetMetadataInput build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new PutDatasetMetadataInput(datasetRid, namespace);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
