/*
 * Immutable value that locates a dataset by its resource identifier and carries a free-form map of
 * dataset properties, with Jackson serialization. It is created only through the nested Builder,
 * either directly, through of, or by Jackson's builder deserialization. Build hands the identifier
 * and map to the private constructor, which rejects nulls and wraps the map read-only. Equality
 * and hashing use both fields and the hash is cached. A builder becomes unusable as soon as build
 * is called.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Safe;
import com.palantir.ri.ResourceIdentifier;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

@JsonDeserialize(
        builder = DatasetLocator.Builder.class)
public final class DatasetLocator {
    private final ResourceIdentifier datasetRid;

    private final Map<String, Object> datasetProperties;

    /**
     * Zero means not yet computed; a genuine zero hash is recomputed each time but stays correct.
     */
    private int memoizedHashCode;

    private DatasetLocator(
            ResourceIdentifier datasetRid,
            Map<String, Object> datasetProperties) {
        // Both fields are checked before either is assigned, so all missing ones appear in a
        // single exception. With the builder's empty-map default, a build that never set
        // datasetRid reports ["datasetRid"].
        validateFields(datasetRid, datasetProperties);
        this.datasetRid = datasetRid;
        // A read-only view over the builder's map, not a copy; the builder's post-build lock keeps
        // that map from changing underneath this object.
        this.datasetProperties = Collections.unmodifiableMap(datasetProperties);
    }

    @JsonProperty("datasetRid")
    @Safe
    public ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    @JsonProperty("datasetProperties")
    public Map<String, Object> getDatasetProperties() {
        return datasetProperties;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof DatasetLocator
                        && equalTo((DatasetLocator) other));
    }

    private boolean equalTo(DatasetLocator other) {
        // When both cached hashes are present and differ, equality is ruled out without comparing
        // the identifier or the map.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && datasetProperties.equals(other.datasetProperties);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // 31-multiplier combination: for field hashes r and p the result is 31 * (31 + r) + p
            // = 961 + 31r + p.
            int h = 1;
            h = 31 * h + datasetRid.hashCode();
            h = 31 * h + datasetProperties.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public String toString() {
        return "DatasetLocator{"
                + "datasetRid: " + datasetRid
                + ", datasetProperties: " + datasetProperties
                + "}";
    }

    public static DatasetLocator of(
            @Safe ResourceIdentifier datasetRid,
            Map<String, Object> datasetProperties) {
        // Going through the builder gives the same null checks and map copy as every other way of
        // constructing.
        return builder()
                .datasetRid(datasetRid)
                .datasetProperties(datasetProperties)
                .build();
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            Map<String, Object> datasetProperties) {
        // Null until the first missing field is found, so a complete object allocates nothing
        // here.
        java.util.List<java.lang.String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, datasetProperties, "datasetProperties");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException("Some required fields have not been set", com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    private static java.util.List<java.lang.String> addFieldIfMissing(java.util.List<java.lang.String> prev, java.lang.Object fieldValue, java.lang.String fieldName) {
        java.util.List<java.lang.String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new java.util.ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @com.fasterxml.jackson.annotation.JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier datasetRid;

        private Map<String, Object> datasetProperties;

        boolean _buildInvoked;

        private Builder() {
            // Defaults to an empty map, so only datasetRid must be supplied; JSON without
            // datasetProperties still builds.
            this.datasetProperties = new LinkedHashMap<>();
        }

        public Builder from(DatasetLocator other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            datasetProperties(other.getDatasetProperties());
            return this;
        }

        @JsonSetter("datasetRid")
        public Builder datasetRid(@javax.annotation.Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            // Fails immediately on null, so a null datasetRid from JSON errors here rather than at
            // build.
            this.datasetRid = com.palantir.logsafe.Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP a JSON null leaves the existing map untouched instead of reaching the
         * null check.
         */
        @JsonSetter(
                value = "datasetProperties",
                nulls = Nulls.SKIP)
        public Builder datasetProperties(@javax.annotation.Nonnull Map<String, Object> datasetProperties) {
            checkNotBuilt();
            // The caller's map is copied, so its later changes do not affect this builder, and
            // insertion order is kept.
            this.datasetProperties = new LinkedHashMap<>(com.palantir.logsafe.Preconditions.checkNotNull(datasetProperties, "datasetProperties cannot be null"));
            return this;
        }

        public Builder putAllDatasetProperties(@javax.annotation.Nonnull Map<String, Object> datasetProperties) {
            checkNotBuilt();
            // Merges into the current map; incoming values overwrite existing keys.
            this.datasetProperties.putAll(com.palantir.logsafe.Preconditions.checkNotNull(datasetProperties, "datasetProperties cannot be null"));
            return this;
        }

        public Builder datasetProperties(String key, Object value) {
            checkNotBuilt();
            // Neither key nor value is null-checked; LinkedHashMap allows both to be null.
            this.datasetProperties.put(key, value);
            return this;
        }

        @CheckReturnValue
        public DatasetLocator build() {
            checkNotBuilt();
            // Set before validation runs, so a build that throws for a missing datasetRid still
            // locks the builder.
            _buildInvoked = true;
            return new DatasetLocator(datasetRid, datasetProperties);
        }

        private void checkNotBuilt() {
            com.palantir.logsafe.Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
