/*
 * Holds an immutable response that maps each ResourceIdentifier to a map of property names to
 * values. It is built through the nested Builder, either directly or by Jackson, which the
 * @JsonDeserialize annotation sends to that Builder. Callers replace the whole map, merge in
 * another map or put single entries, then call build; after build has run, every builder method
 * fails. The constructor checks that the map is present and exposes it read-only. equals and
 * hashCode both go by the map, and the hash is cached after its first computation.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
        builder = TranslateDatasetPropertiesResponse.Builder.class)
public final class TranslateDatasetPropertiesResponse {
    /**
     * Read-only view over the map the builder filled; only the outer map is wrapped, so each inner
     * per-dataset map is exposed as it was given.
     */
    private final Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties;

    /**
     * Zero means not yet computed, so a map whose real hash is zero is rehashed on every call.
     */
    private int memoizedHashCode;

    private TranslateDatasetPropertiesResponse(
            Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties) {
        validateFields(newDatasetProperties);

        // Wraps the builder's map rather than copying it; the map still cannot change afterwards,
        // because the builder rejects every call once build has set its flag.
        this.newDatasetProperties = Collections.unmodifiableMap(newDatasetProperties);
    }

    @JsonProperty("newDatasetProperties")
    public Map<ResourceIdentifier, Map<String, Object>> getNewDatasetProperties() {
        return newDatasetProperties;
    }

    @java.lang.Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof TranslateDatasetPropertiesResponse
                        && equalTo((TranslateDatasetPropertiesResponse) other));
    }

    private boolean equalTo(TranslateDatasetPropertiesResponse other) {
        // Quick rejection: when both hashes are cached and differ, the maps cannot be equal, so
        // the full map comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return newDatasetProperties.equals(other.newDatasetProperties);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = newDatasetProperties.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public String toString() {
        return "TranslateDatasetPropertiesResponse{" + "newDatasetProperties: "
                + newDatasetProperties + '}';
    }

    public static TranslateDatasetPropertiesResponse of(
            Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties) {
        return builder().newDatasetProperties(newDatasetProperties).build();
    }

    private static void validateFields(Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties) {
        List<String> missingFields = null;
        // Collects the names of null required fields so that one exception can report all of them;
        // this class has a single field, so the list holds at most one name.
        missingFields = addFieldIfMissing(missingFields, newDatasetProperties, "newDatasetProperties");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(1);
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
        private Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties;

        boolean _buildInvoked;

        private Builder() {
            // Starts empty, so a response built with no setter calls, or from JSON without this
            // property, carries an empty map and passes validation.
            this.newDatasetProperties = new LinkedHashMap<>();
        }

        public Builder from(TranslateDatasetPropertiesResponse other) {
            checkNotBuilt();
            newDatasetProperties(other.getNewDatasetProperties());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null leaves the current map in place; otherwise the argument's
         * entries are copied into a fresh LinkedHashMap, which drops anything added earlier and
         * keeps the source's iteration order.
         */
        @JsonSetter(
                value = "newDatasetProperties",
                nulls = Nulls.SKIP)
        public Builder newDatasetProperties(
                @Nonnull Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties) {
            checkNotBuilt();
            this.newDatasetProperties = new LinkedHashMap<>(
                    Preconditions.checkNotNull(newDatasetProperties, "newDatasetProperties cannot be null"));
            return this;
        }

        public Builder putAllNewDatasetProperties(
                @Nonnull Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties) {
            checkNotBuilt();
            this.newDatasetProperties.putAll(
                    Preconditions.checkNotNull(newDatasetProperties, "newDatasetProperties cannot be null"));
            return this;
        }

        /**
         * Adds or overwrites one entry; a repeated key keeps its first insertion position but
         * takes the new value, and neither key nor value is checked for null here.
         */
        public Builder newDatasetProperties(ResourceIdentifier key, Map<String, Object> value) {
            checkNotBuilt();
            this.newDatasetProperties.put(key, value);
            return this;
        }

        @CheckReturnValue
        public TranslateDatasetPropertiesResponse build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so the builder is closed even if
            // construction throws.
            _buildInvoked = true;
            return new TranslateDatasetPropertiesResponse(newDatasetProperties);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
