/*
 * Holds a read-only set of resource identifiers, written to and read from JSON under the key
 * "canRunJobSpecs". The set and its elements carry the logsafe @Safe marker, so they, and
 * toString(), may be logged. The nested Builder collects identifiers and is also what Jackson uses
 * to read JSON. build() hands the builder's set to the private constructor, which rejects null and
 * wraps the set read-only; after that the builder refuses any further call. Equality compares the
 * sets, and the hash is cached after first use.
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
@JsonDeserialize(builder = CanRunJobSpecsInput.Builder.class)
public final class CanRunJobSpecsInput {
    /**
     * Read-only wrapper over the builder's set; repeated identifiers were already collapsed when
     * they were added.
     */
    private final Set<ResourceIdentifier> canRunJobSpecs;

    private CanRunJobSpecsInput(Set<ResourceIdentifier> canRunJobSpecs) {
        // A null set fails here with a SafeIllegalArgumentException naming "canRunJobSpecs" as
        // missing.
        validateFields(canRunJobSpecs);
        this.canRunJobSpecs = Collections.unmodifiableSet(canRunJobSpecs);
    }

    @JsonProperty(value = "canRunJobSpecs")
    @Safe
    public Set<ResourceIdentifier> getCanRunJobSpecs() {
        return canRunJobSpecs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof CanRunJobSpecsInput && equalTo((CanRunJobSpecsInput) other));
    }

    private boolean equalTo(CanRunJobSpecsInput other) {
        // Skips the set comparison only when both cached hashes are set (non-zero) and differ,
        // since equal sets always hash alike.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return canRunJobSpecs.equals(other.canRunJobSpecs);
    }

    /**
     * Cached hash, where 0 means "not yet computed"; an empty set hashes to 0 and is therefore
     * rehashed on each call.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = canRunJobSpecs.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "CanRunJobSpecsInput{" + "canRunJobSpecs: " + canRunJobSpecs + "}";
    }

    /**
     * Builds through a fresh builder, so the given set is copied rather than wrapped directly.
     */
    public static CanRunJobSpecsInput of(@Safe Set<ResourceIdentifier> canRunJobSpecs) {
        return builder().canRunJobSpecs(canRunJobSpecs).build();
    }

    private static void validateFields(Set<ResourceIdentifier> canRunJobSpecs) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, canRunJobSpecs, "canRunJobSpecs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev untouched when the value is non-null, and creates the list only when the first
     * missing field is found.
     */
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts as an empty set, so build() with nothing added yields an empty set instead of
         * failing the missing-field check.
         */
        private Set<@Safe ResourceIdentifier> canRunJobSpecs = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(CanRunJobSpecsInput other) {
            checkNotBuilt();
            // Calls the replacing setter, discarding anything this builder held and copying the
            // other input's identifiers.
            canRunJobSpecs(other.getCanRunJobSpecs());
            return this;
        }

        /**
         * Accepts any Iterable and copies it into a new set, so duplicates collapse: [a, a, b]
         * becomes {a, b}. Nulls.SKIP makes Jackson ignore a JSON null for this key.
         */
        @JsonSetter(value = "canRunJobSpecs", nulls = Nulls.SKIP)
        public Builder canRunJobSpecs(@Nonnull Iterable<@Safe ResourceIdentifier> canRunJobSpecs) {
            checkNotBuilt();
            this.canRunJobSpecs =
                    ConjureCollections.newSet(
                            Preconditions.checkNotNull(canRunJobSpecs, "canRunJobSpecs cannot be null"));
            return this;
        }

        /**
         * Adds to the current set rather than replacing it; identifiers already present are kept
         * once.
         */
        public Builder addAllCanRunJobSpecs(@Nonnull Iterable<@Safe ResourceIdentifier> canRunJobSpecs) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.canRunJobSpecs, Preconditions.checkNotNull(canRunJobSpecs, "canRunJobSpecs cannot be null"));
            return this;
        }

        /**
         * Adds one identifier; adding one that is already present leaves the set unchanged but
         * still returns this.
         */
        public Builder canRunJobSpecs(@Safe ResourceIdentifier canRunJobSpecs) {
            checkNotBuilt();
            this.canRunJobSpecs.add(canRunJobSpecs);
            return this;
        }

        @CheckReturnValue
        public CanRunJobSpecsInput build() {
            checkNotBuilt();
            // Marked before construction, so even a failed build leaves the builder unusable.
            _buildInvoked = true;
            return new CanRunJobSpecsInput(canRunJobSpecs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Set by build(); after that, every setter and build() throw an illegal-state exception
         * through checkNotBuilt.
         */
        boolean _buildInvoked;
    }
}
