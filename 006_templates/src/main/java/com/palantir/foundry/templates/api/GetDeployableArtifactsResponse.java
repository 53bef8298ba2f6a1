/*
 * Holds an immutable response of two sets of artifact ids, deployable and excluded, read and
 * written as JSON through Jackson. Values collect in a single-use Builder, or come through the of
 * shortcut. build passes the builder's sets to a private constructor, which rejects null fields
 * and wraps each set in a read-only view. equals and hashCode share a lazily cached hash.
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
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings("CheckReturnValue")
@JsonDeserialize(
        builder = GetDeployableArtifactsResponse.Builder.class)
@Unsafe
public final class GetDeployableArtifactsResponse {
    /**
     * Both fields are read-only views over the builder's sets. They stay fixed because the builder
     * refuses every call after build.
     */
    private final Set<ArtifactRid> deployableArtifacts;

    private final Set<ArtifactRid> excludedArtifacts;

    /**
     * Zero means not yet computed. A real hash of 0 is recomputed on every call.
     */
    private int memoizedHashCode;

    private GetDeployableArtifactsResponse(
            Set<ArtifactRid> deployableArtifacts,
            Set<ArtifactRid> excludedArtifacts) {
        // Checks for null before wrapping, since Collections.unmodifiableSet would otherwise throw
        // a bare NullPointerException with no field names.
        validateFields(deployableArtifacts,excludedArtifacts);
        this.deployableArtifacts = Collections.unmodifiableSet(deployableArtifacts);
        this.excludedArtifacts = Collections.unmodifiableSet(excludedArtifacts);
    }

    @JsonProperty("deployableArtifacts")
    public Set<ArtifactRid> getDeployableArtifacts() {
        return deployableArtifacts;
    }

    @JsonProperty("excludedArtifacts")
    public Set<ArtifactRid> getExcludedArtifacts() {
        return excludedArtifacts;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetDeployableArtifactsResponse && equalTo((GetDeployableArtifactsResponse) other));
    }

    private boolean equalTo(GetDeployableArtifactsResponse other) {
        // If both cached hashes exist and differ, the objects cannot be equal, so the set
        // comparisons are skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return deployableArtifacts.equals(other.deployableArtifacts)
                && excludedArtifacts.equals(other.excludedArtifacts);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = 1;
            // Hash of two fields seeded with 1 and multiplier 31. With both set hashes 0 it gives
            // 31 and then 961; larger values wrap on int overflow.
            result = 31 * result + deployableArtifacts.hashCode();
            result = 31 * result + excludedArtifacts.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetDeployableArtifactsResponse{"
                + "deployableArtifacts: " + deployableArtifacts
                + ", excludedArtifacts: " + excludedArtifacts
                + "}";
    }

    /**
     * Passes both arguments through the builder, so each set is copied into a new set and a null
     * argument fails the builder's null check.
     */
    public static GetDeployableArtifactsResponse of(Set<ArtifactRid> deployableArtifacts, Set<ArtifactRid> excludedArtifacts) {
        return GetDeployableArtifactsResponse.builder()
                .deployableArtifacts(deployableArtifacts)
                .excludedArtifacts(excludedArtifacts)
                .build();
    }

    private static void validateFields(
            Set<ArtifactRid> deployableArtifacts,
            Set<ArtifactRid> excludedArtifacts) {
        List<String> missingFields = null;
        // The builder starts both sets empty, so this check only matters if a null gets past the
        // setters.
        missingFields = addFieldIfMissing(missingFields, deployableArtifacts, "deployableArtifacts");
        missingFields = addFieldIfMissing(missingFields, excludedArtifacts, "excludedArtifacts");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 matches the two fields checked.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * There is no staged builder here: both fields default to empty sets, so build can be called
     * straight away.
     */
    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    @SuppressWarnings("HiddenField")
    public static final class Builder {
        /**
         * Starts empty, so a response built without this field has an empty set rather than a
         * missing one.
         */
        private Set<ArtifactRid> deployableArtifacts = ConjureCollections.newSet();

        private Set<ArtifactRid> excludedArtifacts = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {

        }

        /**
         * Replaces both sets with copies of the other response's sets; it does not merge them.
         */
        public Builder from(GetDeployableArtifactsResponse other) {
            checkNotBuilt();
            deployableArtifacts(other.getDeployableArtifacts());
            excludedArtifacts(other.getExcludedArtifacts());
            return this;
        }

        @JsonSetter(
                value = "deployableArtifacts",
                nulls = Nulls.SKIP
        )
        public Builder deployableArtifacts(@Nonnull Iterable<ArtifactRid> deployableArtifacts) {
            checkNotBuilt();
            // Replaces the set with a fresh one built from the argument. A JSON null is skipped
            // and keeps the current set.
            this.deployableArtifacts = ConjureCollections.newSet(Preconditions.checkNotNull(deployableArtifacts, "deployableArtifacts cannot be null"));
            return this;
        }

        public Builder addAllDeployableArtifacts(@Nonnull Iterable<ArtifactRid> deployableArtifacts) {
            checkNotBuilt();
            // Appends to the existing set. Ids already present are kept once, by set rules.
            ConjureCollections.addAll(this.deployableArtifacts, Preconditions.checkNotNull(deployableArtifacts, "deployableArtifacts cannot be null"));
            return this;
        }

        public Builder deployableArtifacts(ArtifactRid deployableArtifacts) {
            checkNotBuilt();
            // Adds a single id to the current set.
            this.deployableArtifacts.add(deployableArtifacts);
            return this;
        }

        @JsonSetter(
                value = "excludedArtifacts",
                nulls = Nulls.SKIP
        )
        public Builder excludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts) {
            checkNotBuilt();
            this.excludedArtifacts = ConjureCollections.newSet(Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        public Builder addAllExcludedArtifacts(@Nonnull Iterable<ArtifactRid> excludedArtifacts) {
            checkNotBuilt();
            ConjureCollections.addAll(this.excludedArtifacts, Preconditions.checkNotNull(excludedArtifacts, "excludedArtifacts cannot be null"));
            return this;
        }

        public Builder excludedArtifacts(ArtifactRid excludedArtifacts) {
            checkNotBuilt();
            this.excludedArtifacts.add(excludedArtifacts);
            return this;
        }

        @CheckReturnValue
        public GetDeployableArtifactsResponse build() {
            checkNotBuilt();
            _buildInvoked = true;
            // _buildInvoked is set first, so after this call, whether or not construction
            // succeeds, any use of the builder throws.
            return new GetDeployableArtifactsResponse(deployableArtifacts, excludedArtifacts);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
