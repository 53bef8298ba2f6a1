/*
 * Holds an immutable response value of four maps, each keyed by resource identifier, and lets
 * Jackson read and write it through the nested Builder. The builder keeps insertion-ordered
 * LinkedHashMaps. Setters replace them, putAll methods merge into them, and key/value methods add
 * one entry. build() passes the maps to the private constructor, which rejects nulls and wraps
 * each as an unmodifiable view. After build() the builder rejects every call, so the wrapped maps
 * are not changed through it, while equality and a cached hash cover all four maps.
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
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = GetOrStartTransactionsResponse.Builder.class)
public final class GetOrStartTransactionsResponse {
    /**
     * Only the outer map is wrapped as unmodifiable; each inner property map is the same instance
     * the builder stored.
     */
    private final Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties;

    private final Map<ResourceIdentifier, Scope> scopes;

    private final Map<ResourceIdentifier, ProvenanceResource> registeredProvenance;

    private final Map<ResourceIdentifier, IncrementalOutputResolutionResponse> incrementalOutputResolutionResponses;

    /**
     * Zero means not yet computed; a real hash of 0 is recomputed on each call.
     */
    private int memoizedHashCode;

    private GetOrStartTransactionsResponse(
            Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties,
            Map<ResourceIdentifier, Scope> scopes,
            Map<ResourceIdentifier, ProvenanceResource> registeredProvenance,
            Map<ResourceIdentifier, IncrementalOutputResolutionResponse> incrementalOutputResolutionResponses) {
        // Runs before assignment, so no instance ever holds a null map, and one exception lists
        // all missing names.
        validateFields(newDatasetProperties, scopes, registeredProvenance, incrementalOutputResolutionResponses);
        // A view over the builder's LinkedHashMap, so iteration and toString follow the order in
        // which entries were put.
        this.newDatasetProperties = Collections.unmodifiableMap(newDatasetProperties);
        this.scopes = Collections.unmodifiableMap(scopes);
        this.registeredProvenance = Collections.unmodifiableMap(registeredProvenance);
        this.incrementalOutputResolutionResponses = Collections.unmodifiableMap(incrementalOutputResolutionResponses);
    }

    @JsonProperty("newDatasetProperties")
    public Map<ResourceIdentifier, Map<String, Object>> getNewDatasetProperties() {
        return newDatasetProperties;
    }

    @JsonProperty("scopes")
    public Map<ResourceIdentifier, Scope> getScopes() {
        return scopes;
    }

    @JsonProperty("registeredProvenance")
    public Map<ResourceIdentifier, ProvenanceResource> getRegisteredProvenance() {
        return registeredProvenance;
    }

    @JsonProperty("incrementalOutputResolutionResponses")
    public Map<ResourceIdentifier, IncrementalOutputResolutionResponse> getIncrementalOutputResolutionResponses() {
        return incrementalOutputResolutionResponses;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Final class, so instanceof matches exactly this type; the identity test avoids comparing
        // maps for the same object.
        return this == obj || (obj instanceof GetOrStartTransactionsResponse && equalTo((GetOrStartTransactionsResponse) obj));
    }

    private boolean equalTo(GetOrStartTransactionsResponse other) {
            // Two cached, different hashes prove inequality without walking the maps; an
            // uncomputed 0 on either side forces the full comparison.
            if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
                return false;
            }
        return newDatasetProperties.equals(other.newDatasetProperties) && scopes.equals(other.scopes) && registeredProvenance.equals(other.registeredProvenance) && incrementalOutputResolutionResponses.equals(other.incrementalOutputResolutionResponses);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Multiplies by 31 and adds each map's hash in field order, wrapping on overflow. With
            // all four maps empty, each map hash is 0, so the result is 31^4 = 923521, which is
            // non-zero and gets cached.
            int hash = 1;
            hash = 31 * hash + newDatasetProperties.hashCode();
            hash = 31 * hash + scopes.hashCode();
            hash = 31 * hash + registeredProvenance.hashCode();
            hash = 31 * hash + incrementalOutputResolutionResponses.hashCode();
            result = hash;
            memoizedHashCode = hash;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Renders every entry of all four maps, nested property values included, hence @Unsafe.
        return "GetOrStartTransactionsResponse{" +"newDatasetProperties: " + newDatasetProperties + ", " + "scopes: " + scopes + ", " + "registeredProvenance: " + registeredProvenance + ", " + "incrementalOutputResolutionResponses: " + incrementalOutputResolutionResponses + "}";
    }

    private static void validateFields(
            Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties,
            Map<ResourceIdentifier, Scope> scopes,
            Map<ResourceIdentifier, ProvenanceResource> registeredProvenance,
            Map<ResourceIdentifier, IncrementalOutputResolutionResponse> incrementalOutputResolutionResponses) {
        List<String> missingFields = null;
        // Each builder map starts as an empty LinkedHashMap, and the map setters reject null.
        // Through the builder none of these is null; the check still guards the constructor's own
        // contract.
        missingFields = addFieldIfMissing(missingFields, newDatasetProperties, "newDatasetProperties");
        missingFields = addFieldIfMissing(missingFields, scopes, "scopes");
        missingFields = addFieldIfMissing(missingFields, registeredProvenance, "registeredProvenance");
        missingFields = addFieldIfMissing(missingFields, incrementalOutputResolutionResponses, "incrementalOutputResolutionResponses");
        if (missingFields != null) {
            // The missing names go in a SafeArg, so logsafe treats them as loggable alongside the
            // constant message.
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 4 equals the number of fields, so the list never grows even if all are
                // missing.
                missingFields = new ArrayList<String>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are ignored rather than causing a deserialization failure.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Defaults to empty, so a JSON body that omits this property, or sends null for it, still
         * builds with an empty map.
         */
        private Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties = new LinkedHashMap<>();

        private Map<ResourceIdentifier, Scope> scopes = new LinkedHashMap<>();

        private Map<ResourceIdentifier, ProvenanceResource> registeredProvenance = new LinkedHashMap<>();

        private Map<ResourceIdentifier, IncrementalOutputResolutionResponse> incrementalOutputResolutionResponses = new LinkedHashMap<>();

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Each map goes through its setter, which copies it into a new LinkedHashMap. Later put
         * calls therefore edit this builder's copy, not the other value's unmodifiable view, which
         * would reject them.
         */
        public Builder from(GetOrStartTransactionsResponse other) {
            checkNotBuilt();
            newDatasetProperties(other.getNewDatasetProperties());
            scopes(other.getScopes());
            registeredProvenance(other.getRegisteredProvenance());
            incrementalOutputResolutionResponses(other.getIncrementalOutputResolutionResponses());
            return this;
        }

        /**
         * Nulls.SKIP keeps the empty default when JSON sends null for this property.
         */
        @JsonSetter(
                value = "newDatasetProperties",
                nulls = Nulls.SKIP)
        public Builder newDatasetProperties(@Nonnull Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties) {
            checkNotBuilt();
            Preconditions.checkNotNull(newDatasetProperties, "newDatasetProperties cannot be null");
            // Copies the caller's entries into a fresh insertion-ordered map, replacing earlier
            // ones. The copy is shallow: inner maps are shared.
            this.newDatasetProperties = new LinkedHashMap<>(newDatasetProperties);
            return this;
        }

        public Builder putAllNewDatasetProperties(@Nonnull Map<ResourceIdentifier, Map<String, Object>> newDatasetProperties) {
            checkNotBuilt();
            Preconditions.checkNotNull(newDatasetProperties, "newDatasetProperties cannot be null");
            // Merges entries; for a key already present, the incoming value overwrites the old
            // one.
            this.newDatasetProperties.putAll(newDatasetProperties);
            return this;
        }

        public Builder newDatasetProperties(ResourceIdentifier key, Map<String, Object> value) {
            checkNotBuilt();
            // Adds one entry; putting the same key again replaces its value but keeps its original
            // position in the order.
            this.newDatasetProperties.put(key, value);
            return this;
        }

        @JsonSetter(
                value = "scopes",
                nulls = Nulls.SKIP)
        public Builder scopes(@Nonnull Map<ResourceIdentifier, Scope> scopes) {
            checkNotBuilt();
            Preconditions.checkNotNull(scopes, "scopes cannot be null");
            // Replaces all scopes with a copy of the given map; use putAllScopes to keep existing
            // entries.
            this.scopes = new LinkedHashMap<>(scopes);
            return this;
        }

        public Builder putAllScopes(@Nonnull Map<ResourceIdentifier, Scope> scopes) {
            checkNotBuilt();
            Preconditions.checkNotNull(scopes, "scopes cannot be null");
            this.scopes.putAll(scopes);
            return this;
        }

        public Builder scopes(ResourceIdentifier key, Scope value) {
            checkNotBuilt();
            this.scopes.put(key, value);
            return this;
        }

        @JsonSetter(
                value = "registeredProvenance",
                nulls = Nulls.SKIP)
        public Builder registeredProvenance(@Nonnull Map<ResourceIdentifier, ProvenanceResource> registeredProvenance) {
            checkNotBuilt();
            Preconditions.checkNotNull(registeredProvenance, "registeredProvenance cannot be null");
            this.registeredProvenance = new LinkedHashMap<>(registeredProvenance);
            return this;
        }

        public Builder putAllRegisteredProvenance(@Nonnull Map<ResourceIdentifier, ProvenanceResource> registeredProvenance) {
            checkNotBuilt();
            Preconditions.checkNotNull(registeredProvenance, "registeredProvenance cannot be null");
            // For keys already present, the incoming entries win over values set earlier.
            this.registeredProvenance.putAll(registeredProvenance);
            return this;
        }

        public Builder registeredProvenance(ResourceIdentifier key, ProvenanceResource value) {
            checkNotBuilt();
            this.registeredProvenance.put(key, value);
            return this;
        }

        @JsonSetter(
                value = "incrementalOutputResolutionResponses",
                nulls = Nulls.SKIP)
        public Builder incrementalOutputResolutionResponses(@Nonnull Map<ResourceIdentifier, IncrementalOutputResolutionResponse> incrementalOutputResolutionResponses) {
            checkNotBuilt();
            Preconditions.checkNotNull(incrementalOutputResolutionResponses, "incrementalOutputResolutionResponses cannot be null");
            // Takes a copy, so later changes to the caller's map do not reach this builder.
            this.incrementalOutputResolutionResponses = new LinkedHashMap<>(incrementalOutputResolutionResponses);
            return this;
        }

        public Builder putAllIncrementalOutputResolutionResponses(@Nonnull Map<ResourceIdentifier, IncrementalOutputResolutionResponse> incrementalOutputResolutionResponses) {
            checkNotBuilt();
            Preconditions.checkNotNull(incrementalOutputResolutionResponses, "incrementalOutputResolutionResponses cannot be null");
            this.incrementalOutputResolutionResponses.putAll(incrementalOutputResolutionResponses);
            return this;
        }

        public Builder incrementalOutputResolutionResponses(ResourceIdentifier key, IncrementalOutputResolutionResponse value) {
            checkNotBuilt();
            this.incrementalOutputResolutionResponses.put(key, value);
            return this;
        }

        @CheckReturnValue
        public GetOrStartTransactionsResponse build() {
            checkNotBuilt();
            // Locked before construction, so even a build that throws leaves the builder unusable.
            _buildInvoked = true;
            return new GetOrStartTransactionsResponse(newDatasetProperties, scopes, registeredProvenance, incrementalOutputResolutionResponses);
        }

        private void checkNotBuilt() {
            // Called first by every mutator and by build(), making the builder single-use.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
