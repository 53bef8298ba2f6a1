/*
 * Holds a request to delete a set of resources, with an optional ontology identifier, as an
 * immutable value that Jackson can read and write. Instances come only from Builder, which Jackson
 * also uses for deserialisation. build validates the fields, wraps the collected set as
 * unmodifiable and then locks the builder against further use. Equality compares both fields. The
 * hash code is computed on first use and cached in a field that equalTo also checks to reject
 * mismatches early.
 */
package com.palantir.foundry.templates.api;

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

@JsonDeserialize(builder = DeleteResourcesRequest.Builder.class)
@Unsafe
public final class DeleteResourcesRequest {
    /**
     * Unmodifiable view over the builder's own set; the builder cannot change it afterwards
     * because every builder mutator refuses to run once build has been called.
     */
    private final Set<ResourceIdentifier> rids;

    private final Optional<ResourceIdentifier> ontologyRid;

    /**
     * Zero means not yet computed, so a request whose real hash happens to be zero recomputes it
     * on every call.
     */
    private int memoizedHashCode;

    private DeleteResourcesRequest(Set<ResourceIdentifier> rids, Optional<ResourceIdentifier> ontologyRid) {
        validateFields(rids, ontologyRid);
        this.rids = Collections.unmodifiableSet(rids);
        this.ontologyRid = ontologyRid;
    }

    @JsonProperty(value = "rids")
    @Unsafe
    public Set<ResourceIdentifier> getRids() {
        return rids;
    }

    @JsonProperty(value = "ontologyRid")
    @Safe
    public Optional<ResourceIdentifier> getOntologyRid() {
        return ontologyRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof DeleteResourcesRequest && equalTo((DeleteResourcesRequest) other));
    }

    private boolean equalTo(DeleteResourcesRequest other) {
        // Fast reject: only when both sides have already cached a hash and those hashes differ are
        // the objects known to be unequal. If either cache is still zero, it falls through to the
        // full field comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return rids.equals(other.rids) && ontologyRid.equals(other.ontologyRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines as 31 * (31 * 1 + rids.hashCode()) + ontologyRid.hashCode().
            int hash = 1;
            hash = 31 * hash + rids.hashCode();
            hash = 31 * hash + ontologyRid.hashCode();
            result = hash;
            // Threads that race here each compute and store the same number, so the cache gives
            // the same result without locking.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DeleteResourcesRequest{"
                + "rids: "
                + rids
                + ", ontologyRid: "
                + ontologyRid
                + "}";
    }

    /**
     * Optional.of rejects a null ontologyRid with a NullPointerException; use the builder to leave
     * the ontology empty.
     */
    public static DeleteResourcesRequest of(@Unsafe Set<ResourceIdentifier> rids, @Safe ResourceIdentifier ontologyRid) {
        return builder().rids(rids).ontologyRid(Optional.of(ontologyRid)).build();
    }

    private static void validateFields(
            Set<ResourceIdentifier> rids, Optional<ResourceIdentifier> ontologyRid) {
        // Collects the names of all null fields so one exception reports every one of them; the
        // list stays null, with nothing allocated, when no field is missing. Through the builder
        // neither field is ever null, since it starts from an empty set and Optional.empty() and
        // its setters reject null.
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
         * Starts empty, so a request built without rids holds an empty set rather than failing
         * validation.
         */
        private Set<@Unsafe ResourceIdentifier> rids = ConjureCollections.newSet();

        private Optional<@Safe ResourceIdentifier> ontologyRid = Optional.empty();

        private Builder() {}

        public Builder from(DeleteResourcesRequest other) {
            checkNotBuilt();
            rids(other.getRids());
            ontologyRid(other.getOntologyRid());
            return this;
        }

        @JsonSetter(
                value = "rids",
                nulls = Nulls.SKIP)
        public Builder rids(@Nonnull Iterable<@Unsafe ResourceIdentifier> rids) {
            checkNotBuilt();
            this.rids = ConjureCollections.newSet(Preconditions.checkNotNull(rids, "rids cannot be null"));
            return this;
        }

        /**
         * Appends to the rids collected so far instead of replacing them.
         */
        public Builder addAllRids(@Nonnull Iterable<@Unsafe ResourceIdentifier> rids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.rids, Preconditions.checkNotNull(rids, "rids cannot be null"));
            return this;
        }

        /**
         * Adds one identifier; since the target is a set, adding the same identifier twice keeps a
         * single copy.
         */
        public Builder rids(@Unsafe ResourceIdentifier rids) {
            checkNotBuilt();
            this.rids.add(rids);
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

        public Builder ontologyRid(@Nonnull @Safe ResourceIdentifier ontologyRid) {
            checkNotBuilt();
            this.ontologyRid =
                    Optional.of(Preconditions.checkNotNull(ontologyRid, "ontologyRid cannot be null"));
            return this;
        }

        /**
         * Set by build; from then on checkNotBuilt makes every setter and any second build fail.
         */
        boolean _buildInvoked;

        @CheckReturnValue
        public DeleteResourcesRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Hands over the builder's own set without copying; the request only wraps it, which
            // is why the builder must be locked first.
            return new DeleteResourcesRequest(rids, ontologyRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
