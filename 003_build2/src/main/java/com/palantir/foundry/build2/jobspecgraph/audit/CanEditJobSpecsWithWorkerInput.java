/*
 * Carries an immutable set of resource identifiers, here named as job specs that may be put, as
 * the input to an edit-permission check with a worker. Instances are created only by the nested
 * builder, which Jackson also uses for deserialization. The builder accumulates identifiers and
 * passes its set once to the private constructor. The constructor checks the set for null and
 * stores a read-only view of it. Equality and hashing depend only on the set, with the hash cached
 * on first use.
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

@Safe
@JsonDeserialize(builder = CanEditJobSpecsWithWorkerInput.Builder.class)
public final class CanEditJobSpecsWithWorkerInput {
    /**
     * Unmodifiable view; the builder's copy underneath is not changed once build() has marked the
     * builder as used.
     */
    private final Set<ResourceIdentifier> canPutJobSpecs;

    /**
     * Cached by hashCode(); the value 0 doubles as "not computed".
     */
    private int memoizedHashCode;

    private CanEditJobSpecsWithWorkerInput(Set<ResourceIdentifier> canPutJobSpecs) {
        // Null is the only value rejected; an empty set is a valid input.
        validateFields(canPutJobSpecs);
        this.canPutJobSpecs = Collections.unmodifiableSet(canPutJobSpecs);
    }

    @JsonProperty("canPutJobSpecs")
    @Safe
    public Set<ResourceIdentifier> getCanPutJobSpecs() {
        return canPutJobSpecs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof CanEditJobSpecsWithWorkerInput
                        && equalTo((CanEditJobSpecsWithWorkerInput) other));
    }

    private boolean equalTo(CanEditJobSpecsWithWorkerInput other) {
        // Uses cached hashes only when both objects have one, since an uncached side reads as 0
        // and proves nothing.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return canPutJobSpecs.equals(other.canPutJobSpecs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Computed lazily; concurrent callers may both compute it, but they store the same
            // value.
            result = canPutJobSpecs.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "CanEditJobSpecsWithWorkerInput{canPutJobSpecs: " + canPutJobSpecs + "}";
    }

    /**
     * Shortcut for builder().canPutJobSpecs(set).build(), so it carries the same null check and
     * build-once rules.
     */
    public static CanEditJobSpecsWithWorkerInput of(@Safe Set<ResourceIdentifier> canPutJobSpecs) {
        return builder().canPutJobSpecs(canPutJobSpecs).build();
    }

    private static void validateFields(Set<ResourceIdentifier> canPutJobSpecs) {
        List<String> missingFields = null;
        // With a null set this returns ["canPutJobSpecs"], and the exception below reports that
        // list.
        missingFields = addFieldIfMissing(missingFields, canPutJobSpecs, "canPutJobSpecs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(
            List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        // Allocates the list lazily and appends the name; a non-null value returns prev unchanged.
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
         * The default empty set means a JSON body without "canPutJobSpecs" still builds
         * successfully.
         */
        private Set<@Safe ResourceIdentifier> canPutJobSpecs = ConjureCollections.newSet();

        /**
         * Becomes true in build(); from then on every setter and build() throw.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies the other instance's identifiers in place of whatever this builder held.
         */
        public Builder from(CanEditJobSpecsWithWorkerInput other) {
            checkNotBuilt();
            canPutJobSpecs(other.getCanPutJobSpecs());
            return this;
        }

        /**
         * With Nulls.SKIP a JSON null is ignored, and the set collected so far is kept.
         */
        @JsonSetter(
                value = "canPutJobSpecs",
                nulls = Nulls.SKIP)
        public Builder canPutJobSpecs(
                @Nonnull Iterable<@Safe ResourceIdentifier> canPutJobSpecs) {
            checkNotBuilt();
            // Replaces the whole set; for example, adding X and then passing {Y, Z} leaves {Y, Z}.
            this.canPutJobSpecs =
                    ConjureCollections.newSet(
                            Preconditions.checkNotNull(
                                    canPutJobSpecs, "canPutJobSpecs cannot be null"));
            return this;
        }

        public Builder addAllCanPutJobSpecs(
                @Nonnull Iterable<@Safe ResourceIdentifier> canPutJobSpecs) {
            checkNotBuilt();
            // Appends to the existing set instead of replacing it, so repeated calls accumulate.
            ConjureCollections.addAll(
                    this.canPutJobSpecs,
                    Preconditions.checkNotNull(
                            canPutJobSpecs, "canPutJobSpecs cannot be null"));
            return this;
        }

        public Builder canPutJobSpecs(@Safe ResourceIdentifier canPutJobSpecs) {
            checkNotBuilt();
            // An identifier already in the set is not added a second time.
            this.canPutJobSpecs.add(canPutJobSpecs);
            return this;
        }

        @CheckReturnValue
        public CanEditJobSpecsWithWorkerInput build() {
            checkNotBuilt();
            // Set before construction, so a builder whose build() threw is still unusable
            // afterwards.
            _buildInvoked = true;
            return new CanEditJobSpecsWithWorkerInput(canPutJobSpecs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
