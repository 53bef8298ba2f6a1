/*
 * Immutable response holding one field, the set of resolved input specs, serialized as
 * "resolvedInputs" and deserialized through the nested Builder. The Builder accumulates specs, and
 * build() passes that set to the private constructor, which rejects null and exposes it read-only.
 * Equality is set equality with a cached-hash shortcut, and hashCode stores the set's hash on
 * first use. Once build() has run, the Builder rejects every further call.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.InputSpec;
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
@JsonDeserialize(builder = ResolveJobInputsResponse.Builder.class)
public final class ResolveJobInputsResponse {
    private final Set<InputSpec> resolvedInputs;

    /**
     * Cached hash, with 0 standing for not computed. Any response whose set hashes to 0, such as
     * an empty one, recomputes it each time.
     */
    private int memoizedHashCode;

    /**
     * Validates before assigning, so no response ever holds a null set. The wrap relies on the
     * built builder refusing further edits to keep the view stable.
     */
    private ResolveJobInputsResponse(Set<InputSpec> resolvedInputs) {
        validateFields(resolvedInputs);
        this.resolvedInputs = Collections.unmodifiableSet(resolvedInputs);
    }

    @JsonProperty("resolvedInputs")
    public Set<InputSpec> getResolvedInputs() {
        return resolvedInputs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ResolveJobInputsResponse && equalTo((ResolveJobInputsResponse) other));
    }

    /**
     * Returns false early when both cached hashes are known and differ. Otherwise the sets are
     * compared element-wise.
     */
    private boolean equalTo(ResolveJobInputsResponse other) {
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.resolvedInputs.equals(other.resolvedInputs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // The hash is exactly resolvedInputs.hashCode(), the sum of the element hashes by the
            // Set contract, so one element with hash h gives h.
            result = resolvedInputs.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ResolveJobInputsResponse{" + "resolvedInputs: " + resolvedInputs + "}";
    }

    /**
     * The set passes through the builder's setter, whose null check fires before validateFields
     * would.
     */
    public static ResolveJobInputsResponse of(Set<InputSpec> resolvedInputs) {
        return builder().resolvedInputs(resolvedInputs).build();
    }

    /**
     * The resulting exception can name only "resolvedInputs", the sole field.
     */
    private static void validateFields(Set<InputSpec> resolvedInputs) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, resolvedInputs, "resolvedInputs");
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
         * An empty default means a JSON body without resolvedInputs still builds, with no inputs.
         */
        private Set<InputSpec> resolvedInputs = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Takes the other response's inputs in place of any already collected here.
         */
        public Builder from(ResolveJobInputsResponse other) {
            checkNotBuilt();
            resolvedInputs(other.getResolvedInputs());
            return this;
        }

        @JsonSetter(
                value = "resolvedInputs",
                nulls = Nulls.SKIP)
        public Builder resolvedInputs(@Nonnull Iterable<InputSpec> resolvedInputs) {
            checkNotBuilt();
            this.resolvedInputs = ConjureCollections.newSet(
                    Preconditions.checkNotNull(resolvedInputs, "resolvedInputs cannot be null"));
            return this;
        }

        /**
         * Adds to what is already collected, and set semantics drop repeats.
         */
        public Builder addAllResolvedInputs(@Nonnull Iterable<InputSpec> resolvedInputs) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.resolvedInputs, Preconditions.checkNotNull(resolvedInputs, "resolvedInputs cannot be null"));
            return this;
        }

        /**
         * Appends one spec, with no null check of its own.
         */
        public Builder resolvedInputs(InputSpec resolvedInputs) {
            checkNotBuilt();
            this.resolvedInputs.add(resolvedInputs);
            return this;
        }

        @CheckReturnValue
        public ResolveJobInputsResponse build() {
            // Setting the flag first means a later exception from validation still leaves this
            // builder unusable.
            checkNotBuilt();
            _buildInvoked = true;
            return new ResolveJobInputsResponse(resolvedInputs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
