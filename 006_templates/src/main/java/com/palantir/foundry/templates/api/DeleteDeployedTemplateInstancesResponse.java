/*
 * Holds an immutable response wrapping a set of DeleteDeployedTemplateInstanceResponse results.
 * The public Builder collects results by replacement, bulk add or single add. build() hands the
 * set to the private constructor, which rejects null and wraps the set read-only. Jackson
 * deserializes through the same Builder, skipping unknown properties and JSON nulls. equals and
 * hashCode compare only the result set and share a cached hash.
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
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = DeleteDeployedTemplateInstancesResponse.Builder.class)
public final class DeleteDeployedTemplateInstancesResponse {
    private final Set<DeleteDeployedTemplateInstanceResponse> results;

    /**
     * Zero means the hash has not been computed yet.
     */
    private int memoizedHashCode;

    private DeleteDeployedTemplateInstancesResponse(Set<DeleteDeployedTemplateInstanceResponse> results) {
        validateFields(results);
        // Wraps the builder's set read-only; the builder is locked after build(), so the contents
        // stay fixed.
        this.results = Collections.unmodifiableSet(results);
    }

    @JsonProperty("results")
    public Set<DeleteDeployedTemplateInstanceResponse> getResults() {
        return results;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DeleteDeployedTemplateInstancesResponse && equalTo((DeleteDeployedTemplateInstancesResponse) other));
    }

    private boolean equalTo(DeleteDeployedTemplateInstancesResponse other) {
        // Differing cached hashes prove inequality; a 0 on either side means not cached, so the
        // set comparison decides.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return results.equals(other.results);
    }

    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            // With a single field the hash is just the set's own hash, with no 31-based fold. A
            // set hashing to 0, such as an empty set, is recomputed on every call.
            result = results.hashCode();
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "DeleteDeployedTemplateInstancesResponse{"
                + "results: " + results
                + "}";
    }

    /**
     * The builder has no required stage, so this is just results followed by build.
     */
    public static DeleteDeployedTemplateInstancesResponse of(Set<DeleteDeployedTemplateInstanceResponse> results) {
        return builder()
                .results(results)
                .build();
    }

    private static void validateFields(Set<DeleteDeployedTemplateInstanceResponse> results) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, results, "results");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present; otherwise it creates a list sized for the
     * one field and appends the name.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(1);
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
         * Empty by default, so a response built with no results, or read from JSON lacking the
         * field, carries an empty set.
         */
        private Set<DeleteDeployedTemplateInstanceResponse> results = ConjureCollections.newSet();

        /**
         * Set once by build(); later setters and a second build() fail checkState.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(DeleteDeployedTemplateInstancesResponse other) {
            checkNotBuilt();
            results(other.getResults());
            return this;
        }

        @JsonSetter(value = "results", nulls = Nulls.SKIP)
        public Builder results(@Nonnull Iterable<DeleteDeployedTemplateInstanceResponse> results) {
            checkNotBuilt();
            // Replaces any results gathered so far rather than adding to them.
            this.results = ConjureCollections.newSet(
                    Preconditions.checkNotNull(results, "results cannot be null"));
            return this;
        }

        public Builder addAllResults(@Nonnull Iterable<DeleteDeployedTemplateInstanceResponse> results) {
            checkNotBuilt();
            // Appends to the current set; a result equal to one already present is not added
            // twice.
            ConjureCollections.addAll(this.results,
                    Preconditions.checkNotNull(results, "results cannot be null"));
            return this;
        }

        public Builder results(DeleteDeployedTemplateInstanceResponse results) {
            checkNotBuilt();
            // Adds a single result to the existing set.
            this.results.add(results);
            return this;
        }

        @CheckReturnValue
        public DeleteDeployedTemplateInstancesResponse build() {
            checkNotBuilt();
            // Locked before construction, so a failed build still leaves the builder unusable.
            _buildInvoked = true;
            return new DeleteDeployedTemplateInstancesResponse(results);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
