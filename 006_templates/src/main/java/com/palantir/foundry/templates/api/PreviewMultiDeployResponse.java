/*
 * Holds an immutable set of InputDependency values returned for a multi-deploy preview. A
 * single-use Builder collects the set, either from setter calls or from JSON through Jackson, and
 * build() passes it to the private constructor for a null check and a read-only wrapper. The hash
 * is cached after the first computation and used to reject unequal objects early in equals.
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

@Unsafe
@JsonDeserialize(
        builder = PreviewMultiDeployResponse.Builder.class)
public final class PreviewMultiDeployResponse {
    private final Set<InputDependency> requiredInputs;

    /**
     * Cache for hashCode(); zero means not computed yet, so an all-zero real hash is recomputed
     * each time.
     */
    private int memoizedHashCode;

    private PreviewMultiDeployResponse(Set<InputDependency> requiredInputs) {
        validateFields(requiredInputs);
        this.requiredInputs = Collections.unmodifiableSet(requiredInputs);
    }

    @JsonProperty("requiredInputs")
    public Set<InputDependency> getRequiredInputs() {
        return this.requiredInputs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof PreviewMultiDeployResponse && equalTo((PreviewMultiDeployResponse) other));
    }

    private boolean equalTo(PreviewMultiDeployResponse other) {
        // Differing cached hashes can only come from differing sets, so the comparison returns
        // early; otherwise the sets are compared element by element.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return requiredInputs.equals(other.requiredInputs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = requiredInputs.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "PreviewMultiDeployResponse{"
                + "requiredInputs: " + requiredInputs
                + "}";
    }

    /**
     * Goes through the builder, so the same null check and single-use rules apply.
     */
    public static PreviewMultiDeployResponse of(Set<InputDependency> requiredInputs) {
        return builder()
                .requiredInputs(requiredInputs)
                .build();
    }

    private static void validateFields(Set<InputDependency> requiredInputs) {
        List<String> missingFields = null;
        // A null requiredInputs adds its name to a new list of capacity one, and the throw below
        // reports it.
        missingFields = addFieldIfMissing(missingFields, requiredInputs, "requiredInputs");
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
        /**
         * An empty set by default means a missing or null JSON property produces a response with
         * no required inputs instead of failing.
         */
        private Set<InputDependency> requiredInputs = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(PreviewMultiDeployResponse other) {
            checkNotBuilt();
            // Uses the replacing setter, so anything added to this builder earlier is dropped.
            requiredInputs(other.getRequiredInputs());
            return this;
        }

        @JsonSetter(
                value = "requiredInputs",
                nulls = Nulls.SKIP)
        public Builder requiredInputs(@Nonnull Iterable<InputDependency> requiredInputs) {
            checkNotBuilt();
            // Assigns a fresh set built from the argument, discarding earlier additions; a null
            // argument throws before anything changes.
            this.requiredInputs = ConjureCollections.newSet(Preconditions.checkNotNull(
                    requiredInputs, "requiredInputs cannot be null"));
            return this;
        }

        public Builder addAllRequiredInputs(@Nonnull Iterable<InputDependency> requiredInputs) {
            checkNotBuilt();
            // Appends to the current set; a null argument throws and leaves the set unchanged.
            ConjureCollections.addAll(this.requiredInputs, Preconditions.checkNotNull(
                    requiredInputs, "requiredInputs cannot be null"));
            return this;
        }

        public Builder requiredInputs(InputDependency requiredInputs) {
            checkNotBuilt();
            // Appends a single element; because the field is a set, an equal element already
            // present is not added twice.
            this.requiredInputs.add(requiredInputs);
            return this;
        }

        @CheckReturnValue
        public PreviewMultiDeployResponse build() {
            checkNotBuilt();
            // Marked built before the constructor runs, so a failed build still locks the builder.
            _buildInvoked = true;
            return new PreviewMultiDeployResponse(requiredInputs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Read by checkNotBuilt(); once true, each setter and build() throws.
         */
        boolean _buildInvoked;
    }
}
