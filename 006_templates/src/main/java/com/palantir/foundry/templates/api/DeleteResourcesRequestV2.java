/*
 * Holds a request to delete resources, each keyed by its ResourceIdentifier and paired with an
 * ArtifactRid, together with an optional ontology identifier. Builder collects the entries in a
 * LinkedHashMap, so iteration and JSON output follow insertion order. build validates the fields,
 * wraps the map as unmodifiable and locks the builder. Equality compares both fields; the hash
 * code is computed on first use and cached, and equalTo uses the cached hashes to reject unequal
 * requests early.
 */
package com.palantir.foundry.templates.api;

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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = DeleteResourcesRequestV2.Builder.class)
@Unsafe
public final class DeleteResourcesRequestV2 {
    /**
     * Unmodifiable view over the builder's LinkedHashMap; it keeps insertion order and cannot
     * change through the builder once built.
     */
    private final Map<ResourceIdentifier, ArtifactRid> rids;

    private final Optional<ResourceIdentifier> ontologyRid;

    /**
     * Zero marks a hash that has not been computed yet; a real hash of zero just means it is
     * recomputed on each call.
     */
    private int memoizedHashCode;

    private DeleteResourcesRequestV2(
            Map<ResourceIdentifier, ArtifactRid> rids, Optional<ResourceIdentifier> ontologyRid) {
        validateFields(rids, ontologyRid);
        this.rids = Collections.unmodifiableMap(rids);
        this.ontologyRid = ontologyRid;
    }

    @JsonProperty(value = "rids")
    public Map<ResourceIdentifier, ArtifactRid> getRids() {
        return rids;
    }

    @JsonProperty(value = "ontologyRid")
    @Safe
    public Optional<ResourceIdentifier> getOntologyRid() {
        return ontologyRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof DeleteResourcesRequestV2 && equalTo((DeleteResourcesRequestV2) other));
    }

    private boolean equalTo(DeleteResourcesRequestV2 other) {
        // Returns false without comparing the maps only when both hashes are cached and differ;
        // otherwise it compares the fields in full. Map equality ignores entry order, so two
        // requests with the same entries added in a different order are equal.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return rids.equals(other.rids) && ontologyRid.equals(other.ontologyRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines as 31 * (31 + rids.hashCode()) + ontologyRid.hashCode(); a map's hash code
            // also ignores entry order, which matches equals.
            int hash = 1;
            hash = 31 * hash + rids.hashCode();
            hash = 31 * hash + ontologyRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DeleteResourcesRequestV2{"
                + "rids: "
                + rids
                + ", ontologyRid: "
                + ontologyRid
                + "}";
    }

    /**
     * Optional.of throws on a null ontologyRid, so this factory always yields a request with the
     * ontology set.
     */
    public static DeleteResourcesRequestV2 of(
            Map<ResourceIdentifier, ArtifactRid> rids, @Safe ResourceIdentifier ontologyRid) {
        return builder().rids(rids).ontologyRid(Optional.of(ontologyRid)).build();
    }

    private static void validateFields(Map<ResourceIdentifier, ArtifactRid> rids, Optional<ResourceIdentifier> ontologyRid) {
        // Gathers every null field before throwing so the error names all of them. Input from the
        // builder is never null here, because the builder starts with an empty map and an empty
        // Optional and its setters reject null.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, rids, "rids");
        missingFields = addFieldIfMissing(missingFields, ontologyRid, "ontologyRid");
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
                missingFields = new ArrayList<>(2);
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
         * Defaults to an empty map, so leaving out rids, in JSON or in code, yields an empty map
         * rather than a validation error.
         */
        private Map<ResourceIdentifier, ArtifactRid> rids = new LinkedHashMap<>();

        private Optional<@Safe ResourceIdentifier> ontologyRid = Optional.empty();

        private Builder() {}

        public Builder from(DeleteResourcesRequestV2 other) {
            checkNotBuilt();
            rids(other.getRids());
            ontologyRid(other.getOntologyRid());
            return this;
        }

        @JsonSetter(
                value = "rids",
                nulls = Nulls.SKIP)
        public Builder rids(@Nonnull Map<ResourceIdentifier, ArtifactRid> rids) {
            checkNotBuilt();
            this.rids = new LinkedHashMap<>(Preconditions.checkNotNull(rids, "rids cannot be null"));
            return this;
        }

        /**
         * Merges into the current entries; a key already present gets the new ArtifactRid but
         * keeps its original position in the order.
         */
        public Builder putAllRids(@Nonnull Map<ResourceIdentifier, ArtifactRid> rids) {
            checkNotBuilt();
            this.rids.putAll(Preconditions.checkNotNull(rids, "rids cannot be null"));
            return this;
        }

        /**
         * Puts a single entry, and repeating a key overwrites its value: rids(a, x).rids(a, y)
         * leaves a mapped to y. Neither the key nor the value is checked for null here.
         */
        public Builder rids(ResourceIdentifier key, ArtifactRid value) {
            checkNotBuilt();
            this.rids.put(key, value);
            return this;
        }

        @JsonSetter(
                value = "ontologyRid",
                nulls = Nulls.SKIP)
        public Builder ontologyRid(@Nonnull Optional<@Safe ResourceIdentifier> ontologyRid) {
            checkNotBuilt();
            this.ontologyRid = Preconditions.checkNotNull(ontologyRid, "ontologyRid cannot be null");
            return this;
        }

        /**
         * Wraps a non-null identifier; pass Optional.empty() to the other overload to clear it.
         */
        public Builder ontologyRid(@Nonnull @Safe ResourceIdentifier ontologyRid) {
            checkNotBuilt();
            this.ontologyRid =
                    Optional.of(Preconditions.checkNotNull(ontologyRid, "ontologyRid cannot be null"));
            return this;
        }

        /**
         * Once true, checkNotBuilt makes every setter and any repeat build fail, so the map handed
         * to the request cannot change afterwards.
         */
        boolean _buildInvoked;

        @CheckReturnValue
        public DeleteResourcesRequestV2 build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new DeleteResourcesRequestV2(rids, ontologyRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
