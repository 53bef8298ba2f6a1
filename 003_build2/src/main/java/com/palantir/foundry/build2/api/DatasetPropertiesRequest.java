/*
 * Holds an immutable request value made of a dataset resource identifier, two string-keyed
 * property maps and an optional job-result map, and maps it to and from JSON through Jackson.
 * Values are made only through the nested Builder, whose build() hands its fields to the private
 * constructor. The constructor runs validateFields, which throws if any field is null, then wraps
 * both maps as read-only views. Equality compares all four fields, and the hash is computed lazily
 * and cached.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = DatasetPropertiesRequest.Builder.class)
public final class DatasetPropertiesRequest {
    private final ResourceIdentifier datasetRid;

    private final Map<String, Object> datasetProperties;

    private final Map<String, Object> workerCreatedDatasetProperties;

    private final Optional<Map<String, Object>> workerCreatedJobResult;

    /**
     * Caches the hash, with 0 meaning not yet computed, so a value whose real hash is 0 is
     * recomputed on every call. The field is not final because hashCode() fills it in on first
     * use.
     */
    private int memoizedHashCode;

    private DatasetPropertiesRequest(
            ResourceIdentifier datasetRid,
            Map<String, Object> datasetProperties,
            Map<String, Object> workerCreatedDatasetProperties,
            Optional<Map<String, Object>> workerCreatedJobResult) {
        validateFields(datasetRid, datasetProperties, workerCreatedDatasetProperties, workerCreatedJobResult);
        this.datasetRid = datasetRid;
        // unmodifiableMap gives a read-only view, not a copy. The map passed in is the builder's
        // own, and it stays unchanged only because the builder refuses every call once build() has
        // run.
        this.datasetProperties = Collections.unmodifiableMap(datasetProperties);
        this.workerCreatedDatasetProperties = Collections.unmodifiableMap(workerCreatedDatasetProperties);
        this.workerCreatedJobResult = workerCreatedJobResult;
    }

    @JsonProperty(value = "datasetRid")
    @Safe
    public ResourceIdentifier getDatasetRid() {
        return datasetRid;
    }

    @JsonProperty(value = "datasetProperties")
    public Map<String, Object> getDatasetProperties() {
        return datasetProperties;
    }

    @JsonProperty(value = "workerCreatedDatasetProperties")
    public Map<String, Object> getWorkerCreatedDatasetProperties() {
        return workerCreatedDatasetProperties;
    }

    @JsonProperty(value = "workerCreatedJobResult")
    public Optional<Map<String, Object>> getWorkerCreatedJobResult() {
        return workerCreatedJobResult;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || ((other instanceof DatasetPropertiesRequest) && equalTo((DatasetPropertiesRequest) other));
    }

    private boolean equalTo(DatasetPropertiesRequest other) {
        // When both sides have already cached a nonzero hash and the hashes differ, the values
        // cannot be equal, so the field-by-field comparison is skipped. If either hash is still 0,
        // nothing is concluded here.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetRid.equals(other.datasetRid)
                && datasetProperties.equals(other.datasetProperties)
                && workerCreatedDatasetProperties.equals(other.workerCreatedDatasetProperties)
                && workerCreatedJobResult.equals(other.workerCreatedJobResult);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines the field hashes in field order as h = 31 * h + fieldHash, starting from 1.
            // For example, field hashes 1, 2, 3, 4 give 32, 994, 30817 and then 955331; int
            // overflow wraps silently.
            int h = 1;
            h = 31 * h + datasetRid.hashCode();
            h = 31 * h + datasetProperties.hashCode();
            h = 31 * h + workerCreatedDatasetProperties.hashCode();
            h = 31 * h + workerCreatedJobResult.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "DatasetPropertiesRequest{datasetRid: " + datasetRid + ", datasetProperties: " + datasetProperties
                + ", workerCreatedDatasetProperties: " + workerCreatedDatasetProperties + ", workerCreatedJobResult: "
                + workerCreatedJobResult + "}";
    }

    private static void validateFields(
            ResourceIdentifier datasetRid,
            Map<String, Object> datasetProperties,
            Map<String, Object> workerCreatedDatasetProperties,
            Optional<Map<String, Object>> workerCreatedJobResult) {
        // The list stays null until the first missing field is found, so the all-present case
        // allocates nothing. For example, if datasetRid and workerCreatedJobResult are null, the
        // exception carries missingFields = [datasetRid, workerCreatedJobResult], in check order.
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRid, "datasetRid");
        missingFields = addFieldIfMissing(missingFields, datasetProperties, "datasetProperties");
        missingFields = addFieldIfMissing(
                missingFields, workerCreatedDatasetProperties, "workerCreatedDatasetProperties");
        missingFields = addFieldIfMissing(missingFields, workerCreatedJobResult, "workerCreatedJobResult");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName only when fieldValue is null, creating the list on first use with room for
     * the four fields. It returns the possibly new list, so callers must reassign the result, as
     * validateFields does.
     */
    private static java.util.List<String> addFieldIfMissing(
            java.util.List<String> prev, Object fieldValue, String fieldName) {
        java.util.List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(4);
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
        /**
         * Of the builder's fields, only datasetRid has no default and starts null, so build()
         * fails validation unless it is set.
         */
        @Safe
        private ResourceIdentifier datasetRid;

        /**
         * Defaults to an empty map, so omitting this in the builder or in JSON yields an empty map
         * rather than a validation failure.
         */
        private Map<String, Object> datasetProperties = new LinkedHashMap<>();

        private Map<String, Object> workerCreatedDatasetProperties = new LinkedHashMap<>();

        private Optional<Map<String, Object>> workerCreatedJobResult = Optional.empty();

        /**
         * Set by the first build(). Afterwards every setter and build() itself throw through
         * checkNotBuilt(), since the built value holds views over this builder's maps.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies every field from other through the public setters, so the maps are copied into
         * fresh LinkedHashMaps and later put calls on this builder do not touch other.
         */
        public Builder from(DatasetPropertiesRequest other) {
            checkNotBuilt();
            datasetRid(other.getDatasetRid());
            datasetProperties(other.getDatasetProperties());
            workerCreatedDatasetProperties(other.getWorkerCreatedDatasetProperties());
            workerCreatedJobResult(other.getWorkerCreatedJobResult());
            return this;
        }

        @JsonSetter(value = "datasetRid")
        public Builder datasetRid(@Nonnull @Safe ResourceIdentifier datasetRid) {
            checkNotBuilt();
            this.datasetRid = Preconditions.checkNotNull(datasetRid, "datasetRid cannot be null");
            return this;
        }

        /**
         * Replaces the current map, rather than merging into it, with a LinkedHashMap copy that
         * keeps the caller's insertion order. With nulls = Nulls.SKIP, a JSON null leaves the
         * existing empty default in place.
         */
        @JsonSetter(
                value = "datasetProperties",
                nulls = Nulls.SKIP)
        public Builder datasetProperties(@Nonnull Map<String, Object> datasetProperties) {
            checkNotBuilt();
            this.datasetProperties =
                    new LinkedHashMap<>(Preconditions.checkNotNull(datasetProperties, "datasetProperties cannot be null"));
            return this;
        }

        /**
         * Merges into the current map; on duplicate keys the new value wins, as with Map.putAll.
         */
        public Builder putAllDatasetProperties(@Nonnull Map<String, Object> datasetProperties) {
            checkNotBuilt();
            this.datasetProperties.putAll(
                    Preconditions.checkNotNull(datasetProperties, "datasetProperties cannot be null"));
            return this;
        }

        public Builder datasetProperties(String key, Object value) {
            checkNotBuilt();
            this.datasetProperties.put(key, value);
            return this;
        }

        @JsonSetter(
                value = "workerCreatedDatasetProperties",
                nulls = Nulls.SKIP)
        public Builder workerCreatedDatasetProperties(@Nonnull Map<String, Object> workerCreatedDatasetProperties) {
            checkNotBuilt();
            this.workerCreatedDatasetProperties = new LinkedHashMap<>(Preconditions.checkNotNull(
                    workerCreatedDatasetProperties, "workerCreatedDatasetProperties cannot be null"));
            return this;
        }

        public Builder putAllWorkerCreatedDatasetProperties(
                @Nonnull Map<String, Object> workerCreatedDatasetProperties) {
            checkNotBuilt();
            this.workerCreatedDatasetProperties.putAll(Preconditions.checkNotNull(
                    workerCreatedDatasetProperties, "workerCreatedDatasetProperties cannot be null"));
            return this;
        }

        public Builder workerCreatedDatasetProperties(String key, Object value) {
            checkNotBuilt();
            this.workerCreatedDatasetProperties.put(key, value);
            return this;
        }

        @JsonSetter(
                value = "workerCreatedJobResult",
                nulls = Nulls.SKIP)
        public Builder workerCreatedJobResult(
                @Nonnull Optional<? extends Map<String, Object>> workerCreatedJobResult) {
            checkNotBuilt();
            // map(Function.identity()) only retypes Optional<? extends Map> to
            // Optional<Map<String, Object>>; an empty Optional stays empty.
            this.workerCreatedJobResult = Preconditions.checkNotNull(workerCreatedJobResult, "workerCreatedJobResult cannot be null").map(Function.identity());
            return this;
        }

        public Builder workerCreatedJobResult(@Nonnull Map<String, Object> workerCreatedJobResult) {
            checkNotBuilt();
            this.workerCreatedJobResult = Optional.of(
                    Preconditions.checkNotNull(workerCreatedJobResult, "workerCreatedJobResult cannot be null"));
            return this;
        }

        @CheckReturnValue
        public DatasetPropertiesRequest build() {
            // Checks before setting the flag, so a second build() throws instead of making a
            // second value that shares the same maps.
            checkNotBuilt();
            _buildInvoked = true;
            return new DatasetPropertiesRequest(
                    datasetRid, datasetProperties, workerCreatedDatasetProperties, workerCreatedJobResult);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
