/*
 * Holds a set of resource identifiers for job specs reported as put into the graph, as an
 * immutable value built through the nested Builder. Callers, and Jackson during deserialization,
 * fill the Builder. build() then runs validateFields and wraps the Builder's own set in an
 * unmodifiable view. A Builder is single-use: once build() runs, every later call on it fails
 * checkNotBuilt, so the built object's set cannot change through that Builder. Equality compares
 * the sets, and a cached hash code lets unequal pairs be rejected early.
 */
package com.palantir.foundry.build2.jobspecgraph.audit;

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
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Output containing the set of resource identifiers of the job specs that were put into the graph. */
@Safe
@JsonDeserialize(builder = PutJobSpecsResult.Builder.class)
public final class PutJobSpecsResult {
    private final Set<ResourceIdentifier> putJobSpecs;

    private PutJobSpecsResult(Set<ResourceIdentifier> putJobSpecs) {
        validateFields(putJobSpecs);
        // Collections.unmodifiableSet wraps the set rather than copying it, so this field shares
        // the Builder's set; the Builder's post-build guard is what keeps that set fixed.
        this.putJobSpecs = Collections.unmodifiableSet(putJobSpecs);
    }

    @JsonProperty("putJobSpecs")
    @Safe
    public Set<ResourceIdentifier> getPutJobSpecs() {
        return putJobSpecs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof PutJobSpecsResult && equalTo((PutJobSpecsResult) other));
    }

    private boolean equalTo(PutJobSpecsResult other) {
        // If both objects have cached a nonzero hash and the hashes differ, the sets cannot be
        // equal, so the set comparison is skipped; cached 7 versus 9 returns false at once, while
        // a 0 on either side falls through to the full comparison.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return putJobSpecs.equals(other.putJobSpecs);
    }

    /**
     * Zero means not yet computed; a set whose own hash is 0, such as the empty set, is rehashed
     * on every call because the cache never leaves zero.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = putJobSpecs.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "PutJobSpecsResult{putJobSpecs: " + putJobSpecs + "}";
    }

    /**
     * Replaces the Builder's empty default with the given set and builds at once; a null argument
     * fails the Builder's null check before validation is reached.
     */
    public static PutJobSpecsResult of(@Safe Set<ResourceIdentifier> putJobSpecs) {
        return PutJobSpecsResult.builder()
                .putJobSpecs(putJobSpecs)
                .build();
    }

    /**
     * Collects the name of every null field into one list and throws a single exception naming
     * them all; with no null field the list stays null and nothing is thrown.
     */
    private static void validateFields(Set<ResourceIdentifier> putJobSpecs) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, putJobSpecs, "putJobSpecs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The list is created only when the first missing field is found, sized for this
                // class's single field.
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
         * Starts as an empty set, so a Builder built with no setter calls yields an empty result
         * rather than failing validation.
         */
        private Set<@Safe ResourceIdentifier> putJobSpecs = ConjureCollections.newSet();

        private Builder() { }

        /**
         * Replaces the current set with the other object's set, discarding anything added before.
         */
        public Builder from(PutJobSpecsResult other) {
            checkNotBuilt();
            putJobSpecs(other.getPutJobSpecs());
            return this;
        }

        /**
         * Replaces rather than extends the set; with Nulls.SKIP, a JSON null for this property
         * leaves the current set as it is instead of reaching the null check.
         */
        @JsonSetter(
                value = "putJobSpecs",
                nulls = Nulls.SKIP)
        public Builder putJobSpecs(@Nonnull Iterable<@Safe ResourceIdentifier> putJobSpecs) {
            checkNotBuilt();
            this.putJobSpecs = ConjureCollections.newSet(Preconditions.checkNotNull(putJobSpecs, "putJobSpecs cannot be null"));
            return this;
        }

        /**
         * Appends to the current set; identifiers that are equal collapse into one entry, as in
         * any Set.
         */
        public Builder addAllPutJobSpecs(@Nonnull Iterable<@Safe ResourceIdentifier> putJobSpecs) {
            checkNotBuilt();
            ConjureCollections.addAll(this.putJobSpecs, Preconditions.checkNotNull(putJobSpecs, "putJobSpecs cannot be null"));
            return this;
        }

        public Builder putJobSpecs(@Safe ResourceIdentifier putJobSpecs) {
            checkNotBuilt();
            this.putJobSpecs.add(putJobSpecs);
            return this;
        }

        @CheckReturnValue
        public PutJobSpecsResult build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so this Builder stays unusable even if
            // validation throws.
            _buildInvoked = true;
            return new PutJobSpecsResult(putJobSpecs);
        }

        boolean _buildInvoked;
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
