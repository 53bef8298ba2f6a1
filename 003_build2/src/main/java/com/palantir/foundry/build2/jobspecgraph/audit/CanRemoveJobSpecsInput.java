/*
 * Wraps an immutable set of resource identifiers, named as job specs whose removal is being
 * checked, for use as an audit input. Only the nested builder creates instances, and Jackson uses
 * the same builder when reading JSON. Setters collect identifiers into one set, and build() passes
 * it to the private constructor. The constructor rejects null and keeps a read-only view. Equality
 * compares the sets, with a cached hash used to reject unequal pairs quickly.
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
@JsonDeserialize(builder = CanRemoveJobSpecsInput.Builder.class)
public final class CanRemoveJobSpecsInput {
    /**
     * Never null once constructed, and callers cannot modify it through this view.
     */
    private final Set<ResourceIdentifier> canRemoveJobSpecs;

    /**
     * Holds the hash after first use; a true hash of 0 is indistinguishable from "unset" and is
     * recomputed each time.
     */
    private int memoizedHashCode;

    private CanRemoveJobSpecsInput(Set<ResourceIdentifier> canRemoveJobSpecs) {
        // Checked before wrapping so the stored field is never null.
        validateFields(canRemoveJobSpecs);
        this.canRemoveJobSpecs = Collections.unmodifiableSet(canRemoveJobSpecs);
    }

    @JsonProperty("canRemoveJobSpecs")
    @Safe
    public Set<ResourceIdentifier> getCanRemoveJobSpecs() {
        return canRemoveJobSpecs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof CanRemoveJobSpecsInput
                        && equalTo((CanRemoveJobSpecsInput) other));
    }

    private boolean equalTo(CanRemoveJobSpecsInput other) {
        // The shortcut needs both hashes cached, since 0 only means "not yet computed".
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return canRemoveJobSpecs.equals(other.canRemoveJobSpecs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Depends only on set membership, not on the order in which identifiers were added.
            result = canRemoveJobSpecs.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "CanRemoveJobSpecsInput{canRemoveJobSpecs: " + canRemoveJobSpecs + "}";
    }

    /**
     * Same as building with canRemoveJobSpecs(set), so a null set fails in the builder's null
     * check before validation.
     */
    public static CanRemoveJobSpecsInput of(@Safe Set<ResourceIdentifier> canRemoveJobSpecs) {
        return builder().canRemoveJobSpecs(canRemoveJobSpecs).build();
    }

    private static void validateFields(Set<ResourceIdentifier> canRemoveJobSpecs) {
        List<String> missingFields = null;
        // Produces ["canRemoveJobSpecs"] only for a null set; an empty set is accepted.
        missingFields = addFieldIfMissing(missingFields, canRemoveJobSpecs, "canRemoveJobSpecs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(
            List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        // The list is created only when a missing field is first found, then the name is appended.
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
         * Defaults to empty, so building without adding anything still succeeds, with no
         * identifiers.
         */
        private Set<@Safe ResourceIdentifier> canRemoveJobSpecs = ConjureCollections.newSet();

        /**
         * Checked by checkNotBuilt() at the start of from(), every setter and build().
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Overwrites this builder's current identifiers with the other instance's set.
         */
        public Builder from(CanRemoveJobSpecsInput other) {
            checkNotBuilt();
            canRemoveJobSpecs(other.getCanRemoveJobSpecs());
            return this;
        }

        /**
         * A JSON null is skipped rather than passed in, so the non-null check below only fails for
         * direct Java calls.
         */
        @JsonSetter(
                value = "canRemoveJobSpecs",
                nulls = Nulls.SKIP)
        public Builder canRemoveJobSpecs(
                @Nonnull Iterable<@Safe ResourceIdentifier> canRemoveJobSpecs) {
            checkNotBuilt();
            // Replaces the collected set; earlier additions are lost.
            this.canRemoveJobSpecs =
                    ConjureCollections.newSet(
                            Preconditions.checkNotNull(
                                    canRemoveJobSpecs, "canRemoveJobSpecs cannot be null"));
            return this;
        }

        public Builder addAllCanRemoveJobSpecs(
                @Nonnull Iterable<@Safe ResourceIdentifier> canRemoveJobSpecs) {
            checkNotBuilt();
            // Adds the given identifiers alongside those already collected; duplicates collapse.
            ConjureCollections.addAll(
                    this.canRemoveJobSpecs,
                    Preconditions.checkNotNull(
                            canRemoveJobSpecs, "canRemoveJobSpecs cannot be null"));
            return this;
        }

        public Builder canRemoveJobSpecs(@Safe ResourceIdentifier canRemoveJobSpecs) {
            checkNotBuilt();
            // Adds a single identifier; calling twice with the same one leaves a single entry.
            this.canRemoveJobSpecs.add(canRemoveJobSpecs);
            return this;
        }

        @CheckReturnValue
        public CanRemoveJobSpecsInput build() {
            checkNotBuilt();
            // Flipped before construction, so a second build() or any later setter throws even if
            // this one failed.
            _buildInvoked = true;
            return new CanRemoveJobSpecsInput(canRemoveJobSpecs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
